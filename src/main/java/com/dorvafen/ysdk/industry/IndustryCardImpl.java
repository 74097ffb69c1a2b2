/*
 * Drives a FeliCa-type industry card through HardwareCommands, covering power on and off, RF
 * register setup and three command-exchange paths. exchangeCmd and exchangeIndustryCardCmd use
 * rfidFelicaExchange. exchangeCmdTimeOut instead packs the length, command and timeout into one
 * TLV request and parses a header from the reply. A static flag set by setPowerOn and cleared by
 * setPowerOff gates exchangeIndustryCardCmd alone. The shared instance is only created for a
 * service on slot 7.
 */
package com.dorvafen.ysdk.industry;

import android.util.Log;

import app.codec.ByteUtils;
import app.codec.BytesUtil;
import app.codec.HardwareCommands;

import com.dorvafen.yapi.card.industry.IndustryCardCmd;
import com.dorvafen.yapi.card.industry.IndustryCardHandler;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.icc.IccCardReaderService;

public class IndustryCardImpl extends IndustryCardHandler.Stub {

    private final String logTag = IndustryCardImpl.class.getSimpleName();

    private static IndustryCardImpl instance;
    /**
     * The value is 1 after a successful setPowerOn, and 0 at start or after setPowerOff. Being
     * static, it is shared by every caller in the process.
     */
    private static int cardOpened = 0;

    /**
     * The service argument is not stored.
     */
    private IndustryCardImpl(IccCardReaderService service) {
    }


    /**
     * Returns null until some call passes a non-null service on slot 7. After that, the same
     * instance comes back for any argument, including null or another slot.
     */
    public synchronized static IndustryCardImpl getInstance(IccCardReaderService service) {
        if (service != null) {
            Logger.debugInt("IndustryCardServiceImp", service.getSlotNo());
        }

        if (service != null && service.getSlotNo() == 7 && instance == null) {
            instance = new IndustryCardImpl(service);
        }
        return instance;
    }

    @Override
    public int exchangeCmd(byte[] buff, byte[] cmdIn, int cmdInLen) {
        // This path does not check the open flag. A null reply gives -1, and a lone 0x00 gives 0.
        // A reply longer than buff gives -1, and otherwise the reply is copied to buff and its
        // length returned.
        byte[] out = HardwareCommands.rfidFelicaExchange(cmdIn, cmdInLen);

        if (out == null) {
            return -1;
        }
        if (out.length == 1 && out[0] == 0x00) {
            return 0;
        } else if (out.length > buff.length) {
            return -1;
        } else {
            BytesUtil.copyBytesAt(buff, 0, out, 0, out.length);
            return out.length;
        }

    }

    @Override
    public int exchangeCmdTimeOut(byte[] buff, byte[] cmdIn, int cmdInLen, int timeout) {
        // The request is the 4-byte length, then the whole cmdIn array, then the 4-byte timeout.
        // These are joined as hex text and turned back into bytes.
        byte[] bts = new byte[4];
        byte[] cmd = new byte[4];
        HardwareCommands.writeIntLe(timeout, bts, 0);
        HardwareCommands.writeIntLe(cmdInLen, cmd, 0);

        String cardCmdHex = ByteUtils.toHexString(cmd) + ByteUtils.toHexString(cmdIn) + ByteUtils.toHexString(bts);
        Log.i(logTag, "cmdTimeout：" + cardCmdHex);

        byte[] ret = ByteUtils.hexStringToBytes(cardCmdHex);

        int rst = BytesUtil.sendTlv("0118", ret, buff);
        // The reply in buff is read as a 4-byte status at offset 0 and a 4-byte length at offset
        // 4, with data starting at offset 8. A result under 8 cannot hold that header and falls
        // through to -1.
        if (rst >= 8) {

            int status = HardwareCommands.readIntLe(buff, 0);
            int len = HardwareCommands.readIntLe(buff, 4);

            if (status == 0 && len > 0) {

                // The data is staged in tmp before it moves to offset 0, so the move does not rely
                // on how copyBytesAt treats overlapping ranges in one array. For example, with len
                // 3, buff[8..10] ends up in buff[0..2].
                byte[] tmp = new byte[len];
                BytesUtil.copyBytesAt(tmp, 0, buff, 8, len);
                BytesUtil.copyBytesAt(buff, 0, tmp, 0, len);

                // A lone 0x00 data byte still returns 0, as in exchangeCmd, even though it has
                // already been moved to buff[0].
                if (len == 1 && tmp[0] == 0x00) {
                    return 0;
                }

                return len;

            }

        }

        // A nonzero status, a zero length or a short result all return -1.
        return -1;
    }

    @Override
    public int exchangeIndustryCardCmd(IndustryCardCmd cmd) {
        // A successful setPowerOn must come first. Otherwise this returns -1 and nothing is sent.
        if (cardOpened == 0) {
            Logger.debugLong(logTag, "IndustryCard not open");
            return -1;
        }

        byte[] buff = new byte[256];
        byte[] cmdIn = cmd.getDataIn();
        int cmdInLen = cmd.getDataInLen();
        BytesUtil.fillBytes(buff, 0, buff.length);

        byte[] out = HardwareCommands.rfidFelicaExchange(cmdIn, cmdInLen);
        if (out != null) {
            // As in FelicaImpl, the output goes into a new 256-byte array, and a null reply only
            // sets the length to 0. Once the card is open, the return value is 0.
            BytesUtil.copyBytesAt(buff, 0, out, 0, out.length);
            cmd.setDataOut(buff);
            cmd.setDataOutLen(out.length);
        } else {
            cmd.setDataOutLen(0);
        }

        return 0;
    }

    @Override
    public String getCardType() {
        return "FELICA";
    }

    @Override
    public void setPower(int timeout) {
        // The timeout goes out as 4 bytes under TLV code 007A. The reply lands in rst and is
        // dropped, so a failure is not reported to the caller.
        byte[] bts = new byte[4];
        HardwareCommands.writeIntLe(timeout, bts, 0);
        byte[] rst = new byte[512];

        Log.i(logTag, String.format("int i : %d,byte i : %s,", timeout, ByteUtils.toHexString(bts)));
        HardwareCommands.device.tlvCmd(rst, "007A", bts, bts.length);
    }

    @Override
    public void setPowerOff() {
        Logger.debugLong(logTag, "setPowerOff");
        HardwareCommands.rfidFelicaClose();
        cardOpened = 0;
    }

    @Override
    public boolean setPowerOn(byte[] atr) {
        // The atr argument is neither read nor filled. Only the open result decides the flag and
        // the return value.
        if (HardwareCommands.rfidFelicaOpen() == 0) {
            cardOpened = 1;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setRFLevel(int thresholdA, int cfgA, int thresholdB, int cfgB, int gsp) {
        HardwareCommands.setRegisterConfig(thresholdA, cfgA, thresholdB, cfgB, gsp);
    }
}
