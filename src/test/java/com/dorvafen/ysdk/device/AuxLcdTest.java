/*
 * Checks the aux LCD commands that setProperties sends for a flag set to true: backlight on or off
 * under 000071, a white fill under 000072 and bitmap pixels under 000073. The display's size and
 * pixel format come from two sysfs entries that a test may set, and forgetDisplay removes both
 * after every test so the next test starts with neither file. Each fill and bitmap payload starts
 * with a 4-byte big-endian count of the pixel bytes that follow.
 */
package com.dorvafen.ysdk.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.dorvafen.ysdk.EngineTestBase;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;

/** The aux LCD through engine.setProperties: backlight, white fill and a bitmap, sized by the display. */
public class AuxLcdTest extends EngineTestBase {
    /**
     * Read as "width*height"; a trailing newline is accepted, as the 160*80 case shows.
     */
    private static final String RESOLUTION = "/sys/class/mf_misc/auxlcd/auxlcd_resolution";
    /**
     * "1" gives two bytes per pixel (RGB565); with no file, three bytes per pixel are sent.
     */
    private static final String COLOR_TYPE = "/sys/class/mf_misc/auxlcd/auxlcd_color_type";

    /**
     * Runs after every test so that one test's display files don't change the sizes expected by
     * another.
     */
    @After
    public void forgetDisplay() {
        device.sysfs.remove(RESOLUTION);
        device.sysfs.remove(COLOR_TYPE);
    }

    /**
     * Sends a bundle holding only this flag and returns the status code from setProperties, which
     * is 0 on success here.
     */
    private int set(String key) throws Exception {
        Bundle b = new Bundle();
        b.putBoolean(key, true);
        return engine.setProperties(b);
    }

    /** The 4-byte big-endian length, then length bytes of 0xFF. */
    private static byte[] white(int length) {
        byte[] b = new byte[4 + length];
        // The header bytes are filled too and then overwritten by the four writes below.
        Arrays.fill(b, (byte) 0xFF);
        // Example: 320*172*3 = 165120 = 0x00028500, so the header is 00 02 85 00.
        b[0] = (byte) (length >> 24);
        b[1] = (byte) (length >> 16);
        b[2] = (byte) (length >> 8);
        b[3] = (byte) length;
        return b;
    }

    @Test
    public void backlightAndWhiteFillFollowTheDisplay() throws Exception {
        assertEquals(0, set("LIGHT_AUXLCD"));
        assertArrayEquals(new byte[]{1}, device.commands.get("000071"));
        assertEquals(0, set("CLOSE_AUXLCD"));
        assertArrayEquals(new byte[]{0}, device.commands.get("000071"));

        // no display files: 320*172 pixels of RGB888
        assertEquals(0, set("FLUSH_AUXLCD"));
        assertArrayEquals(white(320 * 172 * 3), device.commands.get("000072"));
        // Same default size at two bytes per pixel: 110080 bytes.
        device.sysfs.put(COLOR_TYPE, "1\n");
        assertEquals(0, set("FLUSH_AUXLCD"));
        assertArrayEquals(white(320 * 172 * 2), device.commands.get("000072"));
        device.sysfs.put(RESOLUTION, "160*80\n");
        assertEquals(0, set("FLUSH_AUXLCD"));
        assertArrayEquals(white(160 * 80 * 2), device.commands.get("000072"));
    }

    @Test
    public void showSendsTheBitmapsPixelsInTheDisplaysFormat() throws Exception {
        // With no color type the pixels go out as RGB888: 3*2*3 = 18 bytes.
        device.sysfs.put(RESOLUTION, "3*2");
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.RGB_565);
        // Colours are set row by row, with i % 3 as the column and i / 3 as the row; after RGB565
        // truncation the last colour keeps one set bit in each channel.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK, Color.rgb(0x84, 0x82, 0x08)};
        for (int i = 0; i < colors.length; i++) {
            bitmap.setPixel(i % 3, i / 3, colors[i]);
        }
        Bundle show = new Bundle();
        show.putBoolean("SHOW_AUXLCD", true);
        show.putParcelable("AUXLCD_BITMAP", bitmap);

        assertEquals(0, engine.setProperties(show));
        // Pixels follow row order with R, G, B bytes each, so 0x84 0x82 0x08 comes back unchanged.
        assertArrayEquals(new byte[]{0, 0, 0, 18,
                        (byte) 0xFF, 0, 0, 0, (byte) 0xFF, 0, 0, 0, (byte) 0xFF,
                        (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, 0, 0, (byte) 0x84, (byte) 0x82, 0x08},
                device.commands.get("000073"));

        // The same bundle is sent again, now in the two-byte format.
        device.sysfs.put(COLOR_TYPE, "1");
        assertEquals(0, engine.setProperties(show));
        // RGB565, low byte first: red F800, green 07E0, blue 001F, white FFFF, black 0000, 8000+0400+0001
        assertArrayEquals(new byte[]{0, 0, 0, 12,
                        0x00, (byte) 0xF8, (byte) 0xE0, 0x07, 0x1F, 0x00,
                        (byte) 0xFF, (byte) 0xFF, 0x00, 0x00, 0x01, (byte) 0x84},
                device.commands.get("000073"));

        // SHOW_AUXLCD without a bitmap is refused with -1.
        show.remove("AUXLCD_BITMAP");
        assertEquals(-1, engine.setProperties(show));
    }
}
