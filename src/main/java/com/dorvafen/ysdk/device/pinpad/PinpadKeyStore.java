/*
 * Reads and writes raw key records by index through the firmware commands "1003" and "1001".
 * readKey returns the reply after its three-byte header, or null when the reply is 3 bytes or
 * fewer. writeKey sends the index, a two-byte length and the data, then returns the first reply
 * byte.
 */
package com.dorvafen.ysdk.device.pinpad;

import android.util.Log;

import app.codec.BytesUtil;
import app.codec.HardwareCommands;

public class PinpadKeyStore {

    /**
     * 读密钥
     *
     * @return null:表示密钥不存在
     */
    public static byte[] readKey(int keyIndex) {
        byte[] recvData = new byte[4099];
        byte[] buff = new byte[1];
        int ret = 0;
        // The index is cut to one byte, so 256 is sent as 0.
        buff[0] = (byte) keyIndex;
        ret = HardwareCommands.FirmwareInfo.exchangeWithCard(recvData, "1003", buff, 1);
        Log.d("ApKeyStore", "ret = " + ret + ",index =" + keyIndex);
        if (ret > 3) {
            Log.d("ApKeyStore", "result = " + recvData[0]);
            // For example, ret 19 gives the 16 bytes from offset 3.
            byte[] result = BytesUtil.copyRange(recvData, 3, ret - 3);
            return result;
        }
        return null;
    }

    /**
     * 写密钥
     */
    public static int writeKey(int keyIndex, byte[] data) {
        if (data == null || data.length == 0) {
            // Null or empty data returns 0 without contacting the firmware.
            return 0;
        }
        byte[] recvData = new byte[516];
        byte[] sendData = new byte[data.length + 3];
        sendData[0] = (byte) keyIndex;
        int length = data.length;
        Log.d("ApKeyStore", "data length  =" + data.length);
        BytesUtil.copyBytesAt(sendData, 1, BytesUtil.shortToBytes(length), 0, 2);
        BytesUtil.copyBytesAt(sendData, 3, data, 0, data.length);
        HardwareCommands.FirmwareInfo.exchangeWithCard(recvData, "1001", sendData,
                sendData.length);
        Log.d("ApKeyStore", "result =" + recvData[0]);
        // The exchange's own return is not checked. The result is recvData[0], which stays 0 if
        // the reply leaves it unwritten. PedKeyUtil treats 1 as success.
        return recvData[0];
    }


}
