/*
 * Keeps a process-wide static cache of the scanner manager and its scanner connection, and hands
 * the scanner to callers. setManager is called back when the service connects. getScanner serves
 * the cached scanner or else checks the manager's state, which throws a RemoteException, and
 * starts a rebind, when there is no connection.
 */
package scanner.client;

import android.os.RemoteException;
import android.util.Log;

import scanner.ipc.Scanner;

public class ScannerHelper {

    static ScannerManager sManager;
    static Scanner sScanner;


    /**
     * Throws in both failing cases, so returning normally means a connected scanner exists.
     */
    public static void checkState() throws RemoteException {
        if (sManager == null) {
            Log.d("ZebraHelper", "======checkState application == null");
            throw new RemoteException("Please restart the application.");
        } else if (sManager.getScanner() == null) {
            sManager.bindScanner();
            clearScanner();
            throw new RemoteException("Device service connection failed, please try again later.");
        }
    }

    public static Scanner getScanner() throws RemoteException {

        Scanner result = sScanner;

        if (result == null) {
            checkState();
            result = sManager.getScanner();
        }
        return result;
    }


    public static void setManager(ScannerManager manager) {
        sManager = manager;
        if (manager == null) {
            return;
        }
        // Not connected yet: bind again and drop the cached scanner.
        if (manager.getScanner() == null) {
            manager.bindScanner();
            clearScanner();
        } else {
            sScanner = manager.getScanner();
        }
    }

    public static void clearScanner() {
        sScanner = null;
    }
}
