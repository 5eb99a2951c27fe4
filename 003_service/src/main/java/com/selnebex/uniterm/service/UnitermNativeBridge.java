/*
 * Connects Java to the native "uniterm" library, which is loaded once when the class is first
 * used. initialize creates a "uniterm" folder in the app's private files directory. It then runs
 * checkVersion, which merges the bundled ini resource into that folder when the installed version
 * code is newer than the recorded one, and only then passes the folder path to initialize_native.
 * The remaining public methods pass string maps, bitmaps or TIFF bytes straight to their native
 * counterparts.
 */
package com.selnebex.uniterm.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class UnitermNativeBridge
{
	static
	{
		// If the library cannot be loaded, an UnsatisfiedLinkError is thrown on first use of the
		// class and none of its methods can run.
		System.loadLibrary("uniterm");
	}

	private native static boolean initialize_native(Context c, String path);

	private native static void merge_ini_native(String path, String keepIni);

	private native static boolean modifyconfig_native(HashMap<String,String> settings);

	private native static HashMap<String, String> run_trans_native(HashMap<String, String> trans);

	private native static byte[] bitmap_to_tiff_native(Bitmap bitmap);

	private native static Bitmap tiff_to_bitmap_native(byte[] data);

	public static boolean initialize(Context c)
	{
		File parentDir = new File(c.getFilesDir(), "uniterm");

		// Look up the service info; the result is not used and failures are ignored
		try
		{
			ComponentName serviceComponentName = new ComponentName(c, UnitermService.class);
			PackageManager pm = c.getPackageManager();
			pm.getServiceInfo(serviceComponentName, PackageManager.GET_META_DATA);
		}
		catch (Exception e)
		{
			// Ignore
		}

		// The version check and ini merge finish before initialize_native receives the same
		// directory path.
		checkVersion(c, parentDir);

		return initialize_native(c.getApplicationContext(), parentDir.toString());
	}

	public static boolean modifyconfig(HashMap<String, String> settings)
	{
		return modifyconfig_native(settings);
	}

    public static HashMap<String, String> run_trans(HashMap<String, String> request)
	{
		return run_trans_native(request);
	}

	public static byte[] BitmapToTiff(Bitmap bitmap) { return bitmap_to_tiff_native(bitmap); }

	public static Bitmap TiffToBitmap(byte[] tiff) { return tiff_to_bitmap_native(tiff); }

	/**
	 * Copies the stream into the file in 1 KiB chunks until read returns 0 or -1; both streams are
	 * closed, and any error is swallowed, so callers cannot tell whether the write succeeded.
	 */
	private static void writeFile(File outdir, InputStream inFile, String outFile)
	{
		try
		{
			FileOutputStream outFileStream = new FileOutputStream(new File(outdir, outFile));
			try
			{
				int len;
				byte[] buffer = new byte[1024];
				while ((len = inFile.read(buffer)) > 0)
				{
					outFileStream.write(buffer, 0, len);
				}
			}
			finally
			{
				inFile.close();
				outFileStream.close();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Reads the whole stream as UTF-8 text, closes it, then hands the directory and the text to
	 * the native merge; any failure is ignored.
	 */
	private static void mergeIni(File outdir, InputStream inFile)
	{
		try
		{
			char[] buffer = new char[1024];
			StringBuilder out = new StringBuilder(2048);
			InputStreamReader r = new InputStreamReader(inFile, "UTF-8");
			try
			{
				int rsz;
				while ((rsz = r.read(buffer, 0, buffer.length)) > 0)
				{
					out.append(buffer, 0, rsz);
				}
			}
			finally
			{
				r.close();
				inFile.close();
			}

			merge_ini_native(outdir.toString(), out.toString());
		}
		catch (Exception e)
		{
		}
	}

	private static void checkVersion(Context c, File outdir)
	{
		if (!outdir.exists())
		{
			outdir.mkdirs();
		}

		// If the package lookup fails, the current version stays 1.
		int curver = 1;
		try
		{
			PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			curver = info.versionCode;
		}
		catch (Exception e)
		{
		}

		// Check for our last written version
		int oldver = -1;
		// oldver stays -1 when the file is missing, unreadable or not a number, so any nonnegative
		// current version triggers a merge.
		File verfile = new File(outdir, "versioncode.txt");
		if (verfile.exists())
		{
			BufferedReader r = null;
			try
			{
				r = new BufferedReader(new FileReader(verfile));
				oldver = Integer.parseInt(r.readLine());
			}
			catch (Exception e)
			{
			}
			finally
			{
				if (null != r)
				{
					try
					{
						r.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		}

		// Ensure current version is greater than the old version, otherwise
		// there's nothing to do
		if (oldver >= curver)
		{
			return;
		}

		String vers = Integer.toString(curver);
		// The new code is recorded before the merge runs, so a failed merge is not repeated on the
		// next start.
		writeFile(outdir, new ByteArrayInputStream(vers.getBytes()), "versioncode.txt");

		Resources resources = c.getResources();
		InputStream ut_ini_raw = resources.openRawResource(R.raw.uniterm_ini);
		mergeIni(outdir, ut_ini_raw);
	}
}
