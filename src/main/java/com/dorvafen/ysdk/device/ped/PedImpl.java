/*
 * Implements the IPed remote interface as one shared instance that keeps key material in numbered
 * slots read and written through PedKeyUtil.readKey and writeKey; most methods check that the slot
 * number is between 0 and 99. Each slot is a PedKey record whose fields hold the main, MAC, PIN,
 * data, transport, RSA and hash keys as hex strings. An operation reads a slot, turns the needed
 * field into bytes and uses it; a load changes one field and writes the whole record back, so the
 * slot's other keys are kept. Keys load in layers: a TEK from loadTEK decrypts an incoming main
 * key, and a main key from loadMainKey or loadEncryptMainKey decrypts incoming work keys.
 * generateRSAKeyPair must fill a slot before getRSAPublicModulesKey, injectEncryptIpek or
 * injectHashKey can use that slot's key pair.
 */
package com.dorvafen.ysdk.device.ped;

import app.codec.BytesUtil;
import app.codec.ByteUtils;
import app.codec.MacUtil;
import app.codec.TripleDesUtil;

import com.dorvafen.yapi.device.ped.IPed;
import com.dorvafen.yapi.device.pinpad.DukptLoadObj;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.pinpad.PinPadServiceImpl;
import com.dorvafen.ysdk.device.CipherUtil;
import com.dorvafen.ysdk.device.LogUtil;
import com.dorvafen.ysdk.device.RsaUtils;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

/**
 * Extends the generated Stub of the IPed interface, so these methods can be called across process
 * boundaries. They keep no state of their own; all key state lives in the records behind
 * PedKeyUtil.
 */
public class PedImpl extends IPed.Stub {

    /**
     * Created lazily by getInstance. The constructor is private, so this is the only PedImpl.
     */
    private static PedImpl instance;

    private PedImpl() {
    }

    /**
     * The method is synchronized, so two threads that call it at the same time cannot both see
     * null and build two instances.
     */
    public static synchronized PedImpl getInstance() {
        if (instance == null) {
            instance = new PedImpl();
        }
        return instance;
    }

    /**
     * 计算KCV
     *
     * @param keyType 密钥类型
     * @param keyId   密钥索引
     * @return 密钥KCV值
     */
    @Override
    public byte[] calcKCV(int keyType, int keyId) {
        Logger.debugLong("","");

        //获取密钥模块
        PedKey keyModel = PedKeyUtil.readKey(keyId);
        if (keyModel == null) {
            Logger.errorString("","Key model is null!");
            return null;
        }
        String key = null;
        // Type 1 selects the MAC key, 2 the PIN key and 3 the data (TDK) key. The main, TEK and
        // RSA types have no case, so they leave key null and the method returns null.
        switch (keyType) {
            case 1:
                //获取密钥
                key = keyModel.getMacKey();
                break;
            case 2:
                //获取密钥
                key = keyModel.getPinKey();
                break;
            case 3:
                //获取密钥
                key = keyModel.getTdkKey();
                break;

            default:
                break;
        }

        if (key == null) {
            Logger.errorString("","Key is null!");
            return null;
        }

        // The check value is tdesEncryptBlock over eight zero bytes under the selected key. Every
        // loader below compares its caller's checkData against a value computed the same way.
        byte[] kcv = TripleDesUtil.tdesEncryptBlock(new byte[]{0, 0, 0, 0, 0, 0, 0, 0}, ByteUtils.hexStringToBytes(key));
        Logger.debugLong("",String.format("",ByteUtils.toHexString(kcv)));
        return kcv;
    }

