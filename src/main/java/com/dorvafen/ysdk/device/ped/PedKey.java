/*
 * Holds one set of key strings: PIN, MAC, TEK, hash, TDK, main key and two pairs of RSA keys. It
 * is a plain bean that PedKeyUtil converts to and from JSON with Gson. Gson maps each private
 * field by its name, so renaming a field changes the stored JSON, and records written earlier will
 * no longer fill that field. Fields that are never set stay null, and Gson leaves null fields out
 * when writing by default.
 */
package com.dorvafen.ysdk.device.ped;

public class PedKey {
    public String getGenerateRsaPriKey() {
        return generateRsaPriKey;
    }

    public String getGenerateRsaPubKey() {
        return generateRsaPubKey;
    }

    public String getHashKey() {
        return hashKey;
    }

    public String getMacKey() {
        return macKey;
    }

    public String getMainKey() {
        return mainKey;
    }

    public String getPinKey() {
        return pinKey;
    }

    public String getRsaPrivateKey() {
        return rsaPrivateKey;
    }

    public String getRsaPublicKey() {
        return rsaPublicKey;
    }

    public String getTdkKey() {
        return tdkKey;
    }

    public String getTekKey() {
        return tekKey;
    }

    public void setGenerateRsaPriKey(String generateRsaPriKey) {
        this.generateRsaPriKey = generateRsaPriKey;
    }

    public void setGenerateRsaPubKey(String generateRsaPubKey) {
        this.generateRsaPubKey = generateRsaPubKey;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public void setMacKey(String macKey) {
        this.macKey = macKey;
    }

    public void setMainKey(String mainKey) {
        this.mainKey = mainKey;
    }

    public void setPinKey(String pinKey) {
        this.pinKey = pinKey;
    }

    public void setRsaPrivateKey(String rsaPrivateKey) {
        this.rsaPrivateKey = rsaPrivateKey;
    }

    public void setRsaPublicKey(String rsaPublicKey) {
        this.rsaPublicKey = rsaPublicKey;
    }

    public void setTdkKey(String tdkKey) {
        this.tdkKey = tdkKey;
    }

    public void setTekKey(String tekKey) {
        this.tekKey = tekKey;
    }

    /**
     * Gson reads these fields by reflection, so their place after the accessors does not matter.
     */
    private String pinKey;
    private String macKey;
    private String tekKey;
    private String hashKey;
    private String tdkKey;
    private String mainKey;
    /**
     * This generated RSA pair and the rsaPrivateKey/rsaPublicKey pair below are separate fields
     * and are serialized independently.
     */
    private String generateRsaPriKey;
    private String generateRsaPubKey;
    private String rsaPrivateKey;
    private String rsaPublicKey;
}
