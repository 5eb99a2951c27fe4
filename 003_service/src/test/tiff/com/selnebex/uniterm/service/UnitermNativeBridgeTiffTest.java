/*
 * Round-trips a bitmap one pixel wide and two pixels high through UnitermNativeBridge's TIFF
 * encoder and decoder, and checks that the height and both pixels, top first, come back unchanged.
 */
package com.selnebex.uniterm.service;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shared by 002_service and 003_service, whose UnitermNativeBridge converts images. */
@RunWith(RobolectricTestRunner.class)
public class UnitermNativeBridgeTiffTest {
    @Test
    public void bitmapToTiffAndBackKeepsThePixels() {
        // The image is a column rather than a row, so swapped width and height or a reversed row
        // order would fail.
        Bitmap bitmap = Bitmap.createBitmap(1, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.GREEN);
        bitmap.setPixel(0, 1, Color.BLACK);
        Bitmap back = UnitermNativeBridge.TiffToBitmap(UnitermNativeBridge.BitmapToTiff(bitmap));
        assertEquals(2, back.getHeight());
        assertEquals(Color.GREEN, back.getPixel(0, 0));
        assertEquals(Color.BLACK, back.getPixel(0, 1));
    }
}
