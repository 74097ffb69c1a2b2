/*
 * Drives the engine's IC card readers against the test device by inserting and removing cards in
 * the device's slots 0 and 1 and checking what each reader reports. Searches report through the
 * listener, which queues each result code with its Bundle, so the test thread can wait for it with
 * next(). Reader 1 sees slot 0 and reader 7 sees slot 1. The @After step stops any search on
 * reader 1 and empties both slots, so no card or open search carries into the next test.
 */
package com.dorvafen.ysdk.icc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.dorvafen.yapi.device.reader.icc.IccCardReader;
import com.dorvafen.yapi.device.reader.icc.OnSearchIccCardListener;
import com.dorvafen.ysdk.EngineTestBase;
import com.dorvafen.ysdk.host.MFFrameworkStandIn;

import org.junit.After;
import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Card search and presence on the IC card reader slots (1 contact, 4 to 6 PSAM, 7 contactless). */
public class IccCardReaderTest extends EngineTestBase {
    /**
     * Each entry is {retCode, bundle} from one search callback, in the order the callbacks
     * arrived.
     */
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
    private final OnSearchIccCardListener listener = new OnSearchIccCardListener.Stub() {
        @Override
        public void onSearchResult(int retCode, Bundle bundle) {
            results.add(new Object[]{retCode, bundle});
        }
    };

    @After
    public void endSearch() throws Exception {
        engine.getIccCardReader(1).stopSearch();
        device.removeCard(0);
        device.removeCard(1);
    }

    /**
     * Waits up to 5 s for the next result and fails the test with "no result" instead of returning
     * null.
     */
    private Object[] next() throws InterruptedException {
        Object[] r = results.poll(5, TimeUnit.SECONDS);
        assertNotNull("no result", r);
        return r;
    }

    @Test
    public void contactSlotFindsTheInsertedCard() throws Exception {
        IccCardReader reader = engine.getIccCardReader(1);
        assertEquals(0, reader.searchCard(listener, 5, new String[]{"CPUCARD"}));
        device.insertCard(0, new MFFrameworkStandIn.Card());
        Object[] r = next();
        assertEquals(0, r[0]);
        assertEquals("CPUCARD", ((Bundle) r[1]).getString("CardType"));
        assertEquals(1, ((Bundle) r[1]).getInt("CardOther"));
    }

    @Test
    public void cardPresenceFollowsTheReaderSlot() throws Exception {
        IccCardReader contact = engine.getIccCardReader(1);
        IccCardReader contactless = engine.getIccCardReader(7);
        // A card in device slot 1 shows only on reader 7, and a card in slot 0 shows only on
        // reader 1.
        assertFalse(contact.isCardExists());
        assertFalse(contactless.isCardExists());
        device.insertCard(1, new MFFrameworkStandIn.Card());
        assertFalse(contact.isCardExists());
        assertTrue(contactless.isCardExists());
        device.insertCard(0, new MFFrameworkStandIn.Card());
        assertTrue(contact.isCardExists());
    }

    @Test
    public void searchEndsOnTimeoutOrStopAndChecksItsArguments() throws Exception {
        IccCardReader reader = engine.getIccCardReader(1);
        assertEquals(0, reader.searchCard(listener, 1, new String[]{"CPUCARD"}));
        // A 1 s search with no card ends on its own with -3, well inside the 5 s wait in next.
        assertEquals(-3, next()[0]);

        assertEquals(0, reader.searchCard(listener, 60, new String[]{"CPUCARD"}));
        reader.stopSearch();
        // a poll already under way when the stop came still ends its round: let it
        Thread.sleep(200);
        device.insertCard(0, new MFFrameworkStandIn.Card());
        // Because the search was stopped, the card inserted afterwards must produce no result
        // within 300 ms.
        assertNull(results.poll(300, TimeUnit.MILLISECONDS));

        // Bad arguments are refused at once with -2: a null listener, null card types, or a PSAM
        // type on the contact reader.
        assertEquals(-2, reader.searchCard(null, 1, new String[]{"CPUCARD"}));
        assertEquals(-2, reader.searchCard(listener, 1, null));
        assertEquals(-2, reader.searchCard(listener, 1, new String[]{"PSAM"}));
        // PSAM slots take PSAM searches only
        assertEquals(-2, engine.getIccCardReader(4).searchCard(listener, 1, new String[]{"CPUCARD"}));
        // A number outside the reader list gives no reader at all rather than an error code.
        assertNull(engine.getIccCardReader(2));
        assertNull(engine.getIccCardReader(9));
    }
}
