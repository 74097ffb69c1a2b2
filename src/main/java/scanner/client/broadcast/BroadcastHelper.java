/*
 * Thin static wrappers over LocalBroadcastManager for sending and receiving broadcasts inside this
 * app's process. Every call looks up the shared manager instance for the given context, so callers
 * keep no state. A receiver registered here is removed through unregister with the same receiver
 * object.
 */
package scanner.client.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BroadcastHelper {

    public static LocalBroadcastManager getManager(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }

    /**
     * Returns null rather than an empty filter when no actions are given; registerActions relies
     * on this to skip registration.
     */
    public static IntentFilter buildFilter(String... actions) {
        IntentFilter intentFilter = null;
        if (actions.length > 0) {
            intentFilter = new IntentFilter();
            for (String action : actions) {
                intentFilter.addAction(action);
            }
        }
        return intentFilter;
    }

    public static void register(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        getManager(context).registerReceiver(broadcastReceiver, intentFilter);
    }

    public static void registerActions(Context context, BroadcastReceiver broadcastReceiver, String... actions) {
        IntentFilter buildFilter = buildFilter(actions);
        if (buildFilter != null) {
            register(context, broadcastReceiver, buildFilter);
        }
    }

    public static void sendIntent(Context context, Intent intent) {
        getManager(context).sendBroadcast(intent);
    }

    /**
     * Sends an intent carrying only the action, with no extras.
     */
    public static void sendAction(Context context, String action) {
        sendIntent(context, new Intent(action));
    }

    public static void unregister(Context context, BroadcastReceiver broadcastReceiver) {
        getManager(context).unregisterReceiver(broadcastReceiver);
    }
}
