package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the expansion downloader library's Helpers (Play's expansion-file download
 * service is not rebuilt here). Names and finds expansion files in the shared OBB folder.
 */
public class Helpers
{
	/** main.<versionCode>.<package>.obb, or patch.… when main is false. */
	public static String getExpansionAPKFileName(Context context, boolean main, int versionCode)
	{
		return (main ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
	}

	/** <external storage>/Android/obb/<package>/<fileName>. */
	public static String generateSaveFileName(Context context, String fileName)
	{
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + context.getPackageName() + "/" + fileName;
	}

	/**
	 * True when the file exists with exactly this size. A file of another size is deleted when
	 * deleteFileOnMismatch is set.
	 */
	public static boolean doesFileExist(Context context, String fileName, long fileSize, boolean deleteFileOnMismatch)
	{
		File file = new File(generateSaveFileName(context, fileName));
		if (!file.exists())
		{
			return false;
		}
		if (file.length() == fileSize)
		{
			return true;
		}
		if (deleteFileOnMismatch)
		{
			file.delete();
		}
		return false;
	}
}
