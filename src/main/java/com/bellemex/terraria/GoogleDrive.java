/*
 * Offers a key-value store to the static GoogleDriveBridge and registers itself there when
 * constructed. HasKey, StoreKeyValue, GetAllKeys, GetValue and RemoveValue pass the key straight
 * to a GoogleDriveCache built from the same activity and PlayService. IsConnected asks the
 * service's client directly.
 */
package com.bellemex.terraria;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;

import java.util.ArrayList;

class GoogleDrive
{
	public boolean isValueReady;
	public boolean isDownloading;
	protected static final int REQUEST_CODE_RESOLUTION = 1;
	protected static final int NEXT_AVAILABLE_REQUEST_CODE = 2;

	public String downloadedValue;
	protected String cloudValue;
	protected String cloudKey;
	protected boolean fileWriteBusy = false;
	protected String writeValue = "";
	protected DriveFile fileToWrite = null;
	protected String accountName;
	
	public DriveId folder = null;
	protected Activity terraria;
	public PlayService service;
	public GoogleDriveCache cache;

	public GoogleDrive(Activity terraria, PlayService service)
	{
		// The bridge points at the newest instance. isDownloading starts true and downloadedValue
		// starts null.
		GoogleDriveBridge.drive = this;
		this.terraria = terraria;
		this.service = service;
		this.downloadedValue = null;
		this.isValueReady = false;
		this.isDownloading = true;
		this.cache = new GoogleDriveCache(terraria, service);
	}
	
	//////////////////////////////////////////////////////////////////////
	// Public
	//////////////////////////////////////////////////////////////////////
		
	public boolean IsConnected()
	{
		// Asks the PlayService's client on each call; the answer is logged but not stored.
		boolean connected = service.client.isConnected();
		Log.i("Octarine", "GoogleDrive-IsConnected: " + connected);
		return connected;   
	}

	
	public boolean HasKey(String key)
	{
		return cache.HasLocalKey(key);
	}


	public void StoreKeyValue(String key, String value)
	{
		cache.Set(key, value);

	}

	
	public ArrayList<String> GetAllKeys()
	{
		return cache.GetAllKeys();
	}
	
	
	public String GetValue(String key)
	{   
		return cache.Get(key);
	}

	
	public void RemoveValue(String key)
	{
		cache.Remove(key);
		
	}
	
	public void Synchronize()
	{
		
	}
}
