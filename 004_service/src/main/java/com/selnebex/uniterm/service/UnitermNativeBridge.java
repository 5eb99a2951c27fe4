/*
 * Loads the native "uniterm" library once when the class is first used and wraps its entry points
 * in static Java methods. initialize builds a "uniterm" work directory under the app's files dir,
 * refreshes its config from the bundled raw ini resource and then hands the directory path to the
 * native initializer. modifyconfig and run_trans pass string maps straight through to native code
 * and return its result unchanged.
 */
package com.selnebex.uniterm.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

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
    static {
        System.loadLibrary("uniterm");
    }

    private static native boolean initialize_native(String dir);
    private static native boolean modifyconfig_native(HashMap<String, String> args);
    private static native HashMap<String, String> run_trans_native(HashMap<String, String> args);
    private static native void merge_ini_native(String dir, String ini);

    public static boolean initialize(Context ctx) {
        File work_dir = new File(ctx.getFilesDir(), "uniterm");
        try {
            PackageManager pm = ctx.getPackageManager();
            ComponentName cn = new ComponentName(ctx, UnitermService.class);
            pm.getServiceInfo(cn, PackageManager.GET_META_DATA);
        } catch (Exception e) {}
        // Runs before the native initializer so that the directory and any merged ini already
        // exist when the path is handed over.
        prepareConfigFiles(ctx, work_dir);
        return initialize_native(work_dir.toString());
    }
    public static boolean modifyconfig(HashMap<String, String> args) {
        return modifyconfig_native(args);
    }
    public static HashMap<String, String> run_trans(HashMap<String, String> args) {
        return run_trans_native(args);
    }

    private static void copyStreamToFile(File path, InputStream in, String filename) {
        try {
            File out_file = new File(path, filename);
            FileOutputStream out = new FileOutputStream(out_file);

            byte[] buffer = new byte[1024];
            int read = 0;
            try {
                // A read returning 0 or -1 ends the copy, and each chunk writes only the bytes
                // actually read.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // Both streams are closed even when a write throws, and the outer catch swallows
                // the error, so a partial file can be left behind.
                in.close();
                out.close();
            }
        } catch (Exception e) {}
    }

    private static void mergeIni(File path, InputStream in) {
        try {
            StringBuilder sb = new StringBuilder(2048);
            char[] buf = new char[1024];
            Reader r = new InputStreamReader(in, "UTF-8");
            int read = 0;
            try {
                while ((read = r.read(buf, 0, buf.length)) > 0) {
                    sb.append(buf, 0, read);
                }
            } finally {
                r.close();
                in.close();
            }
            // The whole resource text is buffered first so that the native merge receives the
            // directory and the complete ini as one string.
            merge_ini_native(path.toString(), sb.toString());
        } catch (Exception e) {}
    }

    // Merges the bundled ini into the work dir when the installed APK is newer than the stored version marker.
    private static void prepareConfigFiles(Context ctx, File path) {
        if (!path.exists()) {
            path.mkdirs();
        }
        // Stays 1 if the package lookup fails.
        int apkversioncode = 1;
        try {
            String package_name = ctx.getPackageName();
            PackageInfo info = ctx.getPackageManager().getPackageInfo(package_name, 0);
            apkversioncode = info.versionCode;
        } catch (Exception e) {}

        Log.d("uni-service", ctx.getPackageName());

        // Stays -1 when the marker is absent or unparsable, so any positive APK version triggers a
        // merge; with a marker of 48774 and an APK at 48775 the merge runs, and with a marker of
        // 48775 it returns early.
        int versioncode = -1;
        File vercode_file = new File(path, "versioncode.txt");
        if (vercode_file.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(vercode_file))) {
                String ver_str = br.readLine();
                versioncode = Integer.parseInt(ver_str);
            } catch (Exception e) {}
        }
        Log.d("uni-service", "versioncode: " + versioncode + ", apkversioncode: " + apkversioncode);
        if (versioncode >= apkversioncode)
            return;
        // The marker is rewritten before the merge, so a merge that fails is not retried until the
        // APK version rises again.
        copyStreamToFile(path, new ByteArrayInputStream(Integer.toString(apkversioncode).getBytes()), "versioncode.txt");
        mergeIni(path, ctx.getResources().openRawResource(R.raw.uniterm_ini));
    }
}
