/*
 * Drives the engine's beeper and LED driver, then reads what the device object recorded. Beeps are
 * kept as a list of int pairs, LED power as a four-element boolean array, and single LEDs as a map
 * from position to state. LED state is saved before each test and put back after it, so these
 * tests leave the shared device as they found it.
 */
package com.dorvafen.ysdk.beeper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvafen.yapi.device.beeper.Beeper;
import com.dorvafen.yapi.device.led.LEDDriver;
import com.dorvafen.ysdk.EngineTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The beeper's tones and the terminal's LEDs, as the hardware stand-in records them. */
public class BeeperLedTest extends EngineTestBase {
    private Map<Integer, Boolean> ledsBefore;
    private boolean[] powerBefore;

    @Before
    public void keepLeds() {
        ledsBefore = new HashMap<>(device.leds);
        powerBefore = device.ledPower;
        // Cleared so that each test sees only the LEDs it set itself, which
        // ledIndexOutsideOneToFourIsIgnored relies on.
        device.leds.clear();
    }

    @After
    public void restoreLeds() {
        device.leds.clear();
        device.leds.putAll(ledsBefore);
        device.ledPower = powerBefore;
    }

    @Test
    public void eachBeepTypePlaysItsTones() throws Exception {
        Beeper beeper = engine.getBeeper();
        // Earlier tests may have left entries in beeps, so only the entries from this index onward
        // belong to this test.
        int before = device.beeps.size();
        long start = System.currentTimeMillis();
        for (int type : new int[]{0, 1, 2, 3, 4, 9}) {
            beeper.beep(type);
        }
        long took = System.currentTimeMillis() - start;
        List<int[]> tones = new ArrayList<>(device.beeps.subList(before, device.beeps.size()));
        // Removes this test's tones from the shared list so later tests count from a clean end.
        device.beeps.subList(before, device.beeps.size()).clear();
        // Types 0, 1, 3, 4 and 9 each give one pair and type 2 gives three, so six calls yield
        // eight pairs; type 9 yields the same pair as type 0.
        assertEquals("[100, 100] [1500, 500] [750, 150] [750, 150] [750, 150] [300, 300] [300, 100] [100, 100]",
                tones.stream().map(Arrays::toString).collect(Collectors.joining(" ")));
        // type 2's three tones are 300 ms apart
        assertTrue(took >= 600);
    }

    @Test
    public void ledPowerAndSingleLedsReachTheirPositions() throws Exception {
        LEDDriver led = engine.getLEDDriver();
        led.PowerLed(true, false, true, false);
        assertArrayEquals(new boolean[]{true, false, true, false}, device.ledPower);
        led.PowerLed(false, true, false, true);
        assertArrayEquals(new boolean[]{false, true, false, true}, device.ledPower);

        led.setLed(1, true);
        led.setLed(2, false);
        led.setLed(3, true);
        led.setLed(4, true);
        Map<Integer, Boolean> expected = new HashMap<>();
        expected.put(1, true);
        expected.put(2, false);
        expected.put(3, true);
        // setLed(4, true) is recorded under key 0, so positions 1 to 3 keep their numbers and
        // position 4 is stored as 0.
        expected.put(0, true);
        assertEquals(expected, device.leds);
    }

    @Test
    public void ledIndexOutsideOneToFourIsIgnored() throws Exception {
        LEDDriver led = engine.getLEDDriver();
        // 0 and 5 lie just outside the accepted range of 1 to 4, and -1 is further out; none of
        // them reaches the map.
        led.setLed(0, true);
        led.setLed(5, true);
        led.setLed(-1, false);
        assertTrue(device.leds.isEmpty());
    }
}
