package com.veltazo.wallmate.ads;

import android.text.TextUtils;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Security-related methods for verifying in-app purchase signatures on the device.
 */
public class IabSecurity {

    /**
     * Verifies that the data was signed with the given signature.
     *
     * @param base64PublicKey the base64-encoded public key to use for
     *                        verifying.
     * @param signedData      the signed JSON string (signed, not encrypted)
     * @param signature       the signature for the data, signed with the
     *                        private key
     */
    static public boolean verifyPurchase(String base64PublicKey, String signedData,
                                         String signature) {
        // Any empty input returns false before the key is decoded.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) ||
                TextUtils.isEmpty(signature)) {
            Log.e("IABUtil/Security", "Purchase verification failed: missing data.");
            return false;
        }

        // An undecodable key throws IllegalArgumentException out of this method instead of
        // returning false.
        PublicKey key = decodePublicKey(base64PublicKey);

        return verifySignature(key, signedData, signature);
    }

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IllegalArgumentException if encodedPublicKey is invalid
     */
    static public PublicKey decodePublicKey(String encodedPublicKey) {
        // A missing RSA provider is rethrown unchecked; bad key bytes become
        // IllegalArgumentException.
        try {
            byte[] decodedKey = Base642.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e("IABUtil/Security", "Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (DataException e) {
            Log.e("IABUtil/Security", "Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies that the signature from the server matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * @param publicKey  public key associated with the developer account
     * @param signedData signed data from server
     * @param signature  server signature
     * @return true if the data and signature match
     */
    static public boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        // Never throws: every failure, including Base64 errors in the signature, is logged and
        // returns false.
        Signature sig;
        try {
            // SHA1withRSA must match the algorithm the signature was made with.
            sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset; these bytes must be the exact ones that
            // were signed.
            sig.update(signedData.getBytes());

            if (!sig.verify(Base642.decode(signature))) {
                Log.e("IABUtil/Security", "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.e("IABUtil/Security", "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e("IABUtil/Security", "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e("IABUtil/Security", "Signature exception.");
        } catch (DataException e) {
            Log.e("IABUtil/Security", "Base64 decoding failed.");
        } catch (Exception e) {
            Log.e("IABUtil/Security", "");
        }
        return false;
    }
}
