/*
 * Gives access to the "MFFramework" system service through the MFService binder interface,
 * forwarding each public call except getSdkVersion to one MFService method. Every forwarding
 * method gets its binder from connectService. If the service is not registered, that call polls
 * ServiceManager once a second and blocks the calling thread until the service appears. A
 * RemoteException never reaches the caller. It is logged and turned into a fixed return value: -99
 * for the UART calls, -1 for several int calls, 0 for tlvCmd, false for booleans and null for
 * strings. The constructor does the first lookup, then compares the "dev.sdk.version" property
 * with the service's getVersion and only logs the outcome.
 */
package dorvafen.hardware;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;

public class MFManager {

    /**
     * Cached binder. It is null until connectService's first successful lookup and is overwritten
     * each time connectService fetches a replacement.
     */
    private MFService mService;

    /**
     * Blocks the constructing thread until the service is registered, because connectService does
     * not return while the lookup fails. The version check below never throws out of the
     * constructor.
     */
    public MFManager(){
        mService = null;
        mService = connectService();
        if (mService != null) {
            Log.i("MFManager", "The MFManager object is ready.");
            try {
                String sdkVer = getSdkVersion();
                String apkVer = mService.getVersion();
                Log.d("MFManager", "sdk/ver: " + sdkVer + ", " + apkVer);
                // A mismatch throws into the catch below and ends in the same log line as a failed
                // getVersion. A null property value does the same, because sdkVer.equals then
                // throws NullPointerException. A null apkVer counts as a mismatch. In every case
                // the object is still returned usable.
                if(!sdkVer.equals(apkVer)){
                    throw new Exception("MF-SDK version inconsistency was detected.");
                }
            } catch (Exception e) {
                Log.e("MFManager", "MF-SDK version get fail.");
            }
        }
    }

    /**
     * Returns a non-null binder or keeps waiting. A freshly fetched binder is returned without a
     * probe. A cached binder is probed once with checkFlag, and if the probe fails a new binder is
     * fetched.
     */
    private MFService connectService() {
        MFService current;
        // Leaves the loop through the break only when a binder is cached. Otherwise it asks
        // ServiceManager for "MFFramework" once a second until the lookup returns non-null.
        for (;;) {
            current = mService;
            if (current != null) {
                break;
            }

            MFService service = MFService.MFServiceStub.asInterface(ServiceManager.getService("MFFramework"));
            if (service != null) {
                mService = service;
                return service;
            }

            // Sleep to avoid a hot loop.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of ending the wait, so polling goes on after
                // an interrupt.
                Thread.currentThread().interrupt();
            }
        }

