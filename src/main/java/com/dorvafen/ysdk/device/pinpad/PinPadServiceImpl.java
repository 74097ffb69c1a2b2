/*
 * Exposes a payment PIN pad through a Binder stub: it stores master, transport and working keys in
 * the slots of a hardware key manager, runs 3DES and MAC operations with them, builds encrypted
 * PIN blocks, and shows an on-screen PIN or text entry dialog. Most methods take zero-based caller
 * key indices and add one to reach hardware slots 1..100, while the KEK, raw key store and DUKPT
 * paths use indices as given. One shared instance holds the dialog, the PIN length limits, the
 * timeout and the inputting flag, so setSupportPinLen and setTimeOut must run before
 * inputOnlinePin or inputText for their values to take effect. The input methods return as soon as
 * the dialog is scheduled and report the outcome later through the listener, from the dialog
 * callback.
 */
package com.dorvafen.ysdk.device.pinpad;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.dorvafen.pinpad.ParcelableData;
import com.dorvafen.pinpad.PinPadConfig;
import com.dorvafen.pinpad.ui.ToastUtil;
import com.dorvafen.yapi.device.pinpad.CheckKeyEnum;
import com.dorvafen.yapi.device.pinpad.CheckKeyObj;
import com.dorvafen.yapi.device.pinpad.DesCalcObj;
import com.dorvafen.yapi.device.pinpad.DesLoadObj;
import com.dorvafen.yapi.device.pinpad.DukptCalcObj;
import com.dorvafen.yapi.device.pinpad.DukptLoadObj;
import com.dorvafen.yapi.device.pinpad.OnPinPadInputListener;
import com.dorvafen.yapi.device.pinpad.PinPad;
import com.dorvafen.yapi.device.pinpad.TDesKeyObj;
import com.dorvafen.ysdk.App;
import com.dorvafen.ysdk.BusinessType;
import com.dorvafen.ysdk.DeviceService;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.R;
import com.dorvafen.ysdk.device.pinpad.cipher.PinCipher;
import com.dorvafen.ysdk.device.pinpad.l.DukptUtils;
import com.dorvafen.ysdk.beeper.BeeperServiceImpl;
import com.dorvafen.ysdk.serial.SerialPortDriverImpl;
import com.dorvafen.ysdk.serial.SerialPortFlags;
import com.dorvafen.ysdk.emv.EmvTransactionState;
import com.dorvafen.ysdk.device.AppUtil;
import com.dorvafen.ysdk.device.ByteUtil2;
import com.dorvafen.ysdk.device.CipherUtil;
import com.dorvafen.ysdk.device.HexUtil;

import app.codec.ByteUtils;
import app.codec.BytesUtil;
import app.codec.HardwareCommands;
import app.codec.TripleDesUtil;
import app.elrorex.KeyInjector2;
import app.track.tlv.JioTrackTlvs;

import java.util.Arrays;
import java.util.List;

import dorvafen.hardware.MFGetKey;
import dorvafen.hardware.MFLLstr;
import dorvafen.hardware.MFManager;

/**
 * Singleton Binder implementation; every client of the service shares the same key manager handle,
 * dialog and input state held in the fields below.
 */
public class PinPadServiceImpl extends PinPad.Stub{

    private static final String TAG = "PinPadServiceImpl";

    /**
     * Dialog currently or most recently shown. Each input request dismisses a showing dialog and
     * replaces it on the handler thread, and dismissPinDialog closes it.
     */
    private PinPadDialog pinDialog;
    /**
     * Per-instance key manager used for slot key reads and writes, random bytes and key reset; the
     * static transformWithKey uses HardwareCommands.hsm instead.
     */
    private MFManager hsm;
    /**
     * Busy flag set when an input starts. inputOnlinePin refuses with -7999 while it is set; early
     * returns, dismissPinDialog and the result callbacks clear it.
     */
    private boolean inputting = false;

    /**
     * Defaults of 0 and 6 stay in force until setSupportPinLen replaces them; both are read each
     * time a dialog config is built.
     */
    private int minPinLength = 0;//最小PIN长度
    private int maxPinLength = 6;//最大PIN长度

    /**
     * Stays 0 until setTimeOut is called and is copied into each new dialog config.
     */
    private int timeoutMs;//用户输入超时时间

    /**
     * Collects lines appended by ppDispText; cancelInput empties it.
     */
    private StringBuffer displayText;

    /**
     * Private so that getInstance is the only way to obtain the object; the key manager and text
     * buffer are created once here.
     */
    private PinPadServiceImpl() {
        super();
        this.hsm = new MFManager();
        displayText = new StringBuffer();
    }

    private static PinPadServiceImpl instance = null;

    /**
     * Synchronized lazy creation, so concurrent first calls still end up sharing a single
     * instance.
     */
    public static synchronized PinPadServiceImpl getInstance() {
        if (instance == null) {
            instance = new PinPadServiceImpl();
        }
        return instance;
    }

    //初始化密码键盘
    @Override
    public int initPinPad(int ucType) {
        Logger.debugLong(TAG, "=============initPinPad=================");
        byte mUcType;

        // Only 0 and 1 are accepted; any other value returns -7043 before the permission check
        // runs.
        if (ucType < 0 || ucType > 1) {
            return -7043;
        }

        if (ucType == 0) {
            mUcType = 0;
        } else {
            mUcType = 1;
        }

        Logger.debugByte("ucType", mUcType);

        Context context = App.getAppContext();
        // On Android N and later the PIN dialog is drawn as an overlay, so without the
        // draw-over-other-apps permission the call clears inputting and returns -7000; below N no
        // check is made and 0 is returned.
        AppUtil.notifyAppOpsUpdate(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && !Settings.canDrawOverlays(context)) {
            inputting = false;
            return -7000;
        }
        return 0;
    }

    //对数据计算MAC
    @Override
    public byte[] getMac(int keyIdx, int macMode, int desType, byte[] data, Bundle extra) {
        // Passes everything to MacManager.calcMac; desType is narrowed to a byte there, so only
        // its low eight bits reach the MAC code.
        Logger.debugLong(TAG, "=============getMac=================");
        Logger.debugLong(TAG, "macMode=" + macMode);
        Logger.debugLong(TAG, "desType=" + desType);
        Logger.debugLong(TAG, "data" + ByteUtils.toHexString(data));
        return MacManager.calcMac(keyIdx, macMode, (byte) desType, data, extra);
    }

    @Override
    public int desEncByWKey(int mKeyIdx, int wKeyType, byte[] in, int inLen, int mode, byte[] out) {
        Logger.debugLong(TAG, "");
        Logger.debugLong(TAG, "mKeyIdx:" + mKeyIdx);
        Logger.debugLong(TAG, "wKeyType:" + wKeyType);
        Logger.debugLong(TAG, "data:" + ByteUtils.toHexString(in));
        Logger.debugLong(TAG, "dataLen:" + inLen);
        Logger.debugLong(TAG, "desType:" + mode);
        // Caller indices are zero based; adding one maps 0..99 onto hardware slots 1..100, so 99
        // becomes 100 and passes, while 100 becomes 101 and returns -2.
        int mMKeyIdx = mKeyIdx + 1;
        if (mMKeyIdx < 1 || mMKeyIdx > 100 || wKeyType < 0 || wKeyType > 2 || in == null || mode < 0 || mode > 1 || inLen <= 0) {
            return -2;
        }
        // wKeyType 0 passes the first range check but is rejected here with -7010, so only the MAC
        // key (1) and the track key (2) can encrypt through this method.
        if (wKeyType < 1 || wKeyType > 2) {
            return -7010;
        }
        MFGetKey mfGetKey = new MFGetKey();
        hsm.getKey(mfGetKey, mMKeyIdx);
        byte[] tdkey_check = null;
        if (wKeyType == 1) {
            tdkey_check = mfGetKey.getMacKey();
        } else if (wKeyType == 2) {
            tdkey_check = mfGetKey.getTrackKey();
        }
        Logger.debugLong(TAG, "get key:" + tdkey_check);

        // Rounds the length up to whole 8-byte blocks and zero pads: inLen 13 gives (13 + 7) / 8 *
        // 8 = 16, so three zero bytes are appended; inLen 16 stays 16.
        int real_len = (inLen + 7) / 8 * 8;
        byte[] data = new byte[real_len];
        Arrays.fill(data, (byte) 0);
        // Copies inLen bytes, so in must hold at least inLen bytes or arraycopy throws.
        System.arraycopy(in, 0, data, 0, inLen);

        byte[] mKeyData = new byte[real_len];
        byte[] encrypted;
        byte[] encryptData = {0, 0, 0, 0, 0, 0, 0, 0};

        // Each 8-byte block is encrypted on its own with no chaining between blocks, so equal
        // plaintext blocks produce equal ciphertext blocks.
        for (int i = 0; i < real_len; i += 8) {
            Arrays.fill(encryptData, (byte) 0);
            for (int j = 0; j < 8; j++) {
                encryptData[j] = data[i + j];
            }
            encrypted = TripleDesUtil.tdesEncryptPrefix(encryptData, 8, tdkey_check);
            System.arraycopy(encrypted, 0, mKeyData, i, encrypted.length);
        }

        // out receives real_len bytes and must be at least that long; for inLen 13 that means 16
        // bytes.
        System.arraycopy(mKeyData, 0, out, 0, real_len);
        Logger.debugLong(TAG, "result:" + ByteUtils.toHexString(out));

        return 0;
    }

