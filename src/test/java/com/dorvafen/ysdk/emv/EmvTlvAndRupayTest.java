/*
 * Tests the TLV calls of EmvHandler and the RuPay parameter store. Values written with setTlv are
 * read back in two forms: readEmvData fills a caller's buffer with whole TLVs and returns the byte
 * count, and getTlvs returns only a value, or null when its arguments are refused. The RuPay tests
 * build entries as hex TLV strings with EmvParametersTest.tlv and compare them with the getters'
 * lists. Because those stores outlive a single test, the tests that depend on their contents clear
 * them first.
 */
package com.dorvafen.ysdk.emv;

import static com.dorvafen.ysdk.emv.EmvParametersTest.tlv;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.dorvafen.yapi.emv.EmvHandler;
import com.dorvafen.yapi.emv.EmvRupayService;
import com.dorvafen.ysdk.EngineTestBase;

import org.junit.Test;

import java.util.Arrays;
import java.util.HexFormat;

/** TLV data through EmvHandler (setTlv, readEmvData, getTlvs) and the RuPay parameter store. */
public class EmvTlvAndRupayTest extends EngineTestBase {
    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    @Test
    public void tlvSetIsReadBack() throws Exception {
        EmvHandler emv = engine.getEmvHandler();
        // Tag 9F21 with a three-byte value.
        assertEquals(0, emv.setTlv(HEX.parseHex("9F21"), HEX.parseHex("101500")));

        // 9F35 is neither set nor known to the kernel: it is left out
        byte[] rsp = new byte[64];
        // Returns the number of bytes written into rsp. Each tag found is written as tag, length
        // and value, so the expected 6 bytes are 9F21, 03 and 101500.
        int n = emv.readEmvData(new String[]{"9F21", "9F35"}, rsp, new Bundle());
        assertEquals("9F2103101500", HEX.formatHex(rsp, 0, n));
        // getTlvs on path 0 gives only the value bytes, without tag or length.
        assertArrayEquals(HEX.parseHex("101500"), emv.getTlvs(HEX.parseHex("9F21"), 0, new Bundle()));
    }

    @Test
    public void cardNumberComesFromTrack2WhenTheCardGivesNone() throws Exception {
        EmvHandler emv = engine.getEmvHandler();
        // track 2 equivalent: card number, separator D, expiry 2512, service code 201
        assertEquals(0, emv.setTlv(HEX.parseHex("57"), HEX.parseHex("6212345678901234D2512201")));
        // 5A is derived from the 57 digits before the D separator.
        assertArrayEquals(HEX.parseHex("6212345678901234"), emv.getTlvs(HEX.parseHex("5A"), 0, new Bundle()));
        // a misread track 2 without separator gives no card number
        assertEquals(0, emv.setTlv(HEX.parseHex("57"), HEX.parseHex("6212345678901234")));
        byte[] pan = emv.getTlvs(HEX.parseHex("5A"), 0, new Bundle());
        // Both null and an empty array count as no card number.
        assertEquals(0, pan == null ? 0 : pan.length);
    }

    @Test
    public void tlvCallsCheckTheirArguments() throws Exception {
        EmvHandler emv = engine.getEmvHandler();
        // An empty value and a null tag are both refused with -2.
        assertEquals(-2, emv.setTlv(HEX.parseHex("9F21"), new byte[0]));
        assertEquals(-2, emv.setTlv(null, HEX.parseHex("01")));
        // No tags, or only unknown tags, means 0 bytes written, not an error.
        assertEquals(0, emv.readEmvData(null, new byte[8], new Bundle()));
        assertEquals(0, emv.readEmvData(new String[]{"9F35"}, new byte[8], new Bundle()));
        // the path is 0 (contact) or 1 (contactless), and a bundle is needed for the KSN
        assertNull(emv.getTlvs(HEX.parseHex("9F21"), 2, new Bundle()));
        assertNull(emv.getTlvs(HEX.parseHex("9F21"), 0, null));
        // An empty tag gives null, just like a bad path or a missing bundle.
        assertNull(emv.getTlvs(new byte[0], 0, new Bundle()));
    }

    @Test
    public void rupayKeysAndServicesAreStoredUntilCleared() throws Exception {
        EmvRupayService rupay = engine.getEmvRupayService();
        // Clearing first makes the list comparisons below independent of entries left by earlier
        // tests.
        rupay.clearPRMacqKeyParam();
        rupay.clearServiceParam();
        String key1 = tlv("DF16", "0001") + tlv("DF54", "A1B2C3") + tlv("DF4E", "02") + tlv("DF48", "0123456789ABCDEFFEDCBA9876543210");
        String key2 = tlv("DF16", "0002") + tlv("DF54", "D4E5F6") + tlv("DF4E", "03") + tlv("DF48", "00112233445566778899AABBCCDDEEFF");
        assertEquals(0, rupay.addPRMacqKeyParam(key1));
        assertEquals(0, rupay.addPRMacqKeyParam(key2));
        // Each entry comes back as the same hex string that was added, in the order added.
        assertEquals(Arrays.asList(key1, key2), rupay.getRuPayPRMacqKeyParaList());
        String service1 = tlv("DF16", "0001") + tlv("DF24", "4000000000") + tlv("DF45", "00112233445566");
        String service2 = tlv("DF16", "0002") + tlv("DF24", "8000000000") + tlv("DF45", "AABBCC");
        assertEquals(0, rupay.addServiceParam(service1));
        assertEquals(0, rupay.addServiceParam(service2));
        assertEquals(Arrays.asList(service1, service2), rupay.getRuPayServiceParaList());

        rupay.clearPRMacqKeyParam();
        rupay.clearServiceParam();
        // Cleared stores give null rather than empty lists.
        assertNull(rupay.getRuPayPRMacqKeyParaList());
        assertNull(rupay.getRuPayServiceParaList());
    }

    @Test
    public void rupayEntriesNeedTheirTags() throws Exception {
        EmvRupayService rupay = engine.getEmvRupayService();
        String id = tlv("DF16", "0001"), key = tlv("DF48", "0123456789ABCDEFFEDCBA9876543210"), kcv = tlv("DF54", "A1B2C3");
        // the key index DF4E is optional; identifier, key and check value are not
        assertEquals(0, rupay.addPRMacqKeyParam(id + key + kcv));
        assertTrue(rupay.addPRMacqKeyParam(key + kcv) < 0);
        assertTrue(rupay.addPRMacqKeyParam(id + kcv) < 0);
        assertTrue(rupay.addPRMacqKeyParam(id + key) < 0);
        // A null key entry returns -1, while a null service entry returns -2.
        assertEquals(-1, rupay.addPRMacqKeyParam(null));

        String qualifier = tlv("DF24", "01"), data = tlv("DF45", "00112233445566");
        // A service entry needs all three tags: the identifier DF16, DF24 and DF45.
        assertTrue(rupay.addServiceParam(qualifier + data) < 0);
        assertTrue(rupay.addServiceParam(id + data) < 0);
        assertTrue(rupay.addServiceParam(id + qualifier) < 0);
        assertEquals(-2, rupay.addServiceParam(null));
    }
}
