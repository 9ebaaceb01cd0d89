/*
 * Holds one certificate authority public key record as string fields filled through setters.
 * Nothing is parsed or validated, and there is no constructor default, so any field not yet set
 * stays null.
 */
package com.galvevik.mpossdk.api.capk;

public class CaPublicKey {
    /**
     * Each value is kept exactly as passed, including null; the setters never check one field
     * against another, such as the key against its stated length.
     */
    private String RID;
    private String keyIndex;
    private String publicKeyLength;
    private String publicKeyExponent;
    private String key;
    private String publicKeyExpiryDate;
    private String publicKeyChecksum;

    public void setKey(String key) {
        this.key = key;
    }

    public void setKeyIndex(String keyIndex) {
        this.keyIndex = keyIndex;
    }

    public void setPublicKeyChecksum(String publicKeyChecksum) {
        this.publicKeyChecksum = publicKeyChecksum;
    }

    public void setPublicKeyExpiryDate(String publicKeyExpiryDate) {
        this.publicKeyExpiryDate = publicKeyExpiryDate;
    }

    public void setPublicKeyExponent(String publicKeyExponent) {
        this.publicKeyExponent = publicKeyExponent;
    }

    public void setPublicKeyLength(String publicKeyLength) {
        this.publicKeyLength = publicKeyLength;
    }

    public void setRID(String RID) {
        this.RID = RID;
    }
}