    @Override
    public byte[] desByPlainKey(int desKeyId, byte[] data, int dataLen, int desType, int desMode) {
        Logger.debugLong(TAG, "=============desByPlainKey=================");
        Logger.debugLong(TAG, "desKeyId=" + desKeyId);
        Logger.debugBytes("PinPadServiceImpl    data=", data);
        Logger.debugLong(TAG, "dataLen=" + dataLen);
        Logger.debugLong(TAG, "idesType=" + desType);
        Logger.debugLong(TAG, "idesMode=" + desMode);
        // Same zero-based to slot shift as desEncByWKey, but invalid parameters give null instead
        // of an error code.
        int mMKeyIdx = desKeyId + 1;
        if (mMKeyIdx < 1 || mMKeyIdx > 100 || desMode < 0 || desMode > 1 || desType < 0 || desType > 1 || data == null) {
            Logger.debugLong(TAG, "=============parmaError=================");
            return null;
        }
        MFGetKey mfGetKey = new MFGetKey();
        hsm.getKey(mfGetKey, mMKeyIdx);
        // Works with the slot's PIN key; desMode 0 encrypts each block and desMode 1 decrypts it.
        byte[] desKey = mfGetKey.getPinKey();

        // Padding length comes from data.length: a 10-byte array becomes 16 bytes, the last six
        // zero.
        int real_len = (data.length + 7) / 8 * 8;
        byte[] calcData = new byte[real_len];
        Arrays.fill(calcData, (byte) 0);
        System.arraycopy(data, 0, calcData, 0, data.length);

        byte[] result = new byte[real_len];
        byte[] block = new byte[8];
        byte[] blockResult = {0, 0, 0, 0, 0, 0, 0, 0};

        // Block-by-block loop with no chaining; the result always has the padded length, so
        // decrypting returns the zero padding as well.
        for (int i = 0; i < real_len; i += 8) {
            Arrays.fill(block, (byte) 0);
            for (int j = 0; j < 8; j++) {
                block[j] = calcData[i + j];
            }
            if (desMode == 0) {
                blockResult = TripleDesUtil.tdesEncryptPrefix(block, 8, desKey);
            } else if (desMode == 1) {
                blockResult = TripleDesUtil.tdesDecryptPrefix(block, 8, desKey);
            }
            Logger.debugLong(TAG, "" + 0);
            System.arraycopy(blockResult, 0, result, i, blockResult.length);
        }
        return result;
    }

    @Override
    public byte[] desByTmsKey(int tmsMkeyIdx, byte[] data, int dataLen, int desType, int desMode) {
        Logger.debugLong(TAG, "");
        Logger.debugLong(TAG, "tmsMkeyIdx=" + tmsMkeyIdx);
        Logger.debugBytes("PinPadServiceImpl    data=", data);
        Logger.debugLong(TAG, "dataLen=" + dataLen);
        Logger.debugLong(TAG, "idesType=" + desType);
        Logger.debugLong(TAG, "idesMode=" + desMode);
        // Same shift, validation and block loop as desByPlainKey, but the key is the slot's
        // transport key instead of its PIN key.
        int mMKeyIdx = tmsMkeyIdx + 1;
        if (mMKeyIdx < 1 || mMKeyIdx > 100 || desMode < 0 || desMode > 1 || desType < 0 || desType > 1 || data == null) {
            return null;
        }
        MFGetKey mfGetKey = new MFGetKey();
        hsm.getKey(mfGetKey, mMKeyIdx);
        byte[] transKey = mfGetKey.getTransKey();

        // Result length is data.length rounded up to a multiple of 8, for example 20 bytes giving
        // 24.
        int real_len = (data.length + 7) / 8 * 8;
        byte[] calcData = new byte[real_len];
        Arrays.fill(calcData, (byte) 0);
        Logger.debugInt("desByTmsKey  calcdata.length=", real_len);
        Logger.debugInt("desByTmsKey  data.length=", data.length);
        System.arraycopy(data, 0, calcData, 0, data.length);

        byte[] result = new byte[real_len];
        byte[] block = new byte[8];
        byte[] blockResult = {0, 0, 0, 0, 0, 0, 0, 0};

        for (int i = 0; i < real_len; i += 8) {
            Arrays.fill(block, (byte) 0);
            for (int j = 0; j < 8; j++) {
                block[j] = calcData[i + j];
            }
            if (desMode == 0) {
                blockResult = TripleDesUtil.tdesEncryptPrefix(block, 8, transKey);
            } else if (desMode == 1) {
                blockResult = TripleDesUtil.tdesDecryptPrefix(block, 8, transKey);
            }
            Logger.debugLong(TAG, "" + 0);
            System.arraycopy(blockResult, 0, result, i, blockResult.length);
        }
        return result;
    }

    @Override
    public byte[] getRandom() {
        Logger.debugLong(TAG, "=============getRandom=================");
        byte[] result = null;
        MFLLstr mflLstr = new MFLLstr();
        // Asks the manager for exactly 8 random bytes and returns null when the manager reports
        // failure.
        boolean flag = hsm.getRandom(mflLstr, 8);
        if (!flag) {
            return null;
        } else {
            result = mflLstr.getData();
        }
        return result;
    }

    //设置PIN输入支持的最小长度和最大长度
    @Override
    public void setSupportPinLen(int[] remPinLen) {
        Logger.debugLong(TAG, "=============setSupportPinLen=================");
        // At least two entries are needed; null, empty or single-entry arrays leave the current
        // limits unchanged.
        if (remPinLen != null && remPinLen.length > 1) {
            byte[] pinLen = new byte[remPinLen.length];
            for (int i = 0; i < remPinLen.length; i++) {
                pinLen[i] = (byte) remPinLen[i];
            }
            Logger.debugBytes("setSupportPinLen  pinLen=", pinLen);
            // Sorts the caller's own array in place, so the caller sees it reordered: {6, 4, 12}
            // becomes {4, 6, 12}, giving a minimum of 4 and a maximum of 12; duplicates such as
            // {4, 4} give 4 and 4.
            sortAscending(remPinLen);
            minPinLength = remPinLen[0];
            Logger.debugInt("setSupportPinLen  minLength=", minPinLength);
            maxPinLength = remPinLen[remPinLen.length - 1];
            Logger.debugInt("setSupportPinLen  maxLength=", maxPinLength);
        }
    }

