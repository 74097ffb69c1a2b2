/*
 * Drives the engine's Printer and MultipleAppPrinter end to end and checks the page that the
 * device fake records. Each test appends text, images or a script, prints through the print
 * helper, and parses device.lastPrintPage with Page to measure bars, ink and decoded codes. setUp
 * clears the recorded command and page, reinitialises the printer and sets gray level 30.
 * restoreHead puts printerStatus back to 1, so a test that fails the head leaves a ready head for
 * the next test. The print helper waits for result 0 on a listener queue and then polls getStatus
 * until the printer is idle. bar and listener are public and static because the Bluetooth test
 * reuses them.
 */
package com.dorvafen.ysdk.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.Gravity;

import com.dorvafen.yapi.device.printer.MulPrintStrEntity;
import com.dorvafen.yapi.device.printer.MultipleAppPrinter;
import com.dorvafen.yapi.device.printer.OnPrintListener;
import com.dorvafen.yapi.device.printer.Printer;
import com.dorvafen.ysdk.EngineTestBase;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Printer and MultipleAppPrinter through the engine, down to the page the print head stand-in keeps. */
public class PrinterTest extends EngineTestBase {
    private Printer printer;

    @Before
    public void setUp() throws Exception {
        printer = engine.getPrinter();
        // Clearing both fields lets a test tell a job that never reached the head (command still
        // null) from output left by an earlier test.
        device.lastPrintCommand = null;
        device.lastPrintPage = null;
        // initPrinter starts an empty page, so anything appended and not printed by an earlier
        // test is not carried into this one.
        assertEquals(0, printer.initPrinter());
        Bundle config = new Bundle();
        config.putInt("graylevel", 30);
        printer.setConfig(config);
    }

    @After
    public void restoreHead() {
        // printerStatus 1 is the value under which getStatus answers 0 (see
        // statusFollowsThePrintHead). Without this reset, a test that sets 0, -1, -102 or 7 would
        // make later prints fail.
        device.printerStatus = 1;
    }

    @Test
    public void printsTextImageAndFeedOnThePrintHead() throws Exception {
        Bundle config = new Bundle();
        config.putInt("graylevel", 25);
        printer.setConfig(config);
        assertEquals(0, printer.appendPrnStr("TOTAL 12.00", 1, true));
        // Columns 0 to 99 of a 384-wide image are black, so its rows are found below with isBar(y,
        // 100), and 384 is the page width the test expects.
        assertEquals(0, printer.appendImage(bar(384, 40, 100)));
        printer.feedPaper(2, 0);

        Page page = print(printer);
        // matches needs the whole string, so the command may hold only the gray level set just
        // above and the bitmap file, each ended by a semicolon.
        assertTrue(device.lastPrintCommand, device.lastPrintCommand.matches("GRAY=25;IMG=.*print\\.bmp;"));
        assertEquals(384, page.width);
        int first = -1;
        int bars = 0;
        // first keeps the first bar row and bars counts all of them, so 40 shows the image was
        // printed at its own height, neither scaled nor cut.
        for (int y = 0; y < page.height; y++) {
            if (page.isBar(y, 100)) {
                first = first < 0 ? y : first;
                bars++;
            }
        }
        assertEquals(40, bars);
        assertTrue("text above the image", page.blackIn(0, first) > 0);
        // Two 24-px feed lines under the image, blank.
        assertTrue(page.height - first - 40 >= 48);
        // No ink at all from the end of the bar to the bottom, so the feed adds only white rows.
        assertEquals(0, page.blackIn(first + 40, page.height));
    }

    @Test
    public void statusFollowsThePrintHead() throws Exception {
        // printerStatus is 1 here from restoreHead, which getStatus reports as 0.
        assertEquals(0, printer.getStatus());
        device.printerStatus = 0;
        assertEquals(-1005, printer.getStatus());
        assertEquals(-1005, printer.initPrinter());
        // A job the head is not ready for is answered at once and not printed.
        printer.appendPrnStr("NOT PRINTED", 1, false);
        BlockingQueue<Integer> results = new ArrayBlockingQueue<>(4);
        // startPrint itself still answers 0; the -1005 for the head that is not ready comes only
        // through the listener.
        assertEquals(0, printer.startPrint(listener(results)));
        assertEquals(-1005, (int) results.poll(1, TimeUnit.SECONDS));
        assertNull(device.lastPrintCommand);
        // Each device status gives its own initPrinter code: -1 gives -1004, -102 gives -1001 and
        // an unlisted 7 gives -1999.
        device.printerStatus = -1;
        assertEquals(-1004, printer.initPrinter());
        device.printerStatus = -102;
        assertEquals(-1001, printer.initPrinter());
        // getStatus follows a different table: for -102 it reports -1005, and for the unlisted 7
        // it reports 0.
        assertEquals(-1005, printer.getStatus());
        device.printerStatus = 7;
        assertEquals(-1999, printer.initPrinter());
        assertEquals(0, printer.getStatus());
    }

