/*
 * Checks the engine's memory-card interfaces against cards whose memory follows memoryCard's i +
 * seed pattern, so expected bytes come straight from card.memory. Contactless cards go in slot 1
 * and contact cards (SLE4442, AT24Cxx) in slot 0, and readers 7 and 1 reach those slots for the
 * handler-style interfaces. Tests write through the engine, then read back both through the engine
 * and from card.memory directly, so both the path to the card and the reply path are covered.
 */
package com.dorvafen.ysdk.card;

import static com.dorvafen.ysdk.card.CardBytes.concat;
import static com.dorvafen.ysdk.card.CardBytes.hex;
import static com.dorvafen.ysdk.card.CardBytes.le;
import static com.dorvafen.ysdk.card.CardBytes.memoryCard;
import static com.dorvafen.ysdk.card.CardBytes.range;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorvafen.yapi.card.at24cxx.IAT24CxxCard;
import com.dorvafen.yapi.card.industry.NTagCard;
import com.dorvafen.yapi.card.industry.SL4442Card;
import com.dorvafen.yapi.card.m1card.IM1Card;
import com.dorvafen.yapi.card.mfulc.IMFULCCard;
import com.dorvafen.yapi.card.mfulev1.IMFULEv1Card;
import com.dorvafen.yapi.card.mifare.M0CHandler;
import com.dorvafen.yapi.card.mifare.M0Ev1Handler;
import com.dorvafen.yapi.card.mifare.M1CardHandler;
import com.dorvafen.yapi.card.ntag215.INTAG215Card;
import com.dorvafen.yapi.card.sle4442.ISLE4442Card;
import com.dorvafen.yapi.device.reader.icc.IccCardReader;
import com.dorvafen.ysdk.EngineTestBase;
import com.dorvafen.ysdk.host.MFFrameworkStandIn;

import org.junit.After;
import org.junit.Test;

/**
 * Memory cards: MIFARE Classic (IM1Card and M1CardHandler), Ultralight EV1, Ultralight C,
 * NTAG215, the raw M0/NTag/SL4442 handlers, SLE4442 and AT24Cxx. Each card's memory is a known
 * pattern, so what is read back is checked against the card.
 */
public class MemoryCardsTest extends EngineTestBase {
    private static final byte[] UID = hex("A1B2C3D4");
    private static final byte[] KEY_A = hex("A0A1A2A3A4A5");
    private static final byte[] KEY_B = hex("B0B1B2B3B4B5");
    private static final byte[] BLOCK = hex("00112233445566778899AABBCCDDEEFF");

    @After
    public void removeCards() {
        device.removeCard(0);
        device.removeCard(1);
    }

    /** A MIFARE Classic 1K: sector 1 has keys A and B in its trailer (block 7), block 5 holds the value 100. */
    private static MFFrameworkStandIn.Card m1Card() {
        MFFrameworkStandIn.Card card = memoryCard(UID, 0);
        // Block 7 is bytes 112 to 127: key A, the access bytes FF 07 80 69, then key B.
        System.arraycopy(concat(KEY_A, hex("FF078069"), KEY_B), 0, card.memory, 7 * 16, 16);
        System.arraycopy(valueBlock(100, 5), 0, card.memory, 5 * 16, 16);
        return card;
    }

    private static byte[] valueBlock(int value, int block) {
        // Value, its bitwise inverse, the value again, then the block number four times,
        // alternating with its inverse; valueBlock(100, 5) ends 05 FA 05 FA.
        return concat(le(value), le(~value), le(value), new byte[]{(byte) block, (byte) ~block, (byte) block, (byte) ~block});
    }

    private static MFFrameworkStandIn.Card ultralight(String version) {
        // With seed 0x40, byte i holds i + 0x40, modulo 256.
        MFFrameworkStandIn.Card card = memoryCard(hex("04112233445566"), 0x40);
        card.version = hex(version);
        // The signature is memory bytes 1000 to 1031, so it is a known pattern the tests can
        // compare.
        card.signature = range(card.memory, 1000, 32);
        card.pack = hex("8080");
        card.password = hex("5A5A5A5A");
        return card;
    }