    /**
     * Exchange sort: for each position i, every later element smaller than the one at i is swapped
     * in, so after pass i that position holds the smallest remaining value.
     */
    private void sortAscending(int[] remPinLen) {
        for (int i = 0; i < remPinLen.length - 1; i++) {
            for (int j = i + 1; j < remPinLen.length; j++) {
                if (remPinLen[i] > remPinLen[j]) {
                    int temp = 0;
                    temp = remPinLen[j];
                    remPinLen[j] = remPinLen[i];
                    remPinLen[i] = temp;
                }
            }
        }
    }

    //设置用户超时时间
    @Override
    public void setTimeOut(int timeout) {
        Logger.debugLong(TAG, "=============setTimeOut=================");
        Logger.debugLong(TAG, "timeout=" + timeout);
        // Only stored; it affects dialogs built after this call, not one that is already showing.
        timeoutMs = timeout;
    }

    //取消输入
    @Override
    public boolean cancelInput() {
        Logger.debugLong(TAG, "=============cancelInput=================");
        // Closes any showing dialog and clears inputting through dismissPinDialog, then empties
        // the ppDispText buffer; the result is always true.
        dismissPinDialog(0);
        displayText.setLength(0);
        return true;
    }

    //是否正在输入
    @Override
    public boolean isInputting() {
        Logger.debugLong(TAG, "=============isInputting=================");

        return inputting;
    }

    //初始化设备
    @Override
    public boolean format() {
        Logger.debugLong(TAG, "=============format=================");
        // Resets the keys held by the manager and always reports true.
        hsm.resetKey();
        return true;
    }

    //从密码键盘中读随机数
    @Override
    public byte[] getRand(int num) {
        Logger.debugLong(TAG, "=============getRandom=================");
        byte[] result = null;
        MFLLstr mflLstr = new MFLLstr();
        // Same as getRandom except that the caller chooses how many bytes are requested.
        boolean flag = hsm.getRandom(mflLstr, num);
        if (!flag) {
            return null;
        } else {
            result = mflLstr.getData();
        }
        return result;
    }

    /**
     * Dismisses the dialog only when one exists and is showing; inputting is cleared in every case
     * and 0 is always returned.
     */
    int dismissPinDialog(int flags) {
        Log.d("Ped_GetPinCancel", "==============Ped_GetPinCancel=============================");
        if (pinDialog != null && pinDialog.isShowing()) {
            pinDialog.dismissDialog();
        }
        inputting = false;
        return 0;
    }

    @Override
    public byte[] calcWKeyKCV(int mKeyIdx, int wKeyType) {
        Logger.debugLong(TAG, "=============calcWKeyKCV=================");
        Logger.debugLong("loadWKey", "mKeyIdx=" + mKeyIdx);
        Logger.debugLong("loadWKey", "wKeyType=" + wKeyType);
        byte[] result = null;
        int mMKeyIdx = mKeyIdx + 1;
        // Same 0..99 index rule; wKeyType 0, 1 and 2 select the slot's PIN, MAC and track key.
        if (mMKeyIdx < 1 || mMKeyIdx > 100 || wKeyType < 0 || wKeyType > 2) {
            return null;
        }

        byte[] calcData = {};
        MFGetKey mfGetKey = new MFGetKey();
        hsm.getKey(mfGetKey, mMKeyIdx);
        if (wKeyType == 0) {
            result = mfGetKey.getPinKey();
        } else if (wKeyType == 1) {
            result = mfGetKey.getMacKey();
        } else if (wKeyType == 2) {
            result = mfGetKey.getTrackKey();
        }

        calcData = TripleDesUtil.tdesEncryptPrefix(calcData, 8, result);
        byte[] calcKCV = new byte[4];
        // Only the first four bytes of the encryption result are returned as the check value.
        System.arraycopy(calcData, 0, calcKCV, 0, 4);

        Logger.debugBytes("calcWKeyKCV  checkValue=", calcData);
        Logger.debugBytes("", calcKCV);

        return calcKCV;
    }

    @Override
    public boolean checkKey(TDesKeyObj tdesKeyObj) {
        // The key check, KCV and DES helpers below only delegate to other classes and add no
        // validation of their own.
        return TDesCheckKey.checkKey(tdesKeyObj);
    }

    @Override
    public List<CheckKeyObj> checkKeys(CheckKeyEnum checkKeyEnum) {
        Logger.infoString(TAG, "call method: checkKeys");
        return KeyCheckUtil.checkKeys(checkKeyEnum);
    }

    @Override
    public CheckKeyObj getKeyKcv(CheckKeyEnum checkKeyEnum, int mkeyIdx) {
        Logger.infoString(TAG, "getKeyKcv");
        return SingleKeyChecker.checkKey(checkKeyEnum, mkeyIdx);
    }

    @Override
    public byte[] desCalcByKey(DesCalcObj desCalcObj) {
        Logger.infoString(TAG, "desCalcByKey");
        return TDesCheckKey.calculate(desCalcObj);
    }

