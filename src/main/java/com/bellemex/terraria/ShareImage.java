/*
 * Turns a frame, given as an int pixel array, into a bitmap and offers it through the Android
 * share chooser as a JPEG in the shared media store. The constructor copies the pixels and calls
 * run directly, so all the work happens on the calling thread before construction returns. run
 * passes the copy through CreateBitmap, which can flip rows and reorder channels in place.
 * ShareBitmap then inserts a media entry, writes the JPEG and starts the chooser. Failures are
 * printed, and sharing is skipped if the entry or the write fails.
 */
package com.bellemex.terraria;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;
import java.util.Arrays;

class ShareImage extends Thread
{
	private int[] 	 imageBuffer 		  = null;
	private int  	 imageWidth  		  = 0;
	private int  	 imageHeight 		  = 0;
	private boolean  flipVertical 	  = false;
	private boolean  convertRGBAtoARGB 	  = false;
	public static final int  ACTION_ID    = 325533;
	
	private ShareImageConnector connector = null;
	
	ShareImage(int[] inImageBuffer, int inWidth, int inHeight, boolean inFlipVertical, boolean inConvertRGBAtoARGB)
	{
		imageWidth  	  = inWidth;
		imageHeight 	  = inHeight;
		// The copy lets CreateBitmap edit pixels in place without touching the caller's array.
		imageBuffer 	  = Arrays.copyOf(inImageBuffer, inImageBuffer.length);
		flipVertical 	  = inFlipVertical;
		convertRGBAtoARGB = inConvertRGBAtoARGB;
		run();
	}
	
	public void run()
	{	
		// The field is passed as inImageBuffer, so the edits in CreateBitmap land in the same
		// array that createBitmap reads.
		Bitmap bmp = CreateBitmap(imageBuffer, imageWidth, imageHeight, flipVertical, convertRGBAtoARGB);
		ShareBitmap(bmp);
	}
	
	Bitmap CreateBitmap(int[] inImageBuffer, int inWidth, int inHeight, boolean inFlipVertical, boolean inConvertRGBAtoARGB)
	{
		if (inFlipVertical)
		{
			// Swaps row y with its mirror row. Height 5 gives yn 2, which swaps rows 0 and 4 and
			// rows 1 and 3; row 2 stays put.
			int yn = inHeight >> 1;
			for (int y = 0; y < yn; ++y)
			{
				for (int x = 0; x < inWidth; ++x)
				{
					int idx0 = y * inWidth + x;
					int idx1 = (inHeight - y - 1) * inWidth + x;
					int c0 = inImageBuffer[idx0];
					int c1 = inImageBuffer[idx1];
					inImageBuffer[idx0] = c1;
					inImageBuffer[idx1] = c0;
				}
			}
		}
		
		if (inConvertRGBAtoARGB)
		{
			for (int y = 0; y < inHeight; ++y)
			{
				for (int x = 0; x < inWidth; ++x)
				{
					int idx = y * inWidth + x;
					inImageBuffer[idx] = ConvertRGBAtoARGB(inImageBuffer[idx]);
				}
			}
		}
		return Bitmap.createBitmap(imageBuffer, inWidth, inHeight, Bitmap.Config.ARGB_8888);
	}
	
	private Uri CreateImageURI()
	{
		Uri uri = null;
		try
		{
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			try
			{
				uri = OctarineBridge.context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
			catch (Exception e)
			{
				OctarineBridge.nativePrint("Screenshot error: Can't write to external media storage.");
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return uri;
	}
	
	private boolean SaveBitmapURI(Bitmap inBitmap, Uri inUri, int inQuality)
	{
		boolean result = false;
		if (inUri != null)
		{
			try
			{
				OutputStream os = OctarineBridge.context.getContentResolver().openOutputStream(inUri);
				inBitmap.compress(Bitmap.CompressFormat.JPEG, inQuality, os);
				os.close();
				result = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}
	
	private void ShareBitmap(Bitmap inBitmap)
	{
		// Share bitmap as a JPEG file.
		Uri uri = CreateImageURI();
		// Shares only when an entry was created and the JPEG was written at quality 100.
		if (uri != null && SaveBitmapURI(inBitmap, uri, 100))
		{
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("image/jpeg");
			sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
	        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			try
			{
				OctarineBridge.activity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
			}
			catch (Exception e)
			{
				OctarineBridge.nativePrint("Cannot start screenshot share intent!");
				e.printStackTrace();
			}
		}
	}
	
	private int ConvertRGBAtoARGB(int inColor)
	{
		// Swaps the low byte with the byte in bits 16 to 23, so 0xFF332211 becomes 0xFF112233.
		int r = (inColor >> 0 ) & 0xff;
		int g = (inColor >> 8 ) & 0xff;
		int b = (inColor >> 16) & 0xff;
		int a = (inColor >> 24) & 0xff;
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