    @Test
    public void m1CardAuthenticatesReadsWritesAndOperatesValueBlocks() throws Exception {
        MFFrameworkStandIn.Card card = m1Card();
        device.insertCard(1, card);
        IM1Card m1 = engine.getM1Card();
        assertEquals(0, m1.open());
        assertArrayEquals(UID, range(m1.getUid(), 0, 4));
        byte[] uid = new byte[4];
        // 0x60 selects key A, which matches sector 1's trailer, and the card's 4-byte UID is
        // copied into uid.
        assertEquals(0, m1.authority(0x60, 1, KEY_A, uid));
        assertArrayEquals(UID, uid);

        // A clone is handed over, so the BLOCK constant used for the comparison is not the array
        // the engine receives.
        assertEquals(0, m1.writeBlock(4, BLOCK.clone()));
        byte[] read = new byte[16];
        assertEquals(0, m1.readBlock(4, read));
        assertArrayEquals(BLOCK, read);

        // Operation 0 adds 0x19 = 25 to 100, and block 5 becomes a full value block of 125; the
        // operand is read big-endian.
        assertEquals(0, m1.operateBlock(0, 5, hex("00000019"), 0));
        assertArrayEquals(valueBlock(125, 5), range(card.memory, 5 * 16, 16));
        // Operation 1 subtracts 0x14 = 20, so 125 becomes 105.
        assertEquals(0, m1.operateBlock(1, 5, hex("00000014"), 0));
        assertEquals(0, m1.readBlock(5, read));
        assertArrayEquals(valueBlock(105, 5), read);
        // Operation 2 copies block 5's value block to block 6, the last argument, and leaves block
        // 5 unchanged.
        assertEquals(0, m1.operateBlock(2, 5, hex("00"), 6));
        assertArrayEquals(valueBlock(105, 5), range(card.memory, 6 * 16, 16));
        assertEquals(0, m1.close());
    }

    @Test
    public void m1CardHandlerByReaderDoesTheSameJobs() throws Exception {
        MFFrameworkStandIn.Card card = m1Card();
        device.insertCard(1, card);
        M1CardHandler m1 = engine.getM1CardHandler(engine.getIccCardReader(7));
        assertNotNull(m1);
        byte[] uid = new byte[4];
        // Handler auth mode 1 uses key B, where IM1Card takes 0x60 and 0x61.
        assertEquals(0, m1.authority(1, 1, KEY_B, uid));
        assertArrayEquals(UID, uid);

        assertEquals(0, m1.writeBlock(4, BLOCK));
        byte[] read = new byte[16];
        assertEquals(0, m1.readBlock(4, read));
        assertArrayEquals(BLOCK, read);

        assertEquals(0, m1.operateBlock(0, 5, hex("00000019"), 0));
        assertArrayEquals(valueBlock(125, 5), range(card.memory, 5 * 16, 16));
        assertEquals(0, m1.operateBlock(1, 5, hex("00000014"), 0));
        assertEquals(0, m1.readBlock(5, read));
        assertArrayEquals(valueBlock(105, 5), read);
        // The copy operation accepts a null operand here.
        assertEquals(0, m1.operateBlock(2, 5, null, 6));
        assertArrayEquals(valueBlock(105, 5), range(card.memory, 6 * 16, 16));
    }

