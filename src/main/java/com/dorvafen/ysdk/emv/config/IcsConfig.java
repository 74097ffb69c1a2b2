/*
 * Builds one EmvStICS structure of terminal capability switches and hands it to the native EMV
 * layer in a single call. Most switches are fixed values. The caller controls only forced online,
 * contact service, card blacklist hash, the three Rupay switches, the PAN blacklist type and
 * random selection. After the native call it calls BytesUtil.chmod with mode "644" on a fixed data
 * file path and logs bSm. The native return code is passed back unchanged.
 */
package com.dorvafen.ysdk.emv.config;

import com.dorvafen.emv.EmvStICS;
import com.dorvafen.emv.NativeClassEmv;
import com.dorvafen.ysdk.Logger;

import app.codec.BytesUtil;

public class IcsConfig {
    /**
     * Each parameter goes straight into the field of the same meaning, so a caller changing
     * behaviour here only affects those eight fields. The result is whatever Emv_SetICS returns;
     * the chmod and log that follow never change it.
     */
    public static int setIcsConfig(boolean bForceOnline,
                                   boolean bContactServiceSwitch,
                                   boolean bCardBLHashSwitch,
                                   boolean bRupayTornSwitch,
                                   boolean bRupayCallBackSwitch,
                                   boolean bRupayBlockAppSwitch,
                                   byte bPanBlackListType,
                                   boolean bRanSel) {
        EmvStICS stTerProperty = new EmvStICS();
        stTerProperty.bPSE = true;
        stTerProperty.bCardHConfirm = true;
        stTerProperty.bPriorDisp = true;
        stTerProperty.bPaticalMatch = true;
        stTerProperty.bMultiLangu = false;
        stTerProperty.bPubChar = true;
        stTerProperty.bConfigureKenal = false;
        stTerProperty.cAmtStandard = 0x30;
        stTerProperty.nCAPKMAXLen = 248;
        stTerProperty.bCheckTCRecycle = true;
        stTerProperty.bDDOL = true;
        stTerProperty.bOperAct = false;
        stTerProperty.bCheckSum = true;
        stTerProperty.bByPassPin = true;
        stTerProperty.bGetPinTime = true;
        stTerProperty.bCVMFail = true;
        stTerProperty.bAMTBeforeCVM = true;
        stTerProperty.bFloorLimit = true;
        stTerProperty.bRanSel = bRanSel;
        stTerProperty.bVelocityCheck = true;
        stTerProperty.bTransLog = true;
        stTerProperty.bExceptionFile = true;
        stTerProperty.bBaseAIP = false;
        stTerProperty.bTA = true;
        stTerProperty.bTAEmpty = false;
        stTerProperty.bDACBefoer1stGAC = false;
        stTerProperty.bDACAfter1stGAC = false;
        stTerProperty.bNoDACtoAAC = false;
        stTerProperty.bDetectCDAFailBeforeTAA = true;
        stTerProperty.bCDA1stGACforARQC = true;
        stTerProperty.bCDA2ndGACforTC = true;
        stTerProperty.bForceOnline = bForceOnline;
        stTerProperty.bForceAccept = false;
        stTerProperty.bAdvices = true;
        stTerProperty.bIISVoiceRef = false;
        stTerProperty.bBatchData = true;
        stTerProperty.bOnlineData = true;
        stTerProperty.bDefaultTDOL = true;
        // Copies the two ASCII bytes of "04" into the start of szFallBackEntryModo; the length
        // argument is the source length, so nothing beyond those two bytes is written here.
        BytesUtil.copyPrefix(stTerProperty.szFallBackEntryModo, "04".getBytes(), "04".getBytes().length);
        stTerProperty.bPinPad = false;
        stTerProperty.bAMTPinSameKeypad = true;
        stTerProperty.bCombinedReader = false;
        stTerProperty.bSelAccount = false;
        stTerProperty.bISSScriptGreater128 = false;
        stTerProperty.nIssScriptMaxLen = 128;
        stTerProperty.bReadDetail = true;
        stTerProperty.bInteralDataMana = true;
        stTerProperty.cKernelS = (byte) 0xDD;
        stTerProperty.cIsApprove = 0;
        stTerProperty.cPackType = 0x02;
        stTerProperty.bSm = false;
        stTerProperty.bOda = false;
        stTerProperty.bASRPD = false;
        stTerProperty.bContactServiceSwitch = bContactServiceSwitch;
        stTerProperty.bCardBLHashSwitch = bCardBLHashSwitch;
        stTerProperty.bRupayTornSwitch = bRupayTornSwitch;
        stTerProperty.bRupayCallBackSwitch = bRupayCallBackSwitch;
        stTerProperty.bRupayBlockAppSwitch = bRupayBlockAppSwitch;
        stTerProperty.bPanBlackListType = bPanBlackListType;

        // The structure must be fully populated before this call, because the native side receives
        // it as it stands at this point.
        int iRet = NativeClassEmv.Emv_SetICS(stTerProperty);
        // Runs after the native call whether or not iRet signals success, so the file mode is
        // applied even after a failed configuration.
        BytesUtil.chmod("644", "/data/dorvafen/F_ics.dat");
        Logger.debugLong("", stTerProperty.bSm + "");
        return iRet;
    }
}
