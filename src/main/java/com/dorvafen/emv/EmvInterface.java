/*
 * Shared constant table for this package's EMV types. It holds mode and kernel bit flags,
 * transaction-type bytes, result and status codes, and buffer size limits. Several values repeat
 * across groups, so a code only means something next to the call or field it came from.
 */
package com.dorvafen.emv;

public interface EmvInterface {
    public final static int mf_true = 1;
    public final static int mf_false = 0;

    public final static byte MODE_TYPE_EC = 0x10;
    public final static byte MODE_TYPE_RF = 0x20;

    //transmode
    public final static byte MODE_RF_TYPE_UNKNOW = 0x00;
    public final static byte MODE_RF_TYPE_PBOC = 0x01;
    public final static byte MODE_RF_TYPE_QPBOC = 0x02;
    public final static byte MODE_RF_TYPE_MSD = 0x04;

    //kerneltype
    public final static byte KERNEL_QPBOC = 0x01;
    /**
     * Each kernel constant is a different single bit, and together they cover all eight bits of a
     * byte, so a set of kernels fits in one mask such as EmvStICS.cKernelS. RUPAY needs the (byte)
     * cast because 0x80 is outside Java's byte range and is stored as -128.
     */
    public final static byte KERNEL_QUICS = 0x02;
    public final static byte KERNEL_VISA = 0x08;
    public final static byte KERNEL_MASTER = 0x10;
    public final static byte KERNEL_AMEX = 0x40;
    public final static byte KERNEL_JCB = 0x20;
    public final static byte KERNEL_DISCOVER = 0x04;
    public final static byte KERNEL_RUPAY = (byte) 0x80;

    /**
     * Transaction types are not unique. GOODS_SERVICES, SALE and EC_TRANS are all 0x00, and
     * INQUIRY equals PBOC_EC_BALANCE at 0x31, so comparing a value cannot tell these apart.
     */
    public final static byte EMV_CASHBACK = 0x09;
    public final static byte EMV_CASH = 0x01;
    public final static byte EMV_GOODS_SERVICES = 0x00;
    public final static byte EMV_SALE = 0x00;
    public final static byte EMV_INQUIRY = 0x31;                ///Balance Query For PBOC2.0
    public final static byte EMV_TRANFER = 0x40;
    public final static byte EMV_PAYMENT = 0x50;
    public final static byte EMV_ADMIN = 0x66;
    public final static byte EMV_CASHDEPOSIT = 0x21;            ///Cash Deposit For Pboc2.0
    public final static byte EMV_PREAUTH = 0x03;            ///Preauthorization For Pboc2.0
    /**
     * The cast makes this -103, so a byte holding it compares unequal to the int literal 0x99;
     * compare against the constant instead.
     */
    public final static byte EMV_SIMPLE_PROC = (byte) 0x99;

    public final static byte PBOC_EC_BALANCE = 0x31;
    public final static byte PBOC_READLOG = 0x0a;
    public final static byte PBOC_RF_SIMPLE = 0x20;
    public final static byte EC_TRANS = 0x00;
    public final static byte EC_CASHLOAD = 0x63;
    public final static byte EC_UPLOAD = 0x65;
    public final static byte EC_INQUIRE = 0x67;

    public final static byte EC_NOBINDLOAD = 0x62;
    public final static byte EC_BINDLOAD = 0x60;
    public final static byte EC_AMOUNT = 0x64;
    public final static byte EC_CASHLOAD_VOID = 0x17;
    public final static byte UPLOAD_READLOG = 0x0b;

    public final static int EMV_RES_ACCEPT = 0x00;
    public final static int EMV_RES_REFUSE = -0x01;
    public final static int EMV_RES_REQ_ONLINE = 0x01;
    public final static int EMV_RES_2GACAAC = 0x02;
    public final static int EMV_RES_AAR = -0x02;
    public final static int EMV_RES_UNKNOW = -0x03;

    public final static int UNSUPPORT = -0x06;

    public final static int MAXLEN_MODULUS = 248;
    /**
     * YES and NO are the characters '1' and '0' (ints 49 and 48), while TRUE and FALSE are 1 and
     * 0, so the two pairs must not be mixed.
     */
    public final static int YES = '1';
    public final static int NO = '0';
    public final static int TRUE = 0x01;
    public final static int FALSE = 0x00;

    public final static int EMV_ONLINE_FAIL = -0x01;
    public final static int EMV_ONLINE_SUCC = 0x00;

    public final static int AMT_NO = 0x00;
    public final static int AMT_BEFORESEL = 0x01;
    public final static int AMT_AFTERSEL = 0x02;

    /**
     * Status codes run from 0 down to -13 with -6 skipped, because -6 is UNSUPPORT above.
     * IC_ECONLY_FAIL sits apart at -100.
     */
    public final static int SUCC = 0;
    public final static int FAIL = -1;
    public final static int QUIT = -2;
    public final static int TIMEOUT = -3;
    public final static int GOTO = -4;
    public final static int UNKNOW = -5;
    public final static int TERMINATE = -7;// terminate
    public final static int GOTOCONTACT = -8;
    public final static int GOTOOTHER = -9;
    public final static int GOTOUPCARD = -10;
    public final static int GOTORF_CARD = -11;
    public final static int GOTORF_MOBILE = -12;
    public final static int GOTORF_SEE_PHONE = -13;

    public final static int MAXLEN_FILENAME = 256;
    public final static int MAXLEN_DOL = 256;
    public final static int MAXLEN_AID = 16;

    public final static byte ONLINE_PIN = 0x00;
    public final static byte OFFLINE_PIN_LAST = 0x01;
    public final static byte OFFLINE_PIN_AGAIN = 0x02;
    public final static byte OFFLINE_PIN_NOMAL = 0x03;
    public final static int IC_ECONLY_FAIL = -100;
    public final static int DPAS_QUICK_CHIP = 5;
}