    @Test
    public void printsScriptWithTextQrCodeAndBarcode() throws Exception {
        // Lines starting with ! set parameters and lines starting with * print an item (text, QR
        // code, barcode, feed). The test checks only what can be read back from the page.
        assertEquals(0, printer.appendScript("!hz n\n!asc n\n*text c TOTAL 12.00\n!qrcode 160 2\n"
                + "*qrcode c https://pay.example/123\n!barcode 2 64\n*barcode c 6901234567892\n*feedline 1", ""));
        Page page = print(printer);

        // The codes go into a TreeSet so the comparison does not depend on the order in which the
        // reader finds them.
        Set<String> codes = new TreeSet<>();
        for (Result r : new GenericMultipleBarcodeReader(new MultiFormatReader())
                .decodeMultiple(page.binary(), Collections.singletonMap(DecodeHintType.TRY_HARDER, true))) {
            codes.add(r.getBarcodeFormat() + ":" + r.getText());
        }
        assertEquals(new TreeSet<>(Arrays.asList("QR_CODE:https://pay.example/123", "CODE_128:6901234567892")), codes);
        // Rows 0 to 29 hold ink from the *text line that comes before both codes.
        assertTrue("text line on top", page.blackIn(0, 30) > 0);
        // An empty script line ends the script with -1999.
        assertEquals(-1999, printer.appendScript("*text l A\n\n*text l B", ""));
    }

    @Test
    public void scriptImageThatIsNoPictureIsSkipped() throws Exception {
        // "bm90IGFuIGltYWdl" is Base64 for "not an image"
        assertEquals(0, printer.appendScript("*image c 40*40 data;bm90IGFuIGltYWdl\n*text l PAID", ""));
        Page page = print(printer);
        // The bad image data neither fails appendScript nor stops the *text line after it.
        assertTrue("the next line is still printed", page.blackIn(0, page.height) > 0);
    }

    @Test
    public void scriptUnderlinePrintsItsOwnTextAndEndsWithItsLine() throws Exception {
        // Each print carries only what was appended since the last print, and both.height below
        // relies on this.
        printer.appendScript("!asc s\n*text l AB", "");
        Page plain = print(printer);
        printer.appendScript("!asc s\n*underline l AB", "");
        Page underlined = print(printer);
        printer.appendScript("!asc s\n*underline l AB\n*text l AB", "");
        Page both = print(printer);

        // Same text, same place: the underline only adds black, in one or two rows.
        assertEquals(plain.height, underlined.height);
        int changedRows = 0;
        for (int y = 0; y < plain.height; y++) {
            for (int x = 0; x < plain.width; x++) {
                // A pixel that is black in the plain page must stay black when underlined, so the
                // underline only adds ink.
                assertTrue(!plain.black(x, y) || underlined.black(x, y));
            }
            // A row counts as changed when any of its bytes differ, so 1 to 2 changed rows is the
            // underline's thickness.
            changedRows += Arrays.equals(plain.row(y), underlined.row(y)) ? 0 : 1;
        }
        assertTrue(changedRows >= 1 && changedRows <= 2);
        // The next *text line is plain again.
        assertEquals(plain.height * 2, both.height);
        // The first half of both matches the underlined page and the second half matches the plain
        // one, so underlining does not carry over to the next *text line.
        for (int y = 0; y < plain.height; y++) {
            assertArrayEquals(underlined.row(y), both.row(y));
            assertArrayEquals(plain.row(y), both.row(plain.height + y));
        }
    }

    @Test
    public void appendsAreCheckedAndInitPrinterStartsAFreshPage() throws Exception {
        // Empty text and a null image are refused at append time with -1006, and a null listener
        // makes startPrint return -2 at once.
        assertEquals(-1006, printer.appendPrnStr("", 1, false));
        assertEquals(-1006, printer.appendImage(null));
        assertEquals(-2, printer.startPrint(null));
        BlockingQueue<Integer> results = new ArrayBlockingQueue<>(4);
        // The page is empty after setUp's initPrinter: startPrint still answers 0, but the
        // listener receives -1001.
        assertEquals(0, printer.startPrint(listener(results)));
        assertEquals(-1001, (int) results.poll(1, TimeUnit.SECONDS));

        printer.appendPrnStr("KEPT", 2, false);
        Page kept = print(printer);
        printer.appendPrnStr("DROPPED", 2, false);
        // initPrinter throws away DROPPED, so the page printed next must be byte for byte the KEPT
        // page.
        printer.initPrinter();
        assertEquals(0, printer.appendPrnStr("KEPT", 2, false));
        Page again = print(printer);
        assertEquals(kept.height, again.height);
        assertArrayEquals(kept.bytes, again.bytes);
    }

