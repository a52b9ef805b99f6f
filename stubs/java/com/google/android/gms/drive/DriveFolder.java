package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a Drive folder: its files by title, kept in memory.
 */
public class DriveFolder
{
	private final Map<String, DriveFile> files = new LinkedHashMap<String, DriveFile>();

	public synchronized ArrayList<DriveFile> listChildren(GoogleApiClient client)
	{
		Drive.checkConnected(client);
		return new ArrayList<DriveFile>(files.values());
	}

	public synchronized DriveFile createFile(GoogleApiClient client, String title, String contents)
	{
		Drive.checkConnected(client);
		DriveFile file = new DriveFile(this, title);
		file.write(client, contents);
		// Same title replaces the earlier file here; real Drive allows duplicate titles.
		files.put(title, file);
		return file;
	}

	synchronized void remove(DriveFile file)
	{
		files.remove(file.getTitle());
	}
}
