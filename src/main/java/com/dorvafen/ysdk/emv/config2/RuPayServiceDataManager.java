/*
 * Moves RuPay configuration between hex TLV strings and two native tables, PRMacq key records and
 * service records. On the add path, the hex string becomes bytes, each required tag is pulled out
 * in turn through Ex_TLV_GetDataByTag into a 97-byte scratch buffer, the values are copied into
 * the native struct, and the struct is handed to the native add call. On the read path, the native
 * record count is taken, indices 1 through count are fetched, and each record is rebuilt as a TLV
 * string. The class has no fields; all state lives in the native tables.
 */
package com.dorvafen.ysdk.emv.config2;

import com.dorvafen.emv.EmvTagDef;
import com.dorvafen.emv.NativeClassEmv;
import com.dorvafen.emv.RuPayPRMacqKeyData;
import com.dorvafen.emv.RuPayServiceData;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.HexUtil;
import com.dorvafen.ysdk.device.TlvList;
import com.dorvafen.ysdk.device.TlvObject;
import app.codec.BytesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 本程序为Rupay服务数据管理类，主要用于管理和处理Rupay服务的数据与配置信息
 * <p>
 * - addPRMacqKeyParam：添加PR Macq Key参数<br/>
 * - addServiceParam：添加服务参数<br/>
 * - clearPRMacqKeyFile：清空PR Macq Key参数<br/>
 * - clearServiceFile：清空服务参数<br/>
 * - getPRMacqKeyParaList：获取所有的PR Macq Key参数<br/>
 * - getServiceParaList：获取所有的服务参数<br/>
 */
public class RuPayServiceDataManager {


    /**
     * 添加PR Macq Key参数
     *
     * @param data PR Macq Key数据的十六进制字符串形式
     * @return 返回操作结果，-1表示数据无法解析，其余为解析或添加的结果
     */
    public int addPRMacqKeyParam(String data) {
        // 数据中包含密钥，日志只记录长度
        Logger.debugLong("service data:", "length " + (data == null ? 0 : data.length()));
        // Spaces are ignored in the hex; if conversion yields null the call returns -1, otherwise
        // the full byte length is passed to the unpacker.
        byte[] temp = HexUtil.hexToBytesIgnoringSpaces(data);
        if (temp == null) return -1;
        return unpackAndAddPRMacqKey(temp, temp.length, 1);
    }

    /**
     * 添加服务参数
     *
     * @param data 服务参数数据的十六进制字符串形式
     * @return 返回操作结果，-1表示数据无法解析，其余为解析或添加的结果
     */
    public int addServiceParam(String data) {
        Logger.debugLong("EMVUtilsOperate", "addService");
        Logger.debugLong("service data:", data);
        byte[] temp = HexUtil.hexToBytesIgnoringSpaces(data);
        if (temp == null) return -1;
        return unpackAndAddService(temp, temp.length, 1);
    }

    /**
     * 清空PR Macq Key参数文件
     */
    public void clearPRMacqKeyFile() {
        // This resets the native PRMacq key table as a whole; the service table is left untouched.
        NativeClassEmv.RuPay_iInitPRMacqKeyFile();
    }

    /**
     * 清空服务参数文件
     */
    public void clearServiceFile() {
        NativeClassEmv.RuPay_iInitServiceFile();
    }

