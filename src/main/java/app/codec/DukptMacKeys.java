/*
 * Asks the hardware's DUKPT routine for a slot's MAC key: dukptEncryptTdes with type 1, both ints
 * zero and empty data.
 */
package app.codec;

/**
 * TDES DUKPT MAC key of a slot. Only the DUKPT holder (the hardware) knows the IPEK, so the key is
 * asked from it: 00C6 with key type 1 (MAC1) and no data answers the current 16-byte MAC session
 * key. A failed request gives null.
 */
public class DukptMacKeys {

    public static byte[] getDukptMacKey(int dukptIndex) {
        return HardwareCommands.dukptEncryptTdes(dukptIndex, (byte) 1, 0, 0, new byte[0]);
    }
}
