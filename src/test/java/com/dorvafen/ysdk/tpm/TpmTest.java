package com.dorvafen.ysdk.tpm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorvafen.yapi.device.tpm.TpmManager;
import com.dorvafen.ysdk.EngineTestBase;
import com.dorvafen.ysdk.host.MFFrameworkStandIn;

import org.junit.After;
import org.junit.Test;

/** TPM exchange: the command goes to the chip in the TPM slot, its answer comes back. */
public class TpmTest extends EngineTestBase {

    @After
    public void removeChip() {
        device.removeCard(MFFrameworkStandIn.TPM_SLOT);
    }

    @Test
    public void exchangeReturnsTheChipsAnswer() throws Exception {
        MFFrameworkStandIn.Card chip = new MFFrameworkStandIn.Card();
        // the chip answers the command bytes in reverse, then 90 00
        chip.apdu = c -> {
            byte[] r = new byte[c.length + 2];
            for (int i = 0; i < c.length; i++) {
                r[i] = c[c.length - 1 - i];
            }
            // r has two bytes beyond the reversed command: 0x90 set here and the last one left at
            // its zero default, which gives the status 90 00.
            r[c.length] = (byte) 0x90;
            return r;
        };
        device.insertCard(MFFrameworkStandIn.TPM_SLOT, chip);
        TpmManager tpm = engine.getTpmManager();
        byte[] cmd = {(byte) 0x80, 0x11, 0x22, 0x33, 0x04};
        assertArrayEquals(new byte[]{0x04, 0x33, 0x22, 0x11, (byte) 0x80, (byte) 0x90, 0},
                tpm.tpmExchange(cmd));
        assertArrayEquals(new byte[]{0, 0, 0, 5, (byte) 0x80, 0x11, 0x22, 0x33, 0x04}, device.commands.get("000076"));
    }

    @Test
    public void exchangeWithoutChipOrWithAnOversizedAnswerGivesNull() throws Exception {
        TpmManager tpm = engine.getTpmManager();
        assertNull(tpm.tpmExchange(new byte[]{0, (byte) 0x84, 0, 0, 8}));

        // an answer longer than the 1016 bytes the reply buffer holds after its header
        MFFrameworkStandIn.Card chip = new MFFrameworkStandIn.Card();
        chip.apdu = c -> new byte[1017];
        device.insertCard(MFFrameworkStandIn.TPM_SLOT, chip);
        assertNull(tpm.tpmExchange(new byte[]{0, (byte) 0x84, 0, 0, 8}));
        // One byte fewer comes back whole, so the limit is exactly 1016.
        chip.apdu = c -> new byte[1016];
        assertEquals(1016, tpm.tpmExchange(new byte[]{0, (byte) 0x84, 0, 0, 8}).length);
    }
}
