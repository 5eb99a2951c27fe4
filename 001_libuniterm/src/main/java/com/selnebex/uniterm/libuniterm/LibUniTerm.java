package com.selnebex.uniterm.libuniterm;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.HashMap;

/**
 * Every method here calls native code, so the static block loads the "uniterm" library when the
 * class is first used; if it cannot be loaded, that first use throws UnsatisfiedLinkError.
 */
public class LibUniTerm {
	static { System.loadLibrary("uniterm"); }

	/** Native initialize with the working directory. **/
	private static native boolean initialize_native(Context ctx, String workDirAbsolutePath);

	/** Notification of config settings. */
	private static native boolean modifyconfig_native(HashMap<String, String> Params);

	/** Begin transaction **/
	private static native HashMap<String, String> run_trans_native(HashMap<String, String> params);

	/** Merge INI configuration data **/
	private static native void merge_ini_native(String ini_nbc, String host_csv);

	/** Register product **/
	private static native void register_product_native(String product_name,
		String channel_name, String device_serial, String device_name, String device_manuf,
		String device_model, String os_name, String os_version, String app_version);

	/** Convert Bitmap into TIFF data **/
	private static native byte[] bitmap_to_tiff_native(Bitmap bmp);

	/** Convert TIFF data into bitmap **/
	private static native Bitmap tiff_to_bitmap_native(byte[] tiff);

	/** Log something outside of our control **/
	private static native void log_external_message_native(String facility, String log_message);

	/** Initialize the library with a working directory under the app's files dir. **/
	public static boolean initialize(Context ctx) {
		// The File constructor only builds the path; nothing here creates the directory.
		File work_dir = new File(ctx.getFilesDir(), "uniterm");
		// The application context is passed rather than the caller's, so the native side never
		// receives a short-lived activity context.
		return initialize_native(ctx.getApplicationContext(), work_dir.toString());
	}

	/** Notification of config settings. */
	public static boolean modifyconfig(HashMap<String, String> Params) {
		return modifyconfig_native(Params);
	}

	/** Begin / Continue transaction **/
	public static HashMap<String, String> run_trans(HashMap<String, String> Params) {
		return run_trans_native(Params);
	}

	/** Register product **/
	public static void register_product(String product_name,
		String channel_name, String device_serial, String device_name, String device_manuf,
		String device_model, String os_name, String os_version, String app_version) {
		register_product_native(product_name, channel_name, device_serial, device_name, device_manuf,
			device_model, os_name, os_version, app_version);
	}

	/** Convert bitmap to tiff **/
	public static byte[] BitmapToTiff(Bitmap bmp) {
		return bitmap_to_tiff_native(bmp);
	}

	/** Convert tiff to bitmap **/
	public static Bitmap TiffToBitmap(byte []data) {
		return tiff_to_bitmap_native(data);
	}

	/** Log a message from outside our library **/
	public static void log_external_message(String facility, String log_message) {
		log_external_message_native(facility, log_message);
	}
};