    @Override
    public int loadKeyByCom(int portNo, int mKeyType) {
        Logger.debugLong(TAG, "");

        Logger.debugLong(TAG, "portNo=" + portNo);
        Logger.debugLong(TAG, "mKeyType=" + mKeyType);
        byte[] mDatabuf = {};
        byte[] tmp_rxbuf = new byte[256];
        byte[] rxbuf = new byte[256];
        byte[] rxstx = new byte[2];
        byte[] rxlen = new byte[4];
        byte[] data = new byte[16];
        byte KeyIdx = 0;
        byte KeyLen = 16;
        int ret = 0;
        int len = 0;
        int rxlenth = 0;

        // The port driver is obtained before mKeyType is validated, but nothing is opened until
        // connect.
        SerialPortDriverImpl serialPortDriverImpl = SerialPortDriverImpl.getInstance(DeviceService.serviceContext, portNo);

        // Only 0 and 1 are accepted; the value chooses whether the final loadPlainMKey call passes
        // isSpecial as false or true.
        if (mKeyType != 0 && mKeyType != 1) {
            ret = -7010;
            return ret;
        }

        Logger.debugLong(TAG, "loadKeyByCom() connect executed");

        serialPortDriverImpl.resetBuffer();

        // On a failed connect the port is disconnected and connect is tried once more; a second
        // failure returns that connect result.
        ret = serialPortDriverImpl.connect("");
        if (ret != 0) {
            serialPortDriverImpl.disconnect();
            ret = serialPortDriverImpl.connect("");
            if (ret != 0) {
                return ret;
            }
        }

        // The enabled flag is checked before the loop and again on each pass; if it turns false
        // during the exchange the port is disconnected and -4001 returned.
        if (!SerialPortFlags.enabled) {
            return -4001;
        }

        // Reads two framed messages: the first is validated and answered, the second carries the
        // key. The loop ends only through the break after the key frame or through a return, and a
        // negative read of a header or body restarts it at waiting for the start byte.
        while (true) {
            if (SerialPortFlags.enabled) {
                Arrays.fill(rxstx, (byte) 0x00);
                // Waits up to 30000 for one byte; a result of -2 returns -4015 at once, and any
                // byte other than 0x02 is dropped and the next pass reads again.
                rxlenth = serialPortDriverImpl.recv(rxstx, 1, 30000);
                if (rxlenth == -2) {
                    return -4015;
                } else if (rxlenth >= 0 && rxstx[0] == 0x02) {
                    Arrays.fill(rxlen, (byte) 0x00);
                    ret = serialPortDriverImpl.recv(rxlen, 4, 30000);
                    if (ret < 0) {
                        continue;
                    }
                    // Length is taken from header bytes 2 and 3, high byte first: 0x00, 0x10 gives
                    // 16. The bound keeps header plus body plus two trailing bytes (len + 6)
                    // inside the 256-byte tmp_rxbuf, so len can be at most 250.
                    len = rxlen[2] * 256 + rxlen[3];
                    if (len < 0 || len + 6 > tmp_rxbuf.length) {
                        serialPortDriverImpl.disconnect();
                        return -4999;
                    }
                    Arrays.fill(rxbuf, (byte) 0x00);
                    // Reads the body plus two more bytes: rxbuf[len] must be the 0x03 end byte and
                    // the byte after it is the one that balances the XOR.
                    ret = serialPortDriverImpl.recv(rxbuf, len + 2, 30000);
                    if (ret < 0) {
                        continue;
                    }
                    if (!ByteUtil2.regionMatches(rxlen, 0, new byte[]{}, 0, 2)) {
                        serialPortDriverImpl.disconnect();
                        return -4999;
                    }
                    // Header and body are joined so the XOR covers len + 6 bytes and must come to
                    // zero. For len 2 with header 00 00 00 02 and body AA BB, end byte 03, the
                    // last byte must be 0x10, because 02 ^ AA ^ BB ^ 03 = 0x10.
                    Arrays.fill(tmp_rxbuf, (byte) 0x00);
                    System.arraycopy(rxlen, 0, tmp_rxbuf, 0, 4);
                    System.arraycopy(rxbuf, 0, tmp_rxbuf, 4, len + 2);
                    if (rxbuf[len] == 0x03 && xorChecksum(tmp_rxbuf, len + 6, (byte) 0x00) == 0x00) {
                        // The reply to a valid first frame; a negative send result disconnects and
                        // returns that result.
                        ret = serialPortDriverImpl.send(mDatabuf, 6);
                        if (ret < 0) {
                            serialPortDriverImpl.disconnect();
                            return ret;
                        }
                        Arrays.fill(rxstx, (byte) 0x00);
                        rxlenth = serialPortDriverImpl.recv(rxstx, 1, 30000);
                        if (rxlenth == -2) {
                            return -4015;
                        } else if (rxlenth >= 0 && rxstx[0] == 0x02) {
                            Arrays.fill(rxlen, (byte) 0x00);
                            ret = serialPortDriverImpl.recv(rxlen, 4, 30000);
                            if (ret < 0) {
                                continue;
                            }
                            len = rxlen[2] * 256 + rxlen[3];
                            // The key frame needs len of at least 2 and no more than 16 data bytes
                            // after its two leading bytes, since data holds 16.
                            if (len < 2 || len + 6 > tmp_rxbuf.length || len - 2 > data.length) {
                                serialPortDriverImpl.disconnect();
                                return -4999;
                            }
                            Arrays.fill(rxbuf, (byte) 0x00);
                            ret = serialPortDriverImpl.recv(rxbuf, len + 2, 30000);
                            if (ret < 0) {
                                continue;
                            }
                            if (!ByteUtil2.regionMatches(rxlen, 0, new byte[]{}, 0, 2)) {
                                serialPortDriverImpl.disconnect();
                                return -4999;
                            }
                            Arrays.fill(tmp_rxbuf, (byte) 0x00);
                            System.arraycopy(rxlen, 0, tmp_rxbuf, 0, 4);
                            System.arraycopy(rxbuf, 0, tmp_rxbuf, 4, len + 2);
                            if (rxbuf[len] == 0x03 && xorChecksum(tmp_rxbuf, len + 6, (byte) 0x00) == 0x00) {
                                ret = serialPortDriverImpl.send(mDatabuf, 6);
                                // For the key frame any nonzero send result fails, while the first
                                // reply only fails on a negative result.
                                if (ret != 0) {
                                    serialPortDriverImpl.disconnect();
                                    return ret;
                                }
                                // rxbuf[0] is the key index, rxbuf[1] is skipped, and the bytes
                                // from 2 onward are the key: len 18 yields 16 key bytes.
                                KeyIdx = rxbuf[0];

                                System.arraycopy(rxbuf, 2, data, 0, len - 2);
                                break;
                            }
                        }
                    }
                }
            } else {
                serialPortDriverImpl.disconnect();
                return -4001;
            }
        }
        serialPortDriverImpl.disconnect();
        // KeyLen is fixed at 16, so a shorter key frame leaves the tail of data as zeros when the
        // key is stored.
        if (mKeyType == 0) {
            ret = loadPlainMKey(KeyIdx, data, KeyLen, false);
        } else {
            ret = loadPlainMKey(KeyIdx, data, KeyLen, true);
        }

        // One beep pattern (1) on success, another (4) on failure.
        if (ret == 0) {
            BeeperServiceImpl.getInstance().beep(1);
        } else {
            BeeperServiceImpl.getInstance().beep(4);
        }

        return ret;
    }

    /**
     * Folds the first length bytes into initial with XOR; starting from 0, a complete frame whose
     * last byte balances the rest yields 0.
     */
    private byte xorChecksum(byte[] data, int length, byte initial) {
        for (int i = 0; i < length; i++) {
            initial ^= data[i];
        }

        return initial;
    }

    @Override
    public int loadEncryptMKey(int mKeyIdx, byte[] pszKeyByte, int len, int decKeyIdx, boolean issk) {
        Logger.debugLong(TAG, "=============loadEncryptMKey=================");

        int keyRet = -1;
        Logger.debugLong(TAG, "mkeyId=" + mKeyIdx);
        int mMKeyIdx = mKeyIdx + 1;
        int mdecKeyIdx = decKeyIdx + 1;
        // Both the target and the decrypting key index are shifted and must land in 1..100,
        // otherwise -7012.
        if ((mMKeyIdx) < 1 || (mMKeyIdx) > 100
                || (mdecKeyIdx) < 1 || (mdecKeyIdx) > 100) {
            return -7012;
        }
        if (pszKeyByte == null)
            return -2;

        Logger.debugBytes("PinPadServiceImplmkeyData=", pszKeyByte);
        Logger.debugLong(TAG, "mkeyDataLength=" + len);
        Logger.debugLong(TAG, "decMKeyId=" + mdecKeyIdx);
        Logger.debugLong(TAG, "" + issk);

        // len must be positive, a multiple of 8 and no longer than the array: len 16 with a
        // 16-byte array passes, len 12 returns -7014.
        if ((pszKeyByte.length < len) ||
                (((len % 8) != 0x00) || (len <= 0x00))) {
            return -7014;
        }

        byte[] tmp = new byte[len];
        System.arraycopy(pszKeyByte, 0, tmp, 0, len);
        // An 8-byte key is widened by repeating it: its 16 hex characters are concatenated with
        // themselves and parsed back into 16 bytes whose second half equals the first.
        if (len == 8) {
            byte[] mKeyByte = tmp;
            String str = HexUtil.bytesToHex(mKeyByte);
            tmp = HexUtil.hexToBytesIgnoringSpaces(str + str);
        }
        Logger.debugLong("Ped_WriteEncryptMKey", "mkeyId=" + mMKeyIdx);

        Logger.debugLong("Ped_WriteEncryptMKey", "decMKeyId=" + mdecKeyIdx);
        // Decrypts under the transport key of the shifted decKeyIdx slot with no KCV check, then
        // stores the clear result as the main key of the target slot.
        byte[] result = transformWithKey(mdecKeyIdx, tmp, tmp.length, false, null);
        boolean flag = hsm.setMainKey(mMKeyIdx, result, result.length);
        Logger.debugLong(TAG, "Ped_WriteEncryptMKey=" + flag);

        // A failed store returns -7999, a successful one 0.
        if (flag) {
            keyRet = 0;
        } else {
            keyRet = -7999;
        }

        return keyRet;
    }

    /**
     * Static, so it reads keys through HardwareCommands.hsm; decMKeyId is already a hardware slot
     * number. It decrypts oldKeyLen bytes with the slot's transport key and, when checkKcv is true
     * and checkValue is non-empty hex, returns null if verifyKcv rejects the result.
     */
    public static byte[] transformWithKey(int decMKeyId, byte[] oldKey,
                                          int oldKeyLen,
                                          boolean checkKcv, String checkValue) {
        MFGetKey mfGetKey = new MFGetKey();
        HardwareCommands.hsm.getKey(mfGetKey, decMKeyId);

        byte[] pinKey = mfGetKey.getTransKey();
        if (pinKey == null) {
            pinKey = HexUtil.hexToBytesIgnoringSpaces("");

            HardwareCommands.hsm.setTransKey(decMKeyId, pinKey, 16);
            Logger.debugLong(TAG, "TransKey is not exist" + pinKey);
        }

        byte[] clearNewUserKey = TripleDesUtil.tdesDecryptPrefix(oldKey, oldKeyLen, pinKey);

        if (checkKcv && !TextUtils.isEmpty(checkValue)) {
            //CheckValue
            if (!verifyKcv(clearNewUserKey, ByteUtils.hexStringToBytes(checkValue))) {
                return null;
            }
        }
        return clearNewUserKey;
    }

