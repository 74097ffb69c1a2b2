package com.dorvafen.ysdk.emv;

import android.os.Bundle;
import android.text.TextUtils;

import com.dorvafen.emv.EmvStEmvProc;
import com.dorvafen.emv.NativeClassEmv;
import com.dorvafen.ysdk.Logger;

/**
 * EMV final 辅助类
 *
 */
public class EmvFinalHelper {

    /**
     * 执行emvFinal
     *
     * @param option    参数 在线结果
     * @param retBundle 返回ARPC等数据
     * @param emvProc   底层数据结构
     * @return 结果retcode 0 成功
     */
    public static Bundle runEmvFinal(int option, Bundle retBundle, EmvStEmvProc emvProc) {
        // retBundle must not be null. Either "rejCode" or "recv_ARPC_data" may be absent from it.
        Logger.infoString("EmvSabicHelper", "onForceRunScript ");
        Bundle bundle = new Bundle();
        int onLineResult = option;
        String responseCode = retBundle.getString("rejCode");
        byte[] recvARPCData = retBundle.getByteArray("recv_ARPC_data");
        Logger.infoString("EmvSabicHelper", "onForceRunScript " + onLineResult);
        Logger.infoString("EmvSabicHelper", "onForceRunScript " + responseCode);
        Logger.infoBytes("EmvSabicHelper", recvARPCData);
        // Only option 0 counts as an online success. Every other value, positive or negative, is
        // passed on as -1.
        emvProc.nOnlineRes = (onLineResult == 0) ? 0 : -1;
        // 添加ResponseCode
        // A fresh 32-byte buffer is made on each call. A code longer than 32 bytes is not copied,
        // and the buffer stays blank.
        emvProc.szResponse = new byte[32];
        if (!TextUtils.isEmpty(responseCode)) {
            byte[] temp = responseCode.getBytes();
            if (temp != null && temp.length <= 32) {
                System.arraycopy(temp, 0, emvProc.szResponse, 0, temp.length);
            }
        }
        // field55数据处理
        emvProc.nField55Len = 0;
        if (recvARPCData != null) {
            // Reached only when ARPC data is given. Data over 1024 bytes sets the length to 0, so
            // nothing is passed.
            emvProc.pszField55 = new byte[1024];
            if (recvARPCData.length <= 1024) {
                System.arraycopy(recvARPCData, 0, emvProc.pszField55, 0, recvARPCData.length);
                emvProc.nField55Len = recvARPCData.length;
            } else {
                emvProc.nField55Len = 0;
            }
        }

        // 执行EMV_Final指令
        int iRet = NativeClassEmv.EMV_Final(emvProc);
        Logger.infoString("EmvSabicHelper", "emvFinal ret = " + iRet + "," + emvProc.nEmvRet);

        // A failed call gives -8021 when nEmvRet is -1 and -8022 otherwise. A successful call
        // gives 0 only when nEmvRet is 0, and -8021 otherwise.
        if (iRet < 0) {
            bundle.putInt("retcode", (emvProc.nEmvRet != -1) ? -8022 : -8021);
            return bundle;
        }
        bundle.putInt("retcode", (emvProc.nEmvRet != 0) ? -8021 : 0);
        return bundle;
    }
}
