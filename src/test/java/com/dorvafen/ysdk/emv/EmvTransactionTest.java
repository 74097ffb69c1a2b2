package com.dorvafen.ysdk.emv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.os.RemoteException;

import com.dorvafen.yapi.emv.EmvHandler;
import com.dorvafen.ysdk.EngineTestBase;
import com.dorvafen.ysdk.emv.config.MultipleAidConfig;
import com.dorvafen.ysdk.host.MFFrameworkStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * EMV transactions through EmvHandler: emvProcess (no card detection), emvTrans (card detection
 * first) and the client's answers to the listener's requests. The kernel stand-in approves offline
 * unless the request forces the transaction online, and after the online request it approves
 * exactly when the online result is 0.
 */
public class EmvTransactionTest extends EngineTestBase {
    private static final byte[] PIN_BLOCK = {0x04, 0x12, 0x34, (byte) 0xCF, (byte) 0xED, (byte) 0xCB, (byte) 0xA9, (byte) 0x87};
    private EmvHandler emv;

    @Before
    public void takeHandler() throws RemoteException {
        emv = engine.getEmvHandler();
    }

    @After
    public void endRun() throws Exception {
        emv.endPBOC();
        device.removeCard(0);
        device.removeCard(1);
        Thread.sleep(100);
    }

    /** procType 0 PBOC, 1 simple read, 2 QPBOC; channelType 0 contact, 1 contactless. */
    private static Bundle request(int procType, int channelType, String amount) {
        Bundle b = new Bundle();
        b.putInt("procType", procType);
        b.putInt("channelType", channelType);
        b.putString("transAmt", amount);
        b.putString("transDate", "250314");
        b.putString("transTime", "101500");
        b.putInt("checkCardTimeOut", 1);
        return b;
    }

    private static Bundle forcedOnline(int channelType, String amount) {
        Bundle b = request(0, channelType, amount);
        b.putInt("isQpbocForceLine", 1);
        return b;
    }

    private static Bundle reply(String rejCode) {
        Bundle b = new Bundle();
        b.putString("rejCode", rejCode);
        return b;
    }

    /** Starts as a client does: a start right after the previous run's onFinish may still be busy. */
    /** A client that gives PIN_BLOCK when asked for the PIN and approves the online request ("00"). */
    private EmvRun pinAndApproval() {
        return new EmvRun() {
            @Override
            public void onCardHolderInputPin(boolean isOnlinePin, int leftTimes) throws RemoteException {
                super.onCardHolderInputPin(isOnlinePin, leftTimes);
                emv.onSetCardHolderInputPin(PIN_BLOCK);
            }

            @Override
            public void onOnlineProc(Bundle data) throws RemoteException {
                super.onOnlineProc(data);
                emv.onSetOnlineProcResponse(0, reply("00"));
            }
        };
    }

    private int start(boolean detectCard, Bundle request, EmvRun run) throws Exception {
        for (int i = 0; ; i++) {
            int ret = detectCard ? emv.emvTrans(request, run) : emv.emvProcess(request, run);
            if (ret != -8999 || i == 50) {
                return ret;
            }
            Thread.sleep(20);
        }
    }

    /** A run forced online, answered with authStatus and rejCode; returns the onFinish code. */
    private int online(int channelType, boolean onlineAuth, int authStatus, String rejCode) throws Exception {
        Bundle request = forcedOnline(channelType, "10.00");
        request.putBoolean("ONLINE_AUTH", onlineAuth);
        EmvRun run = new EmvRun() {
            @Override
            public void onOnlineProc(Bundle data) throws RemoteException {
                super.onOnlineProc(data);
                emv.onSetOnlineProcResponse(authStatus, reply(rejCode));
            }
        };
        assertEquals(0, start(false, request, run));
        int code = run.finish();
        assertEquals("onOnlineProc", run.names.get(0));
        return code;
    }

    @Test
    public void emvProcessApprovesOfflineOnEitherChannel() throws Exception {
        for (int channel = 0; channel <= 1; channel++) {
            EmvRun run = new EmvRun();
            assertEquals(0, start(false, request(0, channel, "10.00"), run));
            assertEquals(0, run.finish());
            assertFalse(run.called("onOnlineProc"));
        }
    }

    @Test
    public void emvTransDetectsTheCardThenRunsItsTransaction() throws Exception {
        // reader slot of the stand-in (0 contact, 1 contactless) -> CardOther reported (1, 7)
        int[][] cases = {{0, 1}, {1, 7}};
        for (int[] c : cases) {
            device.insertCard(c[0], new MFFrameworkStandIn.Card());
            EmvRun run = new EmvRun();
            assertEquals(0, start(true, request(0, 0, "10.00"), run));
            Object[] card = run.await("onGetCardResult");
            assertEquals(0, card[0]);
            assertEquals(c[1], ((Bundle) card[1]).getInt("CardOther"));
            assertEquals(0, run.finish());
            device.removeCard(c[0]);
        }
    }

