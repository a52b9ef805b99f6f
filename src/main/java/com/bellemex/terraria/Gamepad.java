/*
 * Wraps either a Shield or a Moga controller, chosen once at construction. Lifecycle calls and
 * input are passed on, and a snapshot of button and axis state is sent to
 * OctarineBridge.nativeGamePadUpdate. Exactly one wrapper is created, so each method acts on
 * whichever is non-null. Key and motion events reach only the Shield, while the Moga is polled in
 * UpdateControllerData.
 */
package com.bellemex.terraria;

import android.content.Context;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class Gamepad {

	private MogaController moga = null;
	private ShieldController shield = null;
	
	
	
	
	public Gamepad(Context context)
	{
        boolean nvidiaControllerAttached = false;
        // Stops at the first device whose name contains either NVIDIA string. With no match,
        // including no devices at all, the Moga wrapper is made instead.
        int[] devids = InputDevice.getDeviceIds();
        for (int i = 0; i < devids.length; ++i)
        {
        	InputDevice dev = InputDevice.getDevice(devids[i]);
        	Log.d("Octarine", "controller " + dev.getName());
        	nvidiaControllerAttached = dev.getName().contains("NVIDIA Controller") || dev.getName().contains("nvidia_joypad");
        	
        	if(nvidiaControllerAttached)
        		break;
        }
        
        if(nvidiaControllerAttached)
        {
        	shield = new ShieldController(context);
        }
        else
        {
        	moga = new MogaController(context);
        }
	}
	
    public void onResume()
    {
    	if(moga != null)
    	{
    		moga.Resume();
    	}
    }
    
    public void onPause()
    {
    	if(moga != null)
    	{
    		moga.Pause();
    		moga.ResetInput();
    	}	
    	if(shield != null)
    	{    		
    		shield.ResetInput();
    	}
    }
    
    public void onStop()
    {
    	if(moga != null)
    	{
    		moga.Destroy();
    	}
    }
    
    public void onWindowFocusChanged (boolean hasFocus)
    {
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	if(shield != null)
    	{
    		return shield.onKeyDown(keyCode, event);			
    	}
    	return false;
    }
    
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	if(shield != null)
    	{
    		shield.onKeyUp(keyCode, event);			
    	}
    	return false;
    }

    public boolean onGenericMotionEvent(MotionEvent event)
    {
    	if(shield != null)
    	{
    		shield.onMotionEvent(event);
    	}
    	// Returns true in every case, even when no Shield is attached.
    	return true;
    }
    
    public void ResetControllerData()
    {
    	Log.d("Octarine", "ResetControllerData");
		// Sends a frame with every button and axis zeroed except the product version. A Moga gets
		// it only while Connected is 1.
		if(moga != null && moga.Connected == 1)
		{
			OctarineBridge.nativeGamePadUpdate(moga.ProductVersion,
					0, 0,	0,	0,	0,	0,	0.0f,	0,
					0,	0.0f,	0,	0,	0,	0,	0, 0.0f, 0.0f,
					0.0f, 0.0f, 0);	
		}
		else if(shield != null)
		{
			OctarineBridge.nativeGamePadUpdate(shield.ProductVersion,
					0, 0,	0,	0,	0,	0,	0.0f,	0,
					0,	0.0f,	0,	0,	0,	0,	0, 0.0f, 0.0f,
					0.0f, 0.0f, 0);	
		}
    }
    
    /**
     * Polls the Moga first so its fields are fresh. L2 and R2 fill the float slots that the 0.0f
     * values in ResetControllerData mark, and Y and RZ are negated before sending.
     */
    public void UpdateControllerData()
    {    	
		if(moga != null)
		{
			moga.Update();
		}
		
		if(moga != null && moga.Connected == 1)
		{
			OctarineBridge.nativeGamePadUpdate(moga.ProductVersion,
					0, moga.A,	moga.B,	moga.X,	moga.Y,	moga.L1,	moga.L2, moga.L3,
					moga.R1,	moga.R2,	moga.R3,	moga.DpadUp,	moga.DpadDown,	moga.DpadLeft,
					moga.DpadRight, moga.AxisX, moga.AxisY * -1.0f, moga.AxisZ, moga.AxisRZ * -1.0f,
					moga.Start);	
		}
		else if(shield != null)
		{
			// The last slot carries Start for a Moga but a constant 0 for the Shield.
			int backButton = 0;
			OctarineBridge.nativeGamePadUpdate(shield.ProductVersion,
					0, shield.A, shield.B, shield.X, shield.Y, shield.L1, shield.L2, shield.L3,
					shield.R1, shield.R2, shield.R3, shield.DpadUp, shield.DpadDown, shield.DpadLeft,
					shield.DpadRight, shield.AxisX, shield.AxisY * -1.0f, shield.AxisZ, shield.AxisRZ * -1.0f,
					backButton);	
		}
    }
}
