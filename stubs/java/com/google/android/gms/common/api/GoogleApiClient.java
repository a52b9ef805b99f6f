package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' GoogleApiClient, whose sign-in is not rebuilt here. connect() signs
 * in plainly: the client is connecting, then a post to the main looper connects it and calls
 * onConnected(null) on each callback. disconnect() ends the connection, or a pending connect, at
 * once.
 */
public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
	}

	public static class Builder
	{
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context)
		{
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			client.callbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			return this;
		}

		public Builder addApi(Api api)
		{
			return this;
		}

		public Builder addScope(Scope scope)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return client;
		}
	}

	private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
	private final Handler mainThread = new Handler(Looper.getMainLooper());
	private volatile boolean connected = false;
	private volatile boolean connecting = false;

	private final Runnable signIn = new Runnable()
	{
		public void run()
		{
			connecting = false;
			connected = true;
			Log.i("GoogleApiClient", "connected");
			for (ConnectionCallbacks callback : callbacks)
			{
				callback.onConnected(null);
			}
		}
	};

	public void connect()
	{
		if (connected || connecting)
		{
			return;
		}
		connecting = true;
		mainThread.post(signIn);
	}

	public void disconnect()
	{
		mainThread.removeCallbacks(signIn);
		connecting = false;
		connected = false;
	}

	public void reconnect()
	{
		disconnect();
		connect();
	}

	public boolean isConnected()
	{
		return connected;
	}

	public boolean isConnecting()
	{
		return connecting;
	}
}
