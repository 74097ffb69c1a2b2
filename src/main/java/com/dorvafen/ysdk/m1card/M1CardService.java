/*
 * Exposes card block operations as a single IM1Card binder stub. Each method validates its
 * arguments, then delegates to static SamCommandUtil calls and maps failures to negative status
 * codes. A caller gets the instance from getInstance, opens the reader, runs authority on a
 * sector, then reads, writes or value operations, and finally closes. Every block method first
 * re-fetches the UID through getUid, so a missing card gives -1 before any block command is sent.
 * Bad arguments give -2, a failed read -5, a failed write -6, and value or transfer failures
 * mostly -7.
 */
package com.dorvafen.ysdk.m1card;

import app.codec.BytesUtil;

import com.dorvafen.yapi.card.m1card.IM1Card;
import com.dorvafen.ysdk.device.ByteUtil;
import com.dorvafen.ysdk.device.LogUtil;
import com.dorvafen.ysdk.device.SamCommandUtil;

public class M1CardService extends IM1Card.Stub {
    /**
     * Created lazily by getInstance, whose synchronization keeps concurrent first calls from
     * building two instances.
     */
    private static M1CardService m1Instance;

    public static synchronized M1CardService getInstance() {
        if (m1Instance == null) {
            m1Instance = new M1CardService();
        }
        return m1Instance;
    }

    private final String logTag = M1CardService.class.getSimpleName();

    private M1CardService() {

    }

    /**
     * Arguments are checked before the card is touched: key type must be 0x60 or 0x61, index must
     * not be negative, and pwd and uid must be non-null; any failure returns -2.
     */
    @Override
    public int authority(int keystoreid, int index, byte[] pwd, byte[] uid) {
        LogUtil.logDebug(logTag, "###authority###");
        if (keystoreid != 0x60 && keystoreid != 0x61) {
            LogUtil.logError(logTag, "Key Type Error!");
            return -2;
        } else if (index < 0) {
            LogUtil.logError(logTag, "Sectors Error!");
            return -2;
        } else if (pwd == null) {
            LogUtil.logError(logTag, "Pwd Is Null!");
            return -2;
        } else if (uid == null) {
            LogUtil.logError(logTag, "Serial No Is Null!");
            return -2;
        }
        // Receives the 16-byte UID from fetchUid; only 4 bytes of it take part in the copy below.
        byte[] cardUid = new byte[16];
        // -1 when fetchUid fails. This is checked before the password, so no card gives -1
        // rather than -3.
        if (!SamCommandUtil.fetchUid(cardUid)) {
            return -1;
        }
        // Runs before loadKey, so the 4-byte copy happens even when key loading or authentication
        // then fails.
        BytesUtil.copyBytesAt(uid, 0, cardUid, 0, 4);
        // -3 when loadKey rejects pwd, -4 when authenticate fails for this key type and index.
        if (!SamCommandUtil.loadKey(pwd)) {
            return -3;
        }

        if (!SamCommandUtil.authenticate(keystoreid, index)) {
            return -4;
        }
        return 0;
    }

    @Override
    public int close() {
        LogUtil.logDebug(logTag, "###close###");
        // Returns the SamCommandUtil.close status unchanged.
        return SamCommandUtil.close();
    }

    @Override
    public byte[] getUid() {
        LogUtil.logDebug(logTag, "###getUid###");
        // A new buffer is allocated per call, and null means fetchUid reported failure, which
        // every block method treats as no card.
        byte[] cardUid = new byte[16];
        boolean flag = SamCommandUtil.fetchUid(cardUid);
        if (flag) {
            LogUtil.logDebug(logTag, "uid:" + ByteUtil.bytesToUpperHex(cardUid));
            return cardUid;
        } else {
            return null;
        }
    }

    @Override
    public int open() {
        LogUtil.logDebug(logTag, "###open###");
        // Passes the SamCommandUtil.open status through unchanged after logging it.
        int readsamret = SamCommandUtil.open();
        LogUtil.logDebug(logTag, "m1 card open ret:" + readsamret);
        return readsamret;
    }

