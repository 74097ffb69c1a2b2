/*
 * Defines EMV TLV tags as constants that other code compares against or writes into TLV items such
 * as EmvStTlvData, whose 8-byte tag buffer fits any of these one- or two-byte values. The groups
 * run from tags the card supplies to tags the terminal supplies, then extended terminal, key,
 * electronic cash and contactless tags. Interface fields are implicitly public static final, but
 * only the array reference is fixed: writing into one of these arrays changes it for every user.
 * Compare them with Arrays.equals, since == only matches the same array object.
 */
package com.dorvafen.emv;

public interface EmvTagDef {
	/**
	 * Unlike the other members, these are scalar bytes rather than arrays, and their values differ
	 * from the 0x71 and 0x72 in EMV_TAG_71_ISS_RMTF and EMV_TAG_72_ISS_RMTF, so the two forms
	 * cannot stand in for each other.
	 */
	public byte EMV_TAG_71_ISS_SCRIPT = 0x3F;
	public byte EMV_TAG_72_ISS_SCRIPT = 0x7F;
	/**IC卡参数tag*/
	///// 基本要素数据对象列表 ///////////////////////////////////////////////////////////////////////////
	public byte[] EMV_TAG_9F26_IC_AC = new byte[]{(byte)0x9F, (byte)0x26};
	/**
	 * The (byte) cast is needed because 0x9F is 159, beyond the byte maximum of 127, and the cast
	 * stores it as -97. Bytes under 0x80 fit without a cast, as 0x46 in EMV_TAG_9F46_IC_ICCPKCERT
	 * shows.
	 */
	public byte[] EMV_TAG_9F42_IC_APPCURCODE = new byte[]{(byte)0x9F, (byte)0x42};
	public byte[] EMV_TAG_9F44_IC_APPCUREXP = new byte[]{(byte)0x9F, (byte)0x44};
	public byte[] EMV_TAG_9F05_IC_APPDISCDATA = new byte[]{(byte)0x9F, (byte)0x05};
	public byte[] EMV_TAG_5F25_IC_APPEFFECTDATE = new byte[]{(byte)0x5F, (byte)0x25};
	public byte[] EMV_TAG_5F24_IC_APPEXPIREDATE = new byte[]{(byte)0x5F, (byte)0x24};
	/**
	 * A tag's first byte decides its length. When its low five bits are all ones, as in 0x9F,
	 * 0x5F, 0xBF or 0xDF (0x9F & 0x1F = 0x1F), a second byte follows; 0x94 & 0x1F = 0x14, so this
	 * tag is one byte.
	 */
	public byte[] EMV_TAG_94_IC_AFL = new byte[]{(byte)0x94};
	public byte[] EMV_TAG_4F_IC_AID = new byte[]{(byte)0x4F};
	public byte[] EMV_TAG_82_IC_AIP = new byte[]{(byte)0x82};
	public byte[] EMV_TAG_50_IC_APPLABEL = new byte[]{(byte)0x50};
	public byte[] EMV_TAG_9F12_IC_APNAME = new byte[]{(byte)0x9F, (byte)0x12};
	public byte[] EMV_TAG_5A_IC_PAN = new byte[]{(byte)0x5A};
	public byte[] EMV_TAG_5F34_IC_PANSN = new byte[]{(byte)0x5F, (byte)0x34};
	public byte[] EMV_TAG_87_IC_APID = new byte[]{(byte)0x87};
	public byte[] EMV_TAG_9F3B_IC_APCUR = new byte[]{(byte)0x9F, (byte)0x3B};
	public byte[] EMV_TAG_9F43_IC_APCUREXP = new byte[]{(byte)0x9F, (byte)0x43};
	/**
	 * Bit 0x20 of the first byte marks a constructed tag whose value is itself a list of TLV
	 * items. Since 0x61 & 0x20 = 0x20, as for 0x6F, 0x70, 0x73, 0x77, 0xA5 and 0xBF0C, parsers
	 * must descend into these rather than treat them as data.
	 */
	public byte[] EMV_TAG_61_IC_APPTEMP = new byte[]{(byte)0x61};
	public byte[] EMV_TAG_9F36_IC_ATC = new byte[]{(byte)0x9F, (byte)0x36};
	public byte[] EMV_TAG_9F07_IC_AUC = new byte[]{(byte)0x9F, (byte)0x07};
	public byte[] EMV_TAG_9F08_IC_APPVERNO = new byte[]{(byte)0x9F, (byte)0x08};
	public byte[] EMV_TAG_5F54_IC_BIC = new byte[]{(byte)0x5F, (byte)0x54};
	/**
	 * Data object lists such as CDOL1, CDOL2, PDOL, DDOL and TDOL hold only tag and length pairs;
	 * the terminal answers with its values for those tags, concatenated in list order without
	 * tags.
	 */
	public byte[] EMV_TAG_8C_IC_CDOL1 = new byte[]{(byte)0x8C};
	public byte[] EMV_TAG_8D_IC_CDOL2 = new byte[]{(byte)0x8D};
	public byte[] EMV_TAG_5F20_IC_HOLDERNAME = new byte[]{(byte)0x5F, (byte)0x20};
	public byte[] EMV_TAG_9F0B_IC_HOLDERNAMEEX = new byte[]{(byte)0x9F, (byte)0x0B};
	public byte[] EMV_TAG_8E_IC_CVMLIST = new byte[]{(byte)0x8E};
	public byte[] EMV_TAG_8F_IC_CAPKINDEX = new byte[]{(byte)0x8F};
	public byte[] EMV_TAG_9F27_IC_CID = new byte[]{(byte)0x9F, (byte)0x27};
	public byte[] EMV_TAG_9F45_IC_DTAUTHCODE = new byte[]{(byte)0x9F, (byte)0x45};
	public byte[] EMV_TAG_84_IC_DFNAME = new byte[]{(byte)0x84};
	public byte[] EMV_TAG_9D_IC_DDFNAME = new byte[]{(byte)0x9D};
	public byte[] EMV_TAG_73_IC_DIRDISCTEMP = new byte[]{(byte)0x73};
	/**
	 * This is the card's DDOL; DF14 further down is the terminal's default, stored per application
	 * in the DDOL buffer of EmvStTermAid.
	 */
	public byte[] EMV_TAG_9F49_IC_DDOL = new byte[]{(byte)0x9F, (byte)0x49};
	public byte[] EMV_TAG_BF0C_IC_FCIDISCDATA = new byte[]{(byte)0xBF, (byte)0x0C};
	public byte[] EMV_TAG_A5_IC_FCIPROPTEMP = new byte[]{(byte)0xA5};
	public byte[] EMV_TAG_6F_IC_FCITEMP = new byte[]{(byte)0x6F};
	public byte[] EMV_TAG_9F4C_IC_ICCDYNNUM = new byte[]{(byte)0x9F, (byte)0x4C};
	public byte[] EMV_TAG_9F2D_IC_PECERT = new byte[]{(byte)0x9F, (byte)0x2D};
	public byte[] EMV_TAG_9F2E_IC_PEEXP = new byte[]{(byte)0x9F, (byte)0x2E};
	public byte[] EMV_TAG_9F2F_IC_PERMD = new byte[]{(byte)0x9F, (byte)0x2F};
	public byte[] EMV_TAG_9F46_IC_ICCPKCERT = new byte[]{(byte)0x9F, 0x46};//ICCPKCERT_TAG ICC 公钥证书，字节数=NI，编码 b
	public byte[] EMV_TAG_9F47_IC_ICCPKEXP = new byte[]{(byte)0x9F, 0x47};//ICCPKEXP_TAG ICC 公钥指数，编码 b
	public byte[] EMV_TAG_9F48_IC_ICCPKRMD = new byte[]{(byte)0x9F, 0x48};//ICCPKRMD_TAG ICC 公钥余项，编码 b
	public byte[] EMV_TAG_5F53_IC_IBAN = new byte[]{(byte)0x5F, (byte)0x53};
	/**
	 * The three issuer action codes pair with the terminal action codes DF11 (default), DF13
	 * (refuse) and DF12 (online) defined below and held in EmvStTermAid.
	 */
	public byte[] EMV_TAG_9F0D_IC_IAC_DEFAULT = new byte[]{(byte)0x9F, (byte)0x0D};
	public byte[] EMV_TAG_9F0E_IC_IAC_DENIAL = new byte[]{(byte)0x9F, (byte)0x0E};
	public byte[] EMV_TAG_9F0F_IC_IAC_ONLINE = new byte[]{(byte)0x9F, (byte)0x0F};
	public byte[] EMV_TAG_9F10_IC_ISSAPPDATA = new byte[]{(byte)0x9F, (byte)0x10};
	public byte[] EMV_TAG_9F11_IC_ISSCTINDEX = new byte[]{(byte)0x9F, (byte)0x11};
	public byte[] EMV_TAG_5F28_IC_ISSCOUNTRYCODE = new byte[]{(byte)0x5F, (byte)0x28};
	public byte[] EMV_TAG_5F55_IC_ALPHA2 = new byte[]{(byte)0x5F, (byte)0x55};
	public byte[] EMV_TAG_5F56_IC_ALPHA3 = new byte[]{(byte)0x5F, (byte)0x56};
	public byte[] EMV_TAG_42_IC_IIN = new byte[]{(byte)0x42};
	public byte[] EMV_TAG_90_IC_ISSPKCERT = new byte[]{(byte)0x90};
	public byte[] EMV_TAG_9F32_IC_ISSPKEXP = new byte[]{(byte)0x9F, (byte)0x32};
	public byte[] EMV_TAG_92_IC_ISSPKRMD = new byte[]{(byte)0x92};
	public byte[] EMV_TAG_5F50_IC_ISSURL = new byte[]{(byte)0x5F, (byte)0x50};
	public byte[] EMV_TAG_5F2D_IC_LANGPREF = new byte[]{(byte)0x5F, (byte)0x2D};
	public byte[] EMV_TAG_9F13_IC_LASTATC = new byte[]{(byte)0x9F, (byte)0x13};
	public byte[] EMV_TAG_9F14_IC_LCOL = new byte[]{(byte)0x9F, (byte)0x14};
	public byte[] EMV_TAG_9F17_IC_PINTRYCNTR = new byte[]{(byte)0x9F, (byte)0x17};
	public byte[] EMV_TAG_9F38_IC_PDOL = new byte[]{(byte)0x9F, (byte)0x38};
	/**
	 * These are the two response formats. 0x80 is primitive, so its value is raw bytes with no
	 * inner tags, while 0x77 is constructed and carries tagged items, so each needs its own
	 * parsing.
	 */
	public byte[] EMV_TAG_80_IC_RMTF1 = new byte[]{(byte)0x80};
	public byte[] EMV_TAG_77_IC_RMTF2 = new byte[]{(byte)0x77};
	public byte[]EMV_TAG_5F30_IC_SERVICECODE=new byte[] {(byte)0x5F,(byte)0x30};
	public byte[] EMV_TAG_88_IC_SFI = new byte[]{(byte)0x88};
	public byte[] EMV_TAG_9F4B_IC_SIGNDYNAPPDT = new byte[]{(byte)0x9f, (byte)0x4b};
	public byte[] EMV_TAG_93_IC_SIGNSTAAPPDT = new byte[]{(byte)0x93};
	public byte[] EMV_TAG_9F4A_IC_SDATAGLIST = new byte[]{(byte)0x9F, (byte)0x4A};
	public byte[] EMV_TAG_9F1F_IC_TRACK1DATA = new byte[]{(byte)0x9F, (byte)0x1F};
	public byte[] EMV_TAG_9F20_IC_TRACK2DATA = new byte[]{(byte)0x9F, (byte)0x20};
	public byte[] EMV_TAG_57_IC_TRACK2EQUDATA = new byte[]{(byte)0x57};
	public byte[] EMV_TAG_97_IC_TDOL = new byte[]{(byte)0x97};
	public byte[] EMV_TAG_9F23_IC_UCOL = new byte[]{(byte)0x9F, (byte)0x23};
	public byte[] EMV_TAG_70_TEMP = new byte[]{(byte)0x70};
	public byte[] EMV_TAG_9F61_IC_CERTNO = new byte[]{(byte)0x9F, (byte)0x61};//持卡人证件号码
	public byte[] EMV_TAG_9F62_IC_CERTTYPE = new byte[]{(byte)0x9F, (byte)0x62};//持卡人证件类型
	public byte[] EMV_TAG_9F4D_IC_PBOCLOG = new byte[]{(byte)0x9f, (byte)0x4D};//ic卡日志记录格式
	public byte[] EMV_TAG_9F4F_IC_PBOCLOGFORMAT = new byte[]{(byte)0x9f,(byte)0x4F};//ic卡日志格式
	public byte[] EMV_TAG_DF4D_IC_UPLOAD_LOG = new byte[]{(byte)0xdf, (byte)0x4D};//ic卡日志记录格式
	
