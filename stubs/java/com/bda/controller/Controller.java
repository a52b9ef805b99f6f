package com.bda.controller;

import android.content.Context;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the MOGA controller library, which talks to a pad device. No pad is attached until
 * a test sets the static state below: attached, the held key codes and the axis values.
 */
public class Controller
{
	public static final int STATE_CONNECTION = 1;
	public static final int STATE_CURRENT_PRODUCT_VERSION = 4;

	public static boolean attached = false;
	public static int productVersion = 0;
	public static final Set<Integer> heldKeys = new HashSet<Integer>();
	public static final Map<Integer, Float> axes = new HashMap<Integer, Float>();

	private boolean initialized = false;

	private Controller()
	{
	}

	public static Controller getInstance(Context context)
	{
		return new Controller();
	}

	public boolean init()
	{
		initialized = true;
		return true;
	}

	public void exit()
	{
		initialized = false;
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	/** Connection (1) is 1 while a pad is attached; product version (4) is the pad's version. */
	public int getState(int state)
	{
		boolean connected = initialized && attached;
		switch (state)
		{
			case STATE_CONNECTION:
				return connected ? 1 : 0;
			case STATE_CURRENT_PRODUCT_VERSION:
				return connected ? productVersion : 0;
			default:
				return 0;
		}
	}

	/** ACTION_DOWN while the key is held, ACTION_UP otherwise. */
	public int getKeyCode(int keyCode)
	{
		return getState(STATE_CONNECTION) == 1 && heldKeys.contains(keyCode) ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
	}

	public float getAxisValue(int axis)
	{
		Float value = axes.get(axis);
		return getState(STATE_CONNECTION) == 1 && value != null ? value : 0.0f;
	}
}
