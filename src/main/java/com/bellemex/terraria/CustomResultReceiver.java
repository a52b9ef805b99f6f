package com.bellemex.terraria;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * ResultReceiver handed to the input method manager by the virtual keyboards. Each result goes to
 * the Receiver set last.
 */
public class CustomResultReceiver extends ResultReceiver
{
	private Receiver receiver;

	public CustomResultReceiver(Handler handler)
	{
		super(handler);
	}

	public void SetReceiver(Receiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData)
	{
		if (receiver != null)
		{
			receiver.onReceiveResult(resultCode, resultData);
		}
	}
}