	public byte[] EMV_TAG_9F69_IC_CERTIFCATION_DATA = new byte[]{(byte)0x9F, (byte)0x69};
	/**
	 * These bytes equal those of EMV_TAG_9F63_TM_BIN, so a lookup by tag bytes alone cannot tell
	 * the two names apart.
	 */
	public byte[] EMV_TAG_9F63_IC_IDENTIFY_INFOR=new byte[]{(byte)0x9f,(byte)0x63};
	
	///// 终端数据对象列表 ///////////////////////////////////////////////////////////////////////////
	public byte[] EMV_TAG_9F01_TM_ACQID = new byte[]{(byte)0x9F, (byte)0x01};
	public byte[] EMV_TAG_9F40_TM_CAP_AD = new byte[]{(byte)0x9F, (byte)0x40};
	/**
	 * The amount comes in two encodings: 81 is binary and 9F02 is six-byte BCD. So 12.34 with
	 * currency exponent 2 becomes 00 00 04 D2 under 81 (1234 = 0x4D2) and 00 00 00 00 12 34 under
	 * 9F02.
	 */
	public byte[] EMV_TAG_81_TM_AUTHAMNTB = new byte[]{(byte)0x81};
	public byte[] EMV_TAG_9F02_TM_AUTHAMNTN = new byte[]{(byte)0x9F, (byte)0x02};
	public byte[] EMV_TAG_9F04_TM_OTHERAMNTB = new byte[]{(byte)0x9F, (byte)0x04};
	public byte[] EMV_TAG_9F03_TM_OTHERAMNTN = new byte[]{(byte)0x9F, (byte)0x03};
	public byte[] EMV_TAG_9F3A_TM_REFCURAMNT = new byte[]{(byte)0x9F, (byte)0x3A};
	public byte[] EMV_TAG_9F06_TM_AID = new byte[]{(byte)0x9F, (byte)0x06};
	public byte[] EMV_TAG_9F09_TM_APPVERNO = new byte[]{(byte)0x9F, (byte)0x09};
	public byte[] EMV_TAG_5F57_TM_ACCOUNTTYPE = new byte[]{(byte)0x5F, (byte)0x57};
	public byte[] EMV_TAG_8A_TM_ARC = new byte[]{(byte)0x8A};
	public byte[] EMV_TAG_9F34_TM_CVMRESULT = new byte[]{(byte)0x9F, (byte)0x34};
	public byte[] EMV_TAG_9F22_TM_CAPKINDEX = new byte[]{(byte)0x9F, (byte)0x22};
	public byte[] EMV_TAG_9F1E_TM_IFDSN = new byte[]{(byte)0x9F, (byte)0x1E};
	public byte[] EMV_TAG_83_TM_COMTEM = new byte[]{(byte)0x83};
	public byte[] EMV_TAG_86_TM_ISSSCRCMD = new byte[]{(byte)0x86};
	public byte[] EMV_TAG_9F18_TM_ISSSCRID = new byte[]{(byte)0x9F, (byte)0x18};
	public byte[] EMV_TAG_9F15_TM_MCHCATCODE = new byte[]{(byte)0x9F, (byte)0x15};
	public byte[] EMV_TAG_9F16_TM_MCHID = new byte[]{(byte)0x9F, (byte)0x16};
	public byte[] EMV_TAG_9F39_TM_POSENTMODE = new byte[]{(byte)0x9F, (byte)0x39};
	public byte[] EMV_TAG_9F33_TM_CAP = new byte[]{(byte)0x9F, (byte)0x33};
	public byte[] EMV_TAG_9F1A_TM_CNTRYCODE = new byte[]{(byte)0x9F, (byte)0x1A};
	public byte[] EMV_TAG_9F1B_TM_FLOORLMT = new byte[]{(byte)0x9F, (byte)0x1B};
	public byte[] EMV_TAG_9F1C_TM_TERMID = new byte[]{(byte)0x9F, (byte)0x1C};
	public byte[] EMV_TAG_9F1D_TM_RMDATA = new byte[]{(byte)0x9F, (byte)0x1D};
	public byte[] EMV_TAG_9F35_TM_TERMTYPE = new byte[]{(byte)0x9F, (byte)0x35};
	public byte[] EMV_TAG_95_TM_TVR = new byte[]{(byte)0x95};
	public byte[] EMV_TAG_98_TM_TCHASH = new byte[]{(byte)0x98};
	public byte[] EMV_TAG_5F2A_TM_CURCODE = new byte[]{(byte)0x5F, (byte)0x2A};
	public byte[] EMV_TAG_5F36_TM_CUREXP = new byte[]{(byte)0x5F, (byte)0x36};
	public byte[] EMV_TAG_9A_TM_TRANSDATE = new byte[]{(byte)0x9A};
	public byte[] EMV_TAG_99_TM_PINDATA = new byte[]{(byte)0x99};
	public byte[] EMV_TAG_9F3C_TM_REFCURCODE = new byte[]{(byte)0x9F, (byte)0x3C};
	public byte[] EMV_TAG_9F3D_TM_REFCUREXP = new byte[]{(byte)0x9F, (byte)0x3D};
	public byte[] EMV_TAG_9F41_TM_TRSEQCNTR = new byte[]{(byte)0x9F, (byte)0x41};
	public byte[] EMV_TAG_9B_TM_TSI = new byte[]{(byte)0x9B};
	public byte[] EMV_TAG_9F21_TM_TRANSTIME = new byte[]{(byte)0x9F, (byte)0x21};
	public byte[] EMV_TAG_9C_TM_TRANSTYPE = new byte[]{(byte)0x9C};
	public byte[] EMV_TAG_9F37_TM_UNPNUM = new byte[]{(byte)0x9F, (byte)0x37};
	public byte[] EMV_TAG_9F4E_TM_NAMELOC = new byte[]{(byte)0x9F, (byte)0x4E};
	public byte[] EMV_TAG_89_TM_AUTHCODE = new byte[]{(byte)0x89};
	public byte[] EMV_TAG_91_TM_ISSAUTHDT = new byte[]{(byte)0x91};
	
