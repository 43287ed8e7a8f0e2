package com.obtazo.consolidator.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's signature on a purchase against the app's public key.
 */
public class Security {

    /**
     * The app's Base64-encoded X.509 RSA public key from the store console. None is shipped, so no
     * purchase verifies.
     */
    private static String BASE_64_ENCODED_PUBLIC_KEY = "";

    /**
     * True only when signature is the key owner's SHA1withRSA signature of originalJson; any
     * missing value or a bad key or signature gives false.
     */
    public static boolean verifyPurchase(String originalJson, String signature) {
        if (TextUtils.isEmpty(originalJson) || TextUtils.isEmpty(signature)
                || TextUtils.isEmpty(BASE_64_ENCODED_PUBLIC_KEY)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(BASE_64_ENCODED_PUBLIC_KEY, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(originalJson.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
