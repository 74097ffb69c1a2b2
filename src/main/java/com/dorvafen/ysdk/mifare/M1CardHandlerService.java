/*
 * Implements M1CardHandler over HardwareCommands card calls; SamCommandUtil is used only in
 * getInstance to reopen the reader and find a card. Its state is static and shared: cardState
 * records whether a card was found, and uid holds the UID buffer. Each card method first rejects a
 * known-absent card with -10304, then re-reads the UID through rfidGetUid. If that finds none, it
 * clears cardState and closes, so later calls also return -10304 until getInstance finds a card
 * again. Other codes: -2 for bad arguments, -10301 for failed authentication, -10303 for failed
 * card commands and -10306 for an unknown operation type.
 */
package com.dorvafen.ysdk.mifare;

import app.codec.ByteUtils;
import app.codec.BytesUtil;
import app.codec.HardwareCommands;

import com.dorvafen.yapi.card.mifare.M1CardHandler;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.icc.IccCardReaderService;
import com.dorvafen.ysdk.device.ByteUtil2;
import com.dorvafen.ysdk.device.SamCommandUtil;

/**
 * 实现M1卡接口
 */
public class M1CardHandlerService extends M1CardHandler.Stub {
    private static M1CardHandlerService m1CardHandlerInstance;
    /**
     * Starts at 0; only getInstance sets it to 1 or 0, and the per-call UID check resets it to 0.
     */
    private static int cardState;
    /**
     * Filled by fetchUid in getInstance, and authority may copy 4 bytes between it and the
     * caller's uid.
     */
    private static byte[] uid = new byte[16];
    /**
     * The reader-service argument is not kept.
     */
    private M1CardHandlerService(IccCardReaderService iccCardReaderService){

    }

    /**
     * Queries the reader on every call, not only the first. When open returns 0, the UID is
     * fetched into the shared buffer and cardState follows the result; any other status leaves
     * cardState as it was. Returns null when no card is known, so callers must check before use.
     */
    public static synchronized M1CardHandlerService getInstance(IccCardReaderService iccCardReaderService){
        if (m1CardHandlerInstance == null) {
            m1CardHandlerInstance = new M1CardHandlerService(iccCardReaderService);
        }
        // Closing before opening gives each getInstance call a newly opened reader before the UID
        // is fetched.
        SamCommandUtil.close();
        int ret = SamCommandUtil.open();
        if (ret == 0)
        {
            boolean found = SamCommandUtil.fetchUid(uid);
            Logger.infoString("M1CardHandlerService", "getUid: " + ByteUtils.toHexString(uid));
            cardState = found ? 1 : 0;
        }
        return cardState==1?m1CardHandlerInstance:null;
    }

    @Override
    public int authority(int authMode, int sectorNo, byte[] password, byte[] uid) {
        Logger.debugLong("M1CardHandlerService", "===authority===");
        Logger.debugInt("authority:keyType", authMode);
        Logger.debugInt("authority:sectors", sectorNo);
        Logger.debugBytes("authority:pwd", password);
        Logger.debugBytes("authority:serialNo", uid);
        // Card state and the live UID are checked before the arguments, so with no card even
        // invalid arguments give -10304.
        if (cardState==0) {
            return -10304;
        }
        byte[] aaa = new byte[16];
        // A result below 1 is treated as no card present.
        int ret = HardwareCommands.rfidGetUid(aaa);
        if (ret < 1) {
            cardState = 0;
            HardwareCommands.rfidMfclClose();
            return -10304;
        }
        if (password == null || sectorNo < 0
                || (authMode != 0 && authMode != 1)){
            return -2;
        }
        if (uid != null)
        {
            BytesUtil.copyBytesAt(uid, 0, this.uid, 0, 4);
        }
        // Validation has already limited authMode to 0 or 1: 1 becomes key type 0x61 and 0 becomes
        // 0x60.
        if (authMode == 1){
            authMode = 0x61;
        } else {
            authMode = 0x60;
        }
        // The rfidMfclSetKey result is not checked; only mfclAuth decides the outcome, and any
        // nonzero status gives -10301.
        HardwareCommands.rfidMfclSetKey(password);
        ret = HardwareCommands.mfclAuth(authMode, sectorNo);
        Logger.debugLong("M1CardHandlerService", "rfid_mfcl_auth:" + ret);
        if (ret != 0){
            return -10301;
        }
        return 0;
    }

