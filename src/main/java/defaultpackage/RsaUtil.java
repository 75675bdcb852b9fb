/*
 * Turns a Base64 X.509 public key into a PublicKey, then encrypts one RSA block with it.
 */
package defaultpackage;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA encryption with a public key given as Base64 (X.509), PKCS#1 padding.
 */
public class RsaUtil {

    public static PublicKey getPublicKey(String base64) throws Exception {
        // The MIME decoder skips line breaks, so a key body split over several lines still
        // decodes.
        byte[] encoded = Base64.getMimeDecoder().decode(base64);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    public static byte[] encrypt(byte[] data, PublicKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 padding allows at most the key's byte length minus 11, e.g. 245 bytes for a
        // 2048-bit key; longer data makes doFinal throw.
        return cipher.doFinal(data);
    }
}
