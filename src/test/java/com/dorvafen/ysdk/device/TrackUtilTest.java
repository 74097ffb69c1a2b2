package com.dorvafen.ysdk.device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The track rules that the magnetic stripe reader's card number, expiry and service code rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackUtilTest {

    @Test
    public void splitsTrack2AtItsSeparatorAndRejectsBadTracks() {
        String track2 = "6222021234567890123=25121010000";
        assertEquals("6222021234567890123", TrackUtil.extractTrack(track2, 2));
        assertEquals("2512", TrackUtil.extractShortField(track2));
        assertEquals("101", TrackUtil.extractLongField(track2));
        assertEquals("", TrackUtil.extractTrack("123456789012=2512", 2));
        assertEquals(0, TrackUtil.validateTrack(new String[]{"", track2, ""}));
        assertEquals(-1, TrackUtil.validateTrack(new String[]{"", "62220212345678901A=2512101000", ""}));
    }
}
