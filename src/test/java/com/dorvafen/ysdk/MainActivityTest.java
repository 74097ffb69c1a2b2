/*
 * Checks two start-up behaviours through a bound engine. First, a bind schedules MainActivity when
 * permissions are missing; the activity requests them with code 1 and finishes once they are
 * granted. Second, a broadcast on the debug action stores a level in the default shared
 * preferences and sets Logger.logLevel. The main looper is advanced by hand so that the delayed
 * work posted by a bind runs inside the test.
 */
package com.dorvafen.ysdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorvafen.ysdk.device.PermissionUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/** The start's own parts: the permission prompt after a bind, and the debug level receiver. */
public class MainActivityTest extends EngineTestBase {
    /**
     * The Robolectric application, whose shadow records the activities started and the permissions
     * granted.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bindOpensMainActivityWhichAsksForTheMissingPermissionsThenFinishes() {
        // Two seconds of looper time lets the delayed launch that follows the bind from bindEngine
        // run; serviceDestroyedWithinTwoSecondsOfABindOpensNothing shows the launch is dropped if
        // the service goes first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(PermissionUtil.requiredPermissions, request.requestedPermissions);
        assertFalse(activity.isFinishing());

        // Permissions are granted on the application shadow as well as reported as
        // PERMISSION_GRANTED to the callback, so the app state and the result array agree.
        shadowOf(app).grantPermissions(PermissionUtil.requiredPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, granted);
        assertTrue(activity.isFinishing());

        // with every permission granted, a bind opens nothing and the activity asks for nothing
        shadowOf(app).clearNextStartedActivities();
        // A second bind, now with every permission granted; the earlier started activities were
        // cleared, so a null next activity proves this bind launched nothing.
        bindEngine();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertTrue(again.isFinishing());
    }

    @Test
    public void serviceDestroyedWithinTwoSecondsOfABindOpensNothing() {
        Intent intent = new Intent();
        // The whole create, bind, unbind and destroy sequence runs before the looper advances, so
        // any launch the bind scheduled has to be cancelled by destroy.
        Robolectric.buildService(DeviceService.class, intent).create().bind().unbind().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void debugReceiverStoresTheLevelUnderTheKeyLoggerReads() {
        // Logger.logLevel is static and shared across tests, so it is saved here and restored in
        // finally.
        int level = Logger.logLevel;
        try {
            // The first broadcast names the package under packagePreferences; the stored value is
            // read back with a default of 3, so reading 4 proves it was written.
            app.sendBroadcast(new Intent("com.dorvafen.action.debug")
                    .putExtra("packagePreferences", app.getPackageName()).putExtra("debug", 4));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(4, PreferenceManager.getDefaultSharedPreferences(app).getInt("isDebug", 3));

            // The second broadcast uses the packageName extra instead and is checked through
            // Logger.logLevel.
            app.sendBroadcast(new Intent("com.dorvafen.action.debug")
                    .putExtra("packageName", app.getPackageName()).putExtra("debug", 1));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, Logger.logLevel);
        } finally {
            Logger.logLevel = level;
        }
    }
}