	/**
	 * These are issuer scripts as arrays; 0x71 and 0x72 have bit 0x20 set, so each is constructed
	 * and wraps script identifier 9F18 and commands 86.
	 */
	public byte[] EMV_TAG_71_ISS_RMTF = new byte[]{(byte)0x71};//发卡行脚本
	public byte[] EMV_TAG_72_ISS_RMTF = new byte[]{(byte)0x72};//发卡行脚本
	
	////// 终端数据对象列表 --- 扩展参数///////////////////////////////////////////////////////////////////////
	
	public byte[] EMV_TAG_DF01_TM_ASI = new byte[]{(byte)0xDF, 0x01};
	public byte[] EMV_TAG_DF11_TM_DEFAULTTAC = new byte[]{(byte)0xDF, 0x11};
	public byte[] EMV_TAG_DF12_TM_ONLINETAC = new byte[]{(byte)0xDF, 0x12};
	public byte[] EMV_TAG_DF13_TM_REFUSETAC = new byte[]{(byte)0xDF, 0x13};
	public byte[] EMV_TAG_DF14_TM_DDOL = new byte[]{(byte)0xDF, 0x14};
	public byte[] EMV_TAG_DF15_TM_RANHOLD = new byte[]{(byte)0xDF, 0x15};
	public byte[] EMV_TAG_DF16_TM_RANMAXPER = new byte[]{(byte)0xDF, 0x16};
	public byte[] EMV_TAG_DF17_TM_RANTARPER = new byte[]{(byte)0xDF, 0x17};
	public byte[] EMV_TAG_DF18_TM_ONLINEPINCAP = new byte[]{(byte)0xDF, 0x18};
	/**
	 * DF02 to DF07 carry the parts of a certification authority public key entry, each as a
	 * separate TLV item.
	 */
	public byte[] EMV_TAG_DF02_TM_CAPKMOD = new byte[]{(byte)0xDF, 0x02};
	public byte[] EMV_TAG_DF03_TM_CAPKCHECKSUM = new byte[]{(byte)0xDF, 0x03};
	public byte[] EMV_TAG_DF04_TM_CAPKEXPONENT = new byte[]{(byte)0xDF, 0x04};
	public byte[] EMV_TAG_DF05_TM_CAPKEXPIRE = new byte[]{(byte)0xDF, 0x05};
	public byte[] EMV_TAG_DF06_TM_CAPKHASHFLAG = new byte[]{(byte)0xDF, 0x06};
	public byte[] EMV_TAG_DF07_TM_CAPKALGORITHM = new byte[]{(byte)0xDF, 0x07};
	public byte[] EMV_TAG_DF31_IC_IISSCRIRES = new byte[]{(byte)0xDF, 0x31};
	public byte[] EMV_TAG_DF69_TM_SM = new byte[]{(byte)0xDF, 0x69};
	public byte[] EMV_TAG_9F63_TM_BIN = new byte[]{(byte)0x9F, 0x63};
	/**
	 * B0 to BE are one byte each because their low five bits stop short of 0x1F; 0xBF would
	 * instead begin a two-byte tag, as in 0xBF0C.
	 */
	public byte[] EMV_TAG_B0_TM_PDOL = new byte[]{(byte)0xB0};
	public byte[] EMV_TAG_B1_TM_DDOL1 = new byte[]{(byte)0xB1};
	public byte[] EMV_TAG_B2_TM_DDOL2 = new byte[]{(byte)0xB2};
	public byte[] EMV_TAG_B3_TM_DTDOL = new byte[]{(byte)0xB3};
	public byte[] EMV_TAG_B4_TM_ISSPK = new byte[]{(byte)0xB4};
	public byte[] EMV_TAG_B8_TM_DYNAMICSIG = new byte[]{(byte)0xB8};
	public byte[] EMV_TAG_B9_TM_AUTHDATA = new byte[]{(byte)0xB9};
	public byte[] EMV_TAG_BD_TM_ONLINEPIN = new byte[]{(byte)0xBD};
	public byte[] EMV_TAG_BE_MSD_TRACK2 = new byte[]{(byte) 0xBE};
	public byte[] EMV_TAG_BF_IC_TRACK2_EXPIRY = new byte[]{(byte)0xBA};
	public byte[] EMV_TAG_BB_IC_PK = new byte[]{(byte) 0xBB};//public key
	/**
	 * C5 and C6 begin with bits 11, the private class, and are primitive since bit 0x20 is clear.
	 */
	public byte[] EMV_TAG_C5_IC_CTTA = new byte[]{(byte) 0xC5};//IC_CTTA：Current Transaction Time Audit
	public byte[] EMV_TAG_C6_IC_CTTAL = new byte[]{(byte) 0xC6};//IC_CTTAL：Current Transaction Time Audit Length
	
