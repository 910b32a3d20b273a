/*
 * Tests IabSecurity.verifyPurchase with a freshly made RSA key pair: the public key is passed as
 * Base64 of its standard X.509 encoding, and the data is signed with SHA1withRSA, so only the
 * untouched payload with its own signature should pass.
 */
package com.veltazo.wallmate.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IabSecurityTest {

    @Test
    public void acceptsOnlyDataSignedWithTheKey() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"orderId\":\"1\",\"productId\":\"premium\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(IabSecurity.verifyPurchase(key, data, signature));
        // Swapping '1' for '2' changes the orderId, so the same signature no longer matches the
        // data.
        assertFalse(IabSecurity.verifyPurchase(key, data.replace('1', '2'), signature));
        // A signature that is not Base64, or is empty, must give false rather than throw, since a
        // thrown exception fails the test.
        assertFalse(IabSecurity.verifyPurchase(key, data, "not base64 !"));
        assertFalse(IabSecurity.verifyPurchase(key, data, ""));
    }
}
