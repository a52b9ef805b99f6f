package com.bellemex.terraria;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps GoogleDrive's keys and values on the device, in the activity's private preferences, so
 * reads and writes work at once whether or not the player is signed in. Start merges them with the
 * Drive app folder, one file per key titled with the key. While the Play client is connected, Set
 * and Remove also write through to Drive.
 */
class GoogleDriveCache
{
	private static final String PREFERENCES = "GoogleDriveCache";

	private final SharedPreferences store;
	private final PlayService service;

	public GoogleDriveCache(Activity activity, PlayService service)
	{
		this.store = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		this.service = service;
	}

	/**
	 * Copies the keys found only on Drive into the store, then writes every local key to Drive.
	 * Does nothing while the client is not connected.
	 */
	public synchronized void Start()
	{
		GoogleApiClient client = service.client;
		if (!client.isConnected())
		{
			Log.d("Octarine", "GoogleDriveCache-Start: not connected");
			return;
		}
		Map<String, DriveFile> remote = RemoteFiles(client);
		SharedPreferences.Editor editor = store.edit();
		for (Map.Entry<String, DriveFile> entry : remote.entrySet())
		{
			if (!store.contains(entry.getKey()))
			{
				editor.putString(entry.getKey(), entry.getValue().read(client));
			}
		}
		editor.commit();
		for (String key : store.getAll().keySet())
		{
			Upload(client, remote, key, store.getString(key, ""));
		}
		Log.d("Octarine", "GoogleDriveCache-Start: " + remote.size() + " on Drive, " + store.getAll().size() + " local");
	}

	public synchronized boolean HasLocalKey(String key)
	{
		return store.contains(key);
	}

	public synchronized String Get(String key)
	{
		return store.getString(key, null);
	}

	public synchronized ArrayList<String> GetAllKeys()
	{
		return new ArrayList<String>(store.getAll().keySet());
	}

	public synchronized void Set(String key, String value)
	{
		store.edit().putString(key, value).commit();
		GoogleApiClient client = service.client;
		if (client.isConnected())
		{
			Upload(client, RemoteFiles(client), key, value);
		}
	}

	public synchronized void Remove(String key)
	{
		store.edit().remove(key).commit();
		GoogleApiClient client = service.client;
		if (client.isConnected())
		{
			DriveFile file = RemoteFiles(client).get(key);
			if (file != null)
			{
				file.delete(client);
			}
		}
	}

	private Map<String, DriveFile> RemoteFiles(GoogleApiClient client)
	{
		Map<String, DriveFile> files = new HashMap<String, DriveFile>();
		for (DriveFile file : Drive.DriveApi.getAppFolder(client).listChildren(client))
		{
			files.put(file.getTitle(), file);
		}
		return files;
	}

	private void Upload(GoogleApiClient client, Map<String, DriveFile> remote, String key, String value)
	{
		DriveFile file = remote.get(key);
		if (file != null)
		{
			file.write(client, value);
		}
		else
		{
			Drive.DriveApi.getAppFolder(client).createFile(client, key, value);
		}
	}
}