    /**
     * 计算MAC
     *
     * @param keyId   MAC密钥索引
     * @param macType MAC的计算方式,
     * @param mode    计算MAC的算法
     * @param data    计算MAC的数据
     * @param iv      IV
     * @param mac     生成的mac
     * @return 函数执行结果
     */
    @Override
    public int calcMAC(int keyId, int macType, int mode, byte[] data, byte[] iv, byte[] mac) {
        try {
            Logger.debugLong("","------calcMAC------");
            Logger.debugLong("",String.format("keyId:%d, format:%d, desMode:%d, data:%s",
                    keyId, macType, mode, ByteUtils.toHexString(data)));

            //获取密钥模块
            PedKey keyModel = PedKeyUtil.readKey(keyId);
            if (keyModel == null) {
                Logger.errorString("","Key model is null!");
                return -1;
            }

            //获取密钥
            String key = keyModel.getMacKey();

            if (key == null) {
                Logger.errorString("","Mac key is null!");
                return -2;
            }

            // The result is written into the caller's mac array, so the caller has to supply that
            // buffer; a null mac is rejected before any work is done.
            if (mac == null) {
                Logger.errorString("","mac is null!");
                return -3;
            }

            // If no IV is given, eight zero bytes stand in for it, so the IV variants below always
            // get an 8-byte array.
            if (iv == null) {
                iv = new byte[8];
            }
            // macType picks one of four MacUtil algorithm families (0 to 3). Within each family,
            // mode 0 calls the variant without an IV and any other mode calls the variant that
            // takes iv.
            switch (macType) {
                case 0:
                    if (mode == 0) {
                        // Each branch converts the stored hex MAC key again and passes data.length
                        // explicitly, so a null data throws here and ends in the catch.
                        MacUtil.calcDesMac(ByteUtils.hexStringToBytes(keyModel.getMacKey()), data, data.length, mac);
                    } else {
                        MacUtil.calcDesMacIv(ByteUtils.hexStringToBytes(keyModel.getMacKey()), data, data.length, mac, iv);
                    }
                    break;
                case 1:
                    if (mode == 0) {
                        MacUtil.calcCbcMac(ByteUtils.hexStringToBytes(keyModel.getMacKey()), data, data.length, mac);
                    } else {
                        MacUtil.calcCbcMacIv(ByteUtils.hexStringToBytes(keyModel.getMacKey()), data, data.length, mac, iv);
                    }
                    break;
                case 2:
                    if (mode == 0) {
                        MacUtil.calcDoubleDesMac(ByteUtils.hexStringToBytes(keyModel.getMacKey()), data, data.length, mac);
                    } else {
                        MacUtil.calcDoubleDesMacIv(ByteUtils.hexStringToBytes(keyModel.getMacKey()), data, data.length, mac, iv);
                    }
                    break;
                case 3:
                    if (mode == 0) {
                        MacUtil.calcDesMacLogged(ByteUtils.hexStringToBytes(keyModel.getMacKey()), data, data.length, mac);
                    } else {
                        MacUtil.calcDesMacLoggedIv(ByteUtils.hexStringToBytes(keyModel.getMacKey()), data, data.length, mac, iv);
                    }
                    break;
            }

            Logger.debugLong("",String.format("get Mac:%s", ByteUtils.toHexString(mac)));
            return 0;

        } catch (Exception e) {
            e.printStackTrace();
            return -3;
        }
    }

    /**
     * 计算DES加解密
     *
     * @param keyType 密钥类型
     * @param keyId   密钥索引
     * @param flag    算法
     * @param mode    模式
     * @param data    需要加解密的数据
     * @param iv      IV
     * @param out     加解密之后的数据
     * @return 函数执行结果
     */
    @Override
    public int calculateDes(int keyType, int keyId, int flag, int mode, byte[] data, byte[] iv, byte[] out) {
        Logger.debugLong("","------calculateDes------");
        Logger.debugLong("",String.format("keyType:%d, keyId:%d, desType:%d, desMode:%d, data: %s, iv:%s",
                keyType, keyId, flag, mode, ByteUtils.toHexString(data), ByteUtils.toHexString(iv)));
        try {
            //获取密钥模块
            PedKey keyModel = PedKeyUtil.readKey(keyId);
            if (keyModel == null) {
                Logger.errorString("","Key model is null!");
                return -1;
            }

            //获取密钥
            String key = null;
            // Maps keyType to a working key the same way as calcKCV: 1 for MAC, 2 for PIN, 3 for
            // data. Other types give -2.
            switch (keyType) {
                case 1:
                    //获取密钥
                    key = keyModel.getMacKey();
                    break;
                case 2:
                    //获取密钥
                    key = keyModel.getPinKey();
                    break;
                case 3:
                    //获取密钥
                    key = keyModel.getTdkKey();
                    break;

                default:
                    break;
            }

            if (key == null) {
                Logger.errorString("","Key is null!");
                return -2;
            }

            if (data == null) {
                Logger.errorString("","data is null!");
                return -3;
            }

            // A missing IV becomes eight zero bytes. Only the CBC branches pass it on; the ECB
            // branches pass null.
            if (iv == null) {
                iv = new byte[8];
            }

            // Sized to the input. The single- and triple-DES calls below replace it with their own
            // result array.
            byte[] dataOut = new byte[data.length];
            // mode 0 uses ECB and any other mode uses CBC. flag 1 encrypts and any other flag
            // decrypts.
            if (mode == 0) {
                if (flag == 1) {
                    // 加密
                    if (key.length() == 48) {
                        // The transformation names NoPadding, so data is expected to be a whole
                        // number of 8-byte blocks; a cipher exception from a wrong length is
                        // caught and returned as -5.
                        dataOut = CipherUtil.desedeEncrypt(ByteUtils.hexStringToBytes(key), data, "DESede/ECB/NoPadding", null);
                    } else if (key.length() == 32) {
                        dataOut = CipherUtil.desedeEncrypt(ByteUtils.hexStringToBytes(key), data, "DESede/ECB/NoPadding", null);
                    } else if (key.length() == 16) {
                        dataOut = CipherUtil.desEncrypt(ByteUtils.hexStringToBytes(key), data, null);
                    }
                } else {
                    // 解密
                    if (key.length() == 48) {
                        dataOut = CipherUtil.desedeDecrypt(ByteUtils.hexStringToBytes(key), data, "DESede/ECB/NoPadding", null);
                    } else if (key.length() == 32) {
                        dataOut = CipherUtil.desedeDecrypt(ByteUtils.hexStringToBytes(key), data, "DESede/ECB/NoPadding", null);
                    } else if (key.length() == 16) {
                        dataOut = CipherUtil.desDecrypt(ByteUtils.hexStringToBytes(key), data, null);
                    }
                }
            } else {
                if (flag == 1) {
                    // 加密
                    if (key.length() == 48) {
                        dataOut = CipherUtil.desedeEncrypt(ByteUtils.hexStringToBytes(key), data, "DESede/CBC/NoPadding", iv);
                    } else if (key.length() == 32) {
                        dataOut = CipherUtil.desedeEncrypt(ByteUtils.hexStringToBytes(key), data, "DESede/CBC/NoPadding", iv);
                    } else if (key.length() == 16) {
                        dataOut = CipherUtil.desEncrypt(ByteUtils.hexStringToBytes(key), data, iv);
                    }
                } else {
                    // 解密
                    if (key.length() == 48) {
                        dataOut = CipherUtil.desedeDecrypt(ByteUtils.hexStringToBytes(key), data, "DESede/CBC/NoPadding", iv);
                    } else if (key.length() == 32) {
                        dataOut = CipherUtil.desedeDecrypt(ByteUtils.hexStringToBytes(key), data, "DESede/CBC/NoPadding", iv);
                    } else if (key.length() == 16) {
                        dataOut = CipherUtil.desDecrypt(ByteUtils.hexStringToBytes(key), data, iv);
                    }
                }
            }
            // The result is copied into the caller's out buffer, and its length is returned. A
            // caller tells success from failure by a non-negative return.
            BytesUtil.copyAll(out, dataOut);

            return dataOut.length;

        } catch (Exception e) {
            e.printStackTrace();
            return -5;
        }
    }

