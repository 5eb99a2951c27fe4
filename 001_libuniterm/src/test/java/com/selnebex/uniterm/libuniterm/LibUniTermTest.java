/*
 * Unit tests for the LibUniTerm methods, run under Robolectric. Each test initializes against the
 * app's files dir where it needs to, then checks one visible effect: a line in
 * uniterm/uniterm.ini, the response map, decoded pixels or a captured log entry. The ini() helper
 * reads the config file back line by line, so the assertions expect one key=value per line.
 */
package com.selnebex.uniterm.libuniterm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibUniTermTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final File workDir = new File(ctx.getFilesDir(), "uniterm");

    private static HashMap<String, String> pairs(String key, String value) {
        HashMap<String, String> pairs = new HashMap<>();
        pairs.put(key, value);
        return pairs;
    }

    private List<String> ini() throws Exception {
        return Files.readAllLines(new File(workDir, "uniterm.ini").toPath());
    }

    @Test
    public void initializeCreatesTheWorkDir() {
        assertTrue(LibUniTerm.initialize(ctx));
        assertTrue(workDir.isDirectory());
    }

    @Test
    public void modifyconfigReachesTheConfig() throws Exception {
        LibUniTerm.initialize(ctx);
        assertTrue(LibUniTerm.modifyconfig(pairs("merchant_id", "M-778")));
        assertTrue(ini().contains("merchant_id=M-778"));
    }

    @Test
    public void runTransAnswersTheResponse() {
        LibUniTerm.initialize(ctx);
        HashMap<String, String> response = LibUniTerm.run_trans(pairs("amount", "12.50"));
        assertEquals("12.50", response.get("amount"));
        assertEquals("approved", response.get("result"));
    }

    @Test
    public void registerProductHandsOnAllNineValues() throws Exception {
        LibUniTerm.initialize(ctx);
        // All nine arguments must land as their own key=value lines; containsAll ignores their
        // order and any other lines in the file.
        LibUniTerm.register_product("Till", "retail", "SN-1", "front", "Acme", "T2", "Android", "15", "2.1");
        assertTrue(ini().containsAll(List.of("product_name=Till", "channel_name=retail",
                "device_serial=SN-1", "device_name=front", "device_manuf=Acme", "device_model=T2",
                "os_name=Android", "os_version=15", "app_version=2.1")));
    }

    @Test
    public void bitmapToTiffAndBackKeepsThePixels() {
        // Two different colours side by side catch a swapped or mirrored pixel order after
        // decoding.
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(1, 0, Color.BLUE);
        byte[] tiff = LibUniTerm.BitmapToTiff(bitmap);
        // A TIFF file starts with its byte-order mark, "MM" for big-endian, so this pins the
        // encoder to that byte order.
        assertArrayEquals(new byte[] {'M', 'M'}, new byte[] {tiff[0], tiff[1]});
        Bitmap back = LibUniTerm.TiffToBitmap(tiff);
        assertEquals(2, back.getWidth());
        assertEquals(Color.RED, back.getPixel(0, 0));
        assertEquals(Color.BLUE, back.getPixel(1, 0));
        // Bytes that are not an image must decode to null rather than throw.
        assertNull(LibUniTerm.TiffToBitmap("no image".getBytes()));
    }

    @Test
    public void logExternalMessageIsLogged() {
        // There is no initialize call first, so logging has to work before the library is set up.
        LibUniTerm.log_external_message("printer", "paper low");
        assertEquals("paper low", ShadowLog.getLogsForTag("printer").get(0).msg);
    }

    @Test
    public void callsBeforeInitializeAreRefused() {
        // This relies on no earlier test having left the library initialized. JUnit runs tests in
        // no fixed order, and UnitermShadowProvider.reset clears the bridge shadow's work dir and
        // config between tests.
        assertFalse(LibUniTerm.modifyconfig(pairs("merchant_id", "M-778")));
        assertEquals("not initialized", LibUniTerm.run_trans(pairs("amount", "1")).get("result"));
    }
}
