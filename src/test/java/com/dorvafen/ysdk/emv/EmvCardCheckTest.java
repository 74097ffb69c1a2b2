/*
 * Tests card detection through searchCard, with every search started with a one-second timeout.
 * Each callback of the listener adds a tagged array to a blocking queue. The test thread reads
 * that queue through swipe, which keeps swiping until something arrives, or through next, which
 * waits up to five seconds. After each test the search is cancelled, both reader slots are emptied
 * and any swipe nobody read is taken off the reader, so the next test starts with no card, no
 * pending track data and an empty queue.
 */
package com.dorvafen.ysdk.emv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.RemoteException;

import com.dorvafen.yapi.device.reader.mag.MagCardInfoEntity;
import com.dorvafen.yapi.emv.EmvHandler;
import com.dorvafen.yapi.emv.ICheckCardListener;
import com.dorvafen.ysdk.EngineTestBase;
import com.dorvafen.ysdk.host.MFFrameworkStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The card check through EmvHandler.searchCard: swipe, contactless or contact card, timeout, cancel. */
public class EmvCardCheckTest extends EngineTestBase {
    /**
     * The swipe test expects card number 4761739001010119, expiry 2712 and service code 201 out of
     * these two tracks, and expects both tracks to come back unchanged in the entity.
     */
    static final String TRACK1 = "B4761739001010119^CARDHOLDER/TEST^27122011000000000000";
    static final String TRACK2 = "4761739001010119=27122011000000000";
    /**
     * Element 0 of each array names the event and element 1, if present, carries its argument. The
     * queue is thread-safe because callbacks arrive on a binder thread while the test thread
     * polls.
     */
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
    private EmvHandler emv;

    /**
     * Every callback only enqueues, so the queue keeps results in arrival order and a test can
     * assert that nothing arrived after an expected result.
     */
    private final ICheckCardListener listener = new ICheckCardListener.Stub() {
        @Override public void onFindMagCard(MagCardInfoEntity info) { results.add(new Object[]{"mag", info}); }
        @Override public void onSwipeCardFail() { results.add(new Object[]{"swipeFail"}); }
        @Override public void onFindICCard() { results.add(new Object[]{"ic"}); }
        @Override public void onFindRFCard() { results.add(new Object[]{"rf"}); }
        @Override public void onTimeout() { results.add(new Object[]{"timeout"}); }
        @Override public void onCanceled() { results.add(new Object[]{"canceled"}); }
        @Override public void onError(int code) { results.add(new Object[]{"error", code}); }
    };

    @Before
    public void takeHandler() throws RemoteException {
        emv = engine.getEmvHandler();
    }

    @After
    public void endSearch() throws Exception {
        emv.cancelCheckCard();
        // Slot 0 is the contact reader and slot 1 the contactless one. Removing a card that is
        // absent is expected to do nothing, since the teardown runs after every test.
        device.removeCard(0);
        device.removeCard(1);
        engine.getMagCardReader().readMagReader();   // takes back a swipe nobody read
    }

    private void search(boolean ic, boolean rf, boolean mag) throws RemoteException {
        Bundle b = new Bundle();
        b.putBoolean("SUPPORT_IC_CARD", ic);
        b.putBoolean("SUPPORT_RF_CARD", rf);
        b.putBoolean("SUPPORT_MAG_CARD", mag);
        // One second is short enough for the timeout case and well below the five seconds next
        // waits.
        b.putInt("checkCardTimeOut", 1);
        emv.searchCard(b, listener);
    }

    /** The first result, swiping until the search reads it (the search discards its first read). */
    private Object[] swipe(String track1, String track2) throws InterruptedException {
        // Allows up to 50 swipes 100 ms apart, about five seconds in total. A swipe that comes
        // before the search is listening is lost, which is why it repeats. It returns null when
        // nothing arrives, and the callers index the result directly.
        for (int i = 0; i < 50; i++) {
            device.swipe(track1, track2, "");
            Object[] r = results.poll(100, TimeUnit.MILLISECONDS);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    private Object[] next() throws InterruptedException {
        // Fails the test with "no result" instead of returning null, so callers can index r[0]
        // directly.
        Object[] r = results.poll(5, TimeUnit.SECONDS);
        assertNotNull("no result", r);
        return r;
    }

    @Test
    public void swipedCardIsReportedWithItsTrackFields() throws Exception {
        search(true, true, true);
        Object[] r = swipe(TRACK1, TRACK2);
        assertEquals("mag", r[0]);
        MagCardInfoEntity info = (MagCardInfoEntity) r[1];
        assertEquals("4761739001010119", info.getCardNo());
        assertEquals("2712", info.getExpDate());
        assertEquals("201", info.getServiceCode());
        assertEquals(TRACK1, info.getTk1());
        assertEquals(TRACK2, info.getTk2());
    }

    @Test
    public void readersAreCheckedInTurnUntilTimeoutOrCancel() throws Exception {
        device.insertCard(0, new MFFrameworkStandIn.Card());
        device.insertCard(1, new MFFrameworkStandIn.Card());
        // With cards in both readers and both readers enabled, the contactless reader is the one
        // reported.
        search(true, true, false);
        assertEquals("rf", next()[0]);
        search(true, false, false);
        assertEquals("ic", next()[0]);
        // Only the contactless card remains, and contactless is disabled in the next search, so
        // neither the IC nor the magnetic reader finds anything and the one-second timeout fires.
        device.removeCard(0);
        search(true, false, true);
        assertEquals("timeout", next()[0]);

        device.removeCard(1);
        // track 2 too short, with a letter, or with fewer than 13 digits before the separator
        for (String track2 : new String[]{"4761739001010119", "476173900101011A=2712201100000", "123456789012=27122011000000"}) {
            search(true, true, true);
            // Track 1 is empty, so each result depends on track 2 alone. Each bad form must be
            // reported as a swipe failure, not as a card.
            assertEquals(track2, "swipeFail", swipe("", track2)[0]);
        }
        search(true, false, true);
        // Cancels at once, while the search is still waiting for a card.
        emv.cancelCheckCard();
        assertEquals("canceled", next()[0]);
        // After the cancel no further result, such as a late timeout, may arrive within 200 ms.
        assertNull(results.poll(200, TimeUnit.MILLISECONDS));
    }
}
