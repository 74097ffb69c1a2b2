/*
 * Tests the EMV parameter store. Each test adds entries, reads them back, deletes or clears them,
 * and checks the negative codes returned for missing or null input. The AID and CAPK helpers give
 * the same data in two forms: ordered maps turned into TLV bytes for the add calls, and objects
 * for the list setters. This lets a list setter replace an entry that a TLV add created. Setup
 * copies the device's key table and the map written to apRecords, and teardown puts those entries
 * back. Entries a test puts at KEY_SLOT or removes from it therefore do not reach other tests.
 */
package com.dorvafen.ysdk.emv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.RemoteException;

import com.dorvafen.yapi.emv.EmvAidPara;
import com.dorvafen.yapi.emv.EmvBlackCard;
import com.dorvafen.yapi.emv.EmvBlackCardHash;
import com.dorvafen.yapi.emv.EmvBlackCardMac;
import com.dorvafen.yapi.emv.EmvCapk;
import com.dorvafen.yapi.emv.EmvHandler;
import com.dorvafen.yapi.emv.EmvTermDRL;
import com.dorvafen.ysdk.EngineTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The EMV parameter store through EmvHandler: AIDs, CAPKs, terminal configuration, dynamic reader
 * limits, the certificate revocation list and the black lists. What the kernel keeps is read back;
 * what it is never handed is refused before.
 */
public class EmvParametersTest extends EngineTestBase {
    /**
     * Upper case, so formatted read-backs compare equal to the upper-case literals used here.
     */
    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    /**
     * Used as an index into both device.keys (hash list) and device.apRecords (MAC list).
     */
    private static final int KEY_SLOT = 7;
    private EmvHandler emv;
    private Map<Integer, byte[][]> keysBefore;
    private Map<Integer, byte[]> recordsBefore;

    @Before
    public void takeHandler() throws RemoteException {
        emv = engine.getEmvHandler();
        // A copy of the map, not of the arrays in it. The tests only put or remove whole entries,
        // so restoring the maps is enough.
        keysBefore = new HashMap<>(device.keys);
        recordsBefore = new HashMap<>(device.apRecords);
    }

    @After
    public void restoreKeys() {
        device.keys.clear();
        device.keys.putAll(keysBefore);
        device.apRecords.clear();
        device.apRecords.putAll(recordsBefore);
    }

    static String tlv(String tag, String value) {
        // The value is hex text, so two characters make one byte. Past 127 bytes the 81 long form
        // is written with one length byte, which covers values up to 255 bytes. Example: the
        // 144-byte CAPK modulus gives n = 144, so the header is "DF02" + "81" + "90". "0030" gives
        // "9F09" + "02" + "0030".
        int n = value.length() / 2;
        return tag + (n > 127 ? "81" : "") + String.format("%02X", n) + value;
    }

    private static byte[] tlvs(Map<String, String> values) {
        StringBuilder sb = new StringBuilder();
        // Appends tags in the map's iteration order, which is why the builders use LinkedHashMap.
        values.forEach((tag, value) -> sb.append(tlv(tag, value)));
        return HEX.parseHex(sb);
    }

    /**
     * The TLV form of AID A0000003330101. Removing 9F06, DF20 or 9F09 from it gives the specific
     * errors checked in aidNeedsItsIdentifierContactlessLimitAndVersion.
     */
    private static Map<String, String> aid() {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("9F06", "A0000003330101");
        m.put("DF01", "00");
        m.put("9F09", "0030");
        m.put("DF11", "D84000A800");
        m.put("DF20", "000000100000");
        return m;
    }

    /**
     * The TLV form of the same key that capkObject(144) builds: RID A000000333, index 08, a
     * 144-byte modulus, exponent 03 and a 20-byte checksum. capkNeedsEveryTag removes each of
     * these tags in turn.
     */
    private static Map<String, String> capk() {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("9F06", "A000000333");
        m.put("9F22", "08");
        m.put("DF05", "20301231");
        m.put("DF06", "01");
        m.put("DF07", "01");
        m.put("DF02", "B5".repeat(144));
        m.put("DF04", "03");
        m.put("DF03", "EE23B616C95C02652AD18860E48787C079E8E85A");
        return m;
    }