    @Test
    public void batteryCompensatedGrayRisesAsTheBatteryDrains() throws Exception {
        BatteryManager battery = (BatteryManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BATTERY_SERVICE);
        Bundle config = new Bundle();
        // A negative gray level is not sent as it is. With -3 at 40 percent capacity the command
        // carries 36, and with -1 at a full battery it carries 10.
        config.putInt("graylevel", -3);
        printer.setConfig(config);
        // The Robolectric shadow sets the capacity the engine reads, and the changing GRAY value
        // shows that the reading is used.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 40);
        printer.appendPrnStr("A", 1, false);
        print(printer);
        assertTrue(device.lastPrintCommand, device.lastPrintCommand.startsWith("GRAY=36;"));
        config.putInt("graylevel", -1);
        printer.setConfig(config);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 100);
        printer.appendPrnStr("A", 1, false);
        print(printer);
        assertTrue(device.lastPrintCommand, device.lastPrintCommand.startsWith("GRAY=10;"));
    }

    @Test
    public void generatesQrBitmap() throws Exception {
        Bitmap qr = engine.getMultipleAppPrinter().generateQrBitmap("QR-4711", 120, null);
        assertEquals(120, qr.getWidth());
        assertEquals(120, qr.getHeight());
        int[] pixels = new int[120 * 120];
        // getPixels fills ARGB ints row by row with stride 120, which is the layout
        // RGBLuminanceSource expects.
        qr.getPixels(pixels, 0, 120, 0, 0, 120, 120);
        assertEquals("QR-4711", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(120, 120, pixels)))).getText());
        // Empty content gives null instead of a bitmap.
        assertNull(engine.getMultipleAppPrinter().generateQrBitmap("", 120, null));
    }

    @Test
    public void multiAppPrinterPrintsImagesAndLines() throws Exception {
        MultipleAppPrinter multi = engine.getMultipleAppPrinter();
        Bundle args = new Bundle();
        // The args Bundle sets the gray level for this one print, as the GRAY=42 check below
        // shows.
        args.putInt("graylevel", 42);
        BlockingQueue<Integer> results = new ArrayBlockingQueue<>(4);
        assertEquals(0, multi.printImage(bar(200, 30, 64), listener(results), args));
        assertEquals(0, (int) results.poll(10, TimeUnit.SECONDS));
        // printImage does not go through the print helper, so the page is read straight from the
        // device.
        Page image = new Page(device.lastPrintPage);
        assertTrue(device.lastPrintCommand, device.lastPrintCommand.startsWith("GRAY=42;"));
        // The image is printed at its own 200 by 30 size, and every row has exactly the 64-column
        // bar.
        assertEquals(200, image.width);
        assertEquals(30, image.height);
        for (int y = 0; y < 30; y++) {
            assertTrue("row " + y, image.isBar(y, 64));
        }

        // A line as printStr gets it is the line Printer.appendPrnStr prints with the same style.
        MulPrintStrEntity line = new MulPrintStrEntity();
        line.setText("PAID");
        line.setFontsize(1);
        line.setYspace(6);
        line.setGravity(Gravity.START);
        assertEquals(0, multi.printStr(Collections.singletonList(line), listener(results), null));
        assertEquals(0, (int) results.poll(10, TimeUnit.SECONDS));
        // The bytes are kept here because the Printer run below overwrites device.lastPrintPage.
        byte[] viaMulti = device.lastPrintPage;
        printer.appendPrnStr("PAID", 1, false);
        // Byte equality shows that printStr with font size 1, Y spacing 6 and START gravity lays
        // the line out exactly as appendPrnStr with size 1 and no extra flag does.
        assertArrayEquals(print(printer).bytes, viaMulti);

        // A null image and an empty list are refused with -2 at the call, before any print.
        assertEquals(-2, multi.printImage(null, listener(results), args));
        assertEquals(-2, multi.printStr(Collections.emptyList(), listener(results), args));
    }

    @Test
    public void setsAndLocatesLabelPaper() throws Exception {
        MultipleAppPrinter multi = engine.getMultipleAppPrinter();
        // Removing "2012" first means the containsKey check proves that tagLocate itself sent it.
        device.commands.remove("2012");
        assertEquals(0, multi.setTagPaper(3));
        // setTagPaper(3) records command "2014", and only its first two bytes, 0 and 3, are
        // checked.
        assertArrayEquals(new byte[]{0, 3}, Arrays.copyOf(device.commands.get("2014"), 2));
        assertEquals(0, multi.tagLocate());
        assertTrue(device.commands.containsKey("2012"));
    }

    // --- helpers ---

    public static OnPrintListener listener(BlockingQueue<Integer> results) {
        // Each result code is added to the queue so the test thread can wait on it with a timeout.
        // With a capacity of 4, add throws if more than four results wait unread.
        return new OnPrintListener.Stub() {
            @Override
            public void onPrintResult(int code) {
                results.add(code);
            }
        };
    }

    private Page print(Printer p) throws Exception {
        BlockingQueue<Integer> results = new ArrayBlockingQueue<>(4);
        // Clearing first makes a print that records no page fail: Page then wraps null and throws.
        device.lastPrintPage = null;
        assertEquals(0, p.startPrint(listener(results)));
        Integer code = results.poll(10, TimeUnit.SECONDS);
        assertEquals(Integer.valueOf(0), code);
        // the job reports before it ends: the printer is busy until then
        for (int i = 0; i < 500 && p.getStatus() != 0; i++) {
            Thread.sleep(10);
        }
        return new Page(device.lastPrintPage);
    }

    /** White image with a black bar over its first `black` columns. */
    public static Bitmap bar(int width, int height, int black) {
        // The bitmap is filled white first and then columns 0 to black - 1 of every row are set
        // black. For example, bar(384, 40, 100) blackens columns 0 to 99.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < black; x++) {
                b.setPixel(x, y, Color.BLACK);
            }
        }
        return b;
    }

    /** A 1-bit BMP page as the print head got it (palette 0 black, 1 white, rows bottom-up). */
    static final class Page {
        final byte[] bytes;
        final int width;
        final int height;
        private final int offset;
        private final int rowBytes;

        /**
         * The standard BMP header fields are read little-endian: the pixel data offset at 10,
         * width at 18, height at 22 and bits per pixel at 28, which must be 1.
         */
        Page(byte[] bmp) {
            bytes = bmp;
            ByteBuffer b = ByteBuffer.wrap(bmp).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals('B', bmp[0]);
            assertEquals(1, b.getShort(28));
            offset = b.getInt(10);
            width = b.getInt(18);
            height = b.getInt(22);
            // Rows are padded to a multiple of 4 bytes. A width of 384 gives 415 / 32 * 4 = 48
            // bytes, and a width of 200 gives 231 / 32 * 4 = 28 bytes (25 bytes of pixels plus
            // padding).
            rowBytes = (width + 31) / 32 * 4;
        }

        boolean black(int x, int y) {
            // Rows are stored bottom-up, so y is flipped. Pixel x is bit 0x80 >> (x & 7) of byte x
            // >> 3, for example x = 9 is mask 0x40 in byte 1, and a clear bit selects palette
            // entry 0, black.
            return (bytes[offset + (height - 1 - y) * rowBytes + (x >> 3)] & (0x80 >> (x & 7))) == 0;
        }

        byte[] row(int y) {
            // The copy includes the padding bytes, so rows compared with Arrays.equals must come
            // from pages of the same width.
            int start = offset + (height - 1 - y) * rowBytes;
            return Arrays.copyOfRange(bytes, start, start + rowBytes);
        }

        /** Black exactly over the first `black` columns. */
        boolean isBar(int y, int black) {
            for (int x = 0; x < width; x++) {
                // Columns before black must be black and all later columns white. For example,
                // isBar(y, 100) fails if column 100 has ink.
                if (black(x, y) != x < black) {
                    return false;
                }
            }
            return true;
        }

        int blackIn(int fromRow, int toRow) {
            int n = 0;
            // The range is half-open, rows fromRow up to toRow - 1, so blackIn(0, first) counts
            // only the rows above the bar.
            for (int y = fromRow; y < toRow; y++) {
                for (int x = 0; x < width; x++) {
                    n += black(x, y) ? 1 : 0;
                }
            }
            return n;
        }

        BinaryBitmap binary() {
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The 1-bit page is turned back into opaque black and white ARGB pixels for
                    // ZXing's binarizer.
                    pixels[y * width + x] = black(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        }
    }
}