    /**
     * 删除密钥
     *
     * @param keyId   密钥索引
     * @param keyType 密钥类型
     * @return 执行结果
     */
    @Override
    public int deleteKey(int keyId, int keyType) {
        Logger.infoString("","------deleteKey------");
        Logger.infoString("","keyId: " + keyId + ",keyType: " + keyType);
        // Slots are numbered 0 to 99; anything else returns -1 before storage is touched.
        if(keyId < 0|| keyId > 99){
            return -1;
        }

        PedKey keyModel = PedKeyUtil.readKey(keyId);
        if(keyModel == null ){
            Logger.infoString("","key is null");
            return -2;
        }
        // keyType 0 to 6 clears one field of the record: main, MAC, PIN, data, TEK, RSA public or
        // RSA private. The generated RSA pair and the hash key have no case here.
        switch (keyType){
            case 0:
                keyModel.setMainKey(null); //主密钥
                break;
            case 1:
                keyModel.setMacKey(null); //MAC密钥
                break;
            case 2:
                keyModel.setPinKey(null); //PIN密钥
                break;
            case 3:
                keyModel.setTdkKey(null); //数据密钥
                break;
            case 4:
                keyModel.setTekKey(null);
                break;
            case 5:
                keyModel.setRsaPublicKey(null);
                break;
            case 6:
                keyModel.setRsaPrivateKey(null);
                break;
        }

        // The whole record is written back with only the chosen field set to null, so the slot's
        // other keys stay. The write result is not checked, and 0 is returned anyway.
        PedKeyUtil.writeKey(keyId,keyModel);

        return 0;
    }


    /**
     * 格式化
     *
     * @return 执行结果
     */
    @Override
    public boolean format() {
        Logger.debugLong("","------format------");
        // Overwrites all 100 slots, 0 through 99, with an empty PedKey. This drops every kind of
        // key, including generated RSA pairs and hash keys.
        for(int i=0;i<=99;i++){
            PedKeyUtil.writeKey(i,new PedKey());
        }
        return true;
    }

    /**
     * 生成RSA密钥对
     *
     * @param keyId 密钥索引
     * @param keyBits 密钥位数
     * @return 执行结果
     */
    @Override
    public int generateRSAKeyPair(int keyId, int keyBits) { //2048 1024  成功 1 失败 负数
        Logger.infoString("","generateRSAKeyPair");
        Logger.infoString("","keyId: " + keyId + ",size: " + keyBits);

        if(keyId < 0|| keyId > 99){
            return -1;
        }
        // Only 1024-bit and 2048-bit pairs are allowed; other sizes return -2 before any key is
        // generated.
        if(keyBits != 1024 && keyBits != 2048){
            return -2;
        }
        KeyPair keyPair = null;
        keyPair = RsaUtils.generateKeyPair(keyBits);

        if(keyPair == null){
            return -3;
        }

        // The existing record is reused when there is one, so keys already in the slot remain next
        // to the new pair.
        PedKey pedKey = PedKeyUtil.readKey(keyId);
        if (pedKey == null) {
            pedKey = new PedKey();
        }
        String priKey = RsaUtils.privateKeyToBase64(keyPair.getPrivate());
        // The pair is stored in Base64 in the separate "generated" fields, not in the fields that
        // loadRSAPublicKey and loadRSAPrivateKey fill. Those generated fields are what
        // getRSAPublicModulesKey, injectEncryptIpek and injectHashKey read.
        pedKey.setGenerateRsaPubKey(RsaUtils.publicKeyToBase64(keyPair.getPublic()));
        pedKey.setGenerateRsaPriKey(priKey);
        // Success returns 1, unlike deleteKey's 0. A failed write returns -4.
        if(PedKeyUtil.writeKey(keyId,pedKey)){
            return 1;
        }
        return -4;
    }

