/*
 * Service connection that drops its ShareImage reference on disconnect and only prints a message
 * through the native bridge on connect.
 */
package com.bellemex.terraria;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ShareImageConnector implements ServiceConnection
{
	ShareImage shareImage;
	
	public void onServiceDisconnected(ComponentName name)
	{
		shareImage = null;
    }
    
	public void onServiceConnected(ComponentName name, IBinder service)
    {
		OctarineBridge.nativePrint("ShareConnection::onServiceConnected(..)");
    }
}