    @Override
    public int operateBlock(int operType, int blockNo, byte[] magValue, int destAddr) {
        if (cardState==0) {
            return -10304;
        }
        byte[] aaa = new byte[16];
        int ret = HardwareCommands.rfidGetUid(aaa);
        if (ret < 1) {
            cardState = 0;
            HardwareCommands.rfidMfclClose();
            return -10304;
        }

        // operType 0 calls mfclRestore and 1 calls mfclTransfer, each with magValue converted by
        // ByteUtil2.bytesToInt and followed by rfidFelicaConfig on blockNo. Type 2 copies blockNo
        // into destAddr, and any other type gives -10306 before the range check.
        if (operType != 0
                && operType != 1
                && operType != 2){
            return -10306;
        }

        // destAddr is range-checked for every type, although only type 2 uses it.
        if (blockNo < 0 || blockNo > 255 || destAddr < 0 || destAddr > 255){
            return -2;
        }

        if (operType == 0) {
            // magValue is required only for types 0 and 1; type 2 ignores it.
            if (magValue == null){
                return -2;
            }
            ret = HardwareCommands.mfclRestore(blockNo, ByteUtil2.bytesToInt(magValue));
            Logger.debugLong("M1CardHandlerService", "rfid_mfcl_increment:" + ret);
            if (ret < 0) {
                return -10303;
            }

            ret = HardwareCommands.rfidFelicaConfig(blockNo);
            Logger.debugLong("M1CardHandlerService", "rfid_mfcl_transfer:" + ret);
            if (ret < 0) {
                return -10303;
            }
        } else if (operType == 1) {
            if (magValue == null){
                return -2;
            }
            ret = HardwareCommands.mfclTransfer(blockNo, ByteUtil2.bytesToInt(magValue));
            Logger.debugLong("M1CardHandlerService", "rfid_mfcl_decrement:" + ret);
            if (ret < 0) {
                return -10303;
            }

            ret = HardwareCommands.rfidFelicaConfig(blockNo);
            Logger.debugLong("M1CardHandlerService", "rfid_mfcl_transfer:" + ret);
            if (ret < 0) {
                return -10303;
            }
        } else {
            // copy the source block into the destination block
            byte[] data = new byte[16];
            // readBlock and writeBlock each repeat the card and UID checks, so a card removed
            // between them makes writeBlock return -10304.
            ret = this.readBlock(blockNo, data);
            if (ret < 0){
                return -10303;
            }
            return this.writeBlock(destAddr, data);
        }

        return 0;
    }

    @Override
    public int readBlock(int blockNo, byte[] blockValue) {
        Logger.debugLong("M1CardHandlerService", "===readBlock===");
        Logger.debugInt("readBlock:blkNo", blockNo);
        Logger.debugBytes("readBlock:blkValue", blockValue);
        if (cardState==0) {
            return -10304;
        }
        byte[] aaa = new byte[16];
        int ret = HardwareCommands.rfidGetUid(aaa);
        if (ret < 1) {
            cardState = 0;
            HardwareCommands.rfidMfclClose();
            return -10304;
        }
        // A null buffer or a negative blockNo gives -2.
        if (blockValue == null || blockNo < 0){
            return -2;
        }

        byte[] data = new byte[16];
        // At most 16 bytes are copied out: a 4-byte blockValue receives the first 4 bytes of the
        // block.
        int len = blockValue.length > 16?16:blockValue.length;
        ret = HardwareCommands.rfidMfclRead(blockNo, data, data.length);
        Logger.debugLong("M1CardHandlerService", "rfid_mfcl_read:" + ret);
        if (ret < 0) {
            ret = -10303;
        } else {
            System.arraycopy(data, 0, blockValue, 0, len);
            ret = 0;
        }
        return ret;
    }

    @Override
    public int writeBlock(int blockNo, byte[] blockValue) {
        Logger.debugLong("M1CardHandlerService", "===writeBlock===");
        Logger.debugInt("writeBlock:blkNo", blockNo);
        Logger.debugBytes("writeBlock:blkValue", blockValue);
        if (cardState==0) {
            return -10304;
        }
        byte[] aaa = new byte[16];
        int ret = HardwareCommands.rfidGetUid(aaa);
        if (ret < 1) {
            cardState = 0;
            HardwareCommands.rfidMfclClose();
            return -10304;
        }
        if (blockValue == null || blockNo < 0){
            return -2;
        }


        byte[] data = new byte[16];
        // Shorter input is zero-padded to 16 bytes, so 10 data bytes are followed by 6 zeros;
        // longer input is cut at 16.
        int len = blockValue.length > 16?16:blockValue.length;
        System.arraycopy(blockValue, 0, data, 0, len);
        ret = HardwareCommands.mfclWriteBlock(blockNo, data, data.length);
        Logger.debugLong("M1CardHandlerService", "rfid_mfcl_write:" + ret);
        // Any non-negative status from mfclWriteBlock is reported as 0.
        if (ret < 0) {
            ret = -10303;
        } else {
            ret = 0;
        }
        return ret;
    }
}
