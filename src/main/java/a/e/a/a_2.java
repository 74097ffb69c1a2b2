package a.e.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts inside this process only: b gets the one manager, c registers a receiver for a
 * filter, d delivers an intent to the matching receivers on the main looper, e unregisters.
 */
public class a_2 {

    private static a_2 instance;

    private final Context context;
    private final Handler handler;
    private final List<Object[]> entries = new ArrayList<>();

    private a_2(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static synchronized a_2 b(Context context) {
        if (instance == null) {
            instance = new a_2(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void c(BroadcastReceiver receiver, IntentFilter filter) {
        entries.add(new Object[]{receiver, filter});
    }

    /** Returns whether any receiver matched. */
    public synchronized boolean d(final Intent intent) {
        boolean matched = false;
        for (Object[] entry : entries) {
            final BroadcastReceiver receiver = (BroadcastReceiver) entry[0];
            IntentFilter filter = (IntentFilter) entry[1];
            if (filter.match(intent.getAction(), intent.resolveTypeIfNeeded(context.getContentResolver()),
                    intent.getScheme(), intent.getData(), intent.getCategories(), "a_2") >= 0) {
                matched = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        receiver.onReceive(context, intent);
                    }
                });
            }
        }
        return matched;
    }

    public synchronized void e(BroadcastReceiver receiver) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i)[0] == receiver) {
                entries.remove(i);
            }
        }
    }
}