    @Test
    public void m1ErrorCodesForWrongKeyBadArgumentsAndRemovedCard() throws Exception {
        device.insertCard(1, m1Card());
        IM1Card m1 = engine.getM1Card();
        M1CardHandler handler = engine.getM1CardHandler(engine.getIccCardReader(7));
        byte[] uid = new byte[4];
        // key A of sector 1 is not its key B, and auth mode 0 of the handler means key A
        assertEquals(-4, m1.authority(0x61, 1, KEY_A, uid));
        // The handler reports the same failures with its own codes: -10301 for a wrong key, -10306
        // for a bad operation and -10304 for a missing card, where IM1Card gives -4, -2 and -1.
        assertEquals(-10301, handler.authority(0, 1, KEY_B, uid));
        // 0x62 and mode 2 are unknown key types, and both give -2.
        assertEquals(-2, m1.authority(0x62, 1, KEY_A, uid));
        assertEquals(-2, handler.authority(2, 1, KEY_A, uid));
        assertEquals(-2, m1.operateBlock(3, 5, hex("01"), 0));
        assertEquals(-10306, handler.operateBlock(3, 5, hex("01"), 0));

        device.removeCard(1);
        assertEquals(-1, m1.readBlock(4, new byte[16]));
        assertEquals(-10304, handler.readBlock(4, new byte[16]));
    }

    @Test
    public void ultralightEv1ReadsWritesCountsSignsAndAuthenticates() throws Exception {
        MFFrameworkStandIn.Card card = ultralight("0004030101000B03");
        device.insertCard(1, card);
        IMFULEv1Card ev1 = engine.getMFULEV1Card();
        assertTrue(ev1.open());
        assertArrayEquals(card.version, ev1.getVersion());

        assertEquals(0, ev1.write(4, hex("DEADBEEF")));
        byte[] pages = new byte[16];
        assertEquals(0, ev1.read(4, pages));
        // read returns four 4-byte pages from page 4: page 4 is the written DEADBEEF and pages 5
        // to 7 are memory bytes 20 to 31.
        assertArrayEquals(concat(hex("DEADBEEF"), range(card.memory, 20, 12)), pages);
        byte[] fast = new byte[16];
        // fastRead(0, 3) covers pages 0 to 3 inclusive, 16 bytes.
        assertEquals(0, ev1.fastRead(0, 3, fast));
        assertArrayEquals(range(card.memory, 0, 16), fast);
        // compatibleWrite takes a 16-byte block, but only its first 4 bytes reach page 6, bytes 24
        // to 27.
        assertEquals(0, ev1.compatibleWrite(6, BLOCK, 0));
        assertArrayEquals(range(BLOCK, 0, 4), range(card.memory, 24, 4));

        // 02 05 00 00 raises counter 2 by 5, which readCount returns as 05 00 00 00.
        assertEquals(0, ev1.increaseCount(hex("02050000"), new byte[4]));
        byte[] count = new byte[4];
        assertEquals(0, ev1.readCount(2, count));
        assertArrayEquals(le(5), count);
        byte[] signature = new byte[32];
        assertEquals(0, ev1.readSign(signature));
        assertArrayEquals(card.signature, signature);
        byte[] pack = new byte[2];
        // A wrong password fails; the card's password 5A5A5A5A gives 0 and returns the PACK 80 80.
        assertNotEquals(0, ev1.auth(hex("FFFFFFFF"), pack));
        assertEquals(0, ev1.auth(hex("5A5A5A5A"), pack));
        assertArrayEquals(card.pack, pack);
        assertTrue(ev1.close());
    }

    @Test
    public void ultralightCAuthenticatesReadsAndWrites() throws Exception {
        MFFrameworkStandIn.Card card = ultralight("0004030102000F03");
        device.insertCard(1, card);
        IMFULCCard ulc = engine.getMFULCCard();
        assertTrue(ulc.open());
        assertEquals(0, ulc.auth1(new byte[8]));
        assertEquals(0, ulc.auth2(new byte[16], new byte[8]));

        assertEquals(0, ulc.write(8, hex("CAFEBABE")));
        assertEquals(0, ulc.writeCompatible(9, BLOCK, 16));
        byte[] pages = new byte[16];
        assertEquals(0, ulc.read(8, pages));
        // Page 8 holds the written bytes, page 9 the first 4 bytes of BLOCK despite the length of
        // 16, and pages 10 and 11 memory bytes 40 to 47.
        assertArrayEquals(concat(hex("CAFEBABE"), range(BLOCK, 0, 4), range(card.memory, 40, 8)), pages);
        assertTrue(ulc.close());
    }