    @Test
    public void onlineAnswerDecidesTheOutcome() throws Exception {
        // the kernel decides from the online result
        assertEquals(0, online(0, true, 0, "00"));
        assertEquals(-8021, online(0, true, -1, "05"));
        // an online timeout terminates
        assertEquals(-8022, online(0, true, -8022, null));
        // without online authentication the response code alone decides
        assertEquals(0, online(0, false, -1, "00"));
        assertEquals(-8021, online(0, false, 0, "51"));
        // contactless: approved only when the result is 0 and the response code "00"
        assertEquals(0, online(1, true, 0, "00"));
        assertEquals(-8021, online(1, true, 0, "05"));
    }

    @Test
    public void forcedOnlinePinGoesWithTheOnlineRequestOrCancels() throws Exception {
        Bundle request = forcedOnline(0, "10.00");
        request.putBoolean("ForceOnlinePin", true);
        EmvRun run = pinAndApproval();
        assertEquals(0, start(false, request, run));
        assertEquals(0, run.finish());
        assertArrayEquals(PIN_BLOCK, ((Bundle) run.await("onOnlineProc")[0]).getByteArray("pin"));
        // the card gives no 5F34, so nothing left from the PIN request may go as cardSN
        assertFalse(((Bundle) run.await("onOnlineProc")[0]).containsKey("cardSN"));

        // no PIN block: the transaction is cancelled before going online
        EmvRun noPin = new EmvRun() {
            @Override
            public void onCardHolderInputPin(boolean isOnlinePin, int leftTimes) throws RemoteException {
                super.onCardHolderInputPin(isOnlinePin, leftTimes);
                emv.onSetCardHolderInputPin(null);
            }
        };
        assertEquals(0, start(false, request, noPin));
        assertEquals(-8020, noPin.finish());
        assertFalse(noPin.called("onOnlineProc"));
    }

    @Test
    public void contactlessAsksForPinOnlyAboveThePinFreeAmount() throws Exception {
        for (String amount : new String[]{"5.00", "5.01"}) {
            Bundle request = forcedOnline(1, amount);
            request.putString("contactlessPinFreeAmt", "5.00");
            EmvRun run = pinAndApproval();
            assertEquals(0, start(false, request, run));
            assertEquals(0, run.finish());
            assertEquals(amount, amount.equals("5.01"), run.called("onCardHolderInputPin"));
        }
    }

    @Test
    public void simpleReadFinishesPerChannel() throws Exception {
        int[][] cases = {{0, 0}, {1, 0}, {2, -1}};   // channelType -> onFinish code
        for (int[] c : cases) {
            EmvRun run = new EmvRun();
            assertEquals(0, start(false, request(1, c[0], "1.00"), run));
            assertEquals(c[1], run.finish());
        }
    }

    @Test
    public void extraFinalAfterOnFinishTakesTheOnlineResult() throws Exception {
        EmvRun run = new EmvRun();
        assertEquals(0, start(false, request(0, 0, "10.00"), run));
        assertEquals(0, run.finish());
        assertEquals(0, emv.onOptionSetOnFinishResponse(0, reply("00")).getInt("retcode"));
        assertEquals(-8021, emv.onOptionSetOnFinishResponse(1, reply("05")).getInt("retcode"));
    }

    @Test
    public void detectionEndsOnTimeoutOrEndPbocAndStartsCheckTheirArguments() throws Exception {
        EmvRun timeout = new EmvRun();
        assertEquals(0, start(true, request(0, 0, "10.00"), timeout));
        assertEquals(-3, timeout.await("onGetCardResult")[0]);

        Bundle request = request(0, 0, "10.00");
        request.putInt("checkCardTimeOut", 60);
        EmvRun ended = new EmvRun();
        assertEquals(0, start(true, request, ended));
        emv.endPBOC();
        assertEquals(-8020, ended.await("onGetCardResult")[0]);
        assertFalse(ended.called("onFinish"));

        assertEquals(-2, emv.emvTrans(null, new EmvRun()));
        assertEquals(-2, emv.emvTrans(request, null));
        assertEquals(-2, emv.emvProcess(null, new EmvRun()));
        assertEquals(-2, emv.emvProcess(request, null));
    }

    @Test
    public void startWhileARunWaitsForAnAnswerIsBusy() throws Exception {
        EmvRun run = new EmvRun();
        assertEquals(0, start(false, forcedOnline(0, "10.00"), run));
        run.await("onOnlineProc");
        // (the refused start also ends the waiting run, so only one start can be refused here)
        assertEquals(-8999, emv.emvTrans(request(0, 0, "1.00"), new EmvRun()));
        emv.endPBOC();
        EmvRun second = new EmvRun();
        assertEquals(0, start(false, forcedOnline(0, "10.00"), second));
        second.await("onOnlineProc");
        // a refused start leaves the running one's settings as they are
        Bundle multipleAid = request(0, 0, "1.00");
        multipleAid.putBoolean("multipleAID", true);
        assertEquals(-8999, emv.emvProcess(multipleAid, new EmvRun()));
        assertFalse(MultipleAidConfig.isMultipleAid());
        emv.endPBOC();
        assertEquals(0, start(false, request(0, 0, "1.00"), new EmvRun()));
    }
}
