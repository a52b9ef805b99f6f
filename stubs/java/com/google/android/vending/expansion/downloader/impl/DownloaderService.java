package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * Stand-in for the expansion downloader library's DownloaderService, the base of the app's
 * download service. No licence server exists here, so the licence check always refuses and no
 * file is downloaded: each client that registers receives state 15, failed unlicensed.
 */
public class DownloaderService extends Service
{
	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message message)
		{
			if (message.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE)
			{
				Messenger client = message.getData().getParcelable(DownloaderServiceMarshaller.PARAM_MESSENGER);
				SendState(client, CheckLicence());
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent)
	{
		return messenger.getBinder();
	}

	/** There is no licence server to ask, so the answer is always unlicensed. */
	private int CheckLicence()
	{
		return IDownloaderClient.STATE_FAILED_UNLICENSED;
	}

	private void SendState(Messenger client, int state)
	{
		Message message = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED);
		message.getData().putInt(DownloaderClientMarshaller.PARAM_NEW_STATE, state);
		try
		{
			client.send(message);
		}
		catch (RemoteException e)
		{
			Log.e("Downloader", "state " + state + " not sent: " + e);
		}
	}
}
