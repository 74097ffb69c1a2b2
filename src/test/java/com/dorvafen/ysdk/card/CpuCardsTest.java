/*
 * Exercises every processor-card path of the engine against echo cards placed in the device's
 * slots: slot 0 for the contact card, slot 1 for contactless, and slots 3 and 4 for PSAM. A test
 * inserts a card, gets an interface from the engine, powers it on or opens it, and exchanges
 * commands. It checks each reply against the reversed command plus the status word, then powers
 * off and checks that exchanges fail. Commands that only configure hardware are checked in
 * device.commands, keyed by a four-character code and holding the payload the engine passed;
 * removeCards empties the slots after each test.
 */
package com.dorvafen.ysdk.card;

import static com.dorvafen.ysdk.card.CardBytes.concat;
import static com.dorvafen.ysdk.card.CardBytes.echoCard;
import static com.dorvafen.ysdk.card.CardBytes.hex;
import static com.dorvafen.ysdk.card.CardBytes.le;
import static com.dorvafen.ysdk.card.CardBytes.range;
import static com.dorvafen.ysdk.card.CardBytes.reverse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dorvafen.yapi.card.cpu.APDUCmd;
import com.dorvafen.yapi.card.cpu.CPUCardHandler;
import com.dorvafen.yapi.card.cpu.CPUTypeAHandler;
import com.dorvafen.yapi.card.cpu.ICpuCard;
import com.dorvafen.yapi.card.cpu.ICpuRFCard;
import com.dorvafen.yapi.card.emulate.EmulateCardHandler;
import com.dorvafen.yapi.card.felica.FelicaCmd;
import com.dorvafen.yapi.card.felica.IFelica;
import com.dorvafen.yapi.card.industry.IndustryCardCmd;
import com.dorvafen.yapi.card.industry.IndustryCardHandler;
import com.dorvafen.yapi.card.psam.IPSAM;
import com.dorvafen.ysdk.EngineTestBase;
import com.dorvafen.ysdk.host.MFFrameworkStandIn;

import org.junit.After;
import org.junit.Test;

/**
 * Processor cards and frame exchanges: contact and contactless CPU cards, CPU cards by reader
 * slot, PSAM, Type A, FeliCa and card emulation. Each card answers a command with the command
 * reversed and its status word, so every answer is computed from what the card was sent.
 */
public class CpuCardsTest extends EngineTestBase {
    private static final byte[] ATR = hex("3B6800000073C84013009000");
    private static final byte[] PSAM_ATR = hex("3B6D00000081318065B0");
    private static final byte[] AID = hex("A0000003330101");
    private static final byte[] SW_OK = hex("9000");

    @After
    public void removeCards() {
        // Every slot a test here may fill is cleared, so the next test starts with an empty
        // reader.
        for (int slot : new int[]{0, 1, 3, 4}) {
            device.removeCard(slot);
        }
    }

    /** SELECT by AID with Le 256, as the card must see it: 00 A4 04 00 07 AID 00. */
    private static APDUCmd select() {
        // Lc is AID.length (7) and Le is 256, which reaches the card as a single 00 byte, as
        // selectSent shows.
        return new APDUCmd((byte) 0x00, (byte) 0xA4, (byte) 0x04, (byte) 0x00, AID.length, AID, 256);
    }

    private static byte[] selectSent() {
        // The wire form of select(): header 00 A4 04 00, Lc 07, the seven AID bytes and Le 00, 13
        // bytes in all.
        return concat(hex("00A4040007"), AID, hex("00"));
    }

    private static byte[] dataOut(APDUCmd cmd) {
        // The dataOut array can be longer than the reply, so only the first getDataOutLen bytes
        // are compared.
        return range(cmd.getDataOut(), 0, cmd.getDataOutLen());
    }

    @Test
    public void contactCpuCardPowersOnReadsAtrAndExchangesApdus() throws Exception {
        device.insertCard(0, echoCard(ATR, 0x90, 0x00));
        ICpuCard cpu = engine.getCpuCard();
        assertTrue(cpu.isExist());

        byte[] atr = new byte[32];
        // setPowerOn returns the ATR length, 12 here, and writes the ATR at the start of the
        // 32-byte buffer.
        assertEquals(ATR.length, cpu.setPowerOn(atr));
        assertArrayEquals(ATR, range(atr, 0, ATR.length));

        APDUCmd select = select();
        assertEquals(0, cpu.exchangeAPDUCmd(select));
        // The echo reply without its last two bytes lands in dataOut, and those two bytes go to
        // swa and swb, so dataOut is the 13-byte command reversed.
        assertArrayEquals(reverse(selectSent()), dataOut(select));
        assertEquals((byte) 0x90, select.getSwa());
        assertEquals((byte) 0x00, select.getSwb());

        // only the first len bytes go to the card
        byte[] challenge = hex("0084000008");
        byte[] result = new byte[64];
        // Six bytes are passed with len 5; the card sees only the five, so the reply is those five
        // reversed plus 90 00, and the return is the reply length, 7.
        assertEquals(7, cpu.exchangeCmd(result, concat(challenge, hex("FF")), challenge.length));
        assertArrayEquals(concat(reverse(challenge), SW_OK), range(result, 0, 7));
        // a 4-byte result cannot take the 7-byte reply
        assertEquals(-2, cpu.exchangeCmd(new byte[4], challenge, challenge.length));

        cpu.setPowerOff();
        // After power-off the exchange returns -2, the same code as a result buffer that is too
        // small.
        assertEquals(-2, cpu.exchangeAPDUCmd(select()));
    }

