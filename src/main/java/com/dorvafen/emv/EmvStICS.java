package com.dorvafen.emv;

/**
 * The flags are separate booleans; the masks in their comments run 0x01 to 0x80 and then restart,
 * giving each flag's bit position within one configuration byte, lowest bit first.
 */
public class EmvStICS {
    public boolean bAMTBeforeCVM;		//0x01      1:pre amount   0:No pre
    public boolean bAdvices;			//0x02      1:advice    0:non advice
    public boolean bDualInterface;		//0x04      1:support     0:non support
    public boolean bBaseAIP; 			//0x08      1:host support  0:host non support
    public boolean bFloorLimit;         //0x10      1:support  0:non support
    public boolean bInteralDataMana;	//0x20      1:support   0:non support
    public boolean bDefaultTDOL;		//0x40      1:support   0:non support
    public boolean bPriorDisp;			//0x80      1:support   0:non support
    public boolean bOda;			//0x01
    public boolean bDACBefoer1stGAC;	//0x02
    public boolean bDACAfter1stGAC;		//0x04
    public boolean bDDOL;				//0x08
    public boolean bCheckSum; 			//0x10
    public boolean bBatchData;			//0x20
    public boolean bGetPinTime;         //0x40      1:support   0:non support
    public boolean bPubChar;			//0x80
    public boolean bCardHConfirm;		//0x01
    public boolean bAMTPinSameKeypad;	//0x02
    public boolean bRanSel;				//0x04
    public boolean bISSScriptGreater128;/**< bISSScriptGreater128 for issue script more than 128 bytes> */
    public boolean bByPassPin;			//0x10
    public boolean bTransLog;			//0x20
    public boolean bExceptionFile;		//0x40
    public boolean bPSE;				//0x80
    public boolean bTA;					//0x01      1:support   0:non support
    public boolean bDetectCDAFailBeforeTAA;///< bDetectCDAFailBeforeTAA for detect CDA fail before Terminal Action Analysis> */
    public boolean bNoDACtoAAC;
    public boolean bOperAct;			//0x08      1:support      0:non support
    public boolean bSelAccount;			//0x10      1:support      0:non support
    public boolean bMultiLangu;			//0x20      1:support      0:non support
    public boolean bSm;					//0x01      1:support      0:non support
    /**
     * A byte, not a boolean, although it sits among the flag fields, so it can hold more than two
     * states.
     */
    public byte cTestType;			//0x02      1:DEBUG        0:release
    public boolean bCombinedReader;		//0x04      1:support      0:non support
    public boolean bForceOnline;		//0x08      1:support      0:non support
    public boolean bForceAccept;		//0x10      1:support      0:non support
    public boolean bIISVoiceRef;		//0x20      1:support      0:non support
    public boolean bConfigureKenal;		//0x40      1:support      0:non support
    public boolean bASRPD;				//0x80      1:support      0:non support
    public boolean bReadDetail;			//0x01      1:support      0:non support
    public boolean bTAEmpty;			//0x01      1:support      0:non support
    public boolean bVelocityCheck;		//0x04      1:support      0:non support
    public boolean bRupayTornSwitch;			///< bRupayTornSwitch for rupay select tornLog mode = DFDC> */
    public boolean bRupayCallBackSwitch;		///< bRupayCallBackSwitch for rupay callback switch from server> */
    public boolean bRupayBlockAppSwitch;		///< bRupayBlockAppSwitch for rupay block app switch> */
    public boolean bContactServiceSwitch;		///< bContactServiceSwitch for rupay contact service switch> */
    public boolean bCheckTCRecycle;
    public boolean bCDA1stGACforARQC;
    public boolean bCDA2ndGACforTC;
    public boolean bCVMFail;
    public boolean bOnlineData;
    public boolean bPaticalMatch;
    public boolean bPinPad;
    /// ICS public file

    public byte[] szFallBackEntryModo = new byte[2];
    public byte cAmtStandard;
    public byte cIsApprove;
    public byte cPackType;
    /**
     * Built from the KERNEL_ bit values in EmvInterface: combine kernels with OR and test them
     * with AND.
     */
    public byte cKernelS;          // |b0->QPBOC  |b1->QUICS  |b3->VISA  |b4->MASTER  |b5->JCB  |b6->AMEX  |b7->RUPAY

    /// ICS confidential file
    public byte cCAPKExpoMode;             //4.capk exponent pattern

    /*rupay public file mulitlevel showing for pos display*/
    public byte bPanBlackListType;   /*  'R'  :  use reserve */
    /* 'P'   use pan blacklist*/

    public int nCAPKMAXLen;                  //rupay max CAPK key
    /**
     * Both limits are ints, so they are not bound to the 0..255 range of the byte fields.
     */
    public int nIssScriptMaxLen;                 //!>> rupay Issuer Script max
    public boolean bCardBLHashSwitch;         /*card list hash switch*/
}
