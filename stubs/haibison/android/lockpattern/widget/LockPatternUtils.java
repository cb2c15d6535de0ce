// Stand-in for the haibison lockpattern library's pattern utilities (not served):
// patternToSha1(pattern) turns a pattern into the SHA-1 text that the app stores and compares.
// Each cell is one byte, row * 16 + column, so the same drawing always gives the same text on any
// grid size.
package haibison.android.lockpattern.widget;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class LockPatternUtils {

    public static String patternToSha1(List<LockPatternView.Cell> pattern) {
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < bytes.length; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            bytes[i] = (byte) (cell.row * 16 + cell.column);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(bytes);
            StringBuilder text = new StringBuilder();
            for (byte value : digest) {
                text.append(String.format("%02x", value & 0xFF));
            }
            return text.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