	//双币种电子现金参数
	public byte[] EMV_TAG_DF79_IC_DOUBLE_CUR_EC_BALANCE = new byte[]{(byte)0xDF,(byte)0x79};//双币种电子现金余额【第2电子现金货币】	读取
	public byte[] EMV_TAG_DF77_IC_DOUBLE_CUR_EC_BALANCELIMIT = new byte[]{(byte)0xDF,(byte)0x77};//双币种电子现金余额上限【第2电子现金货币余额上限】	读取
	public byte[] EMV_TAG_DF78_IC_DOUBLE_CUR_EC_STL = new byte[]{(byte)0xDF,(byte)0x78};//双币种电子现金单笔交易限额【第2电子现金货币单笔交易限额】	读取
	public byte[] EMV_TAG_DF76_IC_DOUBLE_CUR_EC_RESETTHRESHOLD = new byte[]{(byte)0xDF,(byte)0x76};//双币种电子现金重置阈值【第2电子现金货币重置阈值】	读取
	public byte[] EMV_TAG_DF71_IC_DOUBLE_CUR_EC_CURCODE = new byte[]{(byte)0xDF,(byte)0x71};//双币种电子现金货币代码	读取
	
	//电子现金参数
	public byte[] EMV_TAG_9F79_IC_EC_BALANCE = new byte[]{(byte)0x9F, (byte)0x79};
	public byte[] EMV_TAG_9F77_IC_EC_BALANCELIMIT = new byte[]{(byte)0x9F, (byte)0x77};
	public byte[] EMV_TAG_9F74_IC_EC_IAC = new byte[]{(byte)0x9F, (byte)0x74};//IAC-电子现金发卡行授权码
	public byte[] EMV_TAG_9F78_IC_EC_STL = new byte[]{(byte)0x9F, (byte)0x78};
	public byte[] EMV_TAG_9F6D_IC_EC_RESETTHRESHOLD = new byte[]{(byte)0x9F, (byte)0x6D};
	public byte[] EMV_TAG_9F51_IC_EC_CURCODE = new byte[]{(byte)0x9F, 0x51};//电子现金货币代码
    /**
     * 9F7A and 9F7B are terminal-side: EmvStTermParam keeps cEcIndicator_9F7A as one byte, and
     * EmvStTermAid keeps sEcLimit_9F7B as an 8-byte buffer.
     */
    public byte[] EMV_TAG_9F7A_TM_EC_TSI = new byte[]{(byte)0x9F, (byte)0x7A};//电子现金终端支持指标
    public byte[] EMV_TAG_9F7B_TM_EC_TTL = new byte[]{(byte)0x9F, (byte)0x7B};
    public byte[] EMV_TAG_DF4F_UPLOAD_FORMAT = new byte[]{(byte)0xDF,0x4F};//上送格式
    /**
     * These are the same bytes as EMV_TAG_DF79_IC_DOUBLE_CUR_EC_BALANCE above, so Arrays.equals on
     * the two returns true and tag matching alone cannot say which is meant.
     */
    public byte[] EMV_TAG_DF79_UPLOAG_BALANCE = new byte[]{(byte)0xDF,0x79};//上送电子现金余额
    
