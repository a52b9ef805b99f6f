package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * Stand-in for the expansion downloader library's client stub: binds the download service and
 * receives its messages.
 */
public interface IStub
{
	Messenger getMessenger();

	void connect(Context context);

	void disconnect(Context context);
}
