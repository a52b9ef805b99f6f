package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for Play services' Drive API and the Drive server, which are not rebuilt here. The
 * app folder and its files live in this process's memory.
 */
public final class Drive
{
	public static final Api API = new Api();
	public static final Scope SCOPE_FILE = new Scope();

	public static final class DriveApi
	{
		private static final DriveFolder appFolder = new DriveFolder();

		public static DriveFolder getAppFolder(GoogleApiClient client)
		{
			return appFolder;
		}
	}

	/** Drive answers only a signed-in client. */
	static void checkConnected(GoogleApiClient client)
	{
		if (!client.isConnected())
		{
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}
}