    /**
     * The same AID as aid(), with only its identifier, length, version and contactless limit set.
     * An all-zero limit of six bytes is used to get the -8033 refusal.
     */
    private static EmvAidPara aidPara(byte[] rfTransLimit) {
        EmvAidPara para = new EmvAidPara();
        para.setAID(HEX.parseHex("A0000003330101"));
        para.setAID_Length((byte) 7);
        para.setTermAppVer(HEX.parseHex("0030"));
        para.setRFTransLimit(rfTransLimit);
        return para;
    }

    /**
     * The modulus length is set apart from the modulus bytes, so a length of 0 can be passed to
     * get setCAPKList's -8011 refusal.
     */
    private static EmvCapk capkObject(int modulusLength) {
        EmvCapk capk = new EmvCapk();
        capk.setRID(HEX.parseHex("A000000333"));
        capk.setCA_PKIndex((byte) 8);
        capk.setCAPKExpDate(HEX.parseHex("20301231"));
        capk.setCA_HashAlgoIndicator((byte) 1);
        capk.setCA_PKAlgoIndicator((byte) 1);
        capk.setCAPKModulus(HEX.parseHex("B5".repeat(144)));
        capk.setLengthOfCAPKModulus(modulusLength);
        capk.setCAPKExponent(new byte[]{0, 0, 3});
        capk.setLengthOfCAPKExponent(1);
        capk.setChecksumHash(HEX.parseHex("EE23B616C95C02652AD18860E48787C079E8E85A"));
        return capk;
    }

    private static Bundle termConfig() {
        Bundle b = new Bundle();
        b.putByteArray("termCap", HEX.parseHex("E0F8C8"));
        b.putByteArray("additionalTermCap", HEX.parseHex("FF80F0A001"));
        b.putByteArray("countryCode", HEX.parseHex("0156"));
        b.putByteArray("curCode", HEX.parseHex("0156"));
        b.putByteArray("termId", "12345678".getBytes());
        return b;
    }

    private static EmvBlackCard blackCard() {
        EmvBlackCard card = new EmvBlackCard();
        card.setCardNo(HEX.parseHex("6222021234567890"));
        card.setLen((byte) 8);
        card.setCardSn((byte) 1);
        return card;
    }

    private static String hex(byte[] value, int length) {
        // Formats only the first length bytes, because the getters' arrays may be longer than the
        // value their length field gives.
        return HEX.formatHex(value, 0, length);
    }

    @Test
    public void storesAidsCapksConfigLimitsRevokedCertsAndBlackLists() throws Exception {
        // Clearing first makes the size checks below independent of anything stored earlier.
        emv.clearAIDParam();
        emv.clearCAPKParam();
        assertEquals(0, emv.initTermConfig(termConfig()));
        Map<String, String> visa = aid();
        visa.put("9F06", "A0000000031010");
        // Entries come back in the order they were added: aid() first, then visa with only its
        // 9F06 changed.
        assertEquals(0, emv.addAidParam(tlvs(aid())));
        assertEquals(0, emv.addAidParam(tlvs(visa)));
        // the same AID again takes the place of its entry
        assertEquals(0, emv.setAidParaList(Collections.singletonList(aidPara(HEX.parseHex("000000100000")))));
        // Still two entries: the object list replaced the A0000003330101 entry in its place
        // instead of adding a third.
        List<EmvAidPara> aids = emv.getAidParaList();
        assertEquals(2, aids.size());
        assertEquals("A0000003330101", hex(aids.get(0).getAID(), aids.get(0).getAID_Length()));
        assertEquals("A0000000031010", hex(aids.get(1).getAID(), aids.get(1).getAID_Length()));
        // DF11 from the TLV comes back as the default TAC. The terminal capabilities set by
        // initTermConfig above appear in the AID entry.
        assertEquals("D84000A800", hex(aids.get(1).getTAC_Default(), 5));
        assertEquals("E0F8C8", hex(aids.get(1).getTermCap(), 3));

        Map<String, String> visaKey = capk();
        visaKey.put("9F06", "A000000003");
        visaKey.put("9F22", "92");
        assertEquals(0, emv.addCAPKParam(tlvs(capk())));
        assertEquals(0, emv.addCAPKParam(tlvs(visaKey)));
        // Same RID and index as capk(), so this replaces the first key and keeps the count at 2.
        assertEquals(0, emv.setCAPKList(Collections.singletonList(capkObject(144))));
        List<EmvCapk> capks = emv.getCapkList();
        assertEquals(2, capks.size());
        assertEquals("A000000333", hex(capks.get(0).getRID(), 5));
        assertEquals(8, capks.get(0).getCA_PKIndex());
        assertEquals("A000000003", hex(capks.get(1).getRID(), 5));
        assertEquals((byte) 0x92, capks.get(1).getCA_PKIndex());
        // The visa key keeps the 144-byte length read from its DF02, which was written in the 81
        // long form.
        assertEquals(144, capks.get(1).getLengthOfCAPKModulus());
        emv.clearAIDParam();
        emv.clearCAPKParam();
        // Cleared stores read back as null, not as empty lists.
        assertNull(emv.getAidParaList());
        assertNull(emv.getCapkList());

        EmvTermDRL drl = new EmvTermDRL();
        drl.setAppid(HEX.parseHex("A0000000031010"));
        drl.setAppidLen((byte) 7);
        drl.setDRL_Contactless_Transation_Limit(HEX.parseHex("000000050000"));
        assertEquals(0, emv.addEmvDynamicLimit(drl));
        // A revocation entry with all three of RID, certificate serial (DF08) and key index is
        // accepted. Each missing one has its own code in
        // configLimitsAndRevocationListCheckTheirInput.
        assertEquals(0, emv.addCertRevokedList(HEX.parseHex(tlv("9F06", "A000000333") + tlv("DF08", "000001") + tlv("9F22", "08"))));
    }

