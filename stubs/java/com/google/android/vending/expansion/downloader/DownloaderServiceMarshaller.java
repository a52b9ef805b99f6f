package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Stand-in for the expansion downloader library's service marshaller: the app's proxy sends its
 * requests to the download service's Messenger.
 */
public class DownloaderServiceMarshaller
{
	public static final int MSG_REQUEST_CLIENT_UPDATE = 1;
	public static final String PARAM_MESSENGER = "messenger";

	public static IDownloaderService CreateProxy(final Messenger service)
	{
		return new IDownloaderService()
		{
			public void onClientUpdated(Messenger clientMessenger)
			{
				Message message = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
				message.getData().putParcelable(PARAM_MESSENGER, clientMessenger);
				try
				{
					service.send(message);
				}
				catch (RemoteException e)
				{
					Log.e("Downloader", "onClientUpdated: " + e);
				}
			}
		};
	}
}
