// Stands in for the native library "uniterm", which cannot be had: a Robolectric shadow of the
// native methods of the service parts' UnitermNativeBridge (002, 003 and 004). Its state is the
// process's, as the native library's is; the work dir's uniterm.ini holds the config.
package com.selnebex.uniterm.stubs;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

@Implements(className = "com.selnebex.uniterm.service.UnitermNativeBridge")
public class ShadowUnitermNativeBridge {
    private static final String INI = "uniterm.ini";

    private static File workDir;
    private static final Map<String, String> config = new LinkedHashMap<>();

    /** 002_service. */
    @Implementation
    protected static boolean initialize_native(ConnectivityManager conn_manager, String config_dir) {
        return initialize_native(config_dir);
    }

    /** 003_service, and LibUniTerm. */
    @Implementation
    protected static boolean initialize_native(Context c, String path) {
        return initialize_native(path);
    }

    /** 004_service. */
    @Implementation
    protected static synchronized boolean initialize_native(String dir) {
        workDir = new File(dir);
        workDir.mkdirs();
        config.clear();
        config.putAll(readIni(new File(workDir, INI)));
        return workDir.isDirectory();
    }

    /** Pairs already in dir/uniterm.ini keep their values; the others are added from ini. */
    @Implementation
    protected static synchronized void merge_ini_native(String dir, String ini) {
        File file = new File(dir, INI);
        Map<String, String> merged = readIni(file);
        parse(ini).forEach(merged::putIfAbsent);
        writeIni(file, merged);
    }

    @Implementation
    protected static synchronized boolean modifyconfig_native(HashMap<String, String> settings) {
        if (workDir == null) return false;
        config.putAll(settings);
        writeIni(new File(workDir, INI), config);
        return true;
    }

    @Implementation
    protected static synchronized HashMap<String, String> run_trans_native(HashMap<String, String> trans) {
        HashMap<String, String> response = new HashMap<>(trans);
        response.put("result", workDir == null ? "not initialized" : "approved");
        return response;
    }

    @Implementation
    protected static byte[] bitmap_to_tiff_native(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "tiff", tiff);
        } catch (IOException e) {
            return null;
        }
        return tiff.toByteArray();
    }

    @Implementation
    protected static Bitmap tiff_to_bitmap_native(byte[] data) {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            return null;
        }
        if (image == null) return null;
        int w = image.getWidth(), h = image.getHeight();
        return Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
    }

    /** A new process loads the library anew. */
    static synchronized void reset() {
        workDir = null;
        config.clear();
    }

    private static Map<String, String> parse(String ini) {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (String line : ini.split("\\R")) {
            int eq = line.indexOf('=');
            if (eq > 0) pairs.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        return pairs;
    }

    private static Map<String, String> readIni(File file) {
        try {
            return parse(file.exists() ? Files.readString(file.toPath()) : "");
        } catch (IOException e) {
            return new LinkedHashMap<>();
        }
    }

    private static void writeIni(File file, Map<String, String> pairs) {
        StringBuilder ini = new StringBuilder();
        pairs.forEach((k, v) -> ini.append(k).append('=').append(v).append('\n'));
        try {
            Files.writeString(file.toPath(), ini);
        } catch (IOException e) {
        }
    }
}
