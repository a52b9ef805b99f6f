/*
 * Tracks the state of a game controller in plain fields: buttons and d-pad directions as 0 or 1,
 * and sticks as raw axis floats. Key down and key up events set and clear single buttons. Each
 * motion event overwrites the triggers, the four stick axes and the d-pad, taking the d-pad from
 * the hat axes, so motion input replaces whatever key events last set in those fields. ResetInput
 * returns every input field to zero.
 */
package com.bellemex.terraria;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class ShieldController
{
	/**
	 * Each button holds 1 while pressed and 0 otherwise.
	 */
	public int A 			= 0;
	public int B 			= 0;
	public int X 			= 0;
	public int Y 			= 0;
	public int R1 			= 0;
	public int R2 			= 0;
	public int R3	 		= 0;
	public int L1 			= 0;
	public int L2 			= 0;
	public int L3 			= 0;
	public int DpadUp 		= 0;
	public int DpadDown 	= 0;
	public int DpadLeft 	= 0;
	public int DpadRight 	= 0;
	public int Start		= 0;
	public int Select		= 0;
	
	/**
	 * Raw values from the X, Y, Z and RZ axes, stored with no dead zone.
	 */
	float AxisX 		 = 0.0f;
	float AxisY 		 = 0.0f;
	float AxisZ 		 = 0.0f;
	float AxisRZ		 = 0.0f;
	
	/**
	 * Set to 1 by the constructor; nothing else here changes it.
	 */
	public int ProductVersion = 0;
	
	public ShieldController(Context context)
	{
		super();
		ProductVersion = 1;
	}

	/**
	 * ProductVersion is left as it is.
	 */
	public void ResetInput()
	{
		A 			= 0;
		B 			= 0;
		X 			= 0;
		Y 			= 0;
		R1 			= 0;
		R2 			= 0;
		R3	 		= 0;
		L1 			= 0;
		L2 			= 0;
		L3 			= 0;
		DpadUp 		= 0;
		DpadDown 	= 0;
		DpadLeft 	= 0;
		DpadRight 	= 0;
		Start       = 0;
		Select      = 0;
		AxisX 		= 0.0f;
		AxisY 		= 0.0f;
		AxisZ 		= 0.0f;
		AxisRZ		= 0.0f;
	}
	
    /**
     * Keys that are not listed leave all fields unchanged.
     */
    public void onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_UP:
                DpadUp = 0;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                DpadDown = 0;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                DpadLeft = 0;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                DpadRight = 0;
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                B = 0;
                break;
            case KeyEvent.KEYCODE_BUTTON_A:
                A = 0;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
            	X = 0;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
            	Y = 0;
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                R1 = 0;
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                R2 = 0;
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                L1 = 0;
                break;
            case KeyEvent.KEYCODE_BUTTON_L2:
                L2 = 0;
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                L3 = 0;
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                R3 = 0;
                break;
            case KeyEvent.KEYCODE_BUTTON_START:
                Start = 0;
                break;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                Select = 0;
                break;
        }
    }
    
    /**
     * Returns true only for A, B, X and Y, marking those events as handled. Every other key,
     * listed or not, returns false after any update.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_DPAD_UP:
            DpadUp = 1;
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            DpadDown = 1;
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            DpadLeft = 1;
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            DpadRight = 1;
            break;
        case KeyEvent.KEYCODE_BUTTON_B:
            B = 1;
            return true;
        case KeyEvent.KEYCODE_BUTTON_A:
            A = 1;
            return true;
        case KeyEvent.KEYCODE_BUTTON_X:
        	X = 1;
            return true;
        case KeyEvent.KEYCODE_BUTTON_Y:
        	Y = 1;
            return true;
        case KeyEvent.KEYCODE_BUTTON_R1:
            R1 = 1;
            break;
        case KeyEvent.KEYCODE_BUTTON_R2:
            R2 = 1;
            break;
        case KeyEvent.KEYCODE_BUTTON_L1:
            L1 = 1;
            break;
        case KeyEvent.KEYCODE_BUTTON_L2:
            L2 = 1;
            break;
        case KeyEvent.KEYCODE_BUTTON_THUMBL:
            L3 = 1;
            break;
        case KeyEvent.KEYCODE_BUTTON_THUMBR:
            R3 = 1;
            break;
        case KeyEvent.KEYCODE_BUTTON_START:
            Start = 1;
            break;
        case KeyEvent.KEYCODE_BUTTON_SELECT:
            Select = 1;
            break;
        }
        return false;
    }
    
    public void onMotionEvent(MotionEvent event)
    {
    	Log.d("Octarine", "[Shield]onMotionEvent");
        
    	// Any positive trigger value counts as pressed, so 0.1 and 1.0 both give 1.
    	R2 = 0;
        if (event.getAxisValue(MotionEvent.AXIS_RTRIGGER) > 0.0f)
            R2 = 1;
        
        L2 = 0;
        if (event.getAxisValue(MotionEvent.AXIS_LTRIGGER) > 0.0f)
            L2 = 1;
        
        // Stick values are stored exactly as reported.
        AxisX =  event.getAxisValue(MotionEvent.AXIS_X);
        AxisY =  event.getAxisValue(MotionEvent.AXIS_Y);
        AxisZ =  event.getAxisValue(MotionEvent.AXIS_Z);
        AxisRZ = event.getAxisValue(MotionEvent.AXIS_RZ);
        
        // The hat axes drive the d-pad: negative HAT_Y means up and positive means down, so -1
        // sets DpadUp and clears DpadDown.
        DpadUp = 0;
        if(event.getAxisValue(MotionEvent.AXIS_HAT_Y) < 0.0f) 
        {
        	DpadUp = 1;
        }
        
        DpadDown = 0;
        if (event.getAxisValue(MotionEvent.AXIS_HAT_Y) > 0.0f)
            DpadDown = 1;
        
        // Negative HAT_X means left and positive means right; 0 clears both.
        DpadLeft = 0;
        if (event.getAxisValue(MotionEvent.AXIS_HAT_X) < 0.0f)
            DpadLeft = 1;
        
        DpadRight = 0;
        if (event.getAxisValue(MotionEvent.AXIS_HAT_X) > 0.0f)
            DpadRight = 1;
    }
}