    @Test
    public void ntag215ReadsWritesSignsAndAuthenticates() throws Exception {
        MFFrameworkStandIn.Card card = ultralight("0004040201001103");
        device.insertCard(1, card);
        INTAG215Card ntag = engine.getNTAG215Card();
        assertTrue(ntag.open());
        assertArrayEquals(card.version, ntag.getVersion());

        assertEquals(0, ntag.write(4, hex("DEADBEEF")));
        assertEquals(0, ntag.compatibleWrite(5, BLOCK, 16));
        byte[] pages = new byte[16];
        assertEquals(0, ntag.read(4, pages));
        assertArrayEquals(concat(hex("DEADBEEF"), range(BLOCK, 0, 4), range(card.memory, 24, 8)), pages);
        byte[] fast = new byte[40];
        // Pages 120 to 129 inclusive are 10 pages, 40 bytes, starting at byte 480.
        assertEquals(0, ntag.fastRead(120, 129, fast));
        assertArrayEquals(range(card.memory, 480, 40), fast);

        byte[] signature = new byte[32];
        assertEquals(0, ntag.readSign(signature));
        assertArrayEquals(card.signature, signature);
        byte[] pack = new byte[2];
        assertEquals(0, ntag.auth(hex("5A5A5A5A"), pack));
        assertArrayEquals(card.pack, pack);
        assertTrue(ntag.close());
    }

    @Test
    public void rawHandlersPassFramesToTheirModules() throws Exception {
        MFFrameworkStandIn.Card ul = ultralight("0004030101000B03");
        device.insertCard(1, ul);
        MFFrameworkStandIn.Card sle = memoryCard(new byte[0], 7);
        device.insertCard(0, sle);
        IccCardReader rf = engine.getIccCardReader(7);

        M0Ev1Handler ev1 = engine.getM0Ev1CardHandler(rf);
        assertTrue(ev1.open());
        byte[] rpc = new byte[24];
        // The reply starts with le(4) and le(0) and continues with memory bytes 16 to 31, which is
        // page 4 onward.
        ev1.read(concat(le(4), le(4)), rpc);
        assertArrayEquals(concat(le(4), le(0), range(ul.memory, 16, 16)), rpc);
        assertTrue(ev1.close());

        M0CHandler m0c = engine.getM0CCardHandler(rf);
        assertTrue(m0c.open());
        rpc = new byte[8];
        // The data lands at bytes 32 to 35, page 8 (the second int); the reply repeats the first
        // int, 6, followed by 0.
        m0c.write(concat(le(6), le(8), hex("CAFEBABE")), rpc);
        assertArrayEquals(concat(le(6), le(0)), rpc);
        assertArrayEquals(hex("CAFEBABE"), range(ul.memory, 32, 4));
        assertTrue(m0c.close());

        NTagCard ntag = engine.getNTagCardHandler(rf);
        assertTrue(ntag.open());
        rpc = new byte[40];
        // The reply is the request's int 0x0B, a 0 and the 32-byte signature, which together fill
        // the 40-byte buffer.
        ntag.readSign(le(0x0B), rpc);
        assertArrayEquals(concat(le(0x0B), le(0), ul.signature), rpc);
        assertTrue(ntag.close());

        SL4442Card sl = engine.getSL4442CardHandler(engine.getIccCardReader(1));
        byte[] rst = new byte[8];
        assertEquals(8, sl.open(le(1), rst));
        // The fields are le(4), address 32, length 2, then the data, and the two bytes reach
        // memory 32 and 33; the return is the 8-byte reply length.
        assertEquals(8, sl.writeMM(concat(le(4), le(32), le(2), hex("1234")), rst));
        assertArrayEquals(hex("1234"), range(sle.memory, 32, 2));
        rst = new byte[264];
        // Reading 256 bytes from address 0 returns 264: an 8-byte header of 3 and the length 256,
        // then the data.
        assertEquals(264, sl.readMM(concat(le(3), le(0), le(256)), rst));
        assertArrayEquals(concat(le(3), le(256), range(sle.memory, 0, 256)), rst);
        assertEquals(8, sl.close(le(2), new byte[8]));
    }

