/*
 * Prepares a per-app configuration directory and hands work to a native library named uniterm,
 * which is loaded when the class initializes. initialize must run before the other calls. It
 * creates files/uniterm and refreshes the on-disk config when the installed version code is newer
 * than the one recorded there. It then passes the connectivity manager and the directory path to
 * native code. The remaining public methods forward key/value maps, bitmaps or TIFF bytes straight
 * to native functions.
 */
package com.selnebex.uniterm.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;

public class UnitermNativeBridge {
    private static native boolean initialize_native(ConnectivityManager conn_manager, String config_dir);
    private static native HashMap<String, String> run_trans_native(HashMap<String, String> trans_kv);
    private static native boolean modifyconfig_native(HashMap<String, String> modify_kv);

    private static native byte[] bitmap_to_tiff_native(Bitmap source_bitmap);
    private static native Bitmap tiff_to_bitmap_native(byte[] tiff_image);

    private static native void merge_ini_native(String ini_file, String ini_string);

    public static boolean initialize(Context ctx) {
        File config_dir = new File(ctx.getFilesDir(), "uniterm");

        try {
            ctx.getPackageManager().getServiceInfo(new ComponentName(ctx, UnitermService.class), PackageManager.GET_META_DATA);
        } catch (Exception e) { }

        // The config refresh runs first, so the directory exists and holds the current
        // versioncode.txt and merged ini before its path reaches the native side.
        updateConfigIfNeeded(ctx, config_dir);
        return initialize_native((ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE), config_dir.toString());
    }

    public static boolean modifyconfig(HashMap<String, String> modify_kv) {
        return modifyconfig_native(modify_kv);
    }

    public static HashMap<String, String> run_trans(HashMap<String, String> trans_kv) {
        return run_trans_native(trans_kv);
    }

    public static byte[] BitmapToTiff(Bitmap source_bitmap) {
        return bitmap_to_tiff_native(source_bitmap);
    }
    public static Bitmap TiffToBitmap(byte[] tiff_image) {
        return tiff_to_bitmap_native(tiff_image);
    }

    /**
     * Copies the stream to config_dir/output_fname in 1 KB chunks, replacing any existing file.
     * Both streams are closed in the finally block. Any failure is swallowed, so the caller cannot
     * tell whether the write happened.
     */
    private static void copyStreamToFile(File config_dir, InputStream f_in, String output_fname) {
        FileOutputStream output_stream;

        try {
            output_stream = new FileOutputStream(new File(config_dir, output_fname));

            int buf_read = 0;
            byte[] buf = new byte[1024];

            try {
                while ((buf_read = f_in.read(buf)) > 0) {
                    output_stream.write(buf, 0, buf_read);
                }
            } finally {
                f_in.close();
                output_stream.close();
            }
        } catch (Exception e) { }
    }

    /**
     * Reads the whole stream into memory as UTF-8 text and passes it, with the directory path, to
     * the native merge. If reading throws, the merge is skipped and the error is discarded.
     */
    private static void mergeIni(File config_dir, InputStream f_in) {
        try {
            StringBuilder builder = new StringBuilder(2048);
            char[] buf = new char[1024];
            int read = 0;

            Reader reader = new InputStreamReader(f_in, "UTF-8");

            try {
                while ((read = reader.read(buf, 0, buf.length)) > 0) {
                    builder.append(buf, 0, read);
                }
            } finally {
                reader.close();
                f_in.close();
            }

            merge_ini_native(config_dir.toString(), builder.toString());

        } catch (Exception e) { }
    }

    /**
     * Refreshes the config only when the app's version code is newer than the recorded one. For
     * example, with 5 on disk and installed version 6, it writes 6 and merges the bundled ini. On
     * the next start 6 >= 6, so it returns early.
     */
    private static void updateConfigIfNeeded(Context ctx, File config_dir) {
        // This fallback of 1 is used when the package info can't be read.
        int our_vc = 1;

        if (!config_dir.exists()) config_dir.mkdirs();

        try {
            our_vc = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Exception e) { }

        File version_file = new File(config_dir, "versioncode.txt");
        // The value stays -1 when the file is missing, empty or not a number, so any version code
        // of 0 or more triggers an update.
        int version_on_disk = -1;

        if (version_file.exists()) {
            try (BufferedReader r = new BufferedReader(new FileReader(version_file))) {
                version_on_disk = Integer.parseInt(r.readLine());
            } catch (Exception e) { }
        }

        // An equal or higher recorded version means nothing is done, so after a downgrade the
        // config written by the newer version stays.
        if (version_on_disk >= our_vc) return;

        // Else - Update versioncode, update uniterm.ini.
        ByteArrayInputStream vin = new ByteArrayInputStream(Integer.toString(our_vc).getBytes());
        copyStreamToFile(config_dir, vin, "versioncode.txt");

        // Merge uniterm.ini with the config dir uniterm.ini
        InputStream uniterm_ini = ctx.getResources().openRawResource(R.raw.uniterm_ini);
        mergeIni(config_dir, uniterm_ini);
    }

    static {
        // Runs once when the class is first used, before any native method can be called.
        System.loadLibrary("uniterm");
    }
}