    /**
     * Returns false for a null key or check value. Outside legacy mode an 8-byte zero block is
     * encrypted under the key, in legacy mode PinCipher decrypts zero bytes; only the first three
     * bytes are compared, and any exception, including a check value shorter than three bytes,
     * yields false.
     */
    private static boolean verifyKcv(byte[] key, byte[] checkValue) {
        Logger.debugLong(TAG, "=============checkWKeyKCV=================");
        if (key == null || checkValue == null) {
            return false;
        }
        try {
            byte[] calcData = new byte[8];
            byte[] calcKCV = new byte[16];

            if (BusinessType.isLegacyType()) {
                PinCipher pinCipher = new PinCipher(ByteUtils.toHexString(key));
                calcData = pinCipher.decrypt(calcKCV);
            } else {
                TripleDesUtil.tdesEncryptInto(calcKCV, 8, key, calcData);
            }
            Logger.debugLong("calcWKeyKCV  checkValue=", ByteUtils.toHexString(calcData));
            Logger.debugLong("", ByteUtils.toHexString(checkValue));
            return checkValue[0] == calcData[0] && checkValue[1] == calcData[1] && checkValue[2] == calcData[2];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean loadCipherMKey(int mKeyIdx, byte[] eMainKey, byte[] checkValue, int usrMKeyIndex) {
        Logger.infoString(TAG, "------loadEncryptMKey------");

        // A null key or a length that is not a multiple of 8 returns false before any key is read.
        if (eMainKey == null) {
            return false;
        }

        if ((eMainKey.length % 8) != 0) {
            return false;
        }

        // The target slot is shifted by one, but usrMKeyIndex is used as given to read the
        // transport key.
        int mMKeyIdx = mKeyIdx + 1;

        Logger.debugLong(TAG, "keyId:" + mMKeyIdx);
        Logger.debugLong(TAG, "keyData:" + ByteUtils.toHexString(eMainKey));
        Logger.debugLong(TAG, "checkValue:" + ByteUtils.toHexString(checkValue));
        Logger.debugLong(TAG, "" + usrMKeyIndex);

        MFGetKey mfGetKey = new MFGetKey();
        hsm.getKey(mfGetKey, usrMKeyIndex);
        byte[] pinKey = mfGetKey.getTransKey();
        Logger.debugLong(TAG, "" + ByteUtils.toHexString(pinKey));
        // A transport key that is null or reads as all 0xFF bytes makes the call return false and
        // nothing is stored.
        if (pinKey == null || ByteUtils.toHexString(pinKey).equals("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF")) {
            return false;
        }
        // The whole encrypted key is decrypted, and its check value is made by encrypting a zero
        // block; checkValue is compared with that many leading bytes of the result, so a 3-byte
        // value checks three bytes, and a null checkValue skips the test.
        byte[] key = TripleDesUtil.tdesDecryptPrefix(eMainKey, eMainKey.length, pinKey);
        byte[] calc = TripleDesUtil.tdesEncryptBlock(new byte[]{0, 0, 0, 0, 0, 0, 0, 0}, key);
        Logger.debugLong(TAG, "" + ByteUtils.toHexString(calc));
        if (checkValue != null) {
            if (!Arrays.equals(checkValue, Arrays.copyOf(calc, checkValue.length))) {
                Logger.errorString(TAG, "校验值不通过!");
                return false;
            }
        }
        return hsm.setMainKey(mMKeyIdx, key, key.length);
    }

    @Override
    public byte[] readKey(int keyIndex) {
        // Indices 0..99 are passed through unshifted; outside that range readKey returns null and
        // writeKey returns -1.
        if (keyIndex < 0 || keyIndex > 99)
            return null;
        return PinpadKeyStore.readKey(keyIndex);
    }

    @Override
    public int writeKey(int keyIndex, byte[] bKey) {
        if (keyIndex < 0 || keyIndex > 99)
            return -1;
        return PinpadKeyStore.writeKey(keyIndex, bKey);
    }

    @Override
    public boolean loadCipherKEK(int keyIdx, byte[] key, byte[] checkValue) {
        Logger.debugLong(TAG, "------loadCipherKEK------");
        String errMsg = null;

        // Checks run in order and the first failure sets errMsg, which is logged before false is
        // returned.
        if (key == null) {
            errMsg = "Key is null!";
        } else if (key.length % 8 != 0) {
            errMsg = "Key length error!";
        } else if (!(keyIdx >= 0 && keyIdx <= 99)) {
            errMsg = "Key id error!";
        } else {
            Logger.debugLong(TAG, "keyId:" + keyIdx);
            Logger.debugLong(TAG, "key:" + ByteUtils.toHexString(key));
            MFGetKey mfGetKey = new MFGetKey();
            // keyIdx is used as given here, with no +1 shift.
            hsm.getKey(mfGetKey, keyIdx);
            byte[] key1 = mfGetKey.getTransKey();
            Logger.debugLong(TAG, "" + ByteUtils.toHexString(key1));

            // When the slot has no transport key yet (null or all 0xFF bytes), the incoming key is
            // stored as is, with no decryption or check-value test.
            if (key1 == null || ByteUtils.toHexString(key1).equals("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF")) {
                return hsm.setTransKey(keyIdx, key, key.length);
            }
            // Otherwise the incoming key is decrypted under the existing transport key, and the
            // clear result replaces it after the check below.
            byte[] key2 = CipherUtil.tripleDesDecryptEcb(key1, key);
            byte[] calc = CipherUtil.tripleDesEncryptEcb(key2, ByteUtils.hexStringToBytes("0000000000000000"));

            Logger.debugLong(TAG, "checkValue:" + ByteUtils.toHexString(checkValue));
            Logger.debugLong(TAG, "calc:" + ByteUtils.toHexString(calc));
            if (checkValue == null) {
                return hsm.setTransKey(keyIdx, key2, key2.length);
            } else if (Arrays.equals(checkValue, calc) || Arrays.equals(checkValue, Arrays.copyOf(calc, checkValue.length))) {
                return hsm.setTransKey(keyIdx, key2, key2.length);
            }
            errMsg = "校验值不通过!";
        }
        Logger.errorString(TAG, errMsg);
        return false;
    }

    @Override
    public boolean loadKEK(int keyIdx, byte[] key, byte[] checkValue) {
        Logger.debugLong(TAG, "");
        if (key == null) {
            return false;
        }
        if (key.length % 8 != 0) {
            return false;
        }
        // The check value comes from encrypting a zero block under the plain key. A null
        // checkValue skips the comparison, and keyIdx is used unshifted to replace the slot's
        // transport key.
        byte[] calc = CipherUtil.tripleDesEncryptEcb(key, ByteUtils.hexStringToBytes("0000000000000000"));
        Logger.debugLong(TAG, "keyId:" + keyIdx);
        Logger.debugLong(TAG, "checkValue:" + ByteUtils.toHexString(checkValue));
        Logger.debugLong(TAG, "calc:" + ByteUtils.toHexString(calc));
        if (checkValue != null && !Arrays.equals(checkValue, calc) && !Arrays.equals(checkValue, Arrays.copyOf(calc, checkValue.length))) {
            Logger.errorString(TAG, "校验值不通过!");
            return false;
        }
        return hsm.setTransKey(keyIdx, key, key.length);
    }

    @Override
    public String increaseKSN(int keyIndex, boolean isIncrease) {
        // The DUKPT key index is set first so that both lookups use it; isIncrease true advances
        // to the next KSN, false returns the last one.
        DukptUtils.setKeyIndex(keyIndex);
        String ksn = isIncrease ? DukptUtils.nextKsn(keyIndex) : DukptUtils.getLastKsn(keyIndex);
        return ksn;
    }

    @Override
    public Bundle dukptCalcDes(DukptCalcObj dukptCalcObj) {
        // Pure delegation; the returned Bundle comes from DukptUtils unchanged.
        return DukptUtils.dukptCalc(dukptCalcObj);
    }

    //加载PlainDes密钥，不加密等于透传
    @Override
    public int loadPlainDesKey(int mKeyIdx, byte[] pszKeyByte, int len) {
        Logger.debugLong(TAG, "=============loadPlainDesKey=================");
        int keyRet = -1;
        Logger.debugLong(TAG, "keyIdx=" + mKeyIdx);
        // Same shift and -7012 range error as the other loaders.
        int mMKeyIdx = mKeyIdx + 1;
        if ((mMKeyIdx) < 1 || (mMKeyIdx) > 100) {
            return -7012;
        }

        if (pszKeyByte == null)
            return -2;

        Logger.debugLong(TAG, "keyDataLen=" + len);

        if ((pszKeyByte.length < len) ||
                (((len % 8) != 0x00) || (len <= 0x00))) {
            return -7014;
        }

        // Unlike loadPlainMKey an 8-byte key is not doubled here; exactly len bytes are stored,
        // and a failed store returns -7999.
        byte[] tmp = new byte[len];
        System.arraycopy(pszKeyByte, 0, tmp, 0, len);

        boolean flag = hsm.setMainKey(mMKeyIdx, tmp, len);
        Logger.debugLong(TAG, "" + flag);

        if (flag) {
            keyRet = 0;
        } else {
            keyRet = -7999;
        }

        return keyRet;
    }

    //加载PlainDes密钥，不加密等于透传
    @Override
    public int loadPlainMKey(int ucMKeyID, byte[] pszUserKey, int len, boolean isSpecial) {
        Logger.debugLong(TAG, "=============loadPlainMKey=================");
        int keyRet = -1;
        Logger.debugLong("loadPlainMKey", "mkeyId=" + ucMKeyID);
        // Also called by loadKeyByCom with the key bytes received over the serial port; validation
        // matches loadEncryptMKey.
        int mMKeyIdx = ucMKeyID + 1;
        if ((mMKeyIdx) < 1 || (mMKeyIdx) > 100) {
            return -7012;
        }

        if (pszUserKey == null)
            return -2;

        Logger.debugLong("loadPlainMKey", "mkeyData.length" + pszUserKey.length);
        Logger.debugLong("loadPlainMKey", "mkeyDataLength=" + len);
        Logger.debugLong("loadPlainMKey", "" + isSpecial);

        if ((pszUserKey.length < len) ||
                (((len % 8) != 0x00) || (len <= 0x00))) {
            return -7014;
        }

        byte[] tmp = new byte[len];
        System.arraycopy(pszUserKey, 0, tmp, 0, len);
        // An 8-byte key is repeated to 16 bytes through its hex form, just as in loadEncryptMKey.
        if (len == 8) {
            byte[] mKeyByte = tmp;
            String str = HexUtil.bytesToHex(mKeyByte);
            tmp = HexUtil.hexToBytesIgnoringSpaces(str + str);
        }

        boolean flag = hsm.setMainKey(mMKeyIdx, tmp, tmp.length);

        Logger.debugLong(TAG, "" + flag);

        // A failed store returns -1 here, not the -7999 used by the other loaders.
        if (flag) {
            keyRet = 0;
        } else {
            keyRet = -1;
        }
        return keyRet;
    }

    @Override
    public int loadPlainWKey(int ucMKeyID, int type, byte[] remkey, int len) {
        Logger.debugLong(TAG, "=============loadPlainWKey=================");
        int keyRet = -1;
        Logger.debugLong(TAG, "mkeyId=" + ucMKeyID);
        int slogid = -1;
        int mMKeyIdx = ucMKeyID + 1;
        if ((mMKeyIdx) < 1 || (mMKeyIdx) > 100) {
            return -7012;
        }

        // A null key or a type outside 0..2 returns -2, after the slot range check.
        if (remkey == null || type < 0 || type > 2)
            return -2;

        Logger.debugLong(TAG, "wkeyType=" + type);
        Logger.debugLong(TAG, "mkeyId=" + mMKeyIdx);
        Logger.debugLong(TAG, "wKeyDataLength=" + len);

        // Only 8- and 16-byte keys are accepted, and the array must hold at least len bytes.
        if ((remkey.length < len) || (len != 8 && len != 16)) {
            return -7014;
        }

        // The working key is always stored as 16 bytes: an 8-byte key fills both halves, so key K
        // is stored as K followed by K.
        byte[] tmp = new byte[16];
        if (len == 8) {
            System.arraycopy(remkey, 0, tmp, 0, 8);
            System.arraycopy(remkey, 0, tmp, 8, 8);
        } else if (len == 16) {
            System.arraycopy(remkey, 0, tmp, 0, 16);
        }

        boolean flag = false;
        // Type 0 stores the PIN key, 1 the MAC key, 2 the track key; slogid only feeds the log.
        switch (type) {
            case 0:
                slogid = 1;
                flag = hsm.setPinKey(mMKeyIdx, tmp, tmp.length);
                break;
            case 1:
                slogid = 2;
                flag = hsm.setMacKey(mMKeyIdx, tmp, tmp.length);
                break;
            case 2:
                slogid = 3;
                flag = hsm.setTrackKey(mMKeyIdx, tmp, tmp.length);
                break;
            default:
                break;
        }
        Logger.debugLong("loadWKey", "mkeyId=" + mMKeyIdx);
        Logger.debugLong("loadWKey", "wKeyDataLength=" + len);
        Logger.debugLong("loadWKey", "workType=" + slogid);
        Logger.debugLong("loadWKey", "" + flag);
        if (flag) {
            keyRet = 0;
        } else {
            keyRet = -7999;
        }
        return keyRet;
    }

    @Override
    public int loadWKey(int ucMKeyID, int wKeyType, byte[] pszUserKey, int len) {
        Logger.debugLong(TAG, "=============loadWKey=================");
        int keyRet = -1;
        Logger.debugLong(TAG, "mkeyId=" + ucMKeyID);
        int workType = -1;
        int mMKeyIdx = ucMKeyID + 1;
        if ((mMKeyIdx) < 1 || (mMKeyIdx) > 100) {
            return -7012;
        }

        if (pszUserKey == null || wKeyType < 0 || wKeyType > 2)
            return -2;

        Logger.debugLong(TAG, "wkeyType=" + wKeyType);
        Logger.debugBytes("PinPadServiceImpl   wKeyData=", pszUserKey);
        Logger.debugLong(TAG, "wKeyDataLength=" + len);

        // Lengths 8 and 16 carry a bare encrypted key; 12 and 20 add a 4-byte check value after
        // it.
        if (pszUserKey.length < len || !(len == 8 || len == 12 || len == 16 || len == 20)) {
            return -7014;
        }

        MFGetKey mfGetKey = new MFGetKey();
        boolean st = hsm.getKey(mfGetKey, mMKeyIdx);
        byte[] masterKey = mfGetKey.getMasterKey();
        // The slot's master key must exist, otherwise -7001 and nothing is stored.
        if (masterKey == null) {
            Logger.debugLong(TAG, "masterKey is not exist");
            return -7001;
        }

        // 临时工作密钥
        byte[] key = new byte[16];
        byte[] clearNewUserKey = null;
        boolean checkKeyValue = false;
        byte[] sqlWKey = null;

        // A check value is present only for the 12- and 20-byte forms.
        if (len == 12 || len == 20) {
            checkKeyValue = true;
        }

        // For len 12, bytes 0..7 are repeated into the 16-byte key and bytes 8..11 become the
        // check value; for len 20, bytes 0..15 are the key and bytes 16..19 the check value.
        if (len == 12 || len == 8) {
            System.arraycopy(pszUserKey, 0, key, 0, 8);
            System.arraycopy(pszUserKey, 0, key, 8, 8);
            if (len >= 12) {
                sqlWKey = BytesUtil.copyRange(pszUserKey, len - 4, 4);
            }
        } else if (len == 20 || len == 16) {
            System.arraycopy(pszUserKey, 0, key, 0, 16);
            if (len >= 20) {
                sqlWKey = BytesUtil.copyRange(pszUserKey, len - 4, 4);
            }
        }

        // Legacy mode calls PinCipher.encrypt keyed with the master key's hex; otherwise the 16
        // bytes are 3DES-decrypted under the master key.
        if (BusinessType.isLegacyType()) {
            Log.i(TAG, "decryptData_CBC ->");

            PinCipher pinCipher = new PinCipher(ByteUtils.toHexString(masterKey));
            clearNewUserKey = pinCipher.encrypt(key);
        } else {
            clearNewUserKey = TripleDesUtil.tdesDecryptPrefix(key, 16, masterKey);
        }

        // verifyKcv compares only the first three of the four check bytes; a mismatch returns
        // -7999 before any key is written.
        if (checkKeyValue && !verifyKcv(clearNewUserKey, sqlWKey)) { // 需要校验KCV
            return -7999;
        }

        // The clear key is written to the PIN, MAC or track slot according to wKeyType 0, 1 or 2.
        switch (wKeyType) {
            case 0:
                workType = 1;
                st = hsm.setPinKey(mMKeyIdx, clearNewUserKey, clearNewUserKey.length);
                break;
            case 1:
                workType = 2;
                st = hsm.setMacKey(mMKeyIdx, clearNewUserKey, clearNewUserKey.length);
                break;
            case 2:
                workType = 3;
                st = hsm.setTrackKey(mMKeyIdx, clearNewUserKey, clearNewUserKey.length);
                break;
            default:
                break;
        }

        Logger.debugLong("loadWKey", "mkeyId=" + mMKeyIdx);
        Logger.debugLong("loadWKey", "wKey=" + key);
        Logger.debugLong("loadWKey", "wKeyDataLength=" + len);
        Logger.debugLong("loadWKey", "workType=" + workType);
        Logger.debugLong("loadWKey", "" + st);
        Logger.debugLong("loadWKey", "checkKCV=" + checkKeyValue);

        if (st) {
            keyRet = 0;
        } else {
            keyRet = -7999;
        }
        return keyRet;
    }

    @Override
    public int getPinBlock(int inputFormat, int blockFormat, int encryptKey, byte[] pan, byte[] pinBuf, byte[] outData) {
        Logger.debugLong(TAG, "------getPinBlock------");
        int startIndex = 0;
        int endIndex = 99;
        Logger.debugLong(TAG, "type: " + inputFormat);
        Logger.debugLong(TAG, "pinAlgMode: " + blockFormat);
        Logger.debugLong(TAG, "keyId: " + encryptKey);
        Logger.debugLong(TAG, "pan len: " + (pan == null ? 0 : pan.length));

        // Error codes: -1 for an inputFormat other than 1 or 2, -2 for a blockFormat outside 0..4,
        // -3 for a key index outside 0..99, -4 when encryption throws, -5 when no block is
        // produced.
        if (!(inputFormat == 1 || inputFormat == 2))
            return -1;
        if (!(blockFormat == 0 || blockFormat == 1 || blockFormat == 2 || blockFormat == 3 || blockFormat == 4))
            return -2;
        if (!(encryptKey >= startIndex && encryptKey <= endIndex))
            return -3;
        byte[] formatBlock = null;
        byte[] writeHost = new byte[8];
        // Formats 0 and 3 combine PIN and PAN, formats 1 and 2 use the PIN alone; the builders for
        // 1 to 3 return hex strings that are turned into bytes. The PIN and PAN bytes become
        // strings with the platform default charset.
        if (blockFormat == 0) {
            formatBlock = PinBlockUtils.buildFormat0PinBlock(new String(pinBuf), new String(pan));
        } else if (blockFormat == 1) {
            String temp = PinBlockUtils.buildFormat1PinBlock(new String(pinBuf));
            formatBlock = ByteUtils.hexStringToBytes(temp);
        } else if (blockFormat == 2) {
            String temp = PinBlockUtils.buildFormat2PinBlock(new String(pinBuf));
            formatBlock = ByteUtils.hexStringToBytes(temp);
        } else if (blockFormat == 3) {
            String temp = PinBlockUtils.buildFormat3PinBlock(new String(pinBuf), new String(pan));
            formatBlock = ByteUtils.hexStringToBytes(temp);
        }

        if (inputFormat == 1) {
            // inputFormat 1 encrypts the single block with the PIN key of slot encryptKey + 1.
            byte[] pinKey = PinBlockUtils.newGetKey(encryptKey + 1).getPinKey();
            try {
                writeHost = TripleDesUtil.tdesEncryptBlock(formatBlock, pinKey);
            } catch (Exception e) {
                e.printStackTrace();
                return -4;
            }
        } else if (inputFormat == 2) {
            // inputFormat 2 uses the DUKPT engine with encryptKey as given, not shifted.
            writeHost = HardwareCommands.dukptEncryptTdes(encryptKey, (byte) 0, 0, 0, formatBlock);
        }

        if (writeHost == null) {
            return -5;
        }

        Logger.debugLong(TAG, "result: " + ByteUtils.toHexString(writeHost));
        // On success the encrypted block is copied into outData and 0 is returned.
        BytesUtil.copyAll(outData, writeHost);
        return 0;
    }

    @Override
    public int inputOnlinePin(Bundle data, byte[] cardNo, int mKeyId, int wKeyId, OnPinPadInputListener listener) {
        Logger.infoString(TAG, "=============inputOnlinePin=================");
        Logger.infoString("inputOnlinePinEx   panBlock len=", "" + (cardNo == null ? 0 : cardNo.length));
        Logger.infoInt("inputOnlinePinEx   mKeyId=", mKeyId);
        Logger.infoInt("inputOnlinePinEx   pinAlgMode=", wKeyId);

        // Only one input may run at a time; the flag is set at once and reset on every early
        // return below.
        if (inputting) {
            return -7999;
        }
        inputting = true;
        int wKeyIndex = mKeyId + 1;
        // wKeyIndex is mKeyId + 1 and must not be negative, so mKeyId may be -1 or more; wKeyId
        // must be 0..99 or 0xffff.
        if (listener == null || (wKeyIndex) < 0 || wKeyId < 0 || (wKeyId > 99 && wKeyId != 0xffff)) {
            inputting = false;
            return -2;
        }

        if (cardNo == null) {
            inputting = false;
            return -7019;
        }
        // The DUKPT key index comes from the bundle key dukpt_key_index and defaults to mKeyId
        // (wKeyIndex - 1).
        DukptUtils.setKeyIndex(data.getInt("dukpt_key_index", wKeyIndex-1));
        final Context context = App.getAppContext();
        AppUtil.notifyAppOpsUpdate(context);
        // The overlay permission is checked twice, 200 ms apart, and the caller's thread blocks
        // during the wait; a second failure returns -7000.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && !Settings.canDrawOverlays(context)) {
            SystemClock.sleep(200);
            if (!Settings.canDrawOverlays(context)) {
                Logger.errorString(TAG, "PinPad_Need_Permissions_Draw_over_other_apps");
                inputting = false;
                return -7000;
            }
        }


        Logger.infoString("", "cardNo len: " + cardNo.length);
        Logger.infoInt("inputOnlinePin pinAlgMode=", wKeyId);
        // A wKeyId of 0xffff skips signalling the EMV transaction state.
        if(wKeyId!=0xffff){
            EmvTransactionState.getInstance().setSignal();
        }
        // The config carries the card number, the current PIN length limits and timeout, and both
        // key indices; setupParams then applies the caller's bundle with the online PIN mode text.
        final PinPadConfig config = new PinPadConfig("", "",
                cardNo, 0, minPinLength, maxPinLength, timeoutMs, wKeyIndex, wKeyId, true, true, true);
        PinPadParamsSetting.setupParams(
                data, config, App.getAppContext().getString(R.string.pp_online_pin_mode));

        // The dialog is built on the handler's thread, so a return of 0 only means it was
        // scheduled; the PIN arrives later through the listener.
        ToastUtil.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.debugLong(TAG, "=======PinPadDialog inputOnlinePin===========");
                // A dialog still showing from an earlier request is closed before the new one
                // replaces it.
                if (null != pinDialog && pinDialog.isShowing()) {
                    pinDialog.dismissDialog();
                }
                pinDialog = new PinPadDialog(context, config);

                pinDialog.showDialog();
                pinDialog.setCallback(new PinPadDialog.PinPadCallback() {
                    @Override
                    public void onError(int flag) {
                        try {
                            listener.onSendKey((byte) flag);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        BytesUtil.delay(150);
                        Logger.debugLong(TAG, "=======onPinPadPress= " + flag);
                    }

                    @Override
                    public void onResult(ParcelableData pd) {
                        try {
                            Bundle b = new Bundle();
                            Logger.debugLong(TAG, "=======onPinPadResult = " + pd.getFlags());
                            // Result flags: -10403 reports -3 with no data, -10405 sends key code
                            // 0xA2, 0 delivers the PIN block; other flags only reset inputting.
                            if (pd.getFlags() == -10403) {
                                try {
                                    listener.onInputResult(-3, null, null);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            } else if (pd.getFlags() == -10405) {
                                Logger.debugLong(TAG, " onReadPinCancel ++ " + listener);
                                try {
                                    listener.onSendKey((byte) 0xA2);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                Logger.debugLong(TAG, " onReadPinCancel -- " + listener);
                            } else if (pd.getFlags() == 0x00) {
                                // A missing PIN block is reported through onError(0) and then sent
                                // as an empty array rather than null.
                                byte[] pinBlock = pd.getData();
                                if (pinBlock == null) {
                                    onError(0);
                                    pinBlock = new byte[0];
                                } else {
                                    b.putByteArray("pinblock", pinBlock);
                                }
                                try {
                                    // pd.getName() is passed to the listener and its bytes are
                                    // stored as the C1 value, with any storage failure ignored;
                                    // the PIN block is stored as the C7 value.
                                    listener.onInputResult(0, pinBlock, pd.getName());
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    byte[] ksn = pd.getName().getBytes();
                                    JioTrackTlvs.getInstance().setValue00C1(ksn);
                                } catch (Exception e) {
                                }
                                JioTrackTlvs.getInstance().setValue00C7(pinBlock);
                            }
                            // inputting is cleared for every result flag and also when the handler
                            // throws.
                            inputting = false;
                            Logger.debugLong(TAG, "=======onPinPadResult = " + pd.getFlags());
                        } catch (Exception e) {
                            Logger.errorString(TAG, e.getMessage());
                            inputting = false;
                        }

                    }
                });
            }
        });

        return 0;
    }

    //输入Text
    @Override
    public int inputText(Bundle extra, OnPinPadInputListener ppListener, int keyId) {
        Logger.infoString(TAG, "=============inputText=================" + (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N));
        // Only keyId 0 and 1 are accepted and become inputType 1 and 2; any other value returns -1
        // and leaves inputting alone.
        if (keyId == 0 || keyId == 1) {
            inputting = true;
            Context context = App.getAppContext();
            AppUtil.notifyAppOpsUpdate(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!Settings.canDrawOverlays(context)) {
                    Logger.debugLong(TAG, "canDrawOverlays false >");
                    SystemClock.sleep(200);
                    if (!Settings.canDrawOverlays(context)) {
                        inputting = false;
                        return -7000;
                    }
                }
            }

            int inputType = keyId + 1;

            // The card number is a single zero byte, the key indices are fixed, and a random key
            // layout is used only when the bundle flag common_is_random is true.
            PinPadConfig config = new PinPadConfig("", "", new byte[1],
                    inputType, minPinLength, maxPinLength, timeoutMs, 0, 8, false,
                    true, extra.getBoolean("common_is_random", false));
            PinPadParamsSetting.setupParams(extra, config, App.getAppContext().getString(R.string.pp_input_text_mode));

            ToastUtil.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Logger.errorString(TAG, "=======PinPadDialog===========");
                    if (null != pinDialog && pinDialog.isShowing()) {
                        pinDialog.dismissDialog();
                    }
                    pinDialog = new PinPadDialog(App.getAppContext(), config);
                    pinDialog.showDialog();
                    pinDialog.setCallback(new PinPadDialog.PinPadCallback() {
                        @Override
                        public void onError(int flag) {
                            try {
                                ppListener.onSendKey((byte) flag);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            BytesUtil.delay(150);
                            Logger.debugLong(TAG, "=======onPinPadPress= " + flag);
                        }

                        @Override
                        public void onResult(ParcelableData pd) {
                            try {
                                Bundle b = new Bundle();
                                Logger.debugLong(TAG, "=======onPinPadResult = " + pd.getFlags());
                                // Flags are handled as in inputOnlinePin: -10403 gives result -3,
                                // -10405 sends 0xA2 and 0 returns the entered text, here with a
                                // null third argument.
                                if (pd.getFlags() == -10403) {
                                    if (ppListener != null)
                                        try {
                                            ppListener.onInputResult(-3, null, null);
                                            inputting = false;
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                } else if (pd.getFlags() == -10405) {
                                    Logger.debugLong(TAG, " onReadPinCancel ++ " + ppListener);
                                    if (ppListener != null)
                                        try {
                                            ppListener.onSendKey((byte) 0xA2);
                                            inputting = false;
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    Logger.debugLong(TAG, " onReadPinCancel -- " + ppListener);
                                } else if (pd.getFlags() == 0x00) {
                                    byte[] pinBlock = pd.getData();
                                    if (pinBlock == null) {
                                        onError(0);
                                        pinBlock = new byte[0];
                                    } else {
                                        b.putByteArray("pinblock", pinBlock);
                                    }
                                    try {
                                        Logger.debugLong(TAG, "pinblock " + pinBlock);

                                        // The text travels in the same pinBlock array the dialog
                                        // returns; a null result becomes an empty array after
                                        // onError(0).
                                        ppListener.onInputResult(0, pinBlock, null);
                                        inputting = false;
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }

                                }
                                Logger.debugLong(TAG, "=======onPinPadResult = " + pd.getFlags());
                            } catch (Exception e) {
                                Logger.errorString(TAG, e.getMessage());
                                inputting = false;
                            }

                        }
                    });
                }
            });

            return 0;
        }
        return -1;
    }

