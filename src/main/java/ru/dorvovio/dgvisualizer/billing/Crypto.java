/*
 * Checks that a purchase's JSON was signed by the key in PUB_KEY; Billing calls it before acting
 * on a purchase. On each call the key string is Base64-decoded and read as an X.509-encoded RSA
 * public key. The Base64 signature is then checked with SHA1withRSA over the JSON bytes.
 */
package ru.dorvovio.dgvisualizer.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class Crypto {
    private static final String PUB_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAp2JDNOVDSFapheuqPIKmlsPMJ5k1fqXYiB0AkYYk8XuG44Vg204UbjX60AjAl8I2NDOp0gNqdZI4W8YLUPFMW6zZvN2RBiXiLxNNwV02IZvWEhZEBbUxjfphca24nmo6WdMjkiMHw5x1YRbo5DcBpdfudQhRGQDE3eZO8M3UdEF7B51DCkkAHZwWV/5Y4CWct1NrTOwewrbJo4sU8cacucRNnQixJfW7NkXCJYt74T1R5WYBpegHGkMpke9O+9ajKmCOVrOt1MpU47vImwsJbZEtsSJ9HcmDoLXai/3Cmcr7tKR+HqYo7Tv60TYI4/uPk+eRCATkoWUQlexTsL0SXwIDAQAB";

    public static boolean verify(String originalJson, String signature) {
        // Null or empty input returns false before any decoding.
        if (TextUtils.isEmpty(originalJson) || TextUtils.isEmpty(signature)) {
            return false;
        }

        try {
            byte[] base64key = Base64.decode(PUB_KEY, Base64.DEFAULT);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(base64key));

            byte[] signature_array = Base64.decode(signature, Base64.DEFAULT);

            Signature signature_instance = Signature.getInstance("SHA1withRSA");
            signature_instance.initVerify(key);
            // getBytes() uses the platform default charset, so the result depends on those bytes
            // matching the signed ones.
            signature_instance.update(originalJson.getBytes());

            return signature_instance.verify(signature_array);
        } catch (IllegalArgumentException | NoSuchAlgorithmException | NullPointerException |
                InvalidKeySpecException | InvalidKeyException | SignatureException e) {
            // Bad Base64, a malformed key or signature, and the other listed failures are logged
            // and end in false.
            Log.d("[Billing]", "Exception: " + e.getMessage());
        }

        return false;
    }
}