    /**
     * 根据索引获取PR Macq Key参数
     * @param index PR Macq Key索引
     * @return 返回Tlv数据，获取失败则返回null
     */
    public String getPRMacqKeyByIndex(int index) {
        RuPayPRMacqKeyData dataStruct = new RuPayPRMacqKeyData();
        // Any non-zero native result becomes null, and the list builders skip null entries.
        int ret = NativeClassEmv.RuPay_iGetPRMacqKeyByIndex(dataStruct, index);
        Logger.debugLong("RupayServiceManger", "getPRMacqKey index " + index + " ,ret = " + ret);
        if (ret != 0) return null;

        TlvList tlvList = new TlvList();
        // The output TLV order is DF16, DF54, then DF4E when present, then DF48, whatever order
        // the tags had when the record was added.
        tlvList.add(TlvObject.ofRaw(EmvTagDef.R_TAG_DF16_TM_SR_ID, dataStruct.szSrId_DF16));
        tlvList.add(TlvObject.ofRaw(EmvTagDef.R_TAG_DF54_IC_PRMACQ_KCV, dataStruct.szPRMacqKCV_DF54));

        byte ucPRMacqKeyIndex_DF4E = dataStruct.ucPRMacqKeyIndex_DF4E;
        // A stored index of -1 (0xFF) is what the unpacker writes when the input had no DF4E, so
        // reading the record back leaves DF4E out again.
        if (ucPRMacqKeyIndex_DF4E != -1) {
            tlvList.add(TlvObject.ofRaw(EmvTagDef.R_TAG_DF4E_IC_PRMACQ_KINDEX, new byte[]{ucPRMacqKeyIndex_DF4E}));
        }
        // Only the first ucPRMacqKeyLen bytes of the key buffer go into DF48, matching the length
        // recorded when the record was added.
        tlvList.add(TlvObject.ofPartial(EmvTagDef.R_TAG_DF48_IC_PRMACQ, dataStruct.szPRMacqKey_DF48, dataStruct.ucPRMacqKeyLen));

        // 数据中包含密钥，日志只记录长度
        Logger.debugLong("RupayServiceManger", "getPRMacqKey data length: " + tlvList.toString().length());
        return tlvList.toString();
    }

    /**
     * 获取PR Macq Key参数数量
     *
     * @return 返回PR Macq Key参数的数量
     */
    public int getPRMacqKeyNum() {
        return NativeClassEmv.RuPay_iGetPRMacqKeyNum();
    }

    /**
     * 获取PR Macq Key参数列表
     *
     * @return 返回PR Macq Key参数列表，若无数据则返回null
     */
    public List<String> getPRMacqKeyParaList() {
        List<String> PRMacqKeyParaList = new ArrayList<>();
        // Native indices start at 1, so with a count of 3, num becomes 4 and the loop fetches
        // indices 1, 2 and 3.
        int num = getPRMacqKeyNum() + 1;
        Logger.debugLong("EmvHandlerServiceImpl", "num >> " + num);

        for (int i = 1; i < num; i++) {
            String temp = getPRMacqKeyByIndex(i);
            if (temp == null || temp.length() == 0) {
                continue;
            }
            PRMacqKeyParaList.add(temp);
        }
        Logger.debugLong("EmvHandlerServiceImpl", "PRMacqKeyParaList.size() = " + PRMacqKeyParaList.size());
        // 如果没有数据则返回null
        return PRMacqKeyParaList.size() == 0 ? null : PRMacqKeyParaList;
    }

    /**
     * 获取服务参数列表
     *
     * @return 返回服务参数列表，若无数据则返回null
     */
    public List<String> getServiceParaList() {
        List<String> serviceParaList = new ArrayList<>();
        // The same 1-based scheme is used as for keys: a count of 0 gives num 1, the loop body
        // never runs, and the method returns null.
        int num = getServiceNum() + 1;
        Logger.debugLong("EmvHandlerServiceImpl", "num >> " + num);

        for (int i = 1; i < num; i++) {
            String temp = getServiceByIndex(i);
            if (temp == null || temp.length() == 0) {
                continue;
            }
            serviceParaList.add(temp);
        }
        Logger.debugLong("EmvHandlerServiceImpl", "serviceParaList.size() = " + serviceParaList.size());
        // 如果没有数据则返回null
        return serviceParaList.size() == 0 ? null : serviceParaList;
    }