    @Override
    public int injectKeyByBundle(Bundle keys) {
        Logger.debugLong(TAG, "=============injectKeyByBundle=================");
        // A fresh KeyInjector2 handles each bundle and its result code is returned unchanged.
        return new KeyInjector2().injectKeyByBundle(keys);
    }

    @Override
    public int dukptLoad(DukptLoadObj dukptLoadObj) {
        Logger.infoString(TAG, "");
        // When KeyInjector2 reports support, DUKPT loading through this method is refused with -1.
        if (new KeyInjector2().isSupported()) {
            Logger.debugLong(TAG, "dukptLoad blockedMethod");
            return -1;
        } else {
            return DukptUtils.dukptLoad(dukptLoadObj);
        }
    }

    @Override
    public int desLoad(DesLoadObj desLoadObj) {
        Logger.infoString(TAG, "desLoad");
        // Pure delegation to TDesCheckKey, which does the loading and chooses the result code.
        return TDesCheckKey.loadKey(desLoadObj);
    }

    @Override
    public void ppDispText(String text, int line) {
        Logger.debugLong(TAG, "=============ppDispText=================");
        // Each call appends the text plus a CRLF to displayText; the buffer grows until
        // cancelInput empties it.
        displayText.append(text + "\r\n");
    }

    @Override
    public void ppScrClr(int line) {
        Logger.debugLong(TAG, "");
    }

}
