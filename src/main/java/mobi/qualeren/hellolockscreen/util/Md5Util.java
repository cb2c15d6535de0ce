package mobi.qualeren.hellolockscreen.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util
{
    public static final String md5(final String s) {
        try {
            final MessageDigest instance = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // across devices.
            instance.update(s.getBytes());
            final byte[] digest = instance.digest();
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; ++i) {
                String s2;
                // Pads each byte to two hex digits, e.g. 0x0A gives "0a", not "a". The result is
                // always 32 lowercase hex characters.
                for (s2 = Integer.toHexString(digest[i] & 0xFF); s2.length() < 2; s2 = "0".concat(String.valueOf(s2))) {}
                sb.append(s2);
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            // Returns "" when MD5 is unavailable.
            return "";
        }
    }
}
