// Stands in for the native library "uniterm", which cannot be had: a Robolectric shadow of the
// native methods of LibUniTerm (001_libuniterm). It shares the library's state with
// ShadowUnitermNativeBridge, as both load the one library.
package com.selnebex.uniterm.stubs;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.LinkedHashMap;

@Implements(className = "com.selnebex.uniterm.libuniterm.LibUniTerm")
public class ShadowLibUniTerm {
    @Implementation
    protected static boolean initialize_native(Context ctx, String workDirAbsolutePath) {
        return ShadowUnitermNativeBridge.initialize_native(ctx, workDirAbsolutePath);
    }

    @Implementation
    protected static boolean modifyconfig_native(HashMap<String, String> Params) {
        return ShadowUnitermNativeBridge.modifyconfig_native(Params);
    }

    @Implementation
    protected static HashMap<String, String> run_trans_native(HashMap<String, String> params) {
        return ShadowUnitermNativeBridge.run_trans_native(params);
    }

    /** The values go into the config under their parameter names. */
    @Implementation
    protected static void register_product_native(String product_name,
            String channel_name, String device_serial, String device_name, String device_manuf,
            String device_model, String os_name, String os_version, String app_version) {
        LinkedHashMap<String, String> product = new LinkedHashMap<>();
        product.put("product_name", product_name);
        product.put("channel_name", channel_name);
        product.put("device_serial", device_serial);
        product.put("device_name", device_name);
        product.put("device_manuf", device_manuf);
        product.put("device_model", device_model);
        product.put("os_name", os_name);
        product.put("os_version", os_version);
        product.put("app_version", app_version);
        ShadowUnitermNativeBridge.modifyconfig_native(product);
    }

    @Implementation
    protected static byte[] bitmap_to_tiff_native(Bitmap bmp) {
        return ShadowUnitermNativeBridge.bitmap_to_tiff_native(bmp);
    }

    @Implementation
    protected static Bitmap tiff_to_bitmap_native(byte[] tiff) {
        return ShadowUnitermNativeBridge.tiff_to_bitmap_native(tiff);
    }

    @Implementation
    protected static void log_external_message_native(String facility, String log_message) {
        Log.i(facility, log_message);
    }
}
