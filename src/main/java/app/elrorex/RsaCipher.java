/*
 * Holds one RSA key pair loaded from Base64 strings, a PKCS#8 private key and an X.509 public key.
 * It uses them for SHA1withRSA signature checks and PKCS#1 v1.5 decryption through Bouncy Castle.
 * The setters must run first: decrypt throws when no private key is set, and verify without a
 * public key fails inside its catch and returns false. Key-parsing failures are rethrown as plain
 * Exception, so callers see a single exception type.
 */
package app.elrorex;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 验签， 私钥解密
 */
class RsaCipher {
    /**
     * Both keys stay null until the matching setter succeeds. A failing setter throws before
     * assignment and leaves the previous value in place.
     */
    private RSAPrivateKey privateKey;
    private RSAPublicKey publicKey;

    public RsaCipher() {
    }

    /**
     * Returns false on a mismatch and also on any exception, such as an unset public key making
     * initVerify throw. Callers therefore cannot tell a bad signature from a bad key.
     */
    boolean verify(byte[] signContent, byte[] signData){
        boolean isSigSuccess = false;
        try {
            byte[] signature = signData;

            // SHA-1 digest with RSA PKCS#1 v1.5 signatures; the signing side must use the same
            // scheme for verify to return true.
            Signature signetcheck = Signature.getInstance("SHA1WithRSA");//java.security.Signature
            signetcheck.initVerify(publicKey);

            // 传入公钥对数字签名进行验证
            signetcheck.update(signContent);
            isSigSuccess = signetcheck.verify(signature);
        } catch (Exception e) {
            System.out.println("验签失败");
            return false;
        }
        return isSigSuccess;
    }

    /**
     * Requires setPrivateKey first, or it throws. A missing padding scheme makes it return null
     * instead of throwing. Algorithm, key, block-size and padding failures are rethrown as plain
     * Exception, so decryptTdesKey handles them all in one catch.
     */
    public byte[] decrypt(byte[] input) throws Exception {
        RSAPrivateKey key = this.getPrivateKey();
        if (key == null) {
            throw new Exception("解密\ufffd?钥为空, 请设\ufffd?");
        } else {
            Cipher cipher = null;
            try {
                cipher = Cipher.getInstance("RSA/None/PKCS1Padding", new BouncyCastleProvider());
                cipher.init(Cipher.DECRYPT_MODE, key);
                return cipher.doFinal(input);
            } catch (NoSuchAlgorithmException e) {
                throw new Exception("无此解密算法");
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
                return null;
            } catch (InvalidKeyException e) {
                throw new Exception("InvalidKeyException");
            } catch (IllegalBlockSizeException e) {
                throw new Exception("IllegalBlockSizeException");
            } catch (BadPaddingException e) {
                throw new Exception("BadPaddingException ");
            }
        }
    }

    public RSAPrivateKey getPrivateKey() {
        return this.privateKey;
    }

    /**
     * Decodes Base64 into PKCS#8 DER and builds the RSA private key with the default KeyFactory.
     * Each listed failure, including a NullPointerException during decoding, is printed and
     * rethrown as Exception.
     */
    public void setPrivateKey(String rsaPrivateKey) throws Exception {
        Decoder.Base64Decoder base64Decoder = new Decoder.Base64Decoder();

        try {
            byte[] buffer = base64Decoder.decode(rsaPrivateKey);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            this.privateKey = (RSAPrivateKey)keyFactory.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            throw new Exception("\ufffd?钥\ufffd?\ufffd法");
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception("\ufffd?钥数\ufffd?\ufffd内容读\ufffd?\ufffd错误");
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new Exception("\ufffd?钥数\ufffd?\ufffd为空");
        }
    }

    /**
     * Same flow for an X.509 SubjectPublicKeyInfo public key, except that the failures are
     * rethrown without printing a stack trace.
     */
    public void setPublicKey(String rsa_pub_key) throws Exception {
        Decoder.Base64Decoder base64Decoder = new Decoder.Base64Decoder();

        try {
            byte buffer[] = base64Decoder.decode(rsa_pub_key);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            this.publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(buffer));
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("公钥\ufffd?\ufffd法");
        } catch (IOException e) {
            throw new Exception("公钥数\ufffd?\ufffd内容读\ufffd?\ufffd错误");
        } catch (NullPointerException e) {
            throw new Exception("公钥数\ufffd?\ufffd为空");
        }
    }
}
