/*
 * Builds the colon-separated, upper-case hex SHA-1 fingerprint of the app's first signing
 * certificate.
 */
package com.melrarel.cloudhome.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class Sha1Tool {

    /**
     * SHA-1 of the app's signing certificate as "AB:CD:...", or null when it can't be read.
     */
    public static String sHA1(Context context) {
        try {
            byte[] cert = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA1").digest(cert)) {
                // The separator goes before every byte but the first, giving 20 byte pairs joined
                // by 19 colons.
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
