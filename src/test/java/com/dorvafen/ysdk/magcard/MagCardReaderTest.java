/*
 * Exercises the engine's magnetic stripe reader by swiping tracks on the test device and reading
 * the {retCode, MagCardInfoEntity} results that the listener queues. takeReader snapshots the
 * device's DUKPT map so that endSearch can restore it after a test loads a key. endSearch also
 * resets the search, the LRC flag and any pending swipe. The first test decrypts track 2 itself to
 * check the card data that the reader encrypts with the loaded key.
 */
package com.dorvafen.ysdk.magcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.dorvafen.yapi.device.pinpad.DukptLoadObj;
import com.dorvafen.yapi.device.reader.mag.MagCardInfoEntity;
import com.dorvafen.yapi.device.reader.mag.MagCardReader;
import com.dorvafen.yapi.device.reader.mag.OnSearchMagCardListener;
import com.dorvafen.ysdk.EngineTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The magnetic stripe reader: swipe, track 2 under the DUKPT key, timeout, stop, track checks. */
public class MagCardReaderTest extends EngineTestBase {
    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    /**
     * The three tracks share the card number, expiry 2712 and service code 201, which the first
     * test expects back as decoded fields.
     */
    private static final String TRACK1 = "B4761739001010119^CARDHOLDER/TEST^27122011000000000000";
    private static final String TRACK2 = "4761739001010119=27122011000000000";
    private static final String TRACK3 = "994761739001010119=27122011000000000000000000";
    private static final String IPEK = "6AC292FAA1315B4D858AB3A3D7D5933A";
    private static final String KSN = "FFFF9876543210E00000";
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
    private final OnSearchMagCardListener listener = new OnSearchMagCardListener.Stub() {
        @Override
        public void onSearchResult(int retCode, MagCardInfoEntity info) {
            results.add(new Object[]{retCode, info});
        }
    };
    private MagCardReader reader;
    /**
     * A copy of device.dukpt taken before each test; endSearch puts it back so a key loaded here
     * never reaches other tests.
     */
    private Map<Integer, byte[][]> dukptBefore;

    @Before
    public void takeReader() throws Exception {
        reader = engine.getMagCardReader();
        dukptBefore = new HashMap<>(device.dukpt);
    }

    @After
    public void endSearch() throws Exception {
        reader.stopSearch();
        reader.setIsCheckLrc(false);
        reader.readMagReader();   // takes back a swipe nobody read
        device.dukpt.clear();
        device.dukpt.putAll(dukptBefore);
    }

    /** The first result, swiping until the search reads it (the search discards its first read). */
    private Object[] swipe(String track1, String track2, String track3) throws InterruptedException {
        // Up to 50 swipes with a 100 ms wait each, about 5 s in all; null means that no result
        // came.
        for (int i = 0; i < 50; i++) {
            device.swipe(track1, track2, track3);
            Object[] r = results.poll(100, TimeUnit.MILLISECONDS);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void swipeGivesTheCardWithTrack2UnderTheDukptKey() throws Exception {
        assertEquals(0, engine.getPinPad().dukptLoad(new DukptLoadObj(IPEK, KSN,
                DukptLoadObj.DukptKeyTypeEnum.DUKPT_IPEK_PLAINTEXT, DukptLoadObj.DukptKeyIndexEnum.KEY_INDEX_0)));
        assertEquals(0, reader.searchCard(listener, 5, new Bundle()));
        Object[] r = swipe(TRACK1, TRACK2, TRACK3);
        assertNotNull(r);
        assertEquals(0, r[0]);
        MagCardInfoEntity info = (MagCardInfoEntity) r[1];
        assertEquals("4761739001010119", info.getCardNo());
        assertEquals("CARDHOLDER/TEST", info.getCardholderName());
        assertEquals("2712", info.getExpDate());
        assertEquals("201", info.getServiceCode());
        assertEquals(TRACK1, info.getTk1());
        assertEquals(TRACK3, info.getTk3());
        // With the LRC check off, the track 2 result reads 2; with the check on and a valid track,
        // it reads 0, as the second test shows.
        assertEquals(2, info.getTk2ValidResult());
        assertEquals(KSN, info.getKsn());

        // Track 2 is checked by decrypting it here: the 32-hex-digit IPEK followed by its first 16
        // hex digits makes a 24-byte DESede key, used in CBC mode with a zero IV and no padding.
        Cipher tdes = Cipher.getInstance("DESede/CBC/NoPadding");
        byte[] key = HEX.parseHex(IPEK + IPEK.substring(0, 16));
        tdes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
        String plain = HEX.formatHex(tdes.doFinal(HEX.parseHex(info.getTk2())));
        // The 34-character track 2, with '=' written as 'D', plus 14 F digits makes 48 hex digits,
        // exactly three 8-byte DES blocks.
        assertEquals(TRACK2.replace('=', 'D') + "FFFFFFFFFFFFFF", plain);
    }

    @Test
    public void searchEndsOnTimeoutOrStopAndChecksTracksWhenAsked() throws Exception {
        assertEquals(0, reader.searchCard(listener, 1, new Bundle()));
        // A 1 s search with no swipe ends with -3 inside the 5 s poll.
        Object[] r = results.poll(5, TimeUnit.SECONDS);
        assertNotNull(r);
        assertEquals(-3, r[0]);

        assertEquals(0, reader.searchCard(listener, 60, new Bundle()));
        reader.stopSearch();
        device.swipe(TRACK1, TRACK2, "");
        // After stopSearch, a swipe yields no callback but stays pending in the reader: the first
        // readMagReader returns 1 and takes it, and the second finds nothing and returns 0.
        assertNull(results.poll(300, TimeUnit.MILLISECONDS));
        assertEquals(1, reader.readMagReader());
        assertEquals(0, reader.readMagReader());

        reader.setIsCheckLrc(true);
        assertEquals(0, reader.searchCard(listener, 5, new Bundle()));
        // With the LRC check on, a track 2 that ends right after the expiry gives -1, while the
        // full track 2 passes.
        assertEquals(-1, swipe(TRACK1, "4761739001010119=2712", "")[0]);
        assertEquals(0, reader.searchCard(listener, 5, new Bundle()));
        r = swipe(TRACK1, TRACK2, "");
        assertEquals(0, r[0]);
        assertEquals(0, ((MagCardInfoEntity) r[1]).getTk2ValidResult());

        // A null Bundle is refused with -5002.
        assertEquals(-5002, reader.searchCard(listener, 5, null));
    }
}