    /**
     * 获取生成的RSA公钥
     *
     * @param keyId 密钥索引
     * @return 生成的RSA公钥
     */
    @Override
    public byte[] getRSAPublicModulesKey(int keyId) {
        Logger.infoString("","getRSAPublicModulesKey");
        Logger.infoString("","keyId: " + keyId);
        if(keyId < 0|| keyId > 99){
            Logger.errorString("","key id error");
            return null;
        }
        PedKey pedKey = PedKeyUtil.readKey(keyId);
        if(pedKey == null){
            Logger.errorString("","ped key is null");
            return null;
        }
        // Reads the Base64 public key stored by generateRSAKeyPair, not the hex public key stored
        // by loadRSAPublicKey.
        PublicKey publicKey = RsaUtils.base64ToPublicKey(pedKey.getGenerateRsaPubKey());
        if (publicKey != null) {
            // Returns the key's standard encoded form from getEncoded, not only its modulus bytes.
            return publicKey.getEncoded();
        }
        Logger.errorString("","pub key is null");
        return null;
    }

    /**
     * 使用RSA私钥解密，获取IPEK，并灌入到DUKPT密钥槽
     *
     * @param rsaKeyId  密钥索引
     * @param dukptNum  DUKPT 密钥槽
     * @param encIpek   加密的IPEK
     * @param checkData 密钥校验值
     * @param ksnData   KSN参数
     * @return 函数执行结果
     */
    @Override
    public int injectEncryptIpek(int rsaKeyId, int dukptNum, byte[] encIpek, byte[] checkData, byte[] ksnData) {
        Logger.infoString("","injectEncryptIpek");
        Logger.infoString("","rsaKeyIndex: " + rsaKeyId+", ipekIndex: "+dukptNum);
        Logger.infoString("","encryptData: " + ByteUtils.toHexString(encIpek));
        Logger.infoString("",""+ByteUtils.toHexString(checkData));
        Logger.infoString("",""+ByteUtils.toHexString(ksnData));

        // Both the RSA slot and the DUKPT slot number must be between 0 and 99; each has its own
        // error code, -1 and -2.
        if (rsaKeyId < 0 || rsaKeyId > 99) {
            return -1;
        }
        if (dukptNum < 0 || dukptNum > 99) {
            return -2;
        }
        if (encIpek == null) {
            return -3;
        }
        if (ksnData == null) {
            return -4;
        }

        try {
            PedKey pedKey = PedKeyUtil.readKey(rsaKeyId);
            if (pedKey == null) {
                Logger.errorString("","key is null");
                return -5;
            }
            // The private key comes from the pair that generateRSAKeyPair stored in slot rsaKeyId.
            // That call must have run for this slot first.
            PrivateKey privateKey = RsaUtils.base64ToPrivateKey(pedKey.getGenerateRsaPriKey());
            // Decrypts with RSA OAEP, SHA-256 as the digest. The payload is expected to be 30
            // bytes once unwrapped; any other length returns -8.
            byte[] decrypt = RsaUtils.doRsaDecrypt(encIpek, privateKey, 1, "RSA/ECB/OAEPWithSHA-256AndMGF1Padding");

            if (decrypt.length != 30) {
                Logger.errorString("","decrypt length error");
                return -8;
            }

            // IPEK 位于解密数据的第4字节起, 共16字节
            byte[] ipek = new byte[16];
            // For example, with a 30-byte payload, bytes 4 to 19 become the IPEK. The first four
            // bytes and the last ten are not used here.
            BytesUtil.copyBytesAt(ipek, 0, decrypt, 4, 16);

            byte[] calcKcv = TripleDesUtil.tdesEncryptBlock(new byte[]{0, 0, 0, 0, 0, 0, 0, 0}, ipek);
            Logger.infoString("","" + ByteUtils.toHexString(calcKcv) +""+ ByteUtils.toHexString(checkData));
            //对kcv进行校验
            if (Arrays.equals(checkData, Arrays.copyOf(calcKcv, checkData.length))) {
                // The IPEK and KSN are passed on as hex, marked as plaintext IPEK. The DUKPT slot
                // is picked by the enum's ordinal, so dukptNum must also be less than the number
                // of enum constants; otherwise the index exception is caught and -6 is returned.
                DukptLoadObj dukptObj = new DukptLoadObj(ByteUtils.toHexString(ipek),
                        ByteUtils.toHexString(ksnData),
                        DukptLoadObj.DukptKeyTypeEnum.DUKPT_IPEK_PLAINTEXT,
                        DukptLoadObj.DukptKeyIndexEnum.values()[dukptNum]);
                // On a check-value match, the result is whatever the pin pad's dukptLoad returns,
                // not a code from this class.
                return PinPadServiceImpl.getInstance().dukptLoad(dukptObj);
            } else {
                LogUtil.logError("","kcv error!");
            }
        } catch (Exception e) {
            LogUtil.logError("",e.getMessage());
        }
        // Reached on a check-value mismatch or on any exception inside the try.
        return -6;
    }