    @Test
    public void blackListsKeepWhatIsAddedUntilDeletedOrCleared() throws Exception {
        assertEquals(0, emv.clearBlackCard());
        EmvBlackCard other = blackCard();
        other.setCardNo(HEX.parseHex("4761739001010119"));
        // other is a copy of blackCard() with only the card number changed, so it keeps card
        // sequence number 1, as checked below.
        assertEquals(0, emv.addBlackCard(blackCard(), true));
        assertEquals(0, emv.addBlackCard(other, true));
        List<EmvBlackCard> cards = emv.getBlackCard();
        assertEquals(2, cards.size());
        assertEquals("6222021234567890", hex(cards.get(0).getCardNo(), cards.get(0).getLen()));
        assertEquals("4761739001010119", hex(cards.get(1).getCardNo(), cards.get(1).getLen()));
        assertEquals(1, cards.get(1).getCardSn());
        // Deleting by blackCard()'s number removes the first entry and moves the other to index 0.
        assertEquals(0, emv.delBlackCard(blackCard()));
        cards = emv.getBlackCard();
        assertEquals(1, cards.size());
        assertEquals("4761739001010119", hex(cards.get(0).getCardNo(), 8));
        assertEquals(0, emv.clearBlackCard());
        assertNull(emv.getBlackCard());

        assertEquals(0, emv.initBlackCardHash());
        // The hash list needs a key entry at KEY_SLOT. Without it both add and delete return -1
        // (see hashAndMacBlackListsNeedTheirKey).
        device.keys.put(KEY_SLOT, new byte[][]{null, null, HEX.parseHex("00112233445566778899AABBCCDDEEFF"), null, null});
        EmvBlackCardHash hash = new EmvBlackCardHash();
        hash.setHash(new byte[32]);
        hash.setKeyIndex(KEY_SLOT);
        EmvBlackCardHash otherHash = new EmvBlackCardHash();
        otherHash.setHash(HEX.parseHex("11".repeat(32)));
        otherHash.setKeyIndex(KEY_SLOT);
        assertEquals(0, emv.addBlackCardHash(hash, true));
        assertEquals(0, emv.addBlackCardHash(otherHash, true));
        assertEquals(2, emv.getCardBlackCardHashNum());
        // Deleting hash leaves only otherHash, and initBlackCardHash then empties the list.
        assertEquals(0, emv.delBlackCardHash(hash));
        assertEquals(1, emv.getCardBlackCardHashNum());
        assertEquals(0, emv.initBlackCardHash());
        assertEquals(0, emv.getCardBlackCardHashNum());

        assertEquals(0, emv.initBlackCardMac());
        // The MAC list needs a record at KEY_SLOT in apRecords, just as the hash list needs a key.
        device.apRecords.put(KEY_SLOT, HEX.parseHex("0123456789ABCDEFFEDCBA9876543210"));
        EmvBlackCardMac mac = new EmvBlackCardMac();
        mac.setIndex(KEY_SLOT);
        mac.setMacValue(HEX.parseHex("1122334455667788"));
        EmvBlackCardMac otherMac = new EmvBlackCardMac();
        otherMac.setIndex(KEY_SLOT);
        otherMac.setMacValue(HEX.parseHex("8877665544332211"));
        assertEquals(0, emv.addBlackCardMac(mac, true));
        assertEquals(0, emv.addBlackCardMac(otherMac, true));
        assertEquals(2, emv.getCardBlackCardMacNum());
        // Deleting otherMac by value leaves only mac.
        assertEquals(0, emv.delBlackCardMac(otherMac));
        assertEquals(1, emv.getCardBlackCardMacNum());
        assertEquals(0, emv.initBlackCardMac());
        assertEquals(0, emv.getCardBlackCardMacNum());
    }

