/*
 * Wraps one `MFManager` device in static calls, mostly a command code plus a request byte array
 * passed to `device.tlvCmd`. Most results come back as a little-endian int at the start of the
 * reply, read by `readIntLe`. Requests are built from little-endian ints (`writeIntLe`), one-byte
 * length prefixes before byte strings, or single flag bytes. Some wrappers skip the device and
 * instead send broadcast intents or read system properties. Shared state is limited to the static
 * `device` (aliased as `hsm`) and the `initState` flag. Every DUKPT call selects a key group with
 * `setDukptGroup` before its slot command, and `openM0C` and `openM0Ev1` always send their close
 * step before the open.
 */
package app.codec;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dorvafen.yapi.device.pinpad.DukptLoadObj;
import com.dorvafen.ysdk.App;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.AppUtil;
import com.dorvafen.ysdk.device.HexUtil;
import com.dorvafen.ysdk.util.PropertyUtil;
import com.dorvafen.ysdk.device.pinpad.l.DukptSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dorvafen.hardware.MFGetKey;
import dorvafen.hardware.MFManager;
import dorvafen.hardware.MFReadStatus;

/**
 * Holds only static members; `INSTANCE` carries no state of its own, so every caller shares the
 * same `device` and `initState`.
 */
public class HardwareCommands {
    /**
     * Takes only two values in this class: 0 at start and after `resetInitState`, and 1 after
     * `markInitialized`.
     */
    private static int initState = 0;
    private static String logTag = "Hardware";
    /**
     * Every wrapper in this class, including the nested `SerialPort` and `FirmwareInfo`, sends
     * through this field. It is public and not final, so reassigning it redirects all of them.
     * `hsm` keeps the object it was given at class load.
     */
    public static MFManager device = new MFManager();
    public static final HardwareCommands INSTANCE = new HardwareCommands();
    /** The key store of the security chip is the same device. */
    public static MFManager hsm = device;
    /**
     * Its methods only forward to `device`, so it needs no setup of its own beyond the class being
     * loaded.
     */
    public static final SerialPort serialPort = new SerialPort();

    /**
     * Builds the request as `firstPart` followed directly by `secondPart`, so both together must
     * fit in the 1024-byte buffer. Example: parts of 3 and 5 bytes put the second part at offset 3
     * and send 8 bytes.
     */
    public static int emulateCardConfig(byte[] firstPart, byte[] secondPart) {
        Logger.debugLong(logTag, "emulateCardConfig");
        byte[] response = new byte[64];
        byte[] request = new byte[1024];
        BytesUtil.copyBytesAt(request, 0, firstPart, 0, firstPart.length);
        int offset = firstPart.length + 0;
        BytesUtil.copyBytesAt(request, offset, secondPart, 0, secondPart.length);
        int length = offset + secondPart.length;
        Logger.debugLong(logTag, "send:" + ByteUtils.toHexString(ByteUtils.copyOfRange(request, 0, length)));
        int tlvCmd = device.tlvCmd(response, "2008", request, length);
        Logger.debugLong(logTag, "result:" + ByteUtils.toHexString(ByteUtils.copyOfRange(response, 0, 4)));
        // Any positive reply count is read as a four-byte status from the reply's start; zero or
        // below becomes -1.
        return tlvCmd > 0 ? readIntLe(response, 0) : -1;
    }

    /**
     * Sends command 0102 with a zero-length request and discards both the return count and the
     * reply, so a failed close cannot be seen by the caller.
     */
    public static void rfidMfclClose() {
        Logger.debugLong(logTag, "rfid_mfcl_close");
        byte[] response = new byte[512];
        byte[] request = new byte[512];
        device.tlvCmd(response, "0102", request, 0);
    }

    /**
     * Command 2006 takes a one-byte selector. This method sends 1, `emulateCardProcess` sends 2
     * and `emulateCardClose` sends 3, so the three differ only in that byte.
     */
    public static int emulateCardOpen() {
        Logger.debugLong(logTag, "emulateCardOpen");
        byte[] response = new byte[64];
        byte[] request = new byte[1];
        request[0] = 1;
        int tlvCmd = device.tlvCmd(response, "2006", request, 1);
        Logger.debugLong(logTag, "ret:" + tlvCmd);
        Logger.debugLong(logTag, "result:" + ByteUtils.toHexString(ByteUtils.copyOfRange(response, 0, 4)));
        return tlvCmd > 0 ? readIntLe(response, 0) : -1;
    }

    /**
     * The request is `first` then `second`, each four bytes little-endian, eight bytes in all.
     * Example: first=1, second=0x0102 gives 01 00 00 00 02 01 00 00.
     */
    public static int mfclTransfer(int first, int second) {
        byte[] response = new byte[512];
        byte[] request = new byte[512];
        int length = writeIntLe(second, request, writeIntLe(first, request, 0));
        int tlvCmd = device.tlvCmd(response, "0110", request, length);
        // Only an exact four-byte reply is decoded as a status; any other count, zero and
        // negatives included, is returned unchanged.
        return tlvCmd == 4 ? readIntLe(response, 0) : tlvCmd;
    }

    public static int emulateCardProcess() {
        Logger.debugLong(logTag, "emulateCardProcess");
        byte[] response = new byte[64];
        byte[] request = new byte[1];
        request[0] = 2;
        int tlvCmd = device.tlvCmd(response, "2006", request, 1);
        Logger.debugLong(logTag, "ret:" + tlvCmd);
        Logger.debugLong(logTag, "result:" + ByteUtils.toHexString(ByteUtils.copyOfRange(response, 0, 4)));
        return tlvCmd > 0 ? readIntLe(response, 0) : -1;
    }

    /**
     * Same layout and result rule as `mfclTransfer`, under command 010E.
     */
    public static int mfclRestore(int first, int second) {
        byte[] response = new byte[512];
        byte[] request = new byte[512];
        int length = writeIntLe(second, request, writeIntLe(first, request, 0));
        int tlvCmd = device.tlvCmd(response, "010E", request, length);
        return tlvCmd == 4 ? readIntLe(response, 0) : tlvCmd;
    }

