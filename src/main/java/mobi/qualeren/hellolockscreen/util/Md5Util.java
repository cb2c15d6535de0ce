/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters.
 */
package mobi.qualeren.hellolockscreen.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util
{
    public static final String md5(final String s) {
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // The input bytes come from the platform default charset.
            messageDigest.update(s.getBytes());
            final byte[] digest = messageDigest.digest();
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; ++i) {
                String hex;
                // Each byte is padded to two digits: 0x0A becomes "a", then "0a". The & 0xFF keeps
                // a negative byte such as -1 as "ff".
                for (hex = Integer.toHexString(digest[i] & 0xFF); hex.length() < 2; hex = "0".concat(hex)) {}
                sb.append(hex);
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            // Returns an empty string if the MD5 algorithm is unavailable.
            return "";
        }
    }
}