    //非接参数
    public byte[] EMV_TAG_9F66_TM_RF_TRANSPROP = new byte[]{(byte)0x9F, (byte)0x66};
    public byte[] EMV_TAG_DF19_TM_RF_LIMIT = new byte[]{(byte)0xDF, 0x19};
    public byte[] EMV_TAG_DF20_TM_RF_OFFLINELIMIT = new byte[]{(byte)0xDF, 0x20};
    public byte[] EMV_TAG_9F5D_IC_RF_BALANCE = new byte[]{(byte)0x9F, (byte)0x5D};//卡片脱机余额
    public byte[] EMV_TAG_9F6C_IC_RF_TRANSPROP = new byte[]{(byte)0x9F, (byte)0x6C};
    /**
     * DF19, DF20 and DF21 are the contactless limits kept per application in EmvStTermAid and
     * again in EmvStatusCheck.
     */
    public byte[] EMV_TAG_DF21_TM_CVMLIMIT = new byte[]{(byte)0xDF, 0x21};
    
    /**
     * This R_TAG group has no EMV_TAG prefix, and its DF16 shares its bytes with
     * EMV_TAG_DF16_TM_RANMAXPER.
     */
    public byte[] R_TAG_DF16_TM_SR_ID = new byte[]{(byte)0xDF, 0x16};
    public byte[] R_TAG_DF24_TM_SR_Q = new byte[]{(byte)0xDF, 0x24};
    public byte[] R_TAG_DF45_TM_SR_DATA = new byte[]{(byte)0xDF, 0x45};
    public byte[] R_TAG_DF48_IC_PRMACQ = new byte[]{(byte)0xDF, 0x48};
    public byte[] R_TAG_DF4E_IC_PRMACQ_KINDEX = new byte[]{(byte)0xDF, 0x4E};
    public byte[] R_TAG_DF54_IC_PRMACQ_KCV = new byte[]{(byte)0xDF, 0x54};

}
