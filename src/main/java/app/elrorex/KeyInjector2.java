/*
 * Loads DUKPT keys into the pinpad from a hex-encoded package passed in a Bundle under
 * "elroRexFinalPackage", returning 0 on success and a negative code otherwise. On one device model
 * running SDK 25 with firmware above V3.1.3, the package is broadcast to a separate key-tool app
 * and the calling thread waits up to 20 seconds for a result broadcast. Every other device unpacks
 * the package locally in injectKeys. The local path sets the RSA key strings, checks the package
 * signature with the public key and RSA-decrypts a Triple DES key with the private key. It then
 * Triple-DES-decrypts the key block and hands it to parseKeyBlock, which writes IPEK/KSN pairs
 * into DukptKeyManager slots. The publicKey and privateKey fields must be set before
 * verifySignature and decryptTdesKey read them through the getters.
 */
package app.elrorex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.text.TextUtils;

import app.track.TrackBase;

import com.dorvafen.ysdk.App;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.AppUtil;
import com.dorvafen.ysdk.util.Base64Encoder;
import com.dorvafen.ysdk.device.HexUtil;
import com.dorvafen.ysdk.device.pinpad.PinpadKeyStore;
import com.dorvafen.ysdk.device.pinpad.l.DukptKeyManager;
import com.dorvafen.ysdk.engine.DeviceServiceEngineImpl;
import app.codec.BytesUtil;
import app.codec.HardwareCommands;

