/*
 * Exposes the GoogleDrive instance constructed last through static methods, each forwarding to the
 * same-named method of drive. drive is assigned only by the GoogleDrive constructor; a call made
 * before any instance exists throws NullPointerException.
 */
package com.bellemex.terraria;

import java.util.ArrayList;

class GoogleDriveBridge
{
	public static GoogleDrive drive;
	
	public static boolean IsConnected()
	{
		return drive.IsConnected();
	}

	public static boolean HasKey(String key)
	{
		return drive.HasKey(key);
	}
			

	public static void StoreKeyValue(String key, String value)
	{
		drive.StoreKeyValue(key, value);
	}
	

	public static String GetValue(String key)
	{
		return drive.GetValue(key);
	}

	public static void RemoveValue(String key)
	{
		drive.RemoveValue(key);
	}
	
	public static ArrayList<String> GetAllKeys()
	{
		 return drive.GetAllKeys();
	}
	
	public static void Synchronize()
	{
		drive.Synchronize();
	}
}