    /**
     * Sends command 000045 with the byte 1; `queryFlag45Off` sends the same command with 0. Thrown
     * exceptions are printed and turned into -1, like a non-positive reply.
     */
    public static int queryFlag45On() {
        try {
            byte[] response = new byte[64];
            byte[] request = new byte[1];
            request[0] = 1;
            int tlvCmd = device.tlvCmd(response, "000045", request, 1);
            if (tlvCmd > 0) {
                return readIntLe(response, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Sends command 0100 with an empty request. Unlike `mfclTransfer`, any reply that is not
     * exactly four bytes gives -1 rather than the raw count.
     */
    public static int rfidMfclOpen() {
        Logger.debugLong(logTag, "rfid_mfcl_open");
        byte[] response = new byte[512];
        byte[] request = new byte[0];
        int tlvCmd = device.tlvCmd(response, "0100", request, 0);
        if (tlvCmd == 4) {
            return readIntLe(response, 0);
        }
        return -1;
    }

    /**
     * Broadcasts `com.dorvafen.disablekey` with value "0" to the `com.dorvafen.MFFramework`
     * package only; `disableKeys` sends the same intent with "1".
     */
    public static void enableKeys() {
        Intent intent = new Intent("com.dorvafen.disablekey");
        intent.putExtra("value", "0");
        intent.setPackage("com.dorvafen.MFFramework");
        App.getAppContext().sendBroadcast(intent);
    }

    /**
     * Sends the block number as a four-byte little-endian int. A reply of four or more bytes is
     * read as a length in its first four bytes, followed by that many data bytes. Those data bytes
     * are copied to the start of `out`, so `out` must hold the reported count; `length` does not
     * limit the copy. Example: a reply starting 10 00 00 00 copies 16 bytes and returns 16.
     */
    public static int rfidMfclRead(int block, byte[] out, int length) {
        Logger.debugLong(logTag, "rfid_mfcl_read");
        byte[] response = new byte[512];
        byte[] request = new byte[512];
        int offset = writeIntLe(block, request, 0) + 0;
        int tlvCmd = device.tlvCmd(response, "010A", request, offset);
        if (tlvCmd >= 4) {
            tlvCmd = readIntLe(response, 0);
            BytesUtil.copyBytesAt(out, 0, response, 0 + 4, tlvCmd);
        }
        // A reply shorter than four bytes leaves `out` untouched and returns the raw count.
        return tlvCmd;
    }

    /**
     * Broadcasts `com.dorvafen.statusbar` with value "0" to the framework package;
     * `expandStatusBar` sends "1".
     */
    public static void collapseStatusBar() {
        Intent intent = new Intent("com.dorvafen.statusbar");
        intent.putExtra("value", "0");
        intent.setPackage("com.dorvafen.MFFramework");
        App.getAppContext().sendBroadcast(intent);
    }

    /**
     * The key bytes go out unchanged as the whole request. Success needs an exact four-byte reply
     * whose first byte is zero; the other three reply bytes are not checked.
     */
    public static boolean rfidMfclSetKey(byte[] key) {
        Logger.debugLong(logTag, "rfid_mfcl_setkey");
        byte[] response = new byte[512];
        if (device.tlvCmd(response, "0106", key, key.length) != 4 || response[0] != 0) {
            return false;
        }
        return true;
    }

    /**
     * The four-byte request array is sent with length 0, so the command carries no payload.
     */
    public static int queryFlag54() {
        try {
            byte[] response = new byte[64];
            byte[] request = new byte[4];
            int tlvCmd = device.tlvCmd(response, "000054", request, 0);
            if (tlvCmd > 0) {
                return readIntLe(response, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Sends `value` as a four-byte little-endian int under command 0112, with the same
     * exact-four-byte result rule as `mfclTransfer`.
     */
    public static int rfidFelicaConfig(int value) {
        byte[] response = new byte[512];
        byte[] request = new byte[512];
        int tlvCmd = device.tlvCmd(response, "0112", request, 0 + writeIntLe(value, request, 0));
        return tlvCmd == 4 ? readIntLe(response, 0) : tlvCmd;
    }

    /**
     * The 512-byte request is sent with length 0. A positive reply whose first byte is the marker
     * 85 yields its first three bytes as a string, marker included, decoded with the platform
     * charset. `getFirmwareCode` instead starts its copy after the marker.
     */
    public static String getAppKey() {
        byte[] response = new byte[516];
        if (device.tlvCmd(response, "0050", new byte[512], 0) > 0) {
            if (response[0] == 85) {
                byte[] keyBytes = new byte[3];
                System.arraycopy(response, 0, keyBytes, 0, 3);
                String appKey = new String(keyBytes);
                Logger.infoString(logTag, "getAppkey = " + appKey);
                return appKey;
            }
            // "Close" means the device answered without the marker; "Unknow" below means it
            // returned no bytes.
            return "Close";
        }
        return "Unknow";
    }

    /**
     * The request is the block as four little-endian bytes, then `length` bytes of `data`, so 4 +
     * length must not exceed 512. Example: block 4 with 16 data bytes sends 20 bytes.
     */
    public static int mfclWriteBlock(int block, byte[] data, int length) {
        byte[] response = new byte[512];
        byte[] request = new byte[512];
        int offset = writeIntLe(block, request, 0);
        BytesUtil.copyBytesAt(request, offset, data, 0, length);
        int tlvCmd = device.tlvCmd(response, "010C", request, offset + length);
        return tlvCmd == 4 ? readIntLe(response, 0) : tlvCmd;
    }

    /**
     * On a positive reply, all 16 bytes of the response buffer are turned into the string,
     * whatever the reply count. Unused trailing zero bytes therefore become part of the text
     * inside the parentheses.
     */
    public static String getVersionString() {
        byte[] response = new byte[16];
        if (device.tlvCmd(response, "0028", null, 0) <= 0) {
            return "";
        }
        return "(" + new String(response) + ")";
    }

    /**
     * Request layout is [length][data][flag]. Example: three data bytes give 03 d0 d1 d2 flag,
     * five bytes in all. The 255 limit exists because the length must fit one byte. Results: -1
     * for null data, -2 for too long, -3 when the reply is not four bytes, -4 on an exception.
     */
    public static int writeTlvTag(byte[] data, byte flag) {
        if (data == null) {
            return -1;
        }
        if (data.length > 255) {
            return -2;
        }
        try {
            byte[] concatBytes = ByteUtils.concatBytes(new byte[]{(byte) data.length}, data, new byte[]{flag});
            byte[] response = new byte[64];
            if (device.tlvCmd(response, "000092", concatBytes, concatBytes.length) == 4) {
                return readIntLe(response, 0);
            }
            return -3;
        } catch (Exception e) {
            e.printStackTrace();
            return -4;
        }
    }

    /**
     * Looks up the fixed key "123456" and keeps the text before the first comma. A result with no
     * comma is returned whole, and an empty result stays empty because `split` then yields one
     * empty field.
     */
    public static String getFirstDevData() {
        String devData = getDevData("123456");
        Logger.debugLong("TAG", "str:" + devData);
        String[] split = devData.split(",");
        return (split == null || split.length <= 0) ? "" : split[0];
    }

    /**
     * The request is [pkgLen][package], followed by [pwLen][password] only when the password is
     * non-empty, with bytes in the platform charset. An empty password sends only the package
     * part. Example: "a.b" and "12" give 03 61 2E 62 02 31 32. A null package or null password
     * returns -1 without a device call.
     */
    public static int setApplicationPassword(String packageName, String password) {
        if (packageName != null) {
            if (password == null) {
                return -1;
            }
            byte[] response = new byte[16];
            boolean hasPassword = !TextUtils.isEmpty(password);
            List<byte[]> arrayList = new ArrayList<>();
            byte[] bytes = packageName.getBytes();
            arrayList.add(new byte[]{(byte) bytes.length});
            arrayList.add(bytes);
            if (hasPassword) {
                byte[] passwordBytes = password.getBytes();
                arrayList.add(new byte[]{(byte) passwordBytes.length});
                arrayList.add(passwordBytes);
            }
            byte[] concatBytes = ByteUtils.concatBytes(arrayList.toArray(new byte[0][]));
            int tlvCmd = device.tlvCmd(response, "000040", concatBytes, concatBytes.length);
            if (hasPassword) {
                Log.d(logTag, "setApplicationNeedPassword: " + ByteUtils.toHexString(response));
            }
            return tlvCmd > 0 ? readIntLe(response, 0) : -1;
        }
        return -1;
    }

    /**
     * Command 004D with an empty request. A reply of two bytes or fewer gives an empty array.
     * Otherwise the first two reply bytes are dropped and the next tlvCmd-2 bytes are returned.
     * Example: a 12-byte reply returns the 10 bytes starting at index 2.
     */
    public static byte[] getContactAtr() {
        Logger.debugLong(logTag, "contact atr");
        byte[] request = new byte[256];
        byte[] response = new byte[256];
        int tlvCmd = device.tlvCmd(response, "004D", request, 0);
        byte[] atr;
        if (tlvCmd <= 2) {
            Log.i(logTag, "not bigger than 0");
            atr = new byte[0];
        } else {
            Logger.debugBytes("atr result ", BytesUtil.copyRange(response, 2, tlvCmd - 2));
            Log.i(logTag, String.format("ret length is %d,return rst is %s,origin rst is %s", Integer.valueOf(tlvCmd), ByteUtils.toHexString(BytesUtil.copyRange(response, 2, tlvCmd - 2)), ByteUtils.toHexString(response)));
            atr = BytesUtil.copyRange(response, 2, tlvCmd - 2);
        }
        return atr;
    }

    /**
     * Sends the group as four little-endian bytes under 00CA. It returns true only when the device
     * answers and the status read from the reply is zero. DUKPT callers pass keyIndex/8 as the
     * group.
     */
    public static boolean setDukptGroup(int group) {
        Logger.infoString(logTag, "group:" + group);
        Logger.infoString(logTag, "Set dukpt group:" + group);
        byte[] response = new byte[48];
        byte[] request = new byte[4];
        writeIntLe(group, request, 0);
        Logger.infoString("Set dukpt data:", ByteUtils.toHexString(request));
        int tlvCmd = device.tlvCmd(response, "00CA", request, 4);
        Logger.infoInt("Set dukpt group ret:", tlvCmd);
        return tlvCmd > 0 && readIntLe(response, 0) == 0;
    }

    /**
     * Returns the third comma-separated field only when there are exactly three. Example: "a,b,c"
     * gives "c", while "a,b" and "a,b,c,d" give "". "a,b," also gives "", because `split` drops
     * trailing empty fields.
     */
    public static String getDevDataField(String key) {
        String devData = getDevData(key);
        Logger.debugLong("TAG", "GetDevData:" + devData);
        String[] split = devData.split(",");
        return (split == null || split.length != 3) ? "" : split[2];
    }

    /**
     * Sends one byte, 1 or 0, under 000081. `setBootFlag`, `setFlag80`, `setFlag82` and
     * `setFlag86` follow the same pattern with their own codes, and `setFlag84` inverts the byte.
     */
    public static int setSecureFlag(boolean enabled) {
        byte[] response = new byte[16];
        byte[] request = new byte[]{(byte) (enabled ? 1 : 0)};
        return device.tlvCmd(response, "000081", request, 1) > 0 ? readIntLe(response, 0) : -1;
    }

    /**
     * Reads a system property and falls back to "" when it is not set; the other ICCID, IMEI and
     * IMSI getters work the same way on their own keys.
     */
    public static String getIccid() {
        return PropertyUtil.getProperty("dev.iccid", "");
    }

    public static int setBootFlag(boolean enabled) {
        byte[] response = new byte[16];
        byte[] request = new byte[]{(byte) (enabled ? 1 : 0)};
        return device.tlvCmd(response, "000044", request, 1) > 0 ? readIntLe(response, 0) : -1;
    }

    public static String getIccid2() {
        return PropertyUtil.getProperty("dev.iccid2", "");
    }

    /**
     * When enabled, it sends [pkgLen][package][extraLen][extra] under 000051. When disabled, only
     * [pkgLen][package] is sent under the same code and `extraValue` is ignored. The reply is only
     * logged. A null package, or a null extra when enabled, throws inside the try and is printed,
     * not propagated.
     */
    public static void setKioskMode(boolean enabled, String packageName, String extraValue) {
        Log.d(logTag, "######setKioskMode######");
        Log.d(logTag, "value :" + enabled);
        Log.d(logTag, "packageName :" + packageName);
        try {
            if (enabled) {
                byte[] response = new byte[16];
                byte[] bytes = packageName.getBytes();
                byte[] packageLength = new byte[]{(byte) bytes.length};
                byte[] extraBytes = extraValue.getBytes();
                byte[] concatBytes = ByteUtils.concatBytes(packageLength, bytes, new byte[]{(byte) extraBytes.length}, extraBytes);
                int tlvCmd = device.tlvCmd(response, "000051", concatBytes, concatBytes.length);
                Log.d(logTag, "ret1 :" + tlvCmd);
                if (tlvCmd > 0) {
                    String hexString = ByteUtils.toHexString(response);
                    Log.d(logTag, "value :" + hexString);
                    return;
                }
                return;
            }
            byte[] response = new byte[16];
            byte[] bytes = packageName.getBytes();
            byte[] concatBytes = ByteUtils.concatBytes(new byte[]{(byte) bytes.length}, bytes);
            int tlvCmd = device.tlvCmd(response, "000051", concatBytes, concatBytes.length);
            Log.d(logTag, "ret2 :" + tlvCmd);
            if (tlvCmd > 0) {
                String hexString = ByteUtils.toHexString(response);
                Log.d(logTag, "value :" + hexString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getImei() {
        return PropertyUtil.getProperty("dev.imei", "");
    }

    /**
     * Request layout is [pkgLen][package][classLen][class][flag], with a flag of 1 when enabled
     * and 0 otherwise. The result is only logged, and exceptions, such as from a null name, are
     * printed.
     */
    public static void setLauncherConfig(String packageName, String className, boolean enabled) {
        try {
            byte[] response = new byte[16];
            byte[] packageBytes = packageName.getBytes();
            byte[] classBytes = className.getBytes();
            byte[] classLength = new byte[]{(byte) classBytes.length};
            byte[] packageLength = new byte[]{(byte) packageBytes.length};
            byte[] flag = new byte[1];
            if (enabled) {
                flag[0] = 1;
            } else {
                flag[0] = 0;
            }
            byte[] concatBytes = ByteUtils.concatBytes(packageLength, packageBytes, classLength, classBytes, flag);
            int tlvCmd = device.tlvCmd(response, "000059", concatBytes, concatBytes.length);
            Log.d(logTag, "setLauncherSP ret :" + tlvCmd);
            if (tlvCmd > 0) {
                String hexString = ByteUtils.toHexString(response);
                Log.d(logTag, "value :" + hexString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getImei2() {
        return PropertyUtil.getProperty("dev.imei2", "");
    }

    /**
     * Only passes logLevel to setLogOn, and only when the app is not debuggable.
     */
    public static void setLogLevelUnlessDebuggable(byte logLevel) {
        if (!AppUtil.isDebuggable()) {
            device.setLogOn(logLevel);
        }
    }

    public static String getImsi() {
        return PropertyUtil.getProperty("dev.imsi", "");
    }

    public static int setFlag86(boolean enabled) {
        byte[] response = new byte[16];
        byte[] request = new byte[]{(byte) (enabled ? 1 : 0)};
        return device.tlvCmd(response, "000086", request, 1) > 0 ? readIntLe(response, 0) : -1;
    }

    public static String getImsi2() {
        return PropertyUtil.getProperty("dev.imsi2", "");
    }

    public static int setFlag80(boolean enabled) {
        byte[] response = new byte[16];
        byte[] request = new byte[]{(byte) (enabled ? 1 : 0)};
        return device.tlvCmd(response, "000080", request, 1) > 0 ? readIntLe(response, 0) : -1;
    }

    /**
     * The key index is split into group keyIndex/8 and slot keyIndex%8. Example: index 11 selects
     * group 1, slot 3.
     */
    public static String getKsn(int keyIndex) {
        // The loop runs for attempts 0 to 3, so up to four tries, and each try selects the group
        // again before reading.
        for (int attempt = 0; attempt <= 3; attempt++) {
            if (!setDukptGroup(keyIndex / 8)) {
                Logger.errorString(logTag, "setDukptGroup failed! Retry count: " + attempt);
            } else {
                Logger.infoString(logTag, "getKSN attempt #" + attempt);
                byte[] response = new byte[48];
                // The second request byte stays zero; only the slot byte varies.
                byte[] request = new byte[2];
                request[0] = (byte) (keyIndex % 8);
                int tlvCmd = device.tlvCmd(response, "00C2", request, 2);
                Logger.infoString(logTag, "getKSN ret:" + tlvCmd);
                Logger.infoString(logTag, "getKSN result:" + ByteUtils.toHexString(response));
                if (tlvCmd <= 0 || readIntLe(response, 0) != 0) {
                    Logger.errorString(logTag, "KSN fetch failed! Retry count: " + attempt);
                } else {
                    // On success, the KSN is the 10 bytes after the four-byte status, returned as
                    // hex text; if all four tries fail, the method returns null.
                    byte[] copyRange = BytesUtil.copyRange(response, 4, 10);
                    Logger.infoString(logTag, "ksn:" + ByteUtils.toHexString(copyRange));
                    return HexUtil.bytesToHex(copyRange);
                }
            }
        }
        Logger.errorString(logTag, "getKSN failed after 3 retries");
        return null;
    }

    /**
     * Same [length][data][flag] layout and the same -1 to -4 results as `writeTlvTag`, but under
     * command 000093, and it logs the raw reply.
     */
    public static int writeTlvData(byte[] data, byte flag) {
        if (data == null) {
            return -1;
        }
        if (data.length > 255) {
            return -2;
        }
        try {
            byte[] concatBytes = ByteUtils.concatBytes(new byte[]{(byte) data.length}, data, new byte[]{flag});
            byte[] response = new byte[64];
            int tlvCmd = device.tlvCmd(response, "000093", concatBytes, concatBytes.length);
            Log.d(logTag, "ret: " + tlvCmd + " ,tlv result: " + ByteUtils.toHexString(response));
            if (tlvCmd == 4) {
                return readIntLe(response, 0);
            }
            return -3;
        } catch (Exception e) {
            e.printStackTrace();
            return -4;
        }
    }

    /**
     * Sends an empty request under 000079 and decodes the four-byte reply; a non-positive count
     * gives -1.
     */
    public static int getStatus79() {
        byte[] response = new byte[4];
        byte[] request = new byte[4];
        int tlvCmd = device.tlvCmd(response, "000079", request, 0);
        return tlvCmd > 0 ? readIntLe(response, 0) : -1;
    }

    public static int setFlag82(boolean enabled) {
        byte[] response = new byte[16];
        byte[] request = new byte[]{(byte) (enabled ? 1 : 0)};
        return device.tlvCmd(response, "000082", request, 1) > 0 ? readIntLe(response, 0) : -1;
    }

    /**
     * The key buffer filled by `getPubKey` is checked for marker byte 85 at index 0. The three
     * bytes after the marker are returned as a string; "Close" is returned when the marker is
     * absent.
     */
    public static String getFirmwareCode() {
        byte[] response = new byte[516];
        device.getPubKey(response);
        if (response[0] == 85) {
            byte[] code = new byte[3];
            System.arraycopy(response, 1, code, 0, 3);
            return new String(code);
        }
        return "Close";
    }

    public static int setFlag84(boolean enabled) {
        byte[] response = new byte[16];
        // the device expects the inverted value
        byte[] request = new byte[]{(byte) (!enabled ? 1 : 0)};
        return device.tlvCmd(response, "000084", request, 1) > 0 ? readIntLe(response, 0) : -1;
    }

    public static String getDeviceId() {
        return device.getUbootVer();
    }

    /**
     * The value goes out as four big-endian bytes, unlike the little-endian ints built by
     * `writeIntLe` elsewhere in this class; `setFlag55` does the same.
     */
    public static int setFlag85(int value) {
        byte[] response = new byte[16];
        byte[] intToBigEndianBytes = ByteUtils.intToBigEndianBytes(value);
        return device.tlvCmd(response, "000085", intToBigEndianBytes, intToBigEndianBytes.length) > 0 ? readIntLe(response, 0) : -1;
    }

    public static void resetInitState() {
        initState = 0;
    }

    /**
     * Null text gives -1. At most the first 20 bytes are sent, and the request length follows the
     * text, so shorter text is not padded on the wire. Example: 25 bytes send 20, 7 bytes send 7.
     * A reply that is not exactly four bytes gives -2.
     */
    public static int setLcdSegmentCode(byte[] text) {
        if (text == null) {
            return -1;
        }
        Logger.infoString(logTag, "setSegmentCodeLcd: " + new String(text));
        byte[] response = new byte[64];
        byte[] request = new byte[20];
        int length = 20;
        if (text.length <= 20) {
            length = text.length;
        }
        BytesUtil.copyPrefix(request, text, length);
        int tlvCmd = device.tlvCmd(response, "0150", request, length);
        Logger.infoString(logTag, "setSegmentCodeLcd ret: " + tlvCmd);
        if (tlvCmd == 4) {
            return readIntLe(response, 0);
        }
        return -2;
    }

    /**
     * Moves 0 to 1 and leaves a state of 1 as it is, so repeated calls have no further effect.
     */
    public static void markInitialized() {
        if (initState == 0) {
            initState = 1;
        }
    }

    /**
     * Request is [len1][first], followed by [len2][second] only when `second` is non-null. A null
     * `first` gives -1. The same -3 covers an overlong first field, an overlong second field, a
     * reply that is not four bytes, and an exception.
     */
    public static int writeKeyData(byte[] firstField, byte[] secondField) {
        if (firstField == null) {
            return -1;
        }
        if (firstField.length > 255) {
            return -3;
        }
        if (secondField == null || secondField.length <= 255) {
            try {
                byte[] firstLength = new byte[]{(byte) firstField.length};
                ArrayList parts = new ArrayList();
                parts.add(firstLength);
                parts.add(firstField);
                if (secondField != null) {
                    parts.add(new byte[]{(byte) secondField.length});
                    parts.add(secondField);
                }
                byte[] concatBytes = ByteUtils.concatBytes((byte[][]) parts.toArray(new byte[parts.size()][]));
                byte[] response = new byte[16];
                if (device.tlvCmd(response, "000091", concatBytes, concatBytes.length) == 4) {
                    return readIntLe(response, 0);
                }
                return -3;
            } catch (Exception e) {
                e.printStackTrace();
                return -3;
            }
        }
        return -3;
    }

    /**
     * A null session gives -1 and an empty key gives -2. A failed group selection, a failed load,
     * or a non-zero status all give -3, so success always returns 0.
     */
    public static int initDukpt(byte keyIndex, DukptSession dukptSession) {
        Logger.debugLong(logTag, "initDukpt");
        if (dukptSession == null) {
            return -1;
        }
        String ksn = dukptSession.getKsn();
        String key = dukptSession.getKey();
        Logger.debugLong("ksnStr", ksn);
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(key)) {
            return -2;
        }
        // 00C0 loads a slot of the selected group, so select the key's group first (as dukptLoadKey)
        if (!setDukptGroup(keyIndex / 8)) {
            return -3;
        }
        // Pads the KSN text to 20 hex characters, which converts to 10 bytes at request offsets 1
        // to 10; the key bytes follow from offset 11.
        String padString = BytesUtil.padString(ksn, "0", 20, 1);
        Logger.debugLong("ksnStr ->", padString);
        byte[] response = new byte[48];
        // slot byte followed by the KSN and the key
        byte[] request = new byte[27];
        request[0] = (byte) (keyIndex % 8);
        byte[] ksnBytes = HexUtil.hexToBytes(padString);
        byte[] keyBytes = HexUtil.hexToBytes(key);
        Logger.debugBytes("ksn", ksnBytes);
        BytesUtil.copyBytesAt(request, 1, ksnBytes, 0, ksnBytes.length);
        BytesUtil.copyBytesAt(request, ksnBytes.length + 1, keyBytes, 0, keyBytes.length);
        // All 27 bytes are sent whatever the key length. This covers a slot byte, 10 KSN bytes and
        // 16 key bytes; a shorter key leaves zero bytes at the end of the request.
        if (device.tlvCmd(response, "00C0", request, 27) == 4 && readIntLe(response, 0) == 0) {
            Logger.debugByte("initDukpt 00C0 succ", keyIndex);
            return readIntLe(response, 0);
        }
        return -3;
    }

    /**
     * Only the low eight bits of `value` are sent, as a single byte under 000043; `setFlag42` does
     * the same under 000042.
     */
    public static int setFlag43(int value) {
        byte[] response = new byte[64];
        byte[] request = new byte[]{(byte) value};
        int tlvCmd = device.tlvCmd(response, "000043", request, 1);
        Logger.debugLong(logTag, "ret: " + tlvCmd);
        Logger.debugLong(logTag, "result: " + ByteUtils.toHexString(ByteUtils.copyOfRange(response, 0, 4)));
        return tlvCmd > 0 ? readIntLe(response, 0) : -1;
    }

    /**
     * Stores the least significant byte first and returns the next free offset, so calls can be
     * nested to lay ints out one after another. Example: 0x01020304 at offset 0 writes 04 03 02 01
     * and returns 4.
     */
    public static int writeIntLe(int value, byte[] buffer, int offset) {
        buffer[offset + 3] = (byte) ((value >> 24) & 255);
        buffer[offset + 2] = (byte) ((value >> 16) & 255);
        buffer[offset + 1] = (byte) ((value >> 8) & 255);
        buffer[offset + 0] = (byte) ((value >> 0) & 255);
        return offset + 4;
    }

    public static int setFlag55(int value) {
        try {
            byte[] response = new byte[64];
            byte[] intToBigEndianBytes = ByteUtils.intToBigEndianBytes(value);
            int tlvCmd = device.tlvCmd(response, "000055", intToBigEndianBytes, intToBigEndianBytes.length);
            if (tlvCmd > 0) {
                return readIntLe(response, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Only logs; no device command is sent, and `openMagReader` is the same.
     */
    public static void closeMagReader() {
        Logger.debugLong(logTag, "CloseMagreader");
    }

    /**
     * `isM0Ev1Card` calls `isM0Card` again, so this check sends the 0076 and 0078 queries twice,
     * plus 1200 when the card matches.
     */
    public static boolean isM0ExclusiveCard() {
        return isM0Card() && !isM0Ev1Card();
    }

    public static int setFlag42(int value) {
        byte[] response = new byte[64];
        byte[] request = new byte[]{(byte) value};
        int tlvCmd = device.tlvCmd(response, "000042", request, 1);
        Logger.debugLong(logTag, "ret: " + tlvCmd);
        Logger.debugLong(logTag, "result: " + ByteUtils.toHexString(ByteUtils.copyOfRange(response, 0, 4)));
        return tlvCmd > 0 ? readIntLe(response, 0) : -1;
    }

    /**
     * The key is GBK-encoded for the 0038 request, and the first tlvCmd reply bytes are decoded as
     * GBK. A non-positive count gives "".
     */
    public static String getDevData(String key) {
        byte[] response = new byte[512];
        byte[] gBKBytes = BytesUtil.toGBKBytes(key);
        int tlvCmd = device.tlvCmd(response, "0038", gBKBytes, gBKBytes.length);
        return tlvCmd <= 0 ? "" : BytesUtil.toGBKString(response, 0, tlvCmd);
    }

    /**
     * Reads four bytes from 0076 with no payload and three bytes from 0078 with a single zero
     * byte, then compares their full hex forms. The patterns contain only digits, so the case used
     * by the hex encoding does not matter.
     */
    public static boolean isM0Card() {
        byte[] sak = sendCallOnce("0076", null, 4);
        byte[] atqa = sendCallOnce("0078", new byte[]{0}, 3);
        String sakHex = ByteUtils.toHexString(sak);
        String atqaHex = ByteUtils.toHexString(atqa);
        Log.i(logTag, String.format("isM0Card-sakStr:%s,atqAStr:%s", sakHex, atqaHex));
        return "00000000".equals(sakHex) && "024400".equals(atqaHex);
    }

    /**
     * Sends one flag byte, 1 to show or 0 to hide, under 000049; the reply and return count are
     * discarded.
     */
    public static void setNavigationBarVisible(boolean show) {
        Log.d(logTag, "######showNavigationBarSP######");
        Log.d(logTag, "show :" + show);
        byte[] response = new byte[16];
        byte[] flag = new byte[1];
        if (show) {
            flag[0] = 1;
        } else {
            flag[0] = 0;
        }
        byte[] payload = ByteUtils.concatBytes(flag);
        device.tlvCmd(response, "000049", payload, payload.length);
    }

    public static String getSerialNumber() {
        return device.getKernelVer();
    }

    /**
     * For a card that passes `isM0Card`, it sends 1200 with 03 00 00 00 and reads 16 bytes. The
     * card counts as EV1 only when hex characters 8 to 15, that is reply bytes 4 to 7, are all
     * zero.
     */
    public static boolean isM0Ev1Card() {
        Log.i(logTag, "isM0Ev1Card");
        if (isM0Card()) {
            byte[] versionReply = sendCallOnce("1200", ByteUtils.hexStringToBytes("03000000"), 16);
            String versionReplyHex = ByteUtils.toHexString(versionReply);
            Log.i(logTag, "isM0Ev1Card--kk--" + versionReplyHex);
            if ("00000000".equals(versionReplyHex.substring(8, 16))) {
                Log.i(logTag, "isM0Ev1Card-true");
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Unlike the status bar and key broadcasts, this intent names no target package.
     * `hideStatusContent` sends the same action with value "1".
     */
    public static void showStatusContent() {
        Intent intent = new Intent("com.dorvafen.statusbar.hidecontent");
        intent.putExtra("value", "0");
        App.getAppContext().sendBroadcast(intent);
    }

    /**
     * The slot is cast to a byte and passed to `exchangeCard` together with the command's first
     * `length` bytes. Its return count, which also sets how much of `response` is logged, is
     * returned as is.
     */
    public static int iccCommand(int slot, byte[] command, int length, byte[] response) {
        Log.i(logTag, "IccardComm command: " + ByteUtils.toHexString(ByteUtils.copyOfRange(command, 0, length)));
        int exchangeCard = device.exchangeCard(response, (byte) slot, command, length);
        Log.i(logTag, "IccardComm resp: " + ByteUtils.toHexString(ByteUtils.copyOfRange(response, 0, exchangeCard)) + " len: " + exchangeCard);
        return exchangeCard;
    }

    public static boolean isM1Card() {
        byte[] sak = sendCallOnce("0076", null, 4);
        byte[] atqa = sendCallOnce("0078", new byte[]{0}, 3);
        String sakHex = ByteUtils.toHexString(sak);
        String atqaHex = ByteUtils.toHexString(atqa);
        Log.i(logTag, String.format("isM1Card-sakStr:%s,atqAStr:%s", sakHex, atqaHex));
        return "08000000".equals(sakHex) && "020400".equals(atqaHex);
    }

    public static void hideStatusContent() {
        Intent intent = new Intent("com.dorvafen.statusbar.hidecontent");
        intent.putExtra("value", "1");
        App.getAppContext().sendBroadcast(intent);
    }

    /**
     * Calls `powerCard(0, 1)`. Across this class the second argument is 0 to power on and 1 to
     * power off, and the first is 0 for the ICC calls and 1 for the rf card calls.
     */
    public static int powerOffIcc(int slot) {
        long currentTimeMillis = BytesUtil.currentTimeMillis();
        int powerCard = device.powerCard((byte) 0, (byte) 1);
        Logger.infoString(logTag, "2F 90 03 POWER_CARD_OFF TIME:" + (BytesUtil.currentTimeMillis() - currentTimeMillis));
        return powerCard;
    }

    /**
     * First makes the navigation bar visible. It then sends a Java-serialized map of BACK, HOME
     * and RECENT, with STATUS fixed to false, under 000047. The result is 0 whether or not the
     * device answers; only an exception gives -1.
     */
    public static int setNaviBarItemsVisible(boolean back, boolean home, boolean recent) {
        Log.d(logTag, "=================makeNaviBarItemsVisible===============");
        setNavigationBarVisible(true);
        HashMap hashMap = new HashMap();
        try {
            hashMap.put("BACK", Boolean.valueOf(back));
            hashMap.put("HOME", Boolean.valueOf(home));
            hashMap.put("RECENT", Boolean.valueOf(recent));
            hashMap.put("STATUS", false);
            byte[] response = new byte[16];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            new ObjectOutputStream(byteArrayOutputStream).writeObject(hashMap);
            byte[] concatBytes = ByteUtils.concatBytes(byteArrayOutputStream.toByteArray());
            if (device.tlvCmd(response, "000047", concatBytes, concatBytes.length) > 0) {
                String hexString = ByteUtils.toHexString(response);
                Log.d(logTag, "value :" + hexString);
                return 0;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static int powerOnIcc(int slot) {
        long currentTimeMillis = BytesUtil.currentTimeMillis();
        int powerCard = device.powerCard((byte) 0, (byte) 0);
        Logger.infoString(logTag, "2F 90 03 icc power on TIME:" + (BytesUtil.currentTimeMillis() - currentTimeMillis));
        return powerCard;
    }

    /**
     * Broadcasts an action with no extras and no target package; `sendReboot` works the same way
     * with its own action.
     */
    public static void sendShutdown() {
        Intent intent = new Intent("com.dorvafen.shutdown");
        App.getAppContext().sendBroadcast(intent);
    }

    /**
     * Reads the device status and reports 1 when field 2 is set and 0 otherwise.
     */
    public static int getReadStatus(int slot) {
        MFReadStatus readStatus = new MFReadStatus();
        device.readStatus(readStatus);
        return readStatus.isField2() ? 1 : 0;
    }

    /**
     * Sends the first four bytes of the array `shortToBytes` returns, under 2014.
     */
    public static int printerSetTagPaper(int value) {
        Logger.debugLong(logTag, "printerSetTagPaper");
        byte[] response = new byte[64];
        byte[] request = BytesUtil.shortToBytes(value);
        int tlvCmd = device.tlvCmd(response, "2014", request, 4);
        Logger.debugLong(logTag, "ret:" + tlvCmd);
        Logger.debugLong(logTag, "result:" + ByteUtils.toHexString(ByteUtils.copyOfRange(response, 0, 4)));
        return tlvCmd > 0 ? readIntLe(response, 0) : -1;
    }

    public static void openMagReader() {
        Logger.debugLong(logTag, "OpenMagreader");
    }

    public static int printerLocateTag() {
        Logger.debugLong(logTag, "printerTagLocate");
        byte[] response = new byte[64];
        byte[] request = new byte[0];
        int tlvCmd = device.tlvCmd(response, "2012", request, 0);
        Logger.debugLong(logTag, "ret: " + tlvCmd);
        Logger.debugLong(logTag, "result: " + ByteUtils.toHexString(ByteUtils.copyOfRange(response, 0, 4)));
        return tlvCmd > 0 ? readIntLe(response, 0) : -1;
    }

    /**
     * Passes the PSAM slot straight through as the first `powerCard` argument, with 1 to power
     * off; `powerOnPsam` passes 0.
     */
    public static int powerOffPsam(byte psamSlot) {
        Logger.debugLong(logTag, "PSAMPoweroff");
        long currentTimeMillis = BytesUtil.currentTimeMillis();
        int powerCard = device.powerCard(psamSlot, (byte) 1);
        Logger.debugLong(logTag, "icc power off:" + (BytesUtil.currentTimeMillis() - currentTimeMillis));
        return powerCard;
    }

    /**
     * Request is [keyLen][key]. The reply carries a four-byte big-endian length and that many text
     * bytes from offset 4. The text is parsed before the reply count is checked, but "" is
     * returned when the count is not positive. Any exception during parsing also yields "".
     */
    public static String getStringFromDevice(String key) {
        try {
            byte[] response = new byte[64];
            byte[] request = new byte[1024];
            request[0] = (byte) key.getBytes().length;
            BytesUtil.copyBytesAt(request, 1, key.getBytes(), 0, key.getBytes().length);
            int length = 1 + key.getBytes().length;
            int tlvCmd = device.tlvCmd(response, "000077", request, length);
            Log.w(logTag, "ret: " + tlvCmd);
            String result = new String(BytesUtil.copyRange(response, 4, BytesUtil.bytesToIntBigEndianAt(response, 0)));
            Log.w(logTag, "result: " + result);
            return tlvCmd > 0 ? result : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int powerOnPsam(byte psamSlot) {
        Logger.debugLong(logTag, "PSAMPoweron: " + ((int) psamSlot));
        long currentTimeMillis = BytesUtil.currentTimeMillis();
        int powerCard = device.powerCard(psamSlot, (byte) 0);
        Logger.debugLong(logTag, "psam power on:" + powerCard + "," + (BytesUtil.currentTimeMillis() - currentTimeMillis));
        return powerCard;
    }

    public static void sendReboot() {
        Intent intent = new Intent("com.dorvafen.reboot");
        App.getAppContext().sendBroadcast(intent);
    }

    /**
     * Command 1301 takes a mode byte followed by a four-byte little-endian int: 0 then 0 here,
     * while `rfidTypeAOpen` sends 1 then the mode. Only an exact four-byte reply is decoded;
     * anything else gives -1.
     */
    public static int rfidTypeAClose() {
        Logger.debugLong(logTag, "RFIDTypeAClose");
        byte[] response = new byte[64];
        byte[] request = new byte[5];
        request[0] = 0;
        int length = writeIntLe(0, request, 0 + 1);
        int tlvCmd = device.tlvCmd(response, "1301", request, length);
        Logger.debugLong(logTag, "RFIDTypeAClose ret:" + tlvCmd);
        if (tlvCmd != 4) {
            return -1;
        }
        Logger.debugLong(logTag, "RFIDTypeAClose result:" + ByteUtils.toHexString(ByteUtils.copyOfRange(response, 0, 4)));
        return readIntLe(response, 0);
    }

    /**
     * Joins the permissions with commas and no trailing comma, for example {"A","B"} gives "A,B"
     * and an empty array gives "". The result goes to `sendPermissionRequest` as platform-charset
     * bytes. A null argument returns -1.
     */
    public static int grantPermission(String packageName, String[] permissions) {
        if (packageName != null && permissions != null) {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            while (i < permissions.length) {
                sb.append(i == permissions.length + (-1) ? permissions[i] : permissions[i] + ",");
                i++;
            }
            Log.d(logTag, "packageName: " + packageName);
            Log.d(logTag, "permission: " + sb.toString());
            return sendPermissionRequest(packageName.getBytes(), sb.toString().getBytes());
        }
        return -1;
    }

    /**
     * The request is the command length as four little-endian bytes, then the command, and
     * `sendTlv` receives the whole 512-byte buffer. A reply of eight or more bytes holds a status
     * at offset 0, a data length at offset 4, and the data from offset 8. Example: a reply of 00
     * 00 00 00 02 00 00 00 AA BB returns {AA, BB}.
     */
    public static byte[] rfidTypeAExchange(byte[] command, int length) {
        byte[] response = new byte[512];
        byte[] request = new byte[512];
        BytesUtil.copyBytesAt(request, writeIntLe(length, request, 0) + 0, command, 0, length);
        Logger.debugLong(logTag, "RFIDTypeAExchange send:" + ByteUtils.toHexString(ByteUtils.copyOfRange(request, 0, length)));
        int sendTlv = BytesUtil.sendTlv("1303", request, response);
        Logger.debugLong(logTag, "RFIDTypeAExchange rcv:" + ByteUtils.toHexString(ByteUtils.copyOfRange(response, 0, sendTlv)));
        if (sendTlv >= 8) {
            int resultCode = readIntLe(response, 0);
            int dataLength = readIntLe(response, 4);
            if (resultCode == 0 && dataLength > 0) {
                byte[] data = new byte[dataLength];
                BytesUtil.copyBytesAt(data, 0, response, 0 + 4 + 4, dataLength);
                Logger.debugLong(logTag, "data: " + BytesUtil.bytesToHexString(data, dataLength * 2, 1));
                return data;
            }
            // Null covers a short reply, a non-zero status and a zero data length alike.
            return null;
        }
        return null;
    }

    /**
     * Request is [pkgLen][package][4-byte big-endian permissions length][permissions], all inside
     * 1024 bytes. Example: a 3-byte package and 5 permission bytes place the length at offsets 4
     * to 7 and the data at 8 to 12, 13 bytes in all.
     */
    public static int sendPermissionRequest(byte[] packageName, byte[] permissions) {
        if (packageName != null && permissions != null) {
            try {
                byte[] response = new byte[64];
                byte[] request = new byte[1024];
                request[0] = (byte) packageName.length;
                BytesUtil.copyBytesAt(request, 1, packageName, 0, packageName.length);
                int offset = 1 + packageName.length;
                byte[] lengthBytes = ByteUtils.intToBigEndianBytes(permissions.length);
                BytesUtil.copyBytesAt(request, offset, lengthBytes, 0, lengthBytes.length);
                int dataOffset = offset + 4;
                BytesUtil.copyBytesAt(request, dataOffset, permissions, 0, permissions.length);
                int length = dataOffset + permissions.length;
                Log.w(logTag, "requestPermission: " + ByteUtils.toHexString(request));
                int result = device.tlvCmd(response, "000075", request, length);
                Log.w(logTag, "ret: " + result);
                Log.w(logTag, "result: " + ByteUtils.toHexString(response));
                if (result > 0) {
                    return BytesUtil.bytesToIntLittleEndian(response, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    public static int rfidTypeAOpen(int mode) {
        Logger.debugLong(logTag, "RFIDTypeAOpen");
        byte[] response = new byte[64];
        byte[] request = new byte[5];
        request[0] = 1;
        int length = writeIntLe(mode, request, 0 + 1);
        int tlvCmd = device.tlvCmd(response, "1301", request, length);
        Logger.debugLong(logTag, "RFIDTypeAOpen ret:" + tlvCmd);
        if (tlvCmd != 4) {
            return -1;
        }
        Logger.debugLong(logTag, "RFIDTypeAOpen result:" + ByteUtils.toHexString(ByteUtils.copyOfRange(response, 0, 4)));
        return readIntLe(response, 0);
    }

    /**
     * Powers off the contactless card; `close_rf_card` only forwards here, and
     * `closeRfCardWithTiming` sends the same call but discards its result.
     */
    public static int closeRfCard() {
        Logger.warnString(logTag, "readContactlessReader -> rfCardClose > ");
        return device.powerCard((byte) 1, (byte) 1);
    }

    public static int close_rf_card() {
        return closeRfCard();
    }

    /**
     * When field 1 is set, it fills `tracks[0..2]` with the three track strings, replacing nulls
     * with "". An array shorter than three throws inside the try and is only printed. When field 1
     * is not set, `tracks` is left as it was. Field 1 is returned in both cases.
     */
    public static int readCardStatus(String[] tracks) {
        MFReadStatus readStatus = new MFReadStatus();
        device.readMagcard(readStatus);
        if (readStatus.isField1()) {
            try {
                tracks[0] = readStatus.getData1String();
                tracks[1] = readStatus.getData2String();
                tracks[2] = readStatus.getData3String();
                tracks[0] = tracks[0] == null ? "" : tracks[0];
                tracks[1] = tracks[1] == null ? "" : tracks[1];
                tracks[2] = tracks[2] != null ? tracks[2] : "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return readStatus.getField1();
    }

    public static void closeRfCardWithTiming() {
        long currentTimeMillis = BytesUtil.currentTimeMillis();
        device.powerCard((byte) 1, (byte) 1);
        Logger.debugLong(logTag, "ICC rf card close TIME:" + (BytesUtil.currentTimeMillis() - currentTimeMillis));
    }

    /**
     * Sends over card slot 1 and returns the exchange count; the size log is skipped when either
     * buffer is null.
     */
    public static int rfCommand(byte[] command, int length, byte[] response) {
        if (command != null && response != null) {
            Logger.infoString(logTag, "command size: " + command.length + ", resp size: " + response.length);
        }
        long currentTimeMillis = BytesUtil.currentTimeMillis();
        int exchangeCard = device.exchangeCard(response, (byte) 1, command, length);
        Logger.infoString(logTag, "rf comm(" + length + "-" + exchangeCard + "):" + (BytesUtil.currentTimeMillis() - currentTimeMillis));
        return exchangeCard;
    }

    /**
     * Maps the `powerCard` result: 0 becomes 1, 2 stays 2, and any other value becomes 0. The
     * timing log is written only on that last path.
     */
    public static int openRfCard() {
        long currentTimeMillis = BytesUtil.currentTimeMillis();
        int powerCard = device.powerCard((byte) 1, (byte) 0);
        Log.v(logTag, "rf card open:" + powerCard);
        if (powerCard == 0) {
            return 1;
        }
        if (powerCard == 2) {
            return 2;
        }
        Logger.debugLong(logTag, "ICC rf card open time :" + (BytesUtil.currentTimeMillis() - currentTimeMillis));
        return 0;
    }

    /**
     * A null package sends a single zero byte. Otherwise the request is [len][package] in a
     * 128-byte buffer, so the name must fit in 127 bytes.
     */
    public static int autoStartApp(byte[] packageName) {
        try {
            byte[] response = new byte[64];
            byte[] request = new byte[128];
            int length = 1;
            if (packageName == null) {
                request[0] = 0;
            } else {
                request[0] = (byte) packageName.length;
                BytesUtil.copyBytesAt(request, 1, packageName, 0, packageName.length);
                length = 1 + packageName.length;
            }
            Log.w(logTag, "autoStartApp: " + ByteUtils.toHexString(request));
            int tlvCmd = device.tlvCmd(response, "000068", request, length);
            Log.w(logTag, "ret: " + tlvCmd);
            Log.w(logTag, "result: " + ByteUtils.toHexString(response));
            if (tlvCmd > 0) {
                return readIntLe(response, 0);
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The nested `writeIntLe` calls run innermost first. This lays out rxThresholdA at bytes 0 to
     * 3, rfCfgA at 4 to 7, rxThresholdB at 8 to 11, rfCfgB at 12 to 15 and modGsp at 16 to 19. The
     * reply is only logged.
     */
    public static void setRegisterConfig(int rxThresholdA, int rfCfgA, int rxThresholdB, int rfCfgB, int modGsp) {
        byte[] response = new byte[48];
        byte[] request = new byte[20];
        writeIntLe(modGsp, request, writeIntLe(rfCfgB, request, writeIntLe(rxThresholdB, request, writeIntLe(rfCfgA, request, writeIntLe(rxThresholdA, request, 0)))));
        Log.i(logTag, String.format("in-param-regRXTRESHOLDA:%d,regRFCFGA:%d,regRXTRESHOLDB:%d,regRFCFGB:%d,regMODGSP:%d", Integer.valueOf(rxThresholdA), Integer.valueOf(rfCfgA), Integer.valueOf(rxThresholdB), Integer.valueOf(rfCfgB), Integer.valueOf(modGsp)));
        Log.i(logTag, String.format("data is %s", ByteUtils.toHexString(request)));
        device.tlvCmd(response, "0074", request, 20);
        Log.i(logTag, String.format("result is : %s", ByteUtils.toHexString(response)));
    }

    public static void beep(int frequency, int duration) {
        long currentTimeMillis = BytesUtil.currentTimeMillis();
        device.beep(frequency, duration);
        Logger.debugLong(logTag, "beep:" + (BytesUtil.currentTimeMillis() - currentTimeMillis));
    }

    /**
     * Command 0116 takes one four-byte little-endian int: 0 here, 1 in `rfidFelicaOpen`. Only an
     * exact four-byte reply is decoded; otherwise -1 is returned.
     */
    public static int rfidFelicaClose() {
        Logger.debugLong(logTag, "rfid_felica_close");
        byte[] response = new byte[512];
        byte[] request = new byte[8];
        int tlvCmd = device.tlvCmd(response, "0116", request, 0 + writeIntLe(0, request, 0));
        return tlvCmd == 4 ? readIntLe(response, 0) : -1;
    }

    /**
     * The reverse of `writeIntLe`. Masking each byte with 255 stops sign extension before
     * shifting, so FF FF FF FF reads as -1 and FF 00 00 00 as 255.
     */
    public static int readIntLe(byte[] buffer, int offset) {
        return ((buffer[offset + 3] & 255) << 24) + 0 + ((buffer[offset + 2] & 255) << 16) + ((buffer[offset + 1] & 255) << 8) + ((buffer[offset + 0] & 255) << 0);
    }

    /**
     * Same request layout and reply parsing as `rfidTypeAExchange`, under command 0118.
     */
    public static byte[] rfidFelicaExchange(byte[] command, int length) {
        byte[] response = new byte[512];
        byte[] request = new byte[512];
        int offset = writeIntLe(length, request, 0) + 0;
        BytesUtil.copyBytesAt(request, offset, command, 0, length);
        Logger.debugLong(logTag, "felica send: " + BytesUtil.bytesToHexString(request, length * 2, 1));
        Log.i(logTag, "data---" + ByteUtils.toHexString(request) + "---offset---" + (offset + length));
        int sendTlv = BytesUtil.sendTlv("0118", request, response);
        if (sendTlv >= 8) {
            int resultCode = readIntLe(response, 0);
            int dataLength = readIntLe(response, 4);
            Logger.debugLong(logTag, "rfid_felica_exchange rc=" + resultCode + ", rlen=" + dataLength);
            if (resultCode == 0 && dataLength > 0) {
                byte[] data = new byte[dataLength];
                BytesUtil.copyBytesAt(data, 0, response, 0 + 4 + 4, dataLength);
                Logger.debugLong(logTag, "data: " + BytesUtil.bytesToHexString(data, dataLength * 2, 1));
                return data;
            }
            return null;
        }
        return null;
    }

    /**
     * The return count from `tlvCmd` is ignored. Callers compare the whole fixed-length buffer,
     * and any byte the device leaves unwritten stays zero from allocation. A null payload is sent
     * with length 0.
     */
    private static byte[] sendCallOnce(String command, byte[] data, int responseLength) {
        byte[] response = new byte[responseLength];
        device.tlvCmd(response, command, data, data == null ? 0 : data.length);
        Log.i(logTag, String.format("callOnce--data:%s,rst:%s", ByteUtils.toHexString(data), ByteUtils.toHexString(response)));
        return response;
    }

    public static int rfidFelicaOpen() {
        Logger.debugLong(logTag, "rfid_felica_open");
        byte[] response = new byte[512];
        byte[] request = new byte[8];
        int tlvCmd = device.tlvCmd(response, "0116", request, 0 + writeIntLe(1, request, 0));
        return tlvCmd == 4 ? readIntLe(response, 0) : -1;
    }

    public static int queryFlag45Off() {
        try {
            byte[] response = new byte[64];
            byte[] request = new byte[]{0};
            int tlvCmd = device.tlvCmd(response, "000045", request, 1);
            if (tlvCmd > 0) {
                return readIntLe(response, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Sends a single byte 1 under 003A and copies as many reply bytes as the count into `uid`,
     * which must hold them. The count is returned on both paths.
     */
    public static int rfidReadUid(byte[] uid) {
        byte[] request = new byte[512];
        byte[] response = new byte[16];
        request[0] = 1;
        int tlvCmd = device.tlvCmd(response, "003A", request, 1);
        Logger.debugLong(logTag, "rfid_getuid" + tlvCmd);
        if (tlvCmd > 0) {
            BytesUtil.copyPrefix(uid, response, tlvCmd);
            return tlvCmd;
        }
        return tlvCmd;
    }

    public static void disableKeys() {
        Intent intent = new Intent("com.dorvafen.disablekey");
        intent.putExtra("value", "1");
        intent.setPackage("com.dorvafen.MFFramework");
        App.getAppContext().sendBroadcast(intent);
    }

    /**
     * Sends 1202 with 02 00 00 00 and ignores the reply; `openM0C` calls this before its open
     * request.
     */
    public static void closeM0C() {
        sendCallOnce("1202", ByteUtils.hexStringToBytes("02000000"), 8);
    }

    /**
     * A null or empty map returns -1 before anything is sent. The map is Java-serialized and sent
     * under 000046. It is then deserialized again only to log it. Any exception during these steps
     * gives -2; otherwise the result is 0, whatever the device returned.
     */
    public static int setDisablePosMenu(Map<String, Boolean> map) {
        ObjectOutputStream out = null;
        try {
            Log.d(logTag, "######disablePosMenuSP######");

            // Validate input
            if (map == null || map.isEmpty()) {
                Log.w(logTag, "Map is null or empty, skipping operation");
                return -1;
            }

            // Serialize map to byte array
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            out = new ObjectOutputStream(byteOut);
            out.writeObject(map);
            out.flush();

            byte[] mapBytes = byteOut.toByteArray();
            byte[] response = new byte[16];

            // Send TLV command
            int ret = device.tlvCmd(response, "000046", mapBytes, mapBytes.length);
            Log.d(logTag, "TLVCmd return code: " + ret);

            if (ret > 0) {
                String hexValue = ByteUtils.toHexString(response);
                Log.d(logTag, "Result value: " + hexValue);
            }

            // Log byte array as hex string
            Log.d(logTag, "Byte array (hex): " + ByteUtils.toHexString(mapBytes));

            // Deserialize to verify
            try (ByteArrayInputStream byteIn = new ByteArrayInputStream(mapBytes);
                 ObjectInputStream in = new ObjectInputStream(byteIn)) {
                Map<?, ?> byteMap = (Map<?, ?>) in.readObject();
                Log.d(logTag, "Deserialized byteMap: " + byteMap);
            }

        } catch (IOException e) {
            Log.e(logTag, "I/O error during serialization/deserialization", e);
            return -2;
        } catch (ClassNotFoundException e) {
            Log.e(logTag, "Class not found during deserialization", e);
            return -2;
        } catch (ClassCastException e) {
            Log.e(logTag, "Type casting error during deserialization", e);
            return -2;
        } catch (Exception e) {
            Log.e(logTag, "Unexpected error", e);
            return -2;
        } finally {
            // Ensure ObjectOutputStream is closed
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w(logTag, "Failed to close ObjectOutputStream", e);
                }
            }
        }
        return 0;
    }

    /**
     * Sends the close step first, then the open. Only an exact 8-byte reply pattern counts as
     * success.
     */
    public static boolean openM0C() {
        closeM0C();
        return "0100000000000000".equals(ByteUtils.toHexString(sendCallOnce("1202", ByteUtils.hexStringToBytes("01000000"), 8)));
    }

    public static void expandStatusBar() {
        Intent intent = new Intent("com.dorvafen.statusbar");
        intent.putExtra("value", "1");
        intent.setPackage("com.dorvafen.MFFramework");
        App.getAppContext().sendBroadcast(intent);
    }

    /**
     * Same close request as `closeM0C`, but under command 1200, which `openM0Ev1` sends before its
     * open.
     */
    public static void closeM0Ev1() {
        sendCallOnce("1200", ByteUtils.hexStringToBytes("02000000"), 8);
    }

    /**
     * Empty key or KSN gives -2, and so does a failed group selection. The KSN is padded to 20 hex
     * characters, and the payload size is half the combined hex length. Example: a 32-character
     * key gives (20+32)/2 = 26 bytes and a 27-byte request.
     */
    public static int dukptLoadKey(DukptLoadObj.DukptKeyIndexEnum keyIndex, String key, String ksn, boolean extendedIndex) {
        Logger.debugLong(logTag, "dukptLoad index:" + keyIndex.toInt());
        Logger.debugLong(logTag, "dukptLoad ksn:" + ksn);
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(ksn)) {
            return -2;
        }
        if (setDukptGroup(keyIndex.toInt() / 8)) {
            String padString = BytesUtil.padString(ksn, "0", 20, 1);
            int dataLength = (padString.length() + key.length()) / 2;
            byte[] response = new byte[48];
            byte[] request = new byte[dataLength + 1];
            // The slot is the index modulo 8, plus 10 when `extendedIndex` is set. Example: index
            // 13 extended selects group 1 and slot 15.
            int slot = keyIndex.toInt() % 8;
            if (extendedIndex) {
                slot += 10;
            }
            request[0] = (byte) slot;
            System.arraycopy(ByteUtils.concatBytes(ByteUtils.hexStringToBytes(padString), ByteUtils.hexStringToBytes(key)), 0, request, 1, dataLength);
            int tlvCmd = device.tlvCmd(response, "00C0", request, request.length);
            Logger.debugLong(logTag, "dukptLoad load >>> " + (tlvCmd == 4 && readIntLe(response, 0) == 0));
            // A failed load returns -23003, which is distinct from the -2 used for bad input or a
            // failed group selection.
            if (tlvCmd != 4 || readIntLe(response, 0) != 0) {
                return -23003;
            }
            Logger.infoString(logTag, "dukptLoad load success >>>>");
            return readIntLe(response, 0);
        }
        return -2;
    }

    /**
     * Sends the close request first and then the open, and succeeds only when the 8-byte reply
     * matches the exact pattern.
     */
    public static boolean openM0Ev1() {
        Log.i(logTag, "rfid_m0ev1_open-02240---");
        closeM0Ev1();
        String hexString = ByteUtils.toHexString(sendCallOnce("1200", ByteUtils.hexStringToBytes("01000000"), 8));
        Log.i(logTag, hexString);
        return "0100000000000000".equals(hexString);
    }

    /**
     * Returns null when group selection fails, when data is null or not a multiple of 8 bytes, or
     * when the device returns no bytes. The request is [slot][mode][first][second][data]. Each
     * option is cut to one byte.
     */
    public static byte[] dukptEncryptTdes(int keyIndex, byte mode, int firstOption, int secondOption, byte[] data) {
        Logger.debugLong(logTag, "dukptTDES gid:" + keyIndex);
        if (setDukptGroup(keyIndex / 8)) {
            byte[] response = new byte[1024];
            if (data != null && data.length % 8 == 0) {
                byte[] request = new byte[data.length + 4];
                request[0] = (byte) (keyIndex % 8);
                request[1] = mode;
                request[2] = (byte) firstOption;
                request[3] = (byte) secondOption;
                BytesUtil.copyBytesAt(request, 4, data, 0, data.length);
                int tlvCmd = device.tlvCmd(response, "00C6", request, request.length);
                if (tlvCmd > 0) {
                    Logger.debugBytes("result ", BytesUtil.copyRange(response, 0, tlvCmd));
                    // The whole reply, tlvCmd bytes from offset 0, is returned without checking
                    // any status in it.
                    return BytesUtil.copyRange(response, 0, tlvCmd);
                }
                return null;
            }
            return null;
        }
        return null;
    }

    /**
     * Request is keyType then block, each four bytes little-endian, eight bytes in all. Only an
     * exact four-byte reply is decoded; otherwise -1 is returned.
     */
    public static int mfclAuth(int keyType, int block) {
        Logger.debugLong(logTag, String.format("rfid_mfcl_auth: %02X, %d", Integer.valueOf(keyType), Integer.valueOf(block)));
        byte[] response = new byte[512];
        byte[] request = new byte[512];
        int tlvCmd = device.tlvCmd(response, "0108", request, writeIntLe(block, request, writeIntLe(keyType, request, 0) + 0));
        if (tlvCmd == 4) {
            return readIntLe(response, 0);
        }
        return -1;
    }

    public static int emulateCardClose() {
        Logger.debugLong(logTag, "emulateCardClose");
        byte[] response = new byte[64];
        byte[] request = new byte[1];
        request[0] = 3;
        int tlvCmd = device.tlvCmd(response, "2006", request, 1);
        Logger.debugLong(logTag, "ret:" + tlvCmd);
        Logger.debugLong(logTag, "result:" + ByteUtils.toHexString(ByteUtils.copyOfRange(response, 0, 4)));
        return tlvCmd > 0 ? readIntLe(response, 0) : -1;
    }

    /**
     * Like `rfidReadUid` but under 111A, and a null `uid` skips the copy while still returning the
     * count.
     */
    public static int rfidGetUid(byte[] uid) {
        Logger.debugLong(logTag, "rfid_getuid");
        byte[] request = new byte[512];
        byte[] response = new byte[16];
        request[0] = 1;
        int tlvCmd = device.tlvCmd(response, "111A", request, 1);
        if (tlvCmd > 0 && uid != null) {
            BytesUtil.copyPrefix(uid, response, tlvCmd);
        }
        return tlvCmd;
    }

    /**
     * The UART calls of the device under the names the serial ports use. A handle above 0 is an
     * open port.
     */
    public static class SerialPort {
        public int open(String path, int baudRate, int dataBits, int stopBits, int parity) {
            return device.openUart(path, baudRate, dataBits, stopBits, parity);
        }

        public int read(int handle, byte[] buffer, int length) {
            return device.recvByteUart(handle, buffer, length);
        }

        public int write(int handle, byte[] buffer, int length) {
            return device.sendByteUart(handle, buffer, length);
        }

        public int close(int handle) {
            return device.closeUart(handle);
        }

        public int clearBuffer(int handle) {
            return device.clearUartInputCount(handle);
        }
    }

    /**
     * Versions, status, keys, raw commands and the print head of the device, under the names
     * their callers use.
     */
    public static class FirmwareInfo {
        public static boolean readStatus(MFReadStatus status) {
            return device.readStatus(status);
        }

        public static String getAppVersion() {
            return device.getAppVer();
        }

        public static String getDataVersion() {
            return device.getDataVer();
        }

        public static String getHardwareVersion() {
            return device.getHardwareVer();
        }

        public static String getSn() {
            return device.getSn();
        }

        public static String getVersion() {
            return device.getSystemVer();
        }

        /**
         * Returns the same value as `getSn`.
         */
        public static String getProgramVersion() {
            return device.getSn();
        }

        public static int sendCommand(byte[] response, String cmd, byte[] request, int length) {
            return device.tlvCmd(response, cmd, request, length);
        }

        /**
         * Identical to `sendCommand`; both pass straight to `tlvCmd`.
         */
        public static int exchangeWithCard(byte[] response, String cmd, byte[] request, int length) {
            return device.tlvCmd(response, cmd, request, length);
        }

        public static boolean loadKey(MFGetKey key, int index) {
            return device.getKey(key, index);
        }

        /**
         * Makes the same `getKey` call as `loadKey`.
         */
        public static boolean readKey(MFGetKey key, int index) {
            return device.getKey(key, index);
        }

        /**
         * The status code is the value `printPaper` returns.
         */
        public static int getStatusCode() {
            return device.printPaper();
        }

        public static boolean resetPrinter() {
            return device.printInit();
        }

        public static int sendPrintCommand(String command) {
            return device.printWrite(command);
        }

        /**
         * Only returns the string `printHeatFactor` produces; nothing is sent here, and
         * `sendPrintCommand` takes a string of that same type.
         */
        public static String buildGrayCommand(int gray) {
            return device.printHeatFactor(gray);
        }

        public static String buildPathCommand(String path) {
            return device.printImg(path);
        }
    }
}
