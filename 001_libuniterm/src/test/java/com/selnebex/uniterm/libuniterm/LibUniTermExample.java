/*
 * Exercises LibUniTerm end to end from the command line. It calls initialize first, so that the
 * config and transaction calls after it are not refused, then register_product, modifyconfig and
 * run_trans, with pairs parsed from system properties. A bitmap round trip through the TIFF
 * converters, one logged message read back through ShadowLog and the resulting uniterm.ini
 * complete the printout.
 */
package com.selnebex.uniterm.libuniterm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * Calls each LibUniTerm method once, as a caller of the library would, with the pairs of
 * -Dconfig=k=v,k=v (modifyconfig) and -Dtrans=k=v,... (run_trans), and prints what comes back.
 * Plain test runs leave it out. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class LibUniTermExample {
    /**
     * Splits "k=v,k=v" into a map: "a=1,b=x=y,c" gives a=1, b="x=y" (only the first '=' splits)
     * and c="". An unset property arrives as "", whose single empty piece is skipped, so the
     * result is an empty map; a repeated key keeps its last value.
     */
    private static HashMap<String, String> pairs(String pairs) {
        HashMap<String, String> map = new HashMap<>();
        for (String pair : pairs.split(",")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            map.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return map;
    }

    @Test
    public void run() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        System.out.println("initialize: " + LibUniTerm.initialize(ctx));
        LibUniTerm.register_product("Till", "retail", "SN-1", "front", "Acme", "T2", "Android", "15", "1.0");
        System.out.println("modifyconfig: " + LibUniTerm.modifyconfig(pairs(System.getProperty("config", ""))));
        System.out.println("run_trans: " + LibUniTerm.run_trans(pairs(System.getProperty("trans", ""))));

        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        byte[] tiff = LibUniTerm.BitmapToTiff(bitmap);
        System.out.println("BitmapToTiff: " + tiff.length + " bytes");
        Bitmap back = LibUniTerm.TiffToBitmap(tiff);
        // Color.RED prints as ffff0000 when the pixel survives the round trip unchanged.
        System.out.println("TiffToBitmap: " + back.getWidth() + "x" + back.getHeight()
                + ", pixel 0,0 = #" + Integer.toHexString(back.getPixel(0, 0)));

        LibUniTerm.log_external_message("example", "all methods called");
        System.out.println("log_external_message: " + ShadowLog.getLogsForTag("example").get(0).msg);
        System.out.print("uniterm.ini:\n" + Files.readString(new File(ctx.getFilesDir(), "uniterm/uniterm.ini").toPath()));
    }
}
