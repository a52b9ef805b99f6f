/*
 * Drives the soft keyboard through a 1x1 EditText added to the activity and replays the typing to
 * native code as key events. onTextChanged compares the field with tmp, the text already sent. It
 * sends a backspace for each character past their shared prefix, then each new valid character.
 * afterTextChanged then puts tmp back into the field, so rejected characters disappear. The IME
 * action button becomes Enter or Back, and keyboardVisible follows the result codes delivered to
 * receiver. inputPopup and receiver are static, so the last instance to run Initialize owns them,
 * and Initialize must run before Show.
 */
package com.bellemex.terraria;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class VirtualKeyboardJapan extends VirtualKeyboard implements TextView.OnEditorActionListener, TextWatcher, Receiver {

	public static EditText inputPopup = null;
	public static boolean inputPopupOpen = false;

	public boolean keyboardVisible = false;

	public static CustomResultReceiver receiver = new CustomResultReceiver(new Handler());

	public int previousLength = 0;

	public void Initialize(OctarineActivity parent){
		super.Initialize(parent);
		receiver.SetReceiver(this);
		  
        //Edittext inserted with width/height set to 1px
		inputPopup = new EditText(parent);
		inputPopup.setOnEditorActionListener(this);
		inputPopup.addTextChangedListener(this);
		inputPopup.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		inputPopup.setEnabled(false);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1, 1);
        // Passing true creates the extras bundle if none exists yet. That bundle is given to the
        // input method together with the editor info.
        Bundle extras = inputPopup.getInputExtras(true);
        extras.putBoolean("backVisible", true);
        extras.putString("advanceLabel", "Next");

		extras.putBoolean("advanceVisible", false);
        extras.putBoolean("nextVisible", true);
        extras.putInt("fieldNumber", 5);
        extras.putInt("fieldCount", 3);
        extras.putBoolean("allowEmpty", true);
        
		parent.addContentView(inputPopup, params);
	}

	public void Show() {
  
        //display the virtual keyboard for the hidden edit text
        parent.runOnUiThread  (new Runnable() {
            public void run() {

		// Clearing the field goes through onTextChanged, so leftover text is deleted in native
		// code too. For example, with tmp "ab", two KEYCODE_DEL events are sent and tmp becomes
		// empty.
		inputPopup.getText().clear();
                       
		inputPopup.setEnabled(true);
	    	inputPopup.setFocusable( true );
		inputPopup.requestFocus ();
	    	// keyboardVisible is not set here. It changes once the input method's result reaches
	    	// onReceiveResult.
	    	OctarineBridge.imm.showSoftInput( inputPopup, 0, receiver );
	    	
            }
        });
	}

	public void Hide() {
		OctarineBridge.imm.hideSoftInputFromWindow(OctarineBridge.view.getWindowToken(),  0, receiver );
	}

	//handles the action button of the soft keyboard
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{   
		// Always returns true, so every action is consumed. IME_ACTION_UNSPECIFIED does nothing,
		// IME_ACTION_PREVIOUS sends Back and hides the keyboard, and every other action sends
		// Enter and closes input.
		switch(actionId)
		{
			case EditorInfo.IME_ACTION_UNSPECIFIED:
			break;
			case EditorInfo.IME_ACTION_SEARCH:
			case EditorInfo.IME_ACTION_GO:
			case EditorInfo.IME_ACTION_NEXT:
			default:
			    Log.d("Octarine","called nativekeyevent from onEditorAction (ACTION_NEXT)");
			    OctarineBridge.nativeKeyEvent(0, '\n', 0);
			    OctarineBridge.view.requestFocus();
			    inputPopup.setEnabled(false);
			    keyboardVisible = false;
			break;
			case EditorInfo.IME_ACTION_PREVIOUS:
			{
			    Log.d("Octarine","called nativekeyevent from onEditorAction (ACTION_PREVIOUS)");
			    OctarineBridge.nativeKeyEvent(0, (char)0, KeyEvent.KEYCODE_BACK);
			    OctarineBridge.KeyboardHide();
 			    OctarineBridge.view.requestFocus();
			    inputPopup.setEnabled(false);
			    keyboardVisible = false;
			}
			break;
		}
		    
		return true;
	}
     


	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		Log.d("Octarine", "beforeTextChanged: " + count + ", " + after + " KeyboardVisible: " + keyboardVisible + "(" + s + ")");
	}

	/**
	 * Text already sent to native code. Only onTextChanged changes it, and afterTextChanged copies
	 * it back into the field.
	 */
	String tmp = "";
	boolean ignoreNextChange = false;
	
	public void afterTextChanged(Editable s) {
		//keep the edit text in sync with the text sent to native code
		Log.d("Octarine", "afterTextChanged: (" + s.toString() + ")");
		Log.d( "Octarine", "Text: " + inputPopup.getText() );
		// Example: with tmp "ab", typing a character that native code rejects leaves the field as
		// "ab#". The field is reset to "ab" with the cursor at the end, and the onTextChanged this
		// triggers finds a full match and sends nothing.
		if (!tmp.equals(inputPopup.getText().toString())){
			Log.d( "Octarine", "[" + inputPopup.getText() + "] != [" + tmp + "]" );
			inputPopup.setText(tmp);
			inputPopup.setSelection(inputPopup.getText().length());
		}
		Log.d( "Octarine", "Text now: " + inputPopup.getText());
	}
       
	/**
	 * Ignores start, before and count and compares the whole text with tmp. Any edit, such as an
	 * input method replacing a composed word, therefore becomes backspaces followed by retyped
	 * characters.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.d("Octarine", "onTextChanged: before: " + before + ", count: " + count + ", start: " + start + ", KeyboardVisible: " + keyboardVisible + "(" + s + ")");

		if (ignoreNextChange){
			ignoreNextChange = false;
			return;
		}

		// Example: tmp "abc", s "abx" gives overlap 2. One backspace (KeyEvent.KEYCODE_DEL)
		// leaves tmp "ab", then 'x' is sent.
		int startingLength = tmp.length();
		
		//count matching characters from the start
		int matchesFromStart = 0;
		for (int i = 0; i < s.length() && i < startingLength; i++)
		{
			if(s.charAt(i) == tmp.charAt(i))
			{
				matchesFromStart++;
			} else break;
		}
		
		int overlap = matchesFromStart;
		Log.d( "Octarine", "overlap: " + overlap );

		//delete everything after the overlap
		for (int i = 0; i < startingLength - overlap; i++) {
			Log.d("Octarine", "backspace!");
			OctarineBridge.nativeKeyEvent(0, (char)0, KeyEvent.KEYCODE_DEL );		
			tmp = tmp.substring(0, tmp.length() - 1);
		}

		//then send the new characters
		for (int i = overlap; i < s.length();  i++) {
			char  newCharacter = s.charAt (i);
			int charint = newCharacter;
			Log.d("Octarine","New character " + newCharacter + "(" + charint +")");
			//if an ASCII variant of a Unicode character, map it to the ASCII character
			if (0xFF41 <= charint && charint <= 0xFF5A){  //full-width English lowercase
				// Example: 0xFF43 gives 0xFF43 - 0xFF41 + 'a', which is 'c'.
				charint = charint - 0xFF41 + 'a';
				newCharacter = (char)charint;
			}
			if (0xFF21 <= charint && charint <= 0xFF3A){  //full-width English uppercase
				newCharacter = (char)(charint - 0xFF21 + 'A');
			}
			if (OctarineBridge.nativeIsCharacterValid(newCharacter)){
				tmp = tmp + newCharacter;
				OctarineBridge.nativeKeyEvent(0, newCharacter, 0 );				 
			}			
		}
	}

	public boolean Visible () {
		return keyboardVisible;
		
	}
	
    public void onReceiveResult(int resultCode, Bundle resultData) 
    {
    	Log.d("Octarine", "onReceiveResult resultCode: " + resultCode );
    	Log.d("Octarine", "onReceiveResult resultData: " + resultData );
   		
    	// Both shown codes enable the field and mark the keyboard visible, and both hidden codes
    	// disable it and mark it hidden. Any other code leaves the state unchanged.
    	switch (resultCode) {
	    	case InputMethodManager.RESULT_UNCHANGED_SHOWN:
	    	    Log.d("Octarine", "the state of the soft input window was unchanged and remains shown.");
	    	    inputPopup.setEnabled(true);
	    	    keyboardVisible = true;
	    		break;
	    	case InputMethodManager.RESULT_UNCHANGED_HIDDEN:
	    	    Log.d("Octarine", "the state of the soft input window was unchanged and remains hidden.");
	    	    inputPopup.setEnabled(false);	
	    	    keyboardVisible = false;
	    		break;
	    	case InputMethodManager.RESULT_SHOWN:
	    	   	Log.d("Octarine", "the state of the soft input window changed from hidden to shown.");
    	    	inputPopup.setEnabled(true);
    	    	keyboardVisible = true;
	    		break;
	    	case InputMethodManager.RESULT_HIDDEN:
	    	    Log.d("Octarine", "the state of the soft input window changed from shown to hidden.");
    	    	inputPopup.setEnabled(false);	
    	    	keyboardVisible = false;
	    		break;
	    	default:
	    		break;
    	}
    }
	
	@Override
	public void OnKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is forwarded, with 0 as the first argument here and 1 in OnKeyUp. All
		// other keys are dropped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

		    //convert the keycode to unicode value if possible and send it as an unicode event
		    char unicode = (char)event.getUnicodeChar();

		    OctarineBridge.nativeKeyEvent(0, unicode, keyCode);
		}
	}

	@Override
	public void OnKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

		    //convert the keycode to unicode value if possible and send it as an unicode event
		    char unicode = (char)event.getUnicodeChar();

		    OctarineBridge.nativeKeyEvent(1, unicode, keyCode);
		}
	}

}
