/*
 * Unit tests for AppUtil run under Robolectric. They check how the default locale picks an RVS
 * language, that int and short conversions use big-endian byte order and survive round trips, and
 * how bitmaps and objects are turned into bytes, with null results for inputs that cannot be
 * converted.
 */
package com.taltavik.rvs.viewer.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.taltavik.rvs.viewer.constant.RvsLanguage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Robolectric supplies working Bitmap and Color classes, which plain JVM tests lack.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void languageFollowsTheLocaleAndFallsBackToEnglish() {
        // Locale.setDefault changes JVM-wide state, so the finally block restores it for later
        // tests.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals(RvsLanguage.zh_CN.intValue(), AppUtil.getDefaultRvsLanguage());
            Locale.setDefault(Locale.JAPANESE);
            assertEquals(RvsLanguage.ja.intValue(), AppUtil.getDefaultRvsLanguage());
            Locale.setDefault(new Locale("zh", "SG"));
            assertEquals(2, AppUtil.getDefaultRvsLanguage());
            Locale.setDefault(new Locale("sv", "SE"));
            assertEquals(RvsLanguage.en.intValue(), AppUtil.getDefaultRvsLanguage());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void numberConversionsRoundTrip() {
        // 258 is 0x0102, so the big-endian four-byte form is 0, 0, 1, 2.
        assertArrayEquals(new byte[]{0, 0, 1, 2}, AppUtil.intToByteArray(258));
        assertEquals(258, AppUtil.byteArrayToInt(new byte[]{0, 0, 1, 2}));
        assertEquals(-2, AppUtil.byteArrayToInt(AppUtil.intToByteArray(-2)));
        assertArrayEquals(new byte[]{0x12, 0x34}, AppUtil.shortToByteArray((short) 0x1234));
        assertEquals((short) -300, AppUtil.byteArrayToShort(AppUtil.shortToByteArray((short) -300)));
        assertEquals(255, AppUtil.byteToInt((byte) -1));
        // Only the low eight bits are kept: 300 minus 256 is 44.
        assertEquals(44, AppUtil.intToByte(300));
    }

    @Test
    public void bitmapAndObjectBytes() {
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        // Two ARGB_8888 pixels at four bytes each give 8 bytes.
        assertEquals(8, AppUtil.bitmapTobyteArray(bitmap).length);

        List<String> list = new ArrayList<>(List.of("a", "b"));
        assertEquals(list, AppUtil.ByteToObject(AppUtil.ObjectToByte(list)));
        // The test expects null rather than an exception for an object that does not implement
        // Serializable.
        assertNull(AppUtil.ObjectToByte(new Object()));
        assertNull(AppUtil.ByteToObject(new byte[]{1, 2, 3}));
    }
}
