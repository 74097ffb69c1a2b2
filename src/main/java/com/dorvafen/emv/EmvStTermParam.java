/*
 * Terminal-wide EMV parameters, as opposed to the per-AID ones in EmvStTermAid: merchant and
 * terminal identity, currency, a default TDOL, and object lists with their one-byte lengths.
 * Fields are public buffers with no behaviour. Several buffers are larger than their tag's data,
 * so the companion length or the tag's own format decides how many bytes count.
 */
package com.dorvafen.emv;

public class EmvStTermParam {
    //----------------  EMV 参数 ------------------//
    public byte[] szAcqID_n_9F01 = new byte[8];
    public byte[] szAddTermCap_b_9F40 = new byte[8];//9F40  添加项终端能力
    public byte[] szAddTermCapEx_b_DF3A = new byte[8];
    public byte[] szMerCateCode_n_9F15 = new byte[8];//商户类型
    public byte[] szMerID_ans_9F16 = new byte[16];//商户标识
    public byte[] szMerNameLoc_ans = new byte[64]; //商户本地化名字
    /**
     * Eight bytes here against three for the same tag in EmvStTermAid, so a copy between them must
     * be bounded by the shorter buffer.
     */
    public byte[] szTermCap_b_9F33 = new byte[8]; //终端能力
    public byte cTypeTerm_n_9F35;
    public byte[] szTermCountryCode_b_9F1A = new byte[8];
    public byte[] szTermId_an_9F1C = new byte[8];
    public byte[] szCurCode_n_5F2A = new byte[8];
    public byte cCurExp_n_5F36;
    public byte[] szRefCurrCode_n_9F3C = new byte[8];
    public byte cRefCurrExp_n_9F3D;
    public byte[] szIFD_an_9F1E = new byte[8];
    public byte cEcIndicator_9F7A;
    //DOL
    public byte[] szTDOL_b = new byte[256];//TDOL默认
    public byte cTDOLLen;//TDOL长度
    public byte[] szTransProp_9F66 = new byte[8];

    public byte cDF19Check;
    public byte c9F1BCheck;

    //----------------  EMV 扩展参数 ------------------//

    public byte[] szATOL = new byte[32];
    public byte cATOLLen;
    public byte[] szMTOL = new byte[64];
    public byte cMTOLLen;
    public byte[] szATDOL = new byte[64];
    public byte cATDOLLen;
    public byte bZeroAmtAllowed;// 零金额允许
    public byte cAmexIsDisableSign;

    public byte[] szContactless_capability = new byte[8];
    public byte cEntryMode_n_9F39;
    public byte cPOSIO;
    public byte cRfStatusCheck;// 是否检查卡片状态字

}