public class KeyInjector2 extends TrackBase implements KeyInjector{
    /**
     * Created only on the broadcast route, just before the wait. The receiver opens it when a
     * result arrives and skips it while it is still null.
     */
    ConditionVariable loadSignal;
    /**
     * Registered only for the length of one broadcast-route call. It maps the boolean "result"
     * extra to 0 when true and -6 when false, with a missing extra counting as false, then wakes
     * the waiting thread.
     */
    BroadcastReceiver loadResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dorvafen.loadResult")) {
                logString("MosambeImpl"," action = " + intent.getBooleanExtra("result", false));
                injectResult = intent.getBooleanExtra("result", false) ? 0 : -6;
                if (loadSignal != null)
                    loadSignal.open();
            }
        }
    };

    /**
     * Result of the broadcast route. It starts at -5 and is set to -7 just before the wait, so a
     * timeout returns -7; the receiver overwrites it with 0 or -6.
     */
    int injectResult = -5;

    private String publicKey;
    private String privateKey;

    /**
     * RSA-decrypts the 256-byte block at the start of the signed content with the private key and
     * passes the clear Triple DES key to TripleDesUtil.setKey. injectKeys calls
     * TripleDesUtil.decryptEcb only after this returns true. Any exception, including an
     * unparsable key string, yields false.
     */
    private boolean decryptTdesKey(byte[] rsa_encrypt_tdes_key) {
        RsaCipher rsaCipher = new RsaCipher();
        try {
            rsaCipher.setPrivateKey(getPrivateKey());
            byte[] tdeskey = rsaCipher.decrypt(rsa_encrypt_tdes_key);
            TripleDesUtil.setKey(tdeskey);
            logString("rsa decypt", "testTDesContent->rsa decrypt-> Clear TDesKey");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks a SHA1withRSA signature over the content with the public key string. An unparsable
     * key or any exception gives false, which injectKeys turns into -4.
     */
    private boolean verifySignature(byte[] pkgData, byte[] signData) {
        RsaCipher rsaCipher = new RsaCipher();
        try {
            rsaCipher.setPublicKey(getPublicKey());
            logString("checkSign ","content length = " + pkgData);
            logBytes("checkSign content",pkgData);
            logString("checkSign signData","content length = " + signData.length);
            logBytes("checkSign signData",signData);
            boolean r =  rsaCipher.verify(pkgData, signData);
            logString("checkSign", "sign result =" + r);
            return r;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Always reports false.
     */
    public boolean isSupported() {
        return false;
    }

    /**
     * Takes the Triple-DES-decrypted block: a 16-byte header, then a type byte at offset 16. Type
     * 5 is unpacked as DUKPT data. Any other value, including 4, falls through to return null, and
     * so does any exception. On success the returned KeyBlock is the DukptKeys object.
     */
    public KeyBlock parseKeyBlock(byte[] realKey) {
        try {

            // The header words at offsets 4 and 12 are only logged; unpacking always starts at the
            // fixed offset 16.
            int keyOffset1 = ByteUtil.readLittleEndianInt(BytesUtil.copyRange(realKey, 4, 4));
            logInt("clear real key offset 4 head size", keyOffset1);
            int keyOffset2 = ByteUtil.readLittleEndianInt(BytesUtil.copyRange(realKey, 12, 4));
            logInt("clear real key offset 12 head size", keyOffset2);
            int realOffset = 16;

            byte[] posKeys = BytesUtil.copyRange(realKey, realOffset, realKey.length - realOffset);

            logString("getByteArray", "clear real key->getByteArray(16," + realKey.length+"-16)->posKeys");

            int keyType = -1;

            if (posKeys[0] == 5) {
                keyType = 1;
            } else if (posKeys[0] == 4) {
                keyType = 2;
            }

                if (keyType == 1) {
                    DukptKeys dukptKeys = new DukptKeys();
                    int offset = 0;
                    int ksnSize = 10;
                    int keySize = 16;

                    logString("start unpack real key","offset "+offset + "  ksnSize "+ ksnSize + " keySize "+keySize);
                    // Skips the type byte and four more bytes, then reads fixed-size fields in
                    // order: track KSN (10), track IPEK (16), EMV KSN (10), EMV IPEK (16), PIN KSN
                    // (10), PIN IPEK (16) and TMK (16). Each field is stored as hex text.
                    byte[] ipekKeys = BytesUtil.copyRange(posKeys, 5, posKeys.length - 5);

                    logString("getByteArray", "posKeys ->getByteArray(5,"+ posKeys.length+"-5)->ipekKeys");

                    int index = 0;
                    int length = ksnSize;
                    byte[] int0to10 = BytesUtil.copyRange(ipekKeys,index,length);
                    String hex2 = HexUtil.bytesToHex(int0to10);
                    dukptKeys.setTrackKsn(hex2);
                    logString("getByteArray", "ipekKeys ->getByteArray(offset,16)->Trackksn");
                    logString("Trackksn",dukptKeys.getTrackKsn());
                    // offset is the running read position in ipekKeys. It is 10 after the first
                    // field and reaches 94 after all seven fields.
                    offset += ksnSize;
                    logString("offset",offset + "( offset += ksnSize)");

                    index = offset;
                    length = keySize;
                    byte[] int10to26 = BytesUtil.copyRange(ipekKeys,index,length);
                    String hex = HexUtil.bytesToHex(int10to26);
                    dukptKeys.setTrackIpek(hex);
                    logString("getByteArray", "ipekKeys ->getByteArray(offset,16)->trackPin");
                    logString("Trackksn",dukptKeys.getPinIpek());
                    offset += keySize;

                    logString("offset",offset + "( offset += keysize)");


                    index = offset;
                    length = ksnSize;
                    byte[] int26to36 = BytesUtil.copyRange(ipekKeys,index,length);
                    String hex3 = HexUtil.bytesToHex(int26to36);
                    dukptKeys.setEmvKsn(hex3);
                    offset += ksnSize;
                    logString("Emvksn",dukptKeys.getEmvKsn());

                    index = offset;
                    length = keySize;
                    byte[] int36to52 = BytesUtil.copyRange(ipekKeys,index,length);
                    String hex4 = HexUtil.bytesToHex(int36to52);
                    dukptKeys.setEmvIpek(hex4);
                    offset += keySize;

                    index = offset;
                    length = ksnSize;
                    byte[] int52to62 = BytesUtil.copyRange(ipekKeys,index,length);
                    String hex5 = HexUtil.bytesToHex(int52to62);
                    dukptKeys.setPinKsn(hex5);
                    offset += ksnSize;

                    index = offset;
                    length = keySize;
                    byte[] int62to78 = BytesUtil.copyRange(ipekKeys,index,length);
                    String hex6 = HexUtil.bytesToHex(int62to78);
                    dukptKeys.setPinIpek(hex6);
                    offset += keySize;

                    index = offset;
                    length = keySize;
                    byte[] int78to94 = BytesUtil.copyRange(ipekKeys,index,length);
                    String hex7 = HexUtil.bytesToHex(int78to94);
                    dukptKeys.setTmk(hex7);
                    offset += keySize;

                // The byte right after the TMK, ipekKeys[94], selects the slot set. posKeys must
                // therefore hold at least 100 bytes, or this index throws and the catch returns
                // null.
                int keyindex = offset;
                logString("keyindex","keyindex -> ipekKey[offset] , offset -> " +keyindex);
                Logger.debugByte("keyindex  ",ipekKeys[keyindex]);
                // Zero writes the EMV, track and PIN keys to slots 0, 1 and 2. Any other value
                // writes the same keys to slots 3, 4 and 5. The TMK is parsed but not written
                // here.
                if (ipekKeys[keyindex] == 0x00) {
                    logString("keyindex","getEmvipek 0");
                    logString("keyindex","getTrackipek 1");
                    logString("keyindex","getPinipek 2");
                    DukptKeyManager.getInstance().initDukpt(0, dukptKeys.getEmvIpek(), dukptKeys.getEmvKsn(),true,null);
                    DukptKeyManager.getInstance().initDukpt(1, dukptKeys.getTrackIpek(), dukptKeys.getTrackKsn(),true,null);
                    DukptKeyManager.getInstance().initDukpt(2, dukptKeys.getPinIpek(), dukptKeys.getPinKsn(),true,null);
                } else {
                    logString("keyindex","getEmvipek 3");
                    logString("keyindex","getTrackipek 4");
                    logString("keyindex","getPinipek 5");

                    DukptKeyManager.getInstance().initDukpt(3, dukptKeys.getEmvIpek(), dukptKeys.getEmvKsn(),true,null);
                    DukptKeyManager.getInstance().initDukpt(4, dukptKeys.getTrackIpek(), dukptKeys.getTrackKsn(),true,null);
                    DukptKeyManager.getInstance().initDukpt(5, dukptKeys.getPinIpek(), dukptKeys.getPinKsn(),true,null);
                }
                return dukptKeys;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for any type byte other than 5, or after any exception.
        return null;
    }

    public  String getPublicKey() {
        return publicKey;
    }

    public  String getPrivateKey() {
        return privateKey;
    }

    @Override
    public int injectKeyByBundle(Bundle bundle) {
        String firmwareInfo = HardwareCommands.FirmwareInfo.getVersion();
        String device = DeviceServiceEngineImpl.getModel();
        Logger.warnString("MosambeImpl","Model = " + device);
        Logger.warnString("MosambeImpl","Ver = " + firmwareInfo);
        int sdk = Build.VERSION.SDK_INT;
        Logger.warnString("MosambeImpl","SDK = " + sdk);

        AppUtil.isDebuggable();

        // MF919 (SDK 25) 固件版本高于 V3.1.3 时交给密钥工具应用下载密钥
        if (device.equals("MF919") && sdk == 25 && VersionUtil.compareVersions(firmwareInfo, "V3.1.3") > 0) {
            // The broadcast route forwards the hex package unchanged as the keyData extra. An
            // empty or missing package returns -1 before any receiver is registered.
            String finalData = bundle.getString("elroRexFinalPackage");
            if (TextUtils.isEmpty(finalData)) {
                Logger.warnString("MosambeImpl","data is empty");
                return -1;
            } else {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.dorvafen.loadResult");
                // The receiver is registered before the request is sent and is unregistered once
                // the wait returns, whether it was woken or timed out.
                App.getAppContext().registerReceiver(loadResultReceiver, intentFilter);
                Intent intent = new Intent("com.dorvafen.keyload");
                // setPackage limits the request broadcast to the single key-tool package.
                intent.setPackage("com.dorvafen.keytool");
                intent.putExtra("keyData", finalData);
                App.getAppContext().sendBroadcast(intent);
                loadSignal  = new ConditionVariable();
                injectResult = -7;

                // Blocks the calling thread for up to 20000 ms. block returns both when opened and
                // when timed out, so a timeout returns the -7 set just above.
                loadSignal.block(20000);
                App.getAppContext().unregisterReceiver(loadResultReceiver);
                logString("MosambeImpl"," action = " + injectResult);
                return injectResult;
            }
        } else {
            Logger.warnString("MosambeImpl","Ver = " + firmwareInfo);
            Logger.warnString("MosambeImpl","SDK = " + sdk);
            // Every other device, SDK or firmware combination unpacks the package in this process.
            return this.injectKeys(bundle);
        }
    }

    /**
     * Returns 0 on success and -2 for a non-positive header length. It returns -3 when device RSA
     * keys are missing or the Triple DES key cannot be decrypted, -4 for a bad signature, and -5
     * when decryption or parsing fails.
     */
    public int injectKeys(Bundle bundle) {
        // SDK 27 及以上从设备读取 RSA 密钥对，否则使用内置密钥
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Device key entries 104 and 105 are read as raw bytes and Base64-encoded, because
            // RsaCipher takes Base64 strings. A missing entry returns -3 before any package
            // parsing.
            byte[] publicKeyBytes = PinpadKeyStore.readKey(104);
            byte[] privateKeyBytes = PinpadKeyStore.readKey(105);
            if (publicKeyBytes == null || privateKeyBytes == null)
                return -3;

            String privateKey = Base64Encoder.encode(privateKeyBytes);
            setPrivateKey(privateKey);
            String publicKey = Base64Encoder.encode(publicKeyBytes);
            setPublicKey(publicKey);
        }else {
            // Below SDK 27 the key strings come from these constants instead of device storage.
            String privateKey = "YOUR_RSA_PRIVATE_KEY_PKCS8_BASE64";
            String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzeyVQdtuXkxgh9dX3vzdjXciImf8tJ0Qznfbv/p4nz6eqjuqbFn/mdBVcPxcAUFoHGq/IRSoUhZ4OXN3Dsck3gS0BDUF/u8GjMNgbnucP2UchSMy+tuG9E1jKKKVydsqPVEHRzn3dNEDPVcCA0bzyNmoAkxoo1oGut6q7/i/gUFYo07fYtez9Bb0tN5ARoUTybVoDxEahTdklUXfGpo75djfjszYLjCpZnktuOXglUOrLuOv/neBzpo5sUXiuudwKpFKTDPuj1mVFAOTKz5xkJxgT3PiDL6RvdfE7rRFCw+2zNOMarp8Ui9jDndzQW9Xpx9beb/3PH2+TtmhBr9FTwIDAQAB";
            setPrivateKey(privateKey);
            setPublicKey(publicKey);
        }
        logString("mosambe public key",getPublicKey());

        final String  pakcage = bundle.getString("elroRexFinalPackage");
        logString("init package:",pakcage);
        // The package is hex text. Its first 8 hex digits are a 4-byte little-endian length, and
        // that many bytes follow. For example, the prefix 80020000 gives headLen 640.
        String headHex = pakcage.substring(0, 8);
        logString("HEAD length hexString",headHex);
        byte[] head = HexUtil.hexToBytesIgnoringSpaces(headHex);
        int headLen = ByteUtil.readLittleEndianInt(head);
        logString("HEAD length:", headLen + "");
        // A length of zero or below returns -2. This includes a last length byte with its high bit
        // set, which makes the little-endian int negative.
        if (headLen <= 0) {
            return -2;
        } else {
            byte[] newData = BytesUtil.copyRange(HexUtil
                    .hexToBytesIgnoringSpaces(pakcage), 4, headLen);
            logString("getNewData","package->getByteArray(4,"+headLen+")->newData");
            logBytes("newData -> ",newData);
            // The signature is always the last 256 bytes of newData. With headLen 640 it is bytes
            // 384 to 639, and the 384 bytes before it are the signed content.
            byte[] signData = BytesUtil.copyRange(newData,
                    newData.length - 256, 256);
            logString("getSignData"," newData->getByteArray("+newData.length+", 256)->signData");
            logBytes(" signData->",signData);

            byte[] contentData = BytesUtil
                    .copyRange(newData, 0, newData.length - 256);
            logString("getContentData","newData->getByteArray(0," + newData.length+"-256->contentData");
            logBytes("contentData->",contentData);

            //verify signature
            if (verifySignature(contentData, signData)) {

                // The signed content opens with a 256-byte RSA block that holds the Triple DES
                // key. The rest, 128 bytes in the 640 example, is the key block encrypted under
                // that key.
                byte[] testTdesContent = BytesUtil
                        .copyRange(contentData, 0, 256);
                logString("getByteArray","contentData->getByteArray(0,256)->testTDesContent");
                logBytes("testTDesContent",testTdesContent);

                //拿前256字节解密，明文为临时TDES密钥

                byte[] realKey = BytesUtil
                        .copyRange(contentData, 256, contentData.length - 256);
                logString("getByteArray","contentData->getByteArray(256,"+(contentData.length-256)+")->realKey");
                logBytes("realKey",realKey);

                //解密,并且写内存
                logBytes("testTDesContent",testTdesContent);
                // A failed RSA decryption returns -3, the same code as missing device keys.
                if (!decryptTdesKey( testTdesContent))
                    return -3;
                try {
                    logString("decrypt","use Clear TDesKey decrypt -> realKey 按照每8个字节3DES解密");
                    // Decrypts realKey in 8-byte ECB blocks with the key stored by decryptTdesKey.
                    // The output is what parseKeyBlock reads, header included.
                    byte[] clearRealKey = TripleDesUtil.decryptEcb(realKey);

                    // A null from parseKeyBlock (a type byte other than 5, or a parse exception)
                    // and any exception thrown here both give -5. Reaching return 0 means
                    // parseKeyBlock has already written the slots.
                    final KeyBlock unpackData = parseKeyBlock(clearRealKey);
                    if (unpackData == null) {
                        return -5;
                    }
                    if (unpackData instanceof DukptKeys) {
                        logString("final pos key ksn " ,((DukptKeys) unpackData).getEmvKsn());
                    }
                    return 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    return -5;
                }

            } else {
                return -4;
            }
        }
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

}
