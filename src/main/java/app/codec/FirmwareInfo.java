/*
 * Stores and reads device keys by slot index through the shared device object. Each writer hands
 * the index, key bytes and length straight to one device setter and returns its boolean. None of
 * them checks the values first.
 */
package app.codec;

import dorvafen.hardware.MFGetKey;

/**
 * The key slots of the device: each writer stores one key type in a slot, and readKeys gives
 * back all key types of a slot (MFGetKey a() to e(): MAC, main, PIN, track data, transfer key).
 */
public class FirmwareInfo {

    public static boolean writeMacKey(int index, byte[] key, int length) {
        return HardwareCommands.device.setMacKey(index, key, length);
    }

    public static boolean writePinKey(int index, byte[] key, int length) {
        return HardwareCommands.device.setPinKey(index, key, length);
    }

    public static boolean writeTdKey(int index, byte[] key, int length) {
        return HardwareCommands.device.setTrackKey(index, key, length);
    }

    public static boolean writeMainKey(int index, byte[] key, int length) {
        return HardwareCommands.device.setMainKey(index, key, length);
    }

    public static boolean writeTransKey(int index, byte[] key, int length) {
        return HardwareCommands.device.setTransKey(index, key, length);
    }

    /**
     * Fills the caller's key object in place; the returned flag is the device's own result.
     */
    public static boolean readKeys(MFGetKey key, int index) {
        return HardwareCommands.device.getKey(key, index);
    }
}
