/*
 * Binds to an external scanner service and keeps the resulting Scanner proxy in a field that is
 * null whenever there is no connection. bindScanner creates one ServiceConnection lazily and
 * reuses it. On connect the proxy is stored, ScannerHelper is refreshed with this manager, and a
 * death recipient is linked that clears the proxy and binds again. A plain disconnect only clears
 * the proxy.
 */
package scanner.client;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import scanner.ipc.Scanner;

public class ScannerManager {

    private Application application;
    ServiceConnection connection;
    Scanner scanner;

    public ScannerManager(Application application) {
        this.application = application;
    }

    private void createConnection() {
        this.connection = new ServiceConnection() {

            private void linkDeathRecipient(IBinder binder) {
                try {
                    binder.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            Log.d("ZebraManager", "======binderDied======");
                            // Cleared before rebinding because bindScanner returns early while a
                            // scanner is set.
                            scanner = null;
                            bindScanner();
                        }
                    }, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder binder) {
                scanner = Scanner.Stub.asInterface(binder);
                Log.d("ZebraManager", "======onServiceConnected======");
                // The cache is cleared first so that setManager, now seeing a non-null scanner,
                // stores the new one in ScannerHelper.
                ScannerHelper.clearScanner();
                ScannerHelper.setManager(ScannerManager.this);
                linkDeathRecipient(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                scanner = null;
                Log.e("ZebraManager", "======onServiceDisconnected======");
            }
        };
    }

    /**
     * Reports whether any service answers the scanner action within the scanner package, without
     * binding to it.
     */
    public static boolean isServiceInstalled(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.dorvafen.scanner").setPackage("com.dorvafen.scanner");
        return hasMatchingService(context, intent);
    }

    private static boolean hasMatchingService(Context context, Intent intent) {
        return context.getPackageManager().queryIntentServices(intent, 0).size() > 0;
    }

    /**
     * Does nothing while connected, and also does nothing when no matching service is installed,
     * which leaves the scanner null.
     */
    public void bindScanner() {
        if (this.scanner != null) {
            return;
        }
        if (this.connection == null) {
            createConnection();
        }
        Intent intent = new Intent();
        intent.setAction("com.dorvafen.scanner").setPackage("com.dorvafen.scanner");
        if (hasMatchingService(application, intent)) {
            application.bindService(intent, this.connection, 1);
        }
    }

    public Scanner getScanner() {
        return this.scanner;
    }
}
