/*
 * Keeps an access token and its secret only in encrypted hex form, produced through CipherUtil
 * AES. Instances come from two factories: one accepts values that are already encrypted, the other
 * encrypts plain values first. The plain values are recovered only on demand through getToken and
 * getSecret, which decrypt on each call. Equality, hashing and toString all work on the encrypted
 * strings, and each cipher failure surfaces as a TokenException that wraps the cause.
 */
package com.melrato.vitadock.models;

import com.melrato.vitadock.sync.exceptions.TokenException;
import com.melrato.vitadock.utils.CipherUtil;

public class TokenSecret {

    /**
     * Encrypted values; either may be null or empty, which wasTokenSecretSet reports as not set.
     */
    private String encryptedToken;
    private String encryptedSecret;

    // takes already encrypted token and secret values and creates an instance from them
    public static TokenSecret createFromImplicitValues(String encryptedToken, String encryptedSecret) {
        return new TokenSecret(encryptedToken, encryptedSecret);
    }

    // takes token and secret values, encrypts them and returns an instance with the encrypted values
    public static TokenSecret createFromExplicitValues(String token, String secret) throws TokenException {
        return new TokenSecret(encrypt(token), encrypt(secret));
    }

    /**
     * Public, so callers can encrypt a single value the same way. Any exception from CipherUtil is
     * wrapped in TokenException.
     */
    public static String encrypt(String value) throws TokenException {
        try {
            return CipherUtil.encryptAESEncodeHex("YOUR_HEX_AES_KEY", value);
        } catch (Exception e) {
            throw new TokenException(e);
        }
    }


    /**
     * Private, so instances are made only through the two factories, which decide whether
     * encryption is needed.
     */
    private TokenSecret(String encryptedToken, String encryptedSecret) {
        this.encryptedToken = encryptedToken;
        this.encryptedSecret = encryptedSecret;
    }
    
    public String getEncryptedToken() {
        return encryptedToken;
    }

    /**
     * Expects an already encrypted value; nothing is encrypted here.
     */
    public void setEncryptedToken(String encryptedToken) {
        this.encryptedToken = encryptedToken;
    }

    public String getEncryptedSecret() {
        return encryptedSecret;
    }

    public void setEncryptedSecret(String encryptedSecret) {
        this.encryptedSecret = encryptedSecret;
    }
    
    

    // decrypts token
    public String getToken() throws TokenException {
        // A new decryption runs on every call; the plain value is never stored in the object.
        try {
            return decrypt(encryptedToken);
        } catch (Exception e) {
            throw new TokenException(e);
        }
    }

    // decrypts secret
    public String getSecret() throws TokenException {
        try {
            return decrypt(encryptedSecret);
        } catch (Exception e) {
            throw new TokenException(e);
        }
    }

    /**
     * Declared to throw Exception so that getToken and getSecret can wrap any failure into
     * TokenException.
     */
    private String decrypt(String value) throws Exception {
        String decryptedValue = "";
        decryptedValue = CipherUtil.decryptAESDecodedHex("YOUR_HEX_AES_KEY", value);

        return decryptedValue;
    }
    
    /**
     * Hashes the encrypted strings with factor 31, with null counting as 0, matching the fields
     * equals compares.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((encryptedSecret == null) ? 0 : encryptedSecret.hashCode());
        result = prime * result + ((encryptedToken != null) ? encryptedToken.hashCode() : 0);
        return result;
    }

    /**
     * Uses getClass rather than instanceof, so a subclass instance never equals a TokenSecret.
     * Compares the encrypted strings, with null matching only null.
     */
    @Override
    public boolean equals(Object obj) {
        
        if(this == obj){
            return true;
        }else if(obj == null){
            return false;
        }else if(getClass() != obj.getClass()){
            return false;
        }else{
            TokenSecret other = (TokenSecret) obj;
            
            if(encryptedSecret == null){
                if(other.encryptedSecret != null){
                    return false;
                }
            }else if(!encryptedSecret.equals(other.encryptedSecret)){
                return false;
            }
            
            if(encryptedToken == null){
                if(other.encryptedToken != null){
                    return false;
                }
            }else if(!encryptedToken.equals(other.encryptedToken)){
                return false;
            }
            return true;
        }
        
    }

    @Override
    public String toString() {
        // Shows only the encrypted forms.
        return "TokenSecret [token=" + encryptedToken + ", secret=" + encryptedSecret + "]";
    }
    
    /**
     * Needs both strings non-null and non-empty; for example, token "a1" with secret "" gives
     * false.
     */
    public boolean wasTokenSecretSet(){
        return encryptedToken != null && encryptedToken.length() > 0
                && encryptedSecret != null && encryptedSecret.length() > 0;
    }
}
