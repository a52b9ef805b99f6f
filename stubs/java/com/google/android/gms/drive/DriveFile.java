package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for a Drive file: a title and its text contents, kept in memory.
 */
public class DriveFile
{
	private final DriveFolder parent;
	private final String title;
	private String contents = "";

	DriveFile(DriveFolder parent, String title)
	{
		this.parent = parent;
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * Returns at once here; Play services' Drive gives contents through a PendingResult.
	 */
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
