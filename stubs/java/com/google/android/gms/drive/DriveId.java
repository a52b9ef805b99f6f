package com.google.android.gms.drive;

/**
 * Stand-in for the id of a Drive resource.
 */
public final class DriveId
{
	private final String resourceId;

	DriveId(String resourceId)
	{
		this.resourceId = resourceId;
	}

	@Override
	public String toString()
	{
		return resourceId;
	}
}