    /**
     * 使用RSA私钥解密，获取HASH_KEY
     *
     * @param rsaKeyId  密钥索引
     * @param hashKeyId Session key slot
     * @param encKey    加密的密钥
     * @param checkData 密钥校验值
     * @return 函数执行结果
     */
    @Override
    public int injectHashKey(int rsaKeyId, int hashKeyId, byte[] encKey, byte[] checkData) {
        Logger.infoString("","injectHashKey");
        Logger.infoString("","rsaKeyIndex: " + rsaKeyId+", hashKeyIndex: "+hashKeyId);
        Logger.infoString("","encryptData: " + ByteUtils.toHexString(encKey));
        Logger.infoString("",""+ByteUtils.toHexString(checkData));

        if (rsaKeyId < 0 || rsaKeyId > 99) {
            return -1;
        }
        if (hashKeyId < 0 || hashKeyId > 99) {
            return -2;
        }
        if (encKey == null) {
            return -3;
        }

        try {
            PedKey pedKey = PedKeyUtil.readKey(rsaKeyId);
            if (pedKey == null) {
                Logger.errorString("","key is null");
                return -4;
            }
            PrivateKey privateKey = RsaUtils.base64ToPrivateKey(pedKey.getGenerateRsaPriKey());
            // Unlike injectEncryptIpek, this uses RsaUtils.rsaDecrypt without an OAEP
            // transformation. The whole decrypted output is taken as the key, with no length
            // check.
            byte[] decrypt = RsaUtils.rsaDecrypt(encKey, privateKey, 1);

            // A null checkData throws at checkData.length below; the exception is caught and -5 is
            // returned.
            byte[] calcKcv = TripleDesUtil.tdesEncryptBlock(new byte[]{0, 0, 0, 0, 0, 0, 0, 0}, decrypt);
            if (Arrays.equals(checkData, Arrays.copyOf(calcKcv, checkData.length))) {
                // The hash key goes into its own slot, hashKeyId, which can differ from the RSA
                // slot. That slot's other keys are kept.
                PedKey hashKey = PedKeyUtil.readKey(hashKeyId);
                if (hashKey == null) {
                    hashKey = new PedKey();
                }
                hashKey.setHashKey(ByteUtils.toHexString(decrypt));
                // Returns 1 when the write succeeds and -6 when it fails. A check-value mismatch
                // falls through to -5.
                if (PedKeyUtil.writeKey(hashKeyId, hashKey)) {
                    return 1;
                } else {
                    return -6;
                }
            } else {
                LogUtil.logError("","kcv error!");
            }
        } catch (Exception e) {
            LogUtil.logError("",e.getMessage());
        }
        return -5;
    }