    @Test
    public void contactlessCpuCardGivesUidAtsAndExchangesApdus() throws Exception {
        MFFrameworkStandIn.Card card = echoCard(new byte[0], 0x90, 0x00);
        card.uid = hex("04A1B2C3D4E5F6");
        card.ats = hex("0578807002");
        device.insertCard(1, card);
        ICpuRFCard rf = engine.getCpuRFCard();
        assertTrue(rf.isExist());
        // open must return 0 before the UID, the ATS and the exchanges are used; close at the end
        // undoes it.
        assertEquals(0, rf.open());

        byte[] uid = new byte[16];
        // getUid returns the UID's own length, 7, not the size of the 16-byte buffer.
        assertEquals(7, rf.getUid(uid));
        assertArrayEquals(card.uid, range(uid, 0, 7));
        byte[] ats = new byte[32];
        assertEquals(5, rf.getAts(ats));
        assertArrayEquals(card.ats, range(ats, 0, 5));

        APDUCmd select = select();
        assertEquals(0, rf.exchangeAPDUCmd(select));
        assertArrayEquals(reverse(selectSent()), dataOut(select));
        byte[] recv = new byte[64];
        // exchangeCmd returns the raw reply length with the status word included: 5 echoed bytes
        // plus 2.
        assertEquals(7, rf.exchangeCmd(recv, hex("0084000008"), 5));
        assertArrayEquals(concat(reverse(hex("0084000008")), SW_OK), range(recv, 0, 7));

        rf.close();
        assertEquals(-2, rf.exchangeAPDUCmd(select()));
    }

    @Test
    public void cpuCardHandlerByReaderSlotReachesTheCardOfThatSlot() throws Exception {
        device.insertCard(0, echoCard(ATR, 0x90, 0x00));
        device.insertCard(3, echoCard(PSAM_ATR, 0x61, 0x10));
        byte[] atr = new byte[32];

        // Reader 1 reaches the contact card in slot 0, and reader 4 reaches the PSAM in slot 3.
        CPUCardHandler contact = engine.getCPUCardHandler(engine.getIccCardReader(1));
        assertEquals(ATR.length, contact.setPowerOn(atr));
        assertArrayEquals(ATR, range(atr, 0, ATR.length));
        APDUCmd select = select();
        assertEquals(0, contact.exchangeAPDUCmd(select));
        assertArrayEquals(reverse(selectSent()), dataOut(select));
        assertEquals((byte) 0x90, select.getSwa());

        // reader slot 4 is PSAM 3: after slot 1 the handler must follow the new reader
        CPUCardHandler psam = engine.getCPUCardHandler(engine.getIccCardReader(4));
        assertEquals(PSAM_ATR.length, psam.setPowerOn(atr));
        assertArrayEquals(PSAM_ATR, range(atr, 0, PSAM_ATR.length));
        byte[] recv = new byte[64];
        assertEquals(7, psam.exchangeCmd(recv, hex("0084000008"), 5));
        // The PSAM's 61 10 status is passed through in the raw reply rather than turned into an
        // error.
        assertArrayEquals(concat(reverse(hex("0084000008")), hex("6110")), range(recv, 0, 7));

        psam.setPowerOff();
        contact.setPowerOff();
        // After power-off this handler returns -1, where ICpuCard gives -2.
        assertEquals(-1, psam.exchangeCmd(recv, hex("0084000008"), 5));
    }

