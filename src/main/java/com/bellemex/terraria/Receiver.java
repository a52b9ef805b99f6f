/*
 * Callback type that receives an integer result code with a Bundle of data.
 */
package com.bellemex.terraria;

import android.os.Bundle;

public interface Receiver
{
   public void onReceiveResult(int resultCode, Bundle resultData);
}