    /**
     * 根据索引获取服务数据
     *
     * @param index 服务索引
     * @return 返回服务数据的字符串形式，获取失败则返回null
     */
    public String getServiceByIndex(int index) {
        RuPayServiceData dataStruct = new RuPayServiceData();
        int ret = NativeClassEmv.RuPay_iGetServiceByIndex(dataStruct, index);
        Logger.debugLong("RupayServiceManger", "getService index " + index + " ,ret = " + ret);
        if (ret != 0) return null;

        TlvList tlvList = new TlvList();
        tlvList.add(TlvObject.ofRaw(EmvTagDef.R_TAG_DF16_TM_SR_ID, dataStruct.szSrId_DF16));
        tlvList.add(TlvObject.ofRaw(EmvTagDef.R_TAG_DF24_TM_SR_Q, dataStruct.szTSrQ_DF24));
        // Exactly iServiceLen bytes of the service data buffer are emitted as DF45.
        tlvList.add(TlvObject.ofPartial(EmvTagDef.R_TAG_DF45_TM_SR_DATA, dataStruct.szSrData_DF45, dataStruct.iServiceLen));
        Logger.debugLong("RupayServiceManger", "getPRMacqKey data: " + tlvList);
        return tlvList.toString();
    }

    /**
     * 获取服务数量
     *
     * @return 返回服务数量
     */
    public int getServiceNum() {
        return NativeClassEmv.RuPay_iGetServiceNum();
    }

    /**
     * 解包并添加PR Macq Key数据
     *
     * @param PRMacqKeyData PR Macq Key数据
     * @param PRMacqKeyDataLen PR Macq Key数据长度
     * @param flag 未使用
     * @return 返回操作结果
     */
    int unpackAndAddPRMacqKey(byte[] PRMacqKeyData, int PRMacqKeyDataLen, int flag) {
        // 用于存储解析出的数据长度
        int[] indexAndOffset = new int[1];
        // 声明一个RuPayPRMacqKeyData类型的结构体，用于存储解析后的PR Macq Key数据
        RuPayPRMacqKeyData dataStruct = new RuPayPRMacqKeyData();
        // 用于临时存储解析后的数据
        byte[] dataTmep = new byte[97];
        // indexAndOffset[0] receives the length of each value found, which then decides how many
        // scratch bytes are copied into the struct.
        int nRet;

        Logger.debugLong("unpackPRMacqKeyFromClient", "PRMacqKeyData :" + PRMacqKeyData);

        // 初始化Temp数组
        BytesUtil.fillBytes(dataTmep, (byte) 0, 97);
        // 解析SrId_DF16
        nRet = NativeClassEmv.Ex_TLV_GetDataByTag(EmvTagDef.R_TAG_DF16_TM_SR_ID, PRMacqKeyData, PRMacqKeyDataLen, dataTmep, indexAndOffset);
        // The tags DF16, DF48 and DF54 are required, in that order; the first one missing returns
        // the native negative code and nothing is added.
        if (nRet < 0) {
            return nRet;
        }
        BytesUtil.copyPrefix(dataStruct.szSrId_DF16, dataTmep, indexAndOffset[0]);

        // 初始化Temp数组
        BytesUtil.fillBytes(dataTmep, (byte) 0, 97);
        // 解析PRMacqKey_DF48
        nRet = NativeClassEmv.Ex_TLV_GetDataByTag(EmvTagDef.R_TAG_DF48_IC_PRMACQ, PRMacqKeyData, PRMacqKeyDataLen, dataTmep, indexAndOffset);
        if (nRet < 0) {
            return nRet;
        }
        BytesUtil.copyPrefix(dataStruct.szPRMacqKey_DF48, dataTmep, indexAndOffset[0]);
        // The key length is stored in a byte, so only its low 8 bits survive; for example, a
        // 200-byte value is held as -56.
        dataStruct.ucPRMacqKeyLen = (byte) indexAndOffset[0];

        // 初始化Temp数组
        BytesUtil.fillBytes(dataTmep, (byte) 0, 97);
        // 解析PRMacqKCV_DF54
        nRet = NativeClassEmv.Ex_TLV_GetDataByTag(EmvTagDef.R_TAG_DF54_IC_PRMACQ_KCV, PRMacqKeyData, PRMacqKeyDataLen, dataTmep, indexAndOffset);
        if (nRet < 0) {
            return nRet;
        }
        BytesUtil.copyPrefix(dataStruct.szPRMacqKCV_DF54, dataTmep, indexAndOffset[0]);

        byte ucPRMacqKeyIndex_DF4E;
        // 解析PRMacqKeyIndex_DF4E
        nRet = NativeClassEmv.Ex_TLV_GetDataByTag(EmvTagDef.R_TAG_DF4E_IC_PRMACQ_KINDEX, PRMacqKeyData, PRMacqKeyDataLen, dataTmep, indexAndOffset);
        // DF4E is optional. When it is absent, the record is flagged as a legacy card with no
        // index check and index 0xFF. When it is present, only its first byte is taken as the
        // index.
        if (nRet < 0) {
            dataStruct.ucIsLegacyCard = 1;
            dataStruct.ucIsCheckIndex = 0;
            // -1 即 0xFF，表示没有索引
            ucPRMacqKeyIndex_DF4E = -1;
        } else {
            dataStruct.ucIsLegacyCard = 0;
            dataStruct.ucIsCheckIndex = 1;
            ucPRMacqKeyIndex_DF4E = dataTmep[0];
        }

        dataStruct.ucPRMacqKeyIndex_DF4E = ucPRMacqKeyIndex_DF4E;

        // The native add result is returned to the caller unchanged.
        return NativeClassEmv.RuPay_iAddPRMacqKey(dataStruct, 49);
    }

