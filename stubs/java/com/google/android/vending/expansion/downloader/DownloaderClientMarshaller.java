package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.StatusReport;

/**
 * Stand-in for the expansion downloader library's client marshaller: starts the download service
 * and connects the app's client to it.
 */
public class DownloaderClientMarshaller
{
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	public static final int MSG_ONDOWNLOADPROGRESS = 11;
	public static final String PARAM_NEW_STATE = "newState";
	public static final String PARAM_PROGRESS = "progress";
	public static final String EXTRA_PENDING_INTENT = "pendingIntent";

	/** Status 1: the licence must be checked; 0 would mean no download is required. */
	public static final int LVL_CHECK_REQUIRED = 1;

	/**
	 * No record of a finished, licensed download is kept here, so a licence check is always
	 * required: the service is started with the notification's PendingIntent, and the status names
	 * the main file of this versionCode.
	 */
	public static StatusReport startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException
	{
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);

		StatusReport report = new StatusReport();
		report.DownloadStatus = LVL_CHECK_REQUIRED;
		report.ObbFileName = Helpers.getExpansionAPKFileName(context, true, versionCode);
		return report;
	}

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass)
	{
		return new IStub()
		{
			private boolean bound = false;

			private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper())
			{
				@Override
				public void handleMessage(Message message)
				{
					switch (message.what)
					{
						case MSG_ONDOWNLOADSTATE_CHANGED:
							client.onDownloadStateChanged(message.getData().getInt(PARAM_NEW_STATE));
							break;
						case MSG_ONDOWNLOADPROGRESS:
							client.onDownloadProgress((DownloadProgressInfo) message.getData().getSerializable(PARAM_PROGRESS));
							break;
					}
				}
			});

			private final ServiceConnection connection = new ServiceConnection()
			{
				public void onServiceConnected(ComponentName name, IBinder service)
				{
					client.onServiceConnected(new Messenger(service));
				}

				public void onServiceDisconnected(ComponentName name)
				{
				}
			};

			public Messenger getMessenger()
			{
				return messenger;
			}

			public void connect(Context context)
			{
				if (!bound)
				{
					bound = context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
				}
			}

			public void disconnect(Context context)
			{
				if (bound)
				{
					context.unbindService(connection);
					bound = false;
				}
			}
		};
	}
}