    @Override
    public int operateBlock(int cmd, int block, byte[] value, int sourceBlock) {
        LogUtil.logDebug(logTag, "###operateBlock###");
        LogUtil.logDebug(logTag, "operate type:" + cmd);
        LogUtil.logDebug(logTag, "block no:" + block);
        LogUtil.logDebug(logTag, "update block no:" + sourceBlock);
        // cmd 0 increments, 1 decrements, and 2 copies block into sourceBlock; value must be
        // non-null for all three, even though cmd 2 never reads it.
        if (cmd != 0 && cmd != 1 && cmd != 2) {
            LogUtil.logError(logTag, "operate type error!");
            return -2;
        } else if (block < 0 || block > 255 || sourceBlock < 0 || sourceBlock > 255) {
            LogUtil.logError(logTag, "Block No Error");
            return -2;
        } else if (value == null) {
            LogUtil.logError(logTag, "Value Is Null");
            return -2;
        }
        // Checked after argument validation, so invalid arguments give -2 even with no card
        // present.
        if (getUid() == null) {
            LogUtil.logError(logTag, "No Card!");
            return -1;
        }
        int ret;
        // For cmd 0 and 1, value is converted with ByteUtil.bytesToInt and applied to block, then
        // transfer runs on the same block. A first-step failure returns -2 for cmd 0 and -7 for
        // cmd 1; a transfer failure returns -7 for both.
        if (cmd == 0) {
            ret = SamCommandUtil.increment(block, ByteUtil.bytesToInt(value));
            LogUtil.logDebug(logTag, "increment ret:" + ret);
            if (ret < 0) {
                return -2;
            }
            ret = SamCommandUtil.transfer(block);
            LogUtil.logDebug(logTag, "transfer ret:" + ret);
            if (ret < 0) {
                return -7;
            }
        } else if (cmd == 1) {
            ret = SamCommandUtil.decrement(block, ByteUtil.bytesToInt(value));
            LogUtil.logDebug(logTag, "decrement ret:" + ret);
            if (ret < 0) {
                return -7;
            }
            ret = SamCommandUtil.transfer(block);
            LogUtil.logDebug(logTag, "transfer ret:" + ret);
            if (ret < 0) {
                return -7;
            }
        } else {//RESTORE
            // Reads block into a 16-byte buffer and writes it to sourceBlock; a read failure gives
            // -5, otherwise writeBlock's own code (0, -1, -2 or -6) is returned as is.
            byte[] readBuf = new byte[16];
            ret = readBlock(block, readBuf);
            if (ret < 0) {
                LogUtil.logError(logTag, "read block error");
                return -5;
            }
            ret = writeBlock(sourceBlock, readBuf);
            return ret;
        }
        return 0;
    }

    @Override
    public int readBlock(int blockNo, byte[] blockData) {
        LogUtil.logDebug(logTag, "###readBlock###");
        LogUtil.logError(logTag, "m1 card read block no:" + blockNo);
        if (blockNo < 0 || blockNo > 255) {
            LogUtil.logError(logTag, "block no error!");
            return -2;
        }
        if (blockData == null) {
            return -2;
        }

        if (getUid() == null) {
            LogUtil.logError(logTag, "no card!");
            return -1;
        }
        // At most 16 bytes go back to the caller: an 8-byte blockData receives bytes 0 to 7 of the
        // block.
        int length = 16;
        byte[] tmp = new byte[16];
        if (length > blockData.length) {
            length = blockData.length;
        }
        int ret = SamCommandUtil.readSamData(blockNo, tmp);
        LogUtil.logDebug(logTag, "ret:" + ret);
        LogUtil.logError(logTag, "m1 card read:" + ByteUtil.bytesToUpperHex(tmp));
        // The copy comes after this check, so blockData keeps its old contents when the read
        // fails.
        if (ret < 0) {
            return -5;
        }
        System.arraycopy(tmp, 0, blockData, 0, length);
        return 0;
    }

    @Override
    public int writeBlock(int blockNo, byte[] blockData) {
        LogUtil.logDebug(logTag, "###writeBlock###");
        LogUtil.logDebug(logTag, "m1 card write block no:" + blockNo);

        LogUtil.logDebug(logTag, "m1 card write value:" + ByteUtil.bytesToUpperHex(blockData));

        if (blockNo < 0 || blockNo > 255) {
            LogUtil.logError(logTag, "block no error!");
            return -2;
        }
        if (blockData == null) {
            return -2;
        }

        if (getUid() == null) {
            LogUtil.logError(logTag, "no card!");
            return -1;
        }
        // Shorter input is zero-padded to a full block: 10 bytes of blockData are sent with 6 zero
        // bytes after them, and longer input is cut at 16.
        byte[] buf = new byte[16];
        int length;
        if (16 > blockData.length) {
            length = blockData.length;
        } else {
            length = 16;
        }
        System.arraycopy(blockData, 0, buf, 0, length);

        // The full 16-byte buffer is always sent, whatever length the caller passed.
        int ret = SamCommandUtil.writeSamData(blockNo, buf, 16);
        LogUtil.logDebug(logTag, "ret:" + ret);
        LogUtil.logError(logTag, "m1 card write:" + ByteUtil.bytesToUpperHex(buf));

        // Any negative write status becomes -6; otherwise the method returns 0.
        if (ret < 0) {
            return -6;
        }
        System.arraycopy(buf, 0, blockData, 0, length);
        return 0;
    }
}