    /**
     * 解包并添加服务数据
     *
     * @param tlvServicesData 服务数据
     * @param nSourDataLen 服务数据长度
     * @param flag 未使用
     * @return 返回操作结果
     */
    int unpackAndAddService(byte[] tlvServicesData, int nSourDataLen, int flag) {
        // 用于存储解析出的数据长度
        int[] indexAndOffset = new int[1];
        // 声明一个RuPayServiceData类型的结构体，用于存储解析后的服务数据
        RuPayServiceData dataStruct = new RuPayServiceData();
        // 用于临时存储解析后的数据
        byte[] dataTmp = new byte[97];
        int nRet;

        // 初始化Temp数组
        BytesUtil.fillBytes(dataTmp, (byte) 0, 97);
        // 解析DF16标签
        nRet = NativeClassEmv.Ex_TLV_GetDataByTag(EmvTagDef.R_TAG_DF16_TM_SR_ID, tlvServicesData, nSourDataLen, dataTmp, indexAndOffset);
        // DF16, DF24 and DF45 are all required; the first one missing returns the native negative
        // code and the service is not added.
        if (nRet < 0) {
            return nRet;
        }
        BytesUtil.copyPrefix(dataStruct.szSrId_DF16, dataTmp, indexAndOffset[0]);

        // 初始化Temp数组
        BytesUtil.fillBytes(dataTmp, (byte) 0, 97);
        // 解析DF24标签
        nRet = NativeClassEmv.Ex_TLV_GetDataByTag(EmvTagDef.R_TAG_DF24_TM_SR_Q, tlvServicesData, nSourDataLen, dataTmp, indexAndOffset);
        if (nRet < 0) {
            return nRet;
        }
        BytesUtil.copyPrefix(dataStruct.szTSrQ_DF24, dataTmp, indexAndOffset[0]);

        // 初始化Temp数组
        BytesUtil.fillBytes(dataTmp, (byte) 0, 97);
        // 解析DF45标签
        nRet = NativeClassEmv.Ex_TLV_GetDataByTag(EmvTagDef.R_TAG_DF45_TM_SR_DATA, tlvServicesData, nSourDataLen, dataTmp, indexAndOffset);
        if (nRet < 0) {
            return nRet;
        }
        BytesUtil.copyPrefix(dataStruct.szSrData_DF45, dataTmp, indexAndOffset[0]);
        // Unlike the key length, iServiceLen is an int, so the DF45 length is kept without
        // truncation for getServiceByIndex to emit.
        dataStruct.iServiceLen = indexAndOffset[0];

        // 调用本地方法添加服务数据
        return NativeClassEmv.RuPay_iAddService(dataStruct, 49);
    }
}
