/*
 * Collects int codes for key types, key formats, block modes, algorithms and directions, next to
 * static native methods that take keys, indexes, modes and algorithm numbers as int arguments.
 * Nothing in the Java code ties a constant to a parameter, so any int is accepted and only the
 * native side interprets it. Output reaches the caller through byte arrays it allocates
 * beforehand, because native code cannot replace an array passed to it. Every method needs a
 * loaded library that implements it.
 */
package com.dorvafen.emv;

public class NativeClassMfd {

    private static String LOG_TAG = "lib.driver";

    /**
     * These are the ISO 9564 PIN block format numbers 0 to 3, and each constant equals the format
     * number it names.
     */
    public static final int ISO9564_FORMAT0 = 0;
    public static final int ISO9564_FORMAT1 = 1;
    public static final int ISO9564_FORMAT2 = 2;
    public static final int ISO9564_FORMAT3 = 3;

    public static final int ALGO_MAC_X919 = 0x00;


    /**
     * These are the base key-type codes 0x00 to 0x06. The left and right groups below reuse the
     * low nibble of the first five and set 0x10 or 0x20.
     */
    public static final int KT_MAINKEY = 0x00;
    public static final int KT_PINENC = 0x01;
    public static final int KT_MACENC = 0x02;
    public static final int KT_MAGDEC = 0x03;
    public static final int KT_TRANSKEY = 0x04;
    public static final int KT_DUKPTINITKEY = 0x05;
    public static final int KT_TYPE = 0x06;

    /**
     * Each value is its base type plus 0x10. For example, KT_PINENC 0x01 becomes KT_PINENC_LEFT
     * 0x11, and masking with 0x0F gives back 0x01.
     */
    public static final int KT_MAINKEY_LEFT = 0x10;
    public static final int KT_PINENC_LEFT = 0x11;
    public static final int KT_MACENC_LEFT = 0x12;
    public static final int KT_MAGDEC_LEFT = 0x13;
    public static final int KT_TRANSKEY_LEFT = 0x14;

    /**
     * Same pattern with 0x20: KT_MACENC 0x02 becomes KT_MACENC_RIGHT 0x22. KT_DUKPTINITKEY and
     * KT_TYPE have no left or right form.
     */
    public static final int KT_MAINKEY_RIGHT = 0x20;
    public static final int KT_PINENC_RIGHT = 0x21;
    public static final int KT_MACENC_RIGHT = 0x22;
    public static final int KT_MAGDEC_RIGHT = 0x23;
    public static final int KT_TRANSKEY_RIGHT = 0x24;

    /**
     * These codes are not unique: KF_DUKPT and KF_CRYPTO are both 0x02, and KF_CLEARTEXT and
     * KF_FIELD are both 0x03. Native code that receives the number therefore cannot tell which
     * name the caller used.
     */
    public static final int KF_FIXED = 0x00;
    public static final int KF_MKSK = 0x01;
    public static final int KF_DUKPT = 0x02;
    public static final int KF_CRYPTO = 0x02;
    public static final int KF_CLEARTEXT = 0x03;
    public static final int KF_FIELD = 0x03;
    public static final int KF_FORM = 0x04;

    public static final int KF_KEYLOAD_KC = 0x00;
    public static final int KF_MANUAL_KC = 0x01;

    /**
     * The mode, algorithm and direction selectors are all 0/1 pairs. Passing CBC where KA_AES is
     * expected still compiles and sends the same 1.
     */
    public static final int CBC = 0x01;
    public static final int ECB = 0x00;

    public static final int KA_DES = 0x00;
    public static final int KA_AES = 0x01;

    public static final int ENCRYPT = 0x00;
    public static final int DECRYPT = 0x01;


    public static native int mfs_security_init();

    public static native int mfs_save_plaintext_key(int keyType, int keyIndex,
                                                    int keyLen, byte[] pszPlainKey, byte[] pszKcv,
                                                    byte[] pszFillN, byte[] pszErr);

    public static native int mfs_save_encrypted_key(int keyType, int keyIndex,
                                                    int keyLen, byte[] pszEncryptedKey, byte[] pszKeyChk, byte[] pbHdcpMode);

    public static native int mfs_setkeylen(int keylen);

    public static native int mfs_set_3des(byte[] pbBuf, byte[] pbKey, int iLen, byte[] pbKcv, int iType);

    public static native int mfs_set_key(int keyType, int keyIndex, byte[] pbKey);

    public static native int mfs_get_3des(byte[] pbBuf, byte[] pbKey, int iLen, byte[] pbKcv, int iType);

    public static native int mfs_get_des(int keyType, int keyIndex, int iMode, byte[] pbIn, byte[] pbOut);

    public static native int mfs_runs_des(int keyType, int keyIndex, byte[] pszData, byte[] pszDataOut, int iDataLen, byte[] pszAtc, int iMode);

    public static native int mfs_get_key(int keyType, int keyIndex, byte[] pbKcv);

    public static native int mfs_get_mac(int nWkIdx, int nAlgo, int MAC_uniontype, byte[] pbszInMsg, int lLen, byte[] szKcv, byte[] pbszOutMac);

    public static native int mfs_run_des(int keyType, int nKeyId, byte[] pbKey, byte[] pbMac, int mode, int nAlgo, int uniontype);

    public static native int mfs_security_close();

    public static native int mfs_set_security_status(int lStatus);

    public static native int mfs_clear_pci_key();

    public static native int mfs_delete_key(int bklType, int bklIdx);


    public static native int mfs_rsa_decrypt(byte[] pszServerRandom, byte[] pbIn, int iKeyLen, byte[] pbOut);

    /**
     * 获取在线密码
     */
    public static native int mfs_get_online_pin(byte[] cardno, int cardnolen, int zPinFormat, int keytype, int keyIndex, byte[] pinBolck, byte[] pinBlockLen, byte[] SysDateTime);

    public static native int flm_rsa_decrypt(byte[] pszKeyAttr, byte[] pbIn, int iKeyLen, byte[] pbOut);

}
