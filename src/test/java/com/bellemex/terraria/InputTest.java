package com.bellemex.terraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.bda.controller.Controller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInputDevice;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputTest
{
	@After
	public void detachPad()
	{
		Controller.attached = false;
		Controller.heldKeys.clear();
		Controller.axes.clear();
	}

	private static MotionEvent Touch(int action, float... xy)
	{
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 1000, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static void Frame()
	{
		OctarineBridge.renderer.onDrawFrame(null);
	}

	private static void Key(Terraria activity, int action, int keyCode)
	{
		activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, keyCode, 0));
	}

	@Test
	public void twoFingerGestureSendsDownMoveAndUp()
	{
		Launcher.Start();
		OctarineView view = OctarineBridge.view;
		view.onTouchEvent(Touch(MotionEvent.ACTION_DOWN, 10, 20));
		view.onTouchEvent(Touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40));
		view.onTouchEvent(Touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		view.onTouchEvent(Touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 21, 31, 41));
		view.onTouchEvent(Touch(MotionEvent.ACTION_UP, 11, 21));

		assertEquals(List.of("nativeTouchEvent 0 0 10 20 1", "nativeTouchEvent 1 0 30 40 1",
				"nativeTouchEvent 0 2 11 21 1", "nativeTouchEvent 1 2 31 41 1",
				"nativeTouchEvent 1 1 31 41 1", "nativeTouchEvent 0 1 11 21 1"), Engine.Starting("nativeTouchEvent"));
	}

	@Test
	public void softKeyboardShowsAndSendsTypingDeletionAndDone()
	{
		Terraria activity = Launcher.Start().get();
		OctarineBridge.KeyboardShow();
		assertFalse(activity.virtualKeyboard.Visible());
		VirtualKeyboardNormal.receiver.send(InputMethodManager.RESULT_SHOWN, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.virtualKeyboard.Visible());

		Frame();
		VirtualKeyboardNormal.inputPopup.append("a");
		Frame();
		VirtualKeyboardNormal.inputPopup.append("b");
		Frame();
		VirtualKeyboardNormal.inputPopup.getText().delete(1, 2);
		Frame();
		VirtualKeyboardNormal.inputPopup.onEditorAction(EditorInfo.IME_ACTION_DONE);

		assertEquals(List.of("nativeKeyEvent 0 97 0", "nativeKeyEvent 0 98 0", "nativeKeyEvent 0 0 67", "nativeKeyEvent 0 10 0"),
				Engine.Starting("nativeKeyEvent"));
	}

	@Test
	public void softKeyboardDropsWhatTheEngineRejectsAndForwardsKeysOncePerFrame()
	{
		Terraria activity = Launcher.Start().get();
		Frame();
		VirtualKeyboardNormal.inputPopup.append("\u0001");
		assertEquals(1, Engine.Count("nativeIsCharacterValid 1"));
		assertEquals(0, Engine.Count("nativeKeyEvent 0 1 0"));

		Key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		Key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B);
		Frame();
		Key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
		assertEquals(1, Engine.Count("nativeKeyEvent 0 97 29"));
		assertEquals(0, Engine.Count("nativeKeyEvent 0 98 30"));
		assertEquals(1, Engine.Count("nativeKeyEvent 1 97 29"));
	}

	@Test
	public void japaneseKeyboardSyncsByDifferenceAndMapsFullWidthLetters()
	{
		Terraria activity = Launcher.Start().get();
		VirtualKeyboardJapan keyboard = new VirtualKeyboardJapan();
		keyboard.Initialize(activity);

		VirtualKeyboardJapan.inputPopup.append("\uFF41");
		VirtualKeyboardJapan.inputPopup.append("b\u0001");
		VirtualKeyboardJapan.inputPopup.getText().replace(1, 2, "c");
		keyboard.OnKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertEquals("ac", VirtualKeyboardJapan.inputPopup.getText().toString());
		assertEquals(List.of("nativeKeyEvent 0 97 0", "nativeKeyEvent 0 98 0", "nativeKeyEvent 0 0 67",
				"nativeKeyEvent 0 99 0", "nativeKeyEvent 0 0 4"), Engine.Starting("nativeKeyEvent"));
	}

	@Test
	public void mogaStateReachesTheEngineWithYNegatedAndZerosWhileTheKeyboardIsUp()
	{
		Terraria activity = Launcher.Start().get();
		Controller.attached = true;
		Controller.productVersion = 1;
		Controller.heldKeys.add(KeyEvent.KEYCODE_BUTTON_A);
		Controller.axes.put(MotionEvent.AXIS_X, 0.5f);
		Controller.axes.put(MotionEvent.AXIS_Y, 0.25f);
		Controller.axes.put(MotionEvent.AXIS_RZ, -0.75f);

		OctarineBridge.UpdateGamePad();
		OctarineBridge.KeyboardShow();
		VirtualKeyboardNormal.receiver.send(InputMethodManager.RESULT_SHOWN, null);
		shadowOf(Looper.getMainLooper()).idle();
		OctarineBridge.UpdateGamePad();

		assertTrue(activity.virtualKeyboard.Visible());
		assertEquals(List.of("nativeGamePadUpdate 1 0 1 0 0 0 0 0 0 0 0 0 0 0 0 0 0.5 -0.25 0 0.75 0",
				"nativeGamePadUpdate 1 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0"), Engine.Starting("nativeGamePadUpdate"));
	}

	@Test
	public void shieldPadTakesKeysAndMotionConsumesFaceButtonsAndPauseResetsIt()
	{
		InputManager inputManager = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
		shadowOf(inputManager).addInputDevice(ShadowInputDevice.makeInputDeviceNamed("NVIDIA Controller v01.03"));
		ActivityController<Terraria> controller = Launcher.Start();
		Terraria activity = controller.get();

		Key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
		coords[0].setAxisValue(MotionEvent.AXIS_HAT_X, -1f);
		coords[0].setAxisValue(MotionEvent.AXIS_Y, 0.5f);
		activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_JOYSTICK, 0));
		OctarineBridge.UpdateGamePad();
		controller.pause();
		OctarineBridge.UpdateGamePad();

		assertEquals(0, Engine.Count("nativeKeyEvent 0 0 96"));
		assertEquals(List.of("nativeGamePadUpdate 1 0 1 0 0 0 0 0 0 0 0 0 0 0 1 0 0 -0.5 0 -0 0",
				"nativeGamePadUpdate 1 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 -0 0 -0 0"), Engine.Starting("nativeGamePadUpdate"));
	}
}
