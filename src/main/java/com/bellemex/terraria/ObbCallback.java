/*
 * Single-method callback that ExpansionDownloader's unpack thread calls with the extracted data
 * folder.
 */
package com.bellemex.terraria;

public interface ObbCallback
{
		public void OnExtractionDone(String dataFolder);
}