    @Test
    public void psamSelectsSlotPowersOnAndExchangesApdus() throws Exception {
        device.insertCard(4, echoCard(PSAM_ATR, 0x90, 0x00));
        IPSAM psam = engine.getPSAM();
        // select takes the PSAM slot number itself (4), whereas getIccCardReader(4) means slot 3.
        assertEquals(0, psam.select((byte) 4));
        byte[] atr = new byte[32];
        assertTrue(psam.powerOn(atr));
        assertArrayEquals(PSAM_ATR, range(atr, 0, PSAM_ATR.length));

        APDUCmd select = select();
        assertEquals(0, psam.exchangeAPDUCmd(select));
        assertArrayEquals(reverse(selectSent()), dataOut(select));
        assertEquals((byte) 0x90, select.getSwa());
        byte[] resp = new byte[64];
        assertEquals(7, psam.exchangeCmd(resp, hex("0084000008"), 5));
        assertArrayEquals(concat(reverse(hex("0084000008")), SW_OK), range(resp, 0, 7));

        psam.powerOff();
        assertEquals(-1, psam.exchangeCmd(resp, hex("0084000008"), 5));
        // only PSAM slots 3 to 5 can be selected
        assertEquals(-1, psam.select((byte) 1));
    }

    @Test
    public void typeAHandlerExchangesRawFramesWhileOpen() throws Exception {
        device.insertCard(1, echoCard(new byte[0], 0x90, 0x00));
        CPUTypeAHandler typeA = engine.getCPUTypeAHandler();
        // open(500) sends command 1301 with a 01 byte followed by the timeout 500 as F4 01 00 00.
        assertEquals(0, typeA.open(500));
        assertArrayEquals(concat(hex("01"), le(500)), device.commands.get("1301"));

        byte[] result = new byte[64];
        // E0 80 comes back as 80 E0 plus 90 00, four bytes.
        assertEquals(4, typeA.exchangeCmd(result, hex("E080"), 2));
        assertArrayEquals(hex("80E09000"), range(result, 0, 4));

        typeA.close();
        assertEquals(-1, typeA.exchangeCmd(result, hex("E080"), 2));
    }

    @Test
    public void felicaExchangesFramesAndSetsTheField() throws Exception {
        device.insertCard(1, echoCard(new byte[0], 0x90, 0x00));
        IFelica felica = engine.getFelica();
        assertTrue(felica.powerOn());

        byte[] poll = hex("0600FFFF0100");
        byte[] answer = concat(reverse(poll), SW_OK);
        byte[] buff = new byte[64];
        // The 6-byte poll yields 6 reversed bytes plus 90 00, so 8 bytes for all three exchange
        // forms.
        assertEquals(8, felica.exchangeCmd(buff, poll, 6));
        assertArrayEquals(answer, range(buff, 0, 8));
        buff = new byte[64];
        assertEquals(8, felica.exchangeCmdTimeOut(buff, poll, 6, 100));
        assertArrayEquals(answer, range(buff, 0, 8));
        FelicaCmd cmd = new FelicaCmd();
        cmd.setDataIn(poll);
        cmd.setDataInLen(6);
        // The command-object form returns 0 and puts the reply and its length in the command
        // instead.
        assertEquals(0, felica.exchangeIndustryCardCmd(cmd));
        assertEquals(8, cmd.getDataOutLen());
        assertArrayEquals(answer, range(cmd.getDataOut(), 0, 8));

        assertEquals(0, felica.setRFLevel(1, 2, 3, 4, 5));
        // The five RF levels go out under code 0074 as five little-endian ints, 20 bytes;
        // setStrength sends one int under 007A.
        assertArrayEquals(concat(le(1), le(2), le(3), le(4), le(5)), device.commands.get("0074"));
        assertEquals(0, felica.setStrength(3));
        assertArrayEquals(le(3), device.commands.get("007A"));

        assertTrue(felica.powerOff());
        assertEquals(-1, felica.exchangeCmd(buff, poll, 6));
    }

    @Test
    public void industryCardHandlerExchangesFeliCaFramesAfterPowerOn() throws Exception {
        device.insertCard(1, echoCard(new byte[0], 0x90, 0x00));
        // Reader 7 reaches the contactless card in slot 1, which this handler reports as FELICA.
        IndustryCardHandler industry = engine.getIndustryCardHandler(engine.getIccCardReader(7));
        assertEquals("FELICA", industry.getCardType());
        byte[] poll = hex("0600FFFF0100");
        byte[] answer = concat(reverse(poll), SW_OK);
        IndustryCardCmd cmd = new IndustryCardCmd();
        cmd.setDataIn(poll);
        cmd.setDataInLen(6);
        // Powered off first, so the exchange fails with -1 until setPowerOn is called.
        industry.setPowerOff();
        assertEquals(-1, industry.exchangeIndustryCardCmd(cmd));

        assertTrue(industry.setPowerOn(new byte[32]));
        assertEquals(0, industry.exchangeIndustryCardCmd(cmd));
        assertArrayEquals(answer, range(cmd.getDataOut(), 0, cmd.getDataOutLen()));
        byte[] buff = new byte[64];
        assertEquals(8, industry.exchangeCmd(buff, poll, 6));
        assertArrayEquals(answer, range(buff, 0, 8));
        buff = new byte[64];
        assertEquals(8, industry.exchangeCmdTimeOut(buff, poll, 6, 1000));
        assertArrayEquals(answer, range(buff, 0, 8));
        industry.setPower(300);
        // setPower(300) goes out under the same 007A code as IFelica.setStrength, as 2C 01 00 00.
        assertArrayEquals(le(300), device.commands.get("007A"));

        industry.setPowerOff();
        assertEquals(-1, industry.exchangeCmd(buff, poll, 6));
    }

