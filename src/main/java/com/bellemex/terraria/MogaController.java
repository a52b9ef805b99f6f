/*
 * Holds the last polled state of a Moga controller as fields that Gamepad reads after each Update.
 * Resume creates the controller lazily, and Pause and Destroy pass lifecycle calls on to it.
 * Update copies button and axis state only while the controller reports a connection.
 */
package com.bellemex.terraria;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bda.controller.Controller;

public class MogaController
{
	/**
	 * Null until the first Resume and again after Destroy, so each method checks it before use.
	 */
	Controller mController = null;
	public int A = 0;
	public int B = 0;
	public int X = 0;
	public int Y = 0;
	public int R1 = 0;
	public int R2 = 0;
	public int R3 = 0;
	public int L1 = 0;
	public int L2 = 0;
	public int L3 = 0;
	public int DpadUp = 0;
	public int DpadDown = 0;
	public int DpadLeft = 0;
	public int DpadRight = 0;
	public int Start = 0;
	public int Select = 0;
	/**
	 * The axes are package-private floats that Gamepad reads directly.
	 */
	float AxisX = 0.0f;
	float AxisY = 0.0f;
	float AxisZ = 0.0f;
	float AxisRZ = 0.0f;
	public int Connected = 0;
	public int ProductVersion = 0;
	
	private Context context;
	public MogaController(Context context)
	{
		this.context = context;
	}

	/**
	 * Exits the controller and drops it, so a later Resume builds a fresh one through getInstance
	 * and init.
	 */
	public void Destroy()
	{
		if (mController != null)
		{
			mController.exit();
			mController = null;
		}
		
	}
	/**
	 * Clears only the face buttons and R1 to R3. L1 to L3, Start, Select, the d-pad and the axes
	 * keep their last values until the next connected Update.
	 */
	public void ResetInput()
	{
		A = 0;
		B = 0;
		X = 0;
		Y = 0;
		R1 = 0;
		R2 = 0;
		R3 = 0;
	}
	
	public void Pause() 
	{
        if (null != mController) 
        {
            mController.onPause();
        }
	}
	/**
	 * The first call creates and initialises the controller instead of resuming it.
	 */
	public void Resume()
	{        
        if (null != mController) 
        {
            mController.onResume();
        } 
        else 
        {
            mController = Controller.getInstance(context);
            mController.init();
        }
	}

	/**
	 * Each button becomes 1 when getKeyCode reports ACTION_DOWN and 0 otherwise, so A reads 1
	 * while held and 0 after release. When the connection state is not 1, only Connected changes,
	 * and the other fields keep their values from the last connected poll.
	 */
	public void Update()
	{
		if (null != mController) 
		{
			// The connection state reports connected (1)
			if (mController.getState(Controller.STATE_CONNECTION) == 1) 
			{
				Connected = 1;
				ProductVersion = mController.getState(Controller.STATE_CURRENT_PRODUCT_VERSION);
				if(mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_A) == KeyEvent.ACTION_DOWN)
					A = 1;
				else
					A = 0;

				if(mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_B) == KeyEvent.ACTION_DOWN)
					B = 1;
				else
					B = 0;

				if(mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_X) == KeyEvent.ACTION_DOWN)
					X = 1;
				else
					X = 0;

				if(mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_Y) == KeyEvent.ACTION_DOWN)
					Y = 1;
				else
					Y = 0;

				if(mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_L1) == KeyEvent.ACTION_DOWN)
					L1 = 1;
				else
					L1 = 0;

				if(mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_R1) == KeyEvent.ACTION_DOWN)
					R1 = 1;
				else
					R1 = 0;
				
				if(mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_L2) == KeyEvent.ACTION_DOWN)
					L2 = 1;
				else
					L2 = 0;
				
				if(mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_R2) == KeyEvent.ACTION_DOWN)
					R2 = 1;
				else
					R2 = 0;
				
				if(mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_THUMBR) == KeyEvent.ACTION_DOWN)
					R3 = 1;
				else
					R3 = 0;

				if(mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_THUMBL) == KeyEvent.ACTION_DOWN)
					L3 = 1;
				else
					L3 = 0;

				if(mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_SELECT) == KeyEvent.ACTION_DOWN)
					Select = 1;
				else
					Select = 0;				
				
				if(mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_START) == KeyEvent.ACTION_DOWN)
					Start = 1;
				else
					Start = 0;	
				
				if(mController.getKeyCode(KeyEvent.KEYCODE_DPAD_LEFT) == KeyEvent.ACTION_DOWN)
					DpadLeft = 1;
				else
					DpadLeft = 0;	
				
				if(mController.getKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT) == KeyEvent.ACTION_DOWN)
					DpadRight = 1;
				else
					DpadRight = 0;	
				
				if(mController.getKeyCode(KeyEvent.KEYCODE_DPAD_UP) == KeyEvent.ACTION_DOWN)
					DpadUp = 1;
				else
					DpadUp = 0;	
				
				if(mController.getKeyCode(KeyEvent.KEYCODE_DPAD_DOWN) == KeyEvent.ACTION_DOWN)
					DpadDown = 1;
				else
					DpadDown = 0;	
				
				AxisX = mController.getAxisValue(MotionEvent.AXIS_X);
				AxisY = mController.getAxisValue(MotionEvent.AXIS_Y);
				AxisZ = mController.getAxisValue(MotionEvent.AXIS_Z);
				AxisRZ = mController.getAxisValue(MotionEvent.AXIS_RZ);
			}
			else
			{
				Connected = 0;
			}
		}		
	}
}
