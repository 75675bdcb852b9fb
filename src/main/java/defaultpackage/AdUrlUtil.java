/*
 * Builds a device-derived query string and appends it to download URLs. The suffix joins an
 * encrypted model/build signature, a UUID made from Build field lengths and the serial, an
 * RSA-encrypted token of that UUID, the package name and the network type. getUrlSuffix computes
 * this once and keeps it in a static field, as getDeviceId and getEncryptedToken do for their
 * parts. appendQueryParams then adds it with "?" or "&", depending on whether the URL already has
 * a query.
 */
package defaultpackage;

import android.os.Build;
import android.text.TextUtils;

import com.ox.gpuimage.util.Base64;
import com.ox.gpuimage.util.CryptTool;
import com.ox.imageutil.NativeImageUtil;

import java.security.PublicKey;
import java.util.UUID;

public class AdUrlUtil {

    private static String cachedToken;

    /**
     * The device id is encrypted with CryptTool, then RSA-encrypted with the embedded public key
     * and Base64-encoded. If RSA throws, the trace is printed and the CryptTool output is used as
     * is. A null result is not kept, because the early return only skips work for a non-null
     * cache.
     */
    private static String getEncryptedToken() {
        if (cachedToken != null) {
            return cachedToken;
        }
        String encryptedKey = CryptTool.encrypt(getDeviceId(), NativeImageUtil.getOxString());
        String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuVBaBkvotRbLOT5qMl1O2OgfR\nIIq3QQZ2SaIHqSivsGVPlkIv/wsLqB2tIqYpFh5x4X0xdeYrFqOfMlXhMLp4jP4g\nSpjhz2E7ZLH6Ofb3NR9FdFqwW104MPllv6SVogku5AN1mQxYaExNzDbZMiunzWp6\n+FvgS0A3uNxoP75eCQIDAQAB";
        if (encryptedKey != null) {
            try {
                encryptedKey = Base64.encodeBytes(RsaUtil.encrypt(encryptedKey.getBytes(), RsaUtil.getPublicKey(publicKey)),
                        false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cachedToken = Base64.replaceIllegalUrlString(encryptedKey);
        return cachedToken;
    }

    /**
     * Not cached here; it is only reached through getUrlSuffix, which caches the whole suffix.
     */
    private static String getDeviceSignature() {
        return Base64.replaceIllegalUrlString(CryptTool.encrypt(Build.MODEL + "/" + Build.ID,
                NativeImageUtil.getOxString()));
    }

    private static String deviceId;

    /**
     * entry is "35" plus one digit per Build field (length mod 10); BRAND "google" adds 6. Each
     * int hashCode is widened to long with sign extension, so a negative hash sets the upper 32
     * bits of its half of the UUID.
     */
    private static String getDeviceId() {
        if (deviceId != null) {
            return deviceId;
        }
        String serial = Build.SERIAL;
        String entry = "35";
        entry += Build.BOARD.length() % 10;
        entry += Build.BRAND.length() % 10;
        entry += Build.CPU_ABI.length() % 10;
        entry += Build.DEVICE.length() % 10;
        entry += Build.DISPLAY.length() % 10;
        entry += Build.HOST.length() % 10;
        entry += Build.ID.length() % 10;
        entry += Build.MANUFACTURER.length() % 10;
        entry += Build.MODEL.length() % 10;
        entry += Build.PRODUCT.length() % 10;
        entry += Build.TAGS.length() % 10;
        entry += Build.TYPE.length() % 10;
        entry += Build.USER.length() % 10; //13 digits
        deviceId = new UUID(entry.hashCode(), serial.hashCode()).toString();
        return deviceId;
    }

    private static String cachedUrlSuffix;

    /**
     * Synchronized so that concurrent first calls build a single suffix. The network type is
     * captured on the first call and is not refreshed afterwards.
     */
    private static synchronized String getUrlSuffix() {
        if (cachedUrlSuffix == null) {
            cachedUrlSuffix = getDeviceSignature() + "-" + getDeviceId() + "="
                    + getEncryptedToken() + "-" + AppContextHolder.getContext().getPackageName()
                    + "-" + NetworkUtil.getNetworkType(AppContextHolder.getContext());
        }
        return cachedUrlSuffix;
    }

    /**
     * Null or empty URLs, and URLs that already contain the suffix, come back unchanged, so
     * repeated calls never add it twice. With suffix S: "a" becomes "a?S", "a?" becomes "a?S", and
     * "a?x=1" becomes "a?x=1&S".
     */
    public static String appendQueryParams(String downloadUrl) {
        if (!TextUtils.isEmpty(downloadUrl) && !downloadUrl.contains(getUrlSuffix())) {
            int index = downloadUrl.indexOf("?");
            if (index == -1) {
                downloadUrl += "?" + getUrlSuffix();
            } else {
                String prefix = downloadUrl.substring(0, index);
                String suffix = downloadUrl.substring(index + 1, downloadUrl.length());
                // A bare trailing "?" is rebuilt as prefix + "?", so no "&" is placed right after
                // it.
                if (TextUtils.isEmpty(suffix)) {
                    downloadUrl = prefix + "?" + getUrlSuffix();
                } else {
                    downloadUrl += "&" + getUrlSuffix();
                }
            }
        }
        return downloadUrl;
    }
}
