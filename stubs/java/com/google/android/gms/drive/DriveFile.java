package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for a Drive file: a title and its text contents, kept in memory.
 */
public class DriveFile
{
	private final DriveFolder parent;
	private final DriveId id;
	private final String title;
	private String contents = "";

	DriveFile(DriveFolder parent, DriveId id, String title)
	{
		this.parent = parent;
		this.id = id;
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public synchronized String read(GoogleApiClient client)
	{
		Drive.checkConnected(client);
		return contents;
	}

	public synchronized void write(GoogleApiClient client, String contents)
	{
		Drive.checkConnected(client);
		this.contents = contents;
	}

	public void delete(GoogleApiClient client)
	{
		Drive.checkConnected(client);
		parent.remove(this);
	}
}