    @Test
    public void aidNeedsItsIdentifierContactlessLimitAndVersion() throws Exception {
        // Pairs of a removed tag and the code expected without it. The tag is also used as the
        // assertion message.
        String[][] cases = {{"9F06", "-8034"}, {"DF20", "-8033"}, {"9F09", "-8035"}};
        for (String[] c : cases) {
            Map<String, String> m = aid();
            m.remove(c[0]);
            assertEquals(c[0], Integer.parseInt(c[1]), emv.addAidParam(tlvs(m)));
        }
        Map<String, String> m = aid();
        // 9F08 is taken in place of 9F09, so either tag serves as the version.
        m.put("9F08", m.remove("9F09"));
        assertEquals(0, emv.addAidParam(tlvs(m)));
        assertEquals(-2, emv.addAidParam(new byte[0]));
        assertEquals(-2, emv.addAidParam(null));

        // setAidParaList leaves DF20 out when the contactless transaction limit is zero
        assertEquals(-8033, emv.setAidParaList(Collections.singletonList(aidPara(new byte[6]))));
        assertEquals(-2, emv.setAidParaList(Collections.emptyList()));
    }

    @Test
    public void capkNeedsEveryTag() throws Exception {
        // Removes one tag at a time. Every tag is required, but only a negative code is checked,
        // not which one.
        for (String tag : capk().keySet()) {
            Map<String, String> m = capk();
            m.remove(tag);
            assertTrue(tag, emv.addCAPKParam(tlvs(m)) < 0);
        }
        assertEquals(-2, emv.addCAPKParam(null));
        // The second key's modulus length of 0 makes the call return -8011.
        assertEquals(-8011, emv.setCAPKList(Arrays.asList(capkObject(144), capkObject(0))));
        assertEquals(-2, emv.setCAPKList(Collections.emptyList()));
    }

    @Test
    public void configLimitsAndRevocationListCheckTheirInput() throws Exception {
        assertEquals(-2, emv.initTermConfig(null));
        Bundle unrelated = new Bundle();
        unrelated.putByteArray("MerID_ans_9F16", "M1".getBytes());
        // A bundle with none of the terminal configuration keys is refused with -8011, while a
        // null bundle gives -2.
        assertEquals(-8011, emv.initTermConfig(unrelated));
        assertEquals(-2, emv.addEmvDynamicLimit(null));

        String rid = tlv("9F06", "A000000333"), serial = tlv("DF08", "000001"), index = tlv("9F22", "08");
        // Each case leaves one tag out. Without the RID the code is -8036, without the serial
        // -8038, without the index -8037.
        assertEquals(-8036, emv.addCertRevokedList(HEX.parseHex(serial + index)));
        assertEquals(-8038, emv.addCertRevokedList(HEX.parseHex(rid + index)));
        assertEquals(-8037, emv.addCertRevokedList(HEX.parseHex(rid + serial)));
        assertEquals(-2, emv.addCertRevokedList(null));
    }

    @Test
    public void hashAndMacBlackListsNeedTheirKey() throws Exception {
        EmvBlackCardHash hash = new EmvBlackCardHash();
        hash.setHash(new byte[32]);
        hash.setKeyIndex(KEY_SLOT);
        // With the key slot emptied, both adding and deleting a hash entry fail with -1.
        device.keys.remove(KEY_SLOT);
        assertEquals(-1, emv.addBlackCardHash(hash, true));
        assertEquals(-1, emv.delBlackCardHash(hash));

        EmvBlackCardMac mac = new EmvBlackCardMac();
        mac.setIndex(KEY_SLOT);
        mac.setMacValue(new byte[8]);
        // With the record removed, both adding and deleting a MAC entry fail with -1.
        device.apRecords.remove(KEY_SLOT);
        assertEquals(-1, emv.addBlackCardMac(mac, true));
        assertEquals(-1, emv.delBlackCardMac(mac));
    }
}
