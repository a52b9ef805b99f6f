package com.google.android.gms.drive;

/**
 * Stand-in for the id of a Drive resource; GoogleDrive declares a field of this type.
 */
public final class DriveId
{
}