    @Test
    public void sle4442ReadsAndWritesItsThreeMemories() throws Exception {
        MFFrameworkStandIn.Card card = memoryCard(new byte[0], 3);
        device.insertCard(0, card);
        ISLE4442Card sle = engine.getSLE4442Card();
        assertTrue(sle.open());
        assertEquals(0, sle.present());
        assertEquals(0, sle.powerOn(new byte[4]));
        // the PSC is security memory bytes 1-3; a wrong one clears a bit of the error counter (byte 0)
        assertNotEquals(0, sle.auth(0, hex("FFFFFF"), 2000));
        // memory[512] starts at (512 + 3) mod 256 = 3; the wrong PSC leaves 2, and the right one,
        // bytes 513 to 515, sets it to 7.
        assertEquals(2, card.memory[512]);
        assertEquals(0, sle.auth(0, range(card.memory, 513, 3), 2000));
        assertEquals(7, card.memory[512]);

        assertEquals(0, sle.mmWrite(64, hex("01020304"), 4));
        byte[] data = new byte[6];
        // Reading from 62 covers two original bytes and the four just written at 64 to 67.
        assertEquals(0, sle.mmRead(62, 6, data));
        assertArrayEquals(concat(range(card.memory, 62, 2), hex("01020304")), data);
        data = new byte[4];
        assertEquals(0, sle.pmRead(0, 4, data));
        // Protection memory is read from card byte 256 onward and security memory from 512, so
        // smRead(0, 4) starts with the error counter.
        assertArrayEquals(range(card.memory, 256, 4), data);
        assertEquals(0, sle.smWrite(1, hex("123456"), 3));
        assertEquals(0, sle.smRead(0, 4, data));
        assertArrayEquals(concat(range(card.memory, 512, 1), hex("123456")), data);
        // 12 header bytes and the data must fit the 64-byte request
        assertEquals(-1, sle.mmWrite(0, new byte[53], 53));

        assertEquals(0, sle.powerOff());
        assertTrue(sle.close());
    }

    @Test
    public void at24CardKeepsTypeAndPinAndReadsWhatWasWritten() throws Exception {
        MFFrameworkStandIn.Card card = memoryCard(new byte[0], 9);
        device.insertCard(0, card);
        IAT24CxxCard at24 = engine.getAT24CxxCard();
        assertEquals(0, at24.open());
        assertEquals(0, at24.setType(4));
        assertEquals(4, at24.getType());
        assertEquals(0, at24.setPin(0x1234));
        assertEquals(0x1234, at24.getPin());

        assertEquals(0, at24.write(100, hex("A5A5A5A5"), 4));
        byte[] data = new byte[8];
        // Reading 8 bytes from 98 covers 98 and 99 unchanged, the four written at 100 to 103, and
        // 104 and 105.
        assertEquals(0, at24.read(98, 8, data));
        assertArrayEquals(concat(range(card.memory, 98, 2), hex("A5A5A5A5"), range(card.memory, 104, 2)), data);
        assertEquals(0, at24.close());
    }

    @Test
    public void memoryCardsWithoutACardFailWithoutThrowing() throws Exception {
        // With no card inserted, each open reports false and the AT24Cxx read returns -1, with no
        // exception.
        assertFalse(engine.getMFULEV1Card().open());
        assertFalse(engine.getNTAG215Card().open());
        assertFalse(engine.getM0CCardHandler(engine.getIccCardReader(7)).open());
        assertFalse(engine.getSLE4442Card().open());
        assertEquals(-1, engine.getAT24CxxCard().read(0, 4, new byte[4]));
        // a chunk that brings no reply adds no data
        byte[] rst = new byte[40];
        // Asking an empty reader for 32 bytes returns 8 with a length field (bytes 4 to 7) of 0,
        // so only the header comes back.
        assertEquals(8, engine.getSL4442CardHandler(engine.getIccCardReader(1)).readMM(concat(le(3), le(0), le(32)), rst));
        assertEquals(0, le(rst, 4));
    }
}
