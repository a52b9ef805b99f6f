/*
 * Captures soft-keyboard input through a hidden single-line EditText laid over the activity, and
 * turns each text change or editor action into native key events through OctarineBridge.
 * Initialize must run first, because it builds the field and points the shared result receiver at
 * this instance. Show and Hide ask the InputMethodManager to change state, and onReceiveResult
 * then updates keyboardVisible and the field's alpha, visibility and enabled state. The inherited
 * keyHandled flag gates onEditorAction, onTextChanged, OnKeyDown and OnKeyUp, so that a forwarding
 * path sends nothing while the flag is set and sets it after sending.
 */
package com.bellemex.terraria;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

public class VirtualKeyboardNormal
        extends VirtualKeyboard
        implements TextView.OnEditorActionListener, TextWatcher, Receiver
{
	/**
	 * Static, so every instance shares one field and the last Initialize call decides which
	 * EditText is used.
	 */
	public static EditText inputPopup = null;
	public static boolean inputPopupOpen = false;
	/**
	 * When set, onTextChanged uses up one change without forwarding it and clears the flag.
	 */
	public static boolean ignoreNextChange = false;

	/**
	 * Set from the IME result codes in onReceiveResult and cleared by the back and done editor
	 * actions; Visible reports it.
	 */
	public boolean keyboardVisible = false;
	public int previousLength = 0;

	/**
	 * Built once when the class loads; the Handler binds to the looper of the thread that loads
	 * the class, which is where result callbacks are posted.
	 */
	public static CustomResultReceiver receiver = new CustomResultReceiver(new Handler());

	public VirtualKeyboardNormal()
	{
		super();
	}

		@Override
		public void Initialize(OctarineActivity parentActivity)
		{
			super.Initialize(parentActivity);

			// Must be set before any Show or Hide call, or the show and hide results would not
			// reach onReceiveResult.
			receiver.SetReceiver(this);

			inputPopup = new EditText(parent);
			inputPopup.setOnEditorActionListener(this);
			inputPopup.addTextChangedListener(this);
			inputPopup.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			inputPopup.setVisibility(View.GONE);
			inputPopup.setSingleLine();
			// DONE is neither UNSPECIFIED nor PREVIOUS, so pressing the action key falls into the
			// default branch of onEditorAction. NO_EXTRACT_UI keeps the IME from opening a
			// full-screen editor in place of the game view.
			inputPopup.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			mEditTextLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mEditTextLayoutParams.gravity = Gravity.TOP;
			inputPopup.setText("");
			inputPopup.setLayoutParams(mEditTextLayoutParams);
			inputPopup.setVisibility(View.GONE);

			// Adds the field as an extra layer over the existing content without replacing it.
			parent.addContentView(inputPopup, mEditTextLayoutParams);
		}
	FrameLayout.LayoutParams mEditTextLayoutParams;

        String tmp = "";

		@Override
		public boolean Visible()
		{
			return keyboardVisible;
		}

		@Override
		public void Show()
		{
			Log.d("Octarine","[KEY][VIRTUALKEYBOARD][Show] ");

			Log.d("Octarine","[KEY][VIRTUALKEYBOARD][Show] 2");
			// View and IME calls must run on the UI thread; runOnUiThread posts this block when
			// Show is called from another thread.
			parent.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					Log.d("Octarine", "[KEY] inputPopup.bringToFront();");
					inputPopup.bringToFront();
					
					Log.d("Octarine", "[KEY] inputPopup.setSelection(inputPopup.getText().length());");
					// Putting the caret at the end means typed characters are appended and deletes
					// remove from the end, which matches onTextChanged reading the last character.
					inputPopup.setSelection(inputPopup.getText().length());

					inputPopup.setEnabled(true);
					Log.d("Octarine", "[KEY] inputPopup.setLayoutParams(mEditTextLayoutParams);");
					inputPopup.setLayoutParams(mEditTextLayoutParams);
					inputPopup.setVisibility(View.VISIBLE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						inputPopup.setAlpha(100);
					Log.d("Octarine", "[KEY] inputPopup.requestFocus();");
					inputPopup.requestFocus();

					Log.d("Octarine","[KEY] OctarineBridge.imm.showSoftInput(inputPopup, InputMethodManager.SHOW_IMPLICIT, receiver);");
					// The IME reports the outcome later through receiver, which drives
					// onReceiveResult.
					OctarineBridge.imm.showSoftInput(inputPopup, InputMethodManager.SHOW_FORCED, receiver);
				}
			});
		}

		@Override
		public void Hide()
		{
			Log.d("Octarine","[KEY][VIRTUALKEYBOARD][Hide]");

			// Uses the game view's window token, so the keyboard is hidden for that window even if
			// inputPopup has focus.
			OctarineBridge.imm.hideSoftInputFromWindow(OctarineBridge.view.getWindowToken(), 0, receiver);
		}

		@Override
		public boolean onEditorAction(TextView sender, int action, KeyEvent event)
		{
			if (!keyHandled)
			{
				if (event != null)
					Log.d("Octarine", "[KEY] onEditorAction: "+action+" event: "+event.toString());

				keyHandled = true;
				switch (action)
				{
					case EditorInfo.IME_ACTION_UNSPECIFIED:
						Log.d("Octarine", "[KEY]User pressed ADVANCE on the keyboard");
						// UNSPECIFIED forwards a newline only when it comes with an Enter key
						// event; otherwise it is consumed with no native event.
						if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						{
							OctarineBridge.nativeKeyEvent(0, '\n', 0);
							OctarineBridge.view.requestFocus();
						}
						break;
					case EditorInfo.IME_ACTION_PREVIOUS:
						Log.d("Octarine", "[KEY]back!");
						Log.d("Octarine", "[KEY]called nativekeyevent from onEditorAction (ACTION_PREVIOUS)");
						OctarineBridge.nativeKeyEvent(0, (char) 0, KeyEvent.KEYCODE_BACK);
						OctarineBridge.KeyboardHide();
						keyboardVisible = false;
						OctarineBridge.view.requestFocus();
						break;
					default:
						Log.d("Octarine", "[KEY]return!");
						keyboardVisible = false;
						Log.d("Octarine", "[KEY]called nativekeyevent from onEditorAction (ACTION_NEXT)");
						OctarineBridge.nativeKeyEvent(0, '\n', 0);
						OctarineBridge.view.requestFocus();
						// Clearing the text fires onTextChanged with before > count, but
						// keyHandled is already true, so no backspaces are forwarded.
						inputPopup.setText("");
						break;
				}
			}

			// Returns true on every path, so the action is always consumed, including when
			// keyHandled was already set.
			return true;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (keyHandled)
				return;

			Log.d("Octarine", "[KEY]onTextChanged: "+before+", "+count+" KeyboardVisible: "+keyboardVisible+"("+s+")");

			if (ignoreNextChange)
				ignoreNextChange = false;
			else
			{
				//Assume a single character changed: take the last one in the text, or 'z' if the text is empty
				char newCharacter = 'z';
				if (s.length() > 0)
					newCharacter = s.charAt(s.length() - 1);

				//Check to see if it's a string of backspaces
				if (before > count)
				{
					int numBackspaces = before - count;
					for (int i = 0; i < numBackspaces; i++)
					{
						//Backspace
						Log.d("Octarine", "[KEY]backspace!");

						Log.d("Octarine", "[KEY]called nativekeyevent from onTextChanged (before > count)");

						OctarineBridge.nativeKeyEvent(0, (char) 0, KeyEvent.KEYCODE_DEL);
						keyHandled = true;
					}
				}
				else if (before < count)
				{
					Log.d("Octarine", "[KEY]New character " + newCharacter);
					// Characters the native side rejects are dropped, and keyHandled stays false.
					if (OctarineBridge.nativeIsCharacterValid(newCharacter))
					{
						//Valid character. Send it raw.

						Log.d("Octarine", "[KEY]called nativekeyevent from onTextChanged (before < count)");

						OctarineBridge.nativeKeyEvent(0, newCharacter, 0);
						keyHandled = true;
					}
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			Log.d("Octarine", "after text changed VirtualKeyboardNormal.java");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			Log.d("Octarine", "on key up terraria.java");
			Log.d("Octarine", "before text changed VirtualKeyboardNormal.java");
		}

		@Override
		public void onReceiveResult(int resultCode, Bundle resultData)
		{
			Log.d("Octarine", "[KEY]onReceiveResult resultCode: "+resultCode);
			Log.d("Octarine", "[KEY]onReceiveResult resultData: "+resultData);
			// While shown, the field stays enabled but is not visible, so it keeps receiving text.
			switch (resultCode)
			{
				// While the keyboard is shown, the field stays enabled but transparent, or
				// invisible before Honeycomb, so it keeps taking text without being seen.
				case InputMethodManager.RESULT_UNCHANGED_SHOWN:
					Log.d("Octarine", "[KEY]the state of the soft input window was unchanged and remains shown.");
					inputPopup.setEnabled(true);
					keyboardVisible = true;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						inputPopup.setAlpha(0);
					else
						inputPopup.setVisibility(View.INVISIBLE);
					break;

				case InputMethodManager.RESULT_UNCHANGED_HIDDEN:
					Log.d("Octarine", "[KEY]the state of the soft input window was unchanged and remains hidden.");
					// Disabling the field stops it from taking further IME text while the keyboard
					// is hidden.
					inputPopup.setEnabled(false);
					keyboardVisible = false;
					break;

				case InputMethodManager.RESULT_SHOWN:
					Log.d("Octarine", "[KEY]the state of the soft input window changed from hidden to shown.");
					inputPopup.setEnabled(true);
					keyboardVisible = true;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						inputPopup.setAlpha(0);
					else
						inputPopup.setVisibility(View.INVISIBLE);
					break;

				case InputMethodManager.RESULT_HIDDEN:
					Log.d("Octarine", "[KEY]the state of the soft input window changed from shown to hidden.");
					inputPopup.setEnabled(false);
					keyboardVisible = false;
					break;

				default:
					break;
			}
		}

		@Override
		public void OnKeyDown(int code, KeyEvent e)
		{
			if (keyHandled)
			{
				return;
			}

			// getUnicodeChar gives 0 for keys with no printable character, so then only code
			// carries the key's meaning.
			char c = (char) e.getUnicodeChar();
			Log.d("Octarine", "[KEY][VIRTUALKEYBOARD][KeyDown] key: "+c+"; code: "+(int) c);

			// The first argument is 0 here and 1 in OnKeyUp, which separates key down from key up.
			OctarineBridge.nativeKeyEvent(0, c, code);
			keyHandled = true;
		}

		@Override
		public void OnKeyUp(int code, KeyEvent e)
		{
			if (keyHandled)
			{
				return;
			}

			char c = (char) e.getUnicodeChar();
			Log.d("Octarine", "[KEY][VIRTUALKEYBOARD][KeyUp] key: "+c+"; code: "+(int) c);

			OctarineBridge.nativeKeyEvent(1, c, code);
			keyHandled = true;
		}

} //Class VirtualKeyboardNormal