    /**
     * 是否存在指定密钥
     *
     * @param keyType 密钥类型
     * @param keyId   密钥索引
     * @return 是否存在
     */
    @Override
    public boolean isKeyExist(int keyType, int keyId) {
        Logger.debugLong("","------isKeyExist------");
        Logger.debugLong("",String.format("keyType:%d, keyId:%d", keyType, keyId));

        if (keyId < 0 || keyId > 99) {
            return false;
        }
        try {
            PedKey pedKey = PedKeyUtil.readKey(keyId);
            if (pedKey == null) {
                return false;
            }
            String key = null;
            // keyType uses the same numbering as deleteKey, 0 to 6. An unknown type leaves key
            // null, so the method answers false.
            switch (keyType) {
                case 0:
                    key = pedKey.getMainKey();
                    break;
                case 1:
                    key = pedKey.getMacKey();
                    break;
                case 2:
                    key = pedKey.getPinKey();
                    break;
                case 3:
                    key = pedKey.getTdkKey();
                    break;
                case 4:
                    key = pedKey.getTekKey();
                    break;
                case 5:
                    key = pedKey.getRsaPublicKey();
                    break;
                case 6:
                    key = pedKey.getRsaPrivateKey();
                    break;
            }
            return key != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 载入主密钥
     *
     * @param tekId       密钥加密密钥索引
     * @param keyId       密钥索引
     * @param encryptData 加密密钥数据
     * @param checkData   密钥校验值
     * @return 函数执行结果
     */
    @Override
    public int loadEncryptMainKey(int tekId, int keyId, byte[] encryptData, byte[] checkData) {
        try {
            Logger.debugLong("","------loadEncryptMainKey------");
            Logger.debugLong("",String.format("tekId:%d, keyId:%d, key:%s, checkValue:%s",
                    tekId, keyId, ByteUtils.toHexString(encryptData), ByteUtils.toHexString(checkData)));

            if (encryptData == null) {
                return -1;
            }

            // The encrypted key must be a whole number of 8-byte blocks for the block decryption
            // that follows.
            if (encryptData.length % 8 != 0) {
                return -2;
            }

            if (tekId < 0 || tekId > 99) {
                return -3;
            }

            if (keyId < 0 || keyId > 99) {
                return -4;
            }

            PedKey pedKeyTEK = PedKeyUtil.readKey(tekId);

            if (pedKeyTEK == null) {
                Logger.errorString("","Key model is null!");
                return -5;
            }
            // The TEK stored by loadTEK in slot tekId decrypts the incoming main key. A slot
            // without a TEK returns -6.
            String keyEnc = pedKeyTEK.getTekKey();
            if (keyEnc == null) {
                Logger.errorString("","");
                return -6;
            }
            byte[] iv = {};
            // The full encrypted length is decrypted, so a 16-byte cryptogram yields a 16-byte
            // main key.
            byte[] key = TripleDesUtil.tdesDecryptPrefix(encryptData, encryptData.length, ByteUtils.hexStringToBytes(keyEnc));
            byte[] calcKcv = TripleDesUtil.tdesEncryptBlock(iv, key);
            Logger.debugLong("",String.format("calcKcv:%s", ByteUtils.toHexString(calcKcv)));
            PedKey pedKeyMK = PedKeyUtil.readKey(keyId);
            if (pedKeyMK == null) {
                pedKeyMK = new PedKey();
            }
            // With a null checkData, the decrypted key is stored unchecked. Otherwise it must
            // match the leading bytes of the computed check value, or -7 is returned and nothing
            // is written.
            if (checkData != null) {
                if (Arrays.equals(checkData, Arrays.copyOf(calcKcv, checkData.length))) {
                    pedKeyMK.setMainKey(ByteUtils.toHexString(key));
                } else {
                    Logger.errorString("","校验值不通过!");
                    return -7;
                }
            } else {
                pedKeyMK.setMainKey(ByteUtils.toHexString(key));
            }

            // Only the main-key field of slot keyId changes, so its work keys and other keys stay
            // in place.
            if (PedKeyUtil.writeKey(keyId, pedKeyMK)) {
                return 1;
            } else {
                return -8;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -9;
    }

    /**
     * 载入主密钥
     *
     * @param keyId     密钥索引
     * @param key       密钥数据
     * @param checkData 密钥校验值
     * @return 函数执行结果
     */
    @Override
    public int loadMainKey(int keyId, byte[] key, byte[] checkData) {
        Logger.debugLong("","------loadMainKey------");

        try {
            Logger.debugLong("",String.format("keyId:%d, checkValue:%s",
                    keyId, ByteUtils.toHexString(checkData)));

            if (key == null) {
                Logger.errorString("","key is null");
                return -1;
            }

            if (key.length % 8 != 0) {
                Logger.errorString("","key.length % 8 != 0");
                return -2;
            }

            if (keyId < 0 || keyId > 99) {
                Logger.errorString("","keyId < 0 or keyId > 99");
                return -3;
            }

            // The plaintext key is checked directly, with no decryption. The check value is
            // computed before the slot is read, so a mismatch leaves storage untouched.
            byte[] calcKcv = TripleDesUtil.tdesEncryptBlock(ByteUtils.hexStringToBytes("0000000000000000"), key);
            Logger.debugLong("",String.format("", ByteUtils.toHexString(calcKcv)));
            PedKey pedKey = PedKeyUtil.readKey(keyId);
            if (pedKey == null) {
                pedKey = new PedKey();
            }
            // A null checkData skips verification; otherwise checkData is compared with the same
            // number of leading bytes of the computed value.
            if (checkData != null) {
                if (Arrays.equals(checkData, Arrays.copyOf(calcKcv, checkData.length))) {
                    pedKey.setMainKey(ByteUtils.toHexString(key));
                } else {
                    Logger.errorString("","check value error");
                    return -4;
                }
            } else {
                pedKey.setMainKey(ByteUtils.toHexString(key));
            }

            if (PedKeyUtil.writeKey(keyId, pedKey)) {
                return 1;
            } else {
                return -5;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -6;
    }

    /**
     * 灌入工作密钥
     *
     * @param keyType   密钥类型
     * @param wkeyId    密钥索引
     * @param key       密钥数据
     * @param checkData 密钥校验值
     * @return 函数执行结果
     */
    @Override
    public int loadPlainWorkKey(int keyType, int wkeyId, byte[] key,  byte[] checkData) {
        Logger.debugLong("","------loadWorkKey------");

        try {
            Logger.debugLong("",String.format("keyType:%d, wkId:%d, checkValue:%s",
                    keyType, wkeyId, ByteUtils.toHexString(checkData)));

            if (key == null || key.length % 8 != 0) {
                Logger.errorString("","Key length error!");
                return -1;
            }

            // The key arrives in plaintext, so its check value is taken directly, with no
            // master-key step as in loadWorkKey.
            byte[] calcKcv = TripleDesUtil.tdesEncryptBlock(new byte[]{0, 0, 0, 0, 0, 0, 0, 0}, key);

            Logger.debugLong("",String.format("keyType:%d, checkValue:%s, calcKcv:%s",
                    keyType, ByteUtils.toHexString(checkData), ByteUtils.toHexString(calcKcv)));
            // A null checkData skips the comparison. A non-null one has to match the leading bytes
            // of the computed value.
            if (checkData != null && !Arrays.equals(checkData, Arrays.copyOf(calcKcv, checkData.length))) {
                Logger.errorString("","check value error");
                return -2;
            }


            PedKey pedKey = PedKeyUtil.readKey(wkeyId);
            if (pedKey == null) {
                pedKey = new PedKey();
            }
            // Type 1 stores a MAC key, 2 a PIN key and 3 a data key, matching the numbering in
            // calcKCV and calculateDes. Other types write the record back unchanged and still
            // return 1.
            switch (keyType) {
                case 1:
                    //MAC密钥
                    pedKey.setMacKey(ByteUtils.toHexString(key));
                    break;
                case 2:
                    //PIN密钥
                    pedKey.setPinKey(ByteUtils.toHexString(key));
                    break;
                case 3:
                    //DES密钥
                    pedKey.setTdkKey(ByteUtils.toHexString(key));
                    break;

                default:
                    break;
            }

            if (PedKeyUtil.writeKey(wkeyId, pedKey) == false) {
                return -3;
            }
            return 1;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -4;
    }

    /**
     * 明文灌入RSA私钥
     *
     * @param keyId  密钥索引
     * @param modulesData 密钥模数
     * @return 执行结果
     */
    @Override
    public boolean loadRSAPrivateKey(int keyId, byte[] modulesData) {
        Logger.debugLong("","------loadRSAPrivateKey------");
        try {
            Logger.debugLong("",String.format("keyId:%d", keyId));

            if (modulesData == null) {
                Logger.errorString("","Key is null!");
                return false;
            }
            if (keyId < 0 || keyId > 99) {
                Logger.errorString("","Key id error!");
                return false;
            }

            PedKey pedKey = PedKeyUtil.readKey(keyId);
            if (pedKey == null) {
                pedKey = new PedKey();
            }
            // The bytes are stored as hex exactly as given. Nothing checks that they form a usable
            // RSA key, and the generated pair from generateRSAKeyPair is not touched.
            pedKey.setRsaPrivateKey(ByteUtils.toHexString(modulesData));
            return PedKeyUtil.writeKey(keyId, pedKey);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 明文灌入RSA公钥
     *
     * @param keyId  密钥索引
     * @param modulesData 密钥模数
     * @return 执行结果
     */
    @Override
    public boolean loadRSAPublicKey(int keyId,  byte[] modulesData) {
        Logger.debugLong("","------loadRSAPublicKey------");
        try {
            Logger.debugLong("",String.format("keyId:%d, key:%s",
                    keyId, ByteUtils.toHexString(modulesData)));

            if (modulesData == null) {
                Logger.errorString("","Key is null!");
                return false;
            }
            if (keyId < 0 || keyId > 99) {
                Logger.errorString("","Key id error!");
                return false;
            }

            PedKey pedKey = PedKeyUtil.readKey(keyId);
            if (pedKey == null) {
                pedKey = new PedKey();
            }
            // As with the private key, the bytes are kept as hex without parsing, in a field
            // separate from the generated public key.
            pedKey.setRsaPublicKey(ByteUtils.toHexString(modulesData));
            return PedKeyUtil.writeKey(keyId, pedKey);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 载入密钥加密密钥
     *
     * @param keyId     密钥索引
     * @param keyData   密钥数据
     * @param checkData 密钥校验值
     * @return 函数执行结果
     */
    @Override
    public int loadTEK(int keyId, byte[] keyData, byte[] checkData) {
        Logger.debugLong("","");

        try {
            Logger.debugLong("",String.format("keyId:%d, checkValue:%s",
                    keyId, ByteUtils.toHexString(checkData)));

            if (keyData == null) {
                return -1;
            }
            if (keyData.length % 8 != 0) {
                return -2;
            }
            if (keyId < 0 || keyId > 99) {
                return -3;
            }

            // The TEK's check value is computed first, so a mismatch returns before the slot is
            // read.
            byte[] calcKcv = TripleDesUtil.tdesEncryptBlock(ByteUtils.hexStringToBytes("0000000000000000"), keyData);
            Logger.debugLong("",String.format("calc checkValue:%s", ByteUtils.toHexString(calcKcv)));
            PedKey pedKey = PedKeyUtil.readKey(keyId);
            if (pedKey == null) {
                pedKey = new PedKey();
            }
            if (checkData != null) {
                // 校验值可为完整KCV或其前4字节
                if ((Arrays.equals(checkData, calcKcv) || Arrays.equals(checkData, Arrays.copyOf(calcKcv, 4)))) {
                    pedKey.setTekKey(ByteUtils.toHexString(keyData));

                } else {
                    Logger.errorString("","KVC ERROR!");
                    return -4;
                }
            } else {
                pedKey.setTekKey(ByteUtils.toHexString(keyData));
            }


            // A failed write also returns -4, the same code as a check-value mismatch.
            if (PedKeyUtil.writeKey(keyId, pedKey) == false) {
                return -4;
            }
            return 1;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -5;
    }

    /**
     * 灌入工作密钥
     *
     * @param keyType   密钥类型
     * @param mkeyId    MK索引
     * @param wkeyId    密钥索引
     * @param key       密钥数据
     * @param checkData 密钥校验值
     * @return 函数执行结果
     */
    @Override
    public int loadWorkKey(int keyType, int mkeyId, int wkeyId, byte[] key,  byte[] checkData) {
        Logger.debugLong("","------loadWorkKey------");

        try {
            Logger.debugLong("",String.format("keyType:%d, mkId:%d, wkId:%d, key:%s, checkValue:%s",
                    keyType, mkeyId, wkeyId, ByteUtils.toHexString(key), ByteUtils.toHexString(checkData)));

            if (key == null || key.length % 8 != 0) {
                Logger.errorString("","Key length error!");
                return -1;
            }

            // Works on a copy of the caller's cryptogram, and then key is reassigned to the
            // decrypted result, so the caller's array is never changed.
            byte[] buf = new byte[key.length];

            PedKey masterKey = PedKeyUtil.readKey(mkeyId);
            if (masterKey == null) {
                Logger.errorString("","PedKey is null!");
                return -2;
            }
            // The work key is decrypted with the main key of slot mkeyId, so loadMainKey or
            // loadEncryptMainKey must have filled that slot first.
            String masterString = masterKey.getMainKey();
            if (masterString == null) {
                Logger.errorString("","Master key is null!");
                return -3;
            }
            System.arraycopy(key, 0, buf, 0, key.length);

            // The whole buffer is decrypted. For example, a 16-byte encrypted work key becomes a
            // 16-byte plaintext key, and that is what gets checked and stored.
            key = TripleDesUtil.tdesDecryptPrefix(buf, buf.length, ByteUtils.hexStringToBytes(masterString));

            byte[] calcKcv = TripleDesUtil.tdesEncryptBlock(new byte[]{0, 0, 0, 0, 0, 0, 0, 0}, key);

            Logger.debugLong("",String.format("keyType:%d, checkValue:%s, calcKcv:%s",
                    keyType, ByteUtils.toHexString(checkData), ByteUtils.toHexString(calcKcv)));
            // The check value is verified on the decrypted key, not the encrypted one. A null
            // checkData skips the check.
            if (checkData != null && !Arrays.equals(checkData, Arrays.copyOf(calcKcv, checkData.length))) {
                Logger.errorString("","check value error");
                return -4;
            }


            // The work key can go to a different slot, wkeyId, from the main key's slot, mkeyId.
            // The target slot's other fields are kept.
            PedKey wkeyModel = PedKeyUtil.readKey(wkeyId);
            if (wkeyModel == null) {
                wkeyModel = new PedKey();
            }
            switch (keyType) {
                case 1:
                    //MAC密钥
                    wkeyModel.setMacKey(ByteUtils.toHexString(key));
                    break;
                case 2:
                    //PIN密钥
                    wkeyModel.setPinKey(ByteUtils.toHexString(key));
                    break;
                case 3:
                    //DES密钥
                    wkeyModel.setTdkKey(ByteUtils.toHexString(key));
                    break;

                default:
                    break;
            }

            if (PedKeyUtil.writeKey(wkeyId, wkeyModel) == false) {
                return -5;
            }
            return 1;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -6;
    }

    /**
     * 读取密钥模数
     *
     * @param keyId  密钥索引
     * @return 密钥数据
     */
    @Override
    public byte[] readRSAPrivateKey(int keyId) {

        Logger.debugLong("","------readRSAPrivateKey------");
        try {
            Logger.debugLong("",String.format("keyId:%d", keyId));
            if (keyId < 0 || keyId > 99) {
                Logger.errorString("","Key id error!");
                return null;
            }

            // A missing slot is replaced by a new empty record instead of returning null early, so
            // the answer comes from that record's unset field.
            PedKey pedKey = PedKeyUtil.readKey(keyId);
            if (pedKey == null) {
                pedKey = new PedKey();
            }
            // Converts back the hex that loadRSAPrivateKey stored. The generated private key from
            // generateRSAKeyPair is kept elsewhere, in Base64, and is not returned here.
            return ByteUtils.hexStringToBytes(pedKey.getRsaPrivateKey());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 读取密钥模数
     *
     * @param keyId  密钥索引
     * @return 密钥数据
     */
    @Override
    public byte[] readRSAPublicKey(int keyId) {
        Logger.debugLong("","------readRSAPublicKey------");
        try {
            Logger.debugLong("",String.format("keyId:%d", keyId));
            if (keyId < 0 || keyId > 99) {
                Logger.errorString("","Key is error!");
                return null;
            }

            PedKey pedKey = PedKeyUtil.readKey(keyId);
            if (pedKey == null) {
                pedKey = new PedKey();
            }
            // Returns the bytes given to loadRSAPublicKey, converted back from hex, not the
            // generated public key that getRSAPublicModulesKey returns.
            return ByteUtils.hexStringToBytes(pedKey.getRsaPublicKey());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