    @Test
    public void emulatedCardOpensTakesItsConfigProcessesAndCloses() throws Exception {
        EmulateCardHandler emulate = engine.getEmulateCardHandler();
        // No card is needed: open, process and close send 2006 with 01, 02 and 03, and config
        // sends 2008 with send and recv joined.
        assertEquals(0, emulate.open());
        assertArrayEquals(hex("01"), device.commands.get("2006"));
        byte[] send = hex("6F0A8408A000000333010101");
        byte[] recv = hex("9000");
        assertEquals(0, emulate.config(send, recv));
        assertArrayEquals(concat(send, recv), device.commands.get("2008"));
        assertEquals(0, emulate.process());
        assertArrayEquals(hex("02"), device.commands.get("2006"));
        assertEquals(0, emulate.close());
        assertArrayEquals(hex("03"), device.commands.get("2006"));
    }

    @Test
    public void withoutACardNothingPowersOnOrAnswers() throws Exception {
        ICpuCard cpu = engine.getCpuCard();
        assertFalse(cpu.isExist());
        // With slot 0 empty, setPowerOn gives -1; open on the RF card fails with some non-zero
        // code, while getUid reports length 0.
        assertEquals(-1, cpu.setPowerOn(new byte[32]));
        ICpuRFCard rf = engine.getCpuRFCard();
        assertFalse(rf.isExist());
        assertNotEquals(0, rf.open());
        assertEquals(0, rf.getUid(new byte[16]));
        IPSAM psam = engine.getPSAM();
        // select accepts slot 3 even when it is empty; only powerOn reports the missing card.
        assertEquals(0, psam.select((byte) 3));
        assertFalse(psam.powerOn(new byte[32]));
        // The reader-slot handler reports no card as an ATR length of 0 rather than -1.
        assertEquals(0, engine.getCPUCardHandler(engine.getIccCardReader(1)).setPowerOn(new byte[32]));
    }

    @Test
    public void apduRepliesWithoutDataOrStatusAndBadLc() throws Exception {
        MFFrameworkStandIn.Card contact = echoCard(ATR, 0, 0);
        contact.apdu = command -> hex("6A82");
        device.insertCard(0, contact);
        MFFrameworkStandIn.Card sam = echoCard(PSAM_ATR, 0, 0);
        sam.apdu = command -> hex("61");
        device.insertCard(3, sam);
        MFFrameworkStandIn.Card felicaCard = echoCard(new byte[0], 0, 0);
        felicaCard.apdu = command -> new byte[1];
        device.insertCard(1, felicaCard);

        ICpuCard cpu = engine.getCpuCard();
        cpu.setPowerOn(new byte[32]);
        // Lc 8 with a 7-byte AID is rejected with -1 before anything reaches the card.
        APDUCmd badLc = new APDUCmd((byte) 0, (byte) 0xA4, (byte) 4, (byte) 0, 8, AID, 0);
        assertEquals(-1, cpu.exchangeAPDUCmd(badLc));
        APDUCmd statusOnly = select();
        // A 2-byte reply of 6A 82 is all status: the exchange still returns 0, with no data and 6A
        // and 82 in swa and swb.
        assertEquals(0, cpu.exchangeAPDUCmd(statusOnly));
        assertEquals(0, statusOnly.getDataOutLen());
        assertEquals((byte) 0x6A, statusOnly.getSwa());
        assertEquals((byte) 0x82, statusOnly.getSwb());
        cpu.setPowerOff();

        // a one-byte PSAM reply carries no status word: 0, nothing set
        IPSAM psam = engine.getPSAM();
        psam.select((byte) 3);
        assertTrue(psam.powerOn(new byte[32]));
        APDUCmd oneByte = select();
        assertEquals(0, psam.exchangeAPDUCmd(oneByte));
        assertEquals(0, oneByte.getDataOutLen());
        assertEquals(0, oneByte.getSwa());
        psam.powerOff();

        // a lone 00 from a FeliCa card means no data
        IFelica felica = engine.getFelica();
        felica.powerOn();
        assertEquals(0, felica.exchangeCmd(new byte[64], hex("0600FFFF0100"), 6));
        felica.powerOff();
    }
}