        try {
            // The result of checkFlag(1) is ignored. Only a RemoteException matters here, as the
            // sign that the cached binder needs replacing. This probe adds one extra binder call
            // in front of every forwarded call once a binder is cached.
            current.checkFlag(1);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.getMFService:", e);
            // The cached binder no longer answers; wait until the service can be fetched again.
            for (;;) {
                // Polls the same way as the first loop but skips the cached-binder check, so the
                // binder fetched here replaces the one that failed the probe.
                MFService service = MFService.MFServiceStub.asInterface(ServiceManager.getService("MFFramework"));
                if (service != null) {
                    mService = service;
                    return service;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException re) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        // Reached only after the probe succeeded, so this is the cached binder that just answered
        // checkFlag.
        return mService;
    }

    /**
     * Forwards the buffer to computeHash and returns its int result, or -1 on a RemoteException.
     */
    public int readScanner(byte[] buffer) {
        try {
            return connectService().computeHash(buffer);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.ReadScanner:", e);
            return -1;
        }
    }

    /**
     * Passes pInfo to queryStatus and returns its boolean, or false on remote failure.
     */
    public boolean readStatus(MFReadStatus pInfo) {
        try {
            return connectService().queryStatus(pInfo);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.ReadStatus:", e);
            return false;
        }
    }

    /**
     * Forwards to readData. It returns -99 on remote failure, as do sendByteUart,
     * clearUartInputCount, closeUart and openUart.
     */
    public int recvByteUart(int handle, byte[] buffer, int length) {
        try {
            return connectService().readData(handle, buffer, length);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.RecvByteUart:", e);
            return -99;
        }
    }

    /**
     * Takes no key. It returns the result of isPresent, or false on remote failure.
     */
    public boolean resetKey() {
        try {
            return connectService().isPresent();
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.ResetKey:", e);
            return false;
        }
    }

    /**
     * Forwards handle, buffer and length unchanged to writeData.
     */
    public int sendByteUart(int handle, byte[] buffer, int length) {
        try {
            return connectService().writeData(handle, buffer, length);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.SendByteUart:", e);
            return -99;
        }
    }

    /**
     * Passes position and on to setPower.
     */
    public boolean setLed(int position, boolean on) {
        try {
            return connectService().setPower(position, on);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.setLed:", e);
            return false;
        }
    }

    /**
     * Passes the byte logLevel to setMode.
     */
    public boolean setLogOn(byte logLevel) {
        try {
            return connectService().setMode(logLevel);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.SetLogOn:", e);
            return false;
        }
    }

    /**
     * Each of the five key setters passes the same (keyIndex, key, length) triple to a different
     * service method and returns false on remote failure. This one calls verifyBlock.
     */
    public boolean setMacKey(int keyIndex, byte[] key, int length) {

        try {
            return connectService().verifyBlock(keyIndex, key, length);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.SetMacKey:", e);
            return false;
        }
    }

    /**
     * Same triple, sent to writeBlock.
     */
    public boolean setMainKey(int keyIndex, byte[] key, int length) {
        try {
            return connectService().writeBlock(keyIndex, key, length);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.SetMainKey:", e);
            return false;
        }

    }

    /**
     * Same triple, sent to checkBlock.
     */
    public boolean setPinKey(int keyIndex, byte[] key, int length) {
        try {
            return connectService().checkBlock(keyIndex, key, length);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.SetPinKey:", e);
            return false;
        }
    }

    /**
     * Same triple, sent to readBlock.
     */
    public boolean setTrackKey(int keyIndex, byte[] key, int length) {
        try {
            return connectService().readBlock(keyIndex, key, length);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.SetTrackKey:", e);
            return false;
        }
    }

    /**
     * Same triple, sent to authenticate.
     */
    public boolean setTransKey(int keyIndex, byte[] key, int length) {
        try {
            return connectService().authenticate(keyIndex, key, length);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.SetTransKey:", e);
            return false;
        }
    }

    /**
     * Forwards to computeMac. On a RemoteException it returns 0, unlike the -1 and -99 used by the
     * other int methods.
     */
    public int tlvCmd(byte[] response, String command, byte[] request, int length) {
        try {
            return connectService().computeMac(response, command, request, length);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.TLVCmd:", e);
            return 0;
        }
    }

    /**
     * Passes frequency and duration, in that order, to selectSlot.
     */
    public boolean beep(int frequency, int duration) {
        try {
            return connectService().selectSlot(frequency, duration);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.Beep:", e);
            return false;
        }
    }

    /**
     * Forwards the handle to queryLevel.
     */
    public int clearUartInputCount(int handle) {
        try {
            return connectService().queryLevel(handle);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.ClearUartInputCount:", e);
            return -99;
        }
    }

    /**
     * Returns the result of isReady, or false on remote failure.
     */
    public boolean closeScanner() {
        try {
            return connectService().isReady();
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.CloseScanner:", e);
            return false;
        }
    }

    /**
     * Forwards the handle to queryState.
     */
    public int closeUart(int handle) {
        try {
            return connectService().queryState(handle);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.CloseUart:", e);
            return -99;
        }
    }

    /**
     * Passes response, slot, command and length in that order to encryptData. It returns -1 on
     * remote failure.
     */
    public int exchangeCard(byte[] response, byte slot, byte[] command, int length) {

        try {
            return connectService().encryptData(response, slot, command, length);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.ExchangeCard:", e);
            return -1;
        }
    }

    /**
     * Returns getChipId's string. Like every String getter here that calls the service, it returns
     * null on remote failure.
     */
    public String getAppVer() {
        try {
            return connectService().getChipId();
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.getAppVer:", e);
            return null;
        }
    }

    /**
     * Returns the result of getHardwareId.
     */
    public String getDataVer() {
        try {
            return connectService().getHardwareId();
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.GetDataVer:", e);
            return null;
        }
    }

    /**
     * Returns the result of getSerialNumber.
     */
    public String getHardwareVer() {
        try {
            return connectService().getSerialNumber();
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.GetHardwareVer:", e);
            return null;
        }
    }

    /**
     * Returns the result of getBuildInfo.
     */
    public String getKernelVer() {
        try {
            return connectService().getBuildInfo();
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.GetKernelVer:", e);
            return null;
        }
    }

    /**
     * Passes the MFGetKey object and the index to getKeyData.
     */
    public boolean getKey(MFGetKey getKey, int keyIndex) {
        try {
            return connectService().getKeyData(getKey, keyIndex);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.GetKey:", e);
            return false;
        }
    }

    /**
     * Passes the response buffer to processData. It returns -1 on remote failure.
     */
    public int getPubKey(byte[] response) {
        try {
            return connectService().processData(response);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.GetPubKey:", e);
            return -1;
        }
    }

    /**
     * Passes lLstr and length to writeRecord.
     */
    public boolean getRandom(MFLLstr lLstr, int length) {
        try {
            return connectService().writeRecord(lLstr, length);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.GetRandom:", e);
            return false;
        }
    }

    /**
     * Reads a system property without touching the binder, so it never blocks on the service. Any
     * exception from the lookup is printed and turns into null.
     */
    public String getSdkVersion() {
        String sdk_version;
        try {
            sdk_version = SystemProperties.get("dev.sdk.version");
        } catch (Exception e) {
            e.printStackTrace();
            sdk_version = null;
        }
        return sdk_version;
    }

    /**
     * Returns the result of getModel.
     */
    public String getSn() {
        try {
            return connectService().getModel();
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.GetSn:", e);
            return null;
        }
    }

    /**
     * Returns the result of getManufacturer.
     */
    public String getSystemVer() {
        try {
            return connectService().getManufacturer();
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.GetSystemVer:", e);
            return null;
        }
    }

    /**
     * Returns the result of getFirmware.
     */
    public String getUbootVer() {
        try {
            return connectService().getFirmware();
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.getUbootVer:", e);
            return null;
        }
    }

    /**
     * Returns the result of isConnected, or false on remote failure.
     */
    public boolean openScanner() {
        try {
            return connectService().isConnected();
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.OpenScanner:", e);
            return false;
        }
    }

    /**
     * Passes path and the four line settings in order to initReader.
     */
    public int openUart(String path, int baudRate, int dataBits, int stopBits, int parity) {
        try {
            return connectService().initReader(path, baudRate, dataBits, stopBits, parity);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.OpenUart:", e);
            return -99;
        }
    }

    /**
     * Passes slot and powerOff to calcCheck. It returns -1 on remote failure.
     */
    public int powerCard(byte slot, byte powerOff) {
        try {
            return connectService().calcCheck(slot, powerOff);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.PowerCard:", e);
            return -1;
        }
    }

    /**
     * Passes the four flags to configure in the order green, red, blue, yellow.
     */
    public boolean powerLed(boolean green, boolean red, boolean blue, boolean yellow) {
        try {
            return connectService().configure(green, red, blue, yellow);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.PowerLed:", e);
            return false;
        }
    }

    /**
     * Returns the result of isBusy.
     */
    public boolean printInit() {
        try {
            return connectService().isBusy();
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.PrintInit:", e);
            return false;
        }
    }

    /**
     * Returns the result of getCount, or -1 on remote failure.
     */
    public int printPaper() {
        try {
            return connectService().getCount();
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.PrintPaper:", e);
            return -1;
        }
    }

    /**
     * Passes the command string to findDevice.
     */
    public int printWrite(String command) {
        try {
            return connectService().findDevice(command);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.PrintWrite:", e);
            return -1;
        }
    }

    /**
     * Passes gray to getInfo.
     */
    public String printHeatFactor(int gray) {
        try {
            return connectService().getInfo(gray);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.Print_heat_factor:", e);
            return null;
        }
    }

    /**
     * Passes path to getConfig.
     */
    public String printImg(String path) {
        try {
            return connectService().getConfig(path);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.Print_img:", e);
            return null;
        }
    }

    /**
     * Takes the same MFReadStatus type as readStatus but calls fetchStatus instead of queryStatus.
     */
    public boolean readMagcard(MFReadStatus pInfo) {
        try {
            return connectService().fetchStatus(pInfo);
        } catch (RemoteException e) {
            Log.e("MFManager", "RemoteException in MFManager.ReadMagcard:", e);
            return false;
        }
    }
}
