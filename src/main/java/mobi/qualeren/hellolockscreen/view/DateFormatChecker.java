package mobi.qualeren.hellolockscreen.view;

/**
 * Checks whether a date format contains a seconds field outside quoted text.
 */
public final class DateFormatChecker {
    /**
     * Any unquoted 's' counts, e.g. "mm:ss" gives true while "h:mm 'sec'" gives false. A doubled
     * quote '' is a literal quote and opens no quoted text. Null gives false.
     */
    public static boolean hasSecondsField(CharSequence inFormat) {
        if (inFormat != null) {
            final int flen = inFormat.length();
            int count;
            for (int index = 0; index < flen; index += count) {
                char c = inFormat.charAt(index);
                count = 1;
                if (c == '\'') {
                    int next = index + 1;
                    if (next >= flen || inFormat.charAt(next) != '\'') {
                        // skip quoted text up to the closing quote; a doubled quote does not close it
                        while (next < flen) {
                            if (inFormat.charAt(next) == '\'') {
                                count++;
                                if (++next < flen && inFormat.charAt(next) == '\'') {
                                    next++;
                                    count++;
                                    continue;
                                }
                                break;
                            }
                            next++;
                            count++;
                        }
                        continue;
                    }
                    // escaped quote
                    count = 2;
                } else if (c == 's') {
                    return true;
                }
            }
        }
        return false;
    }
}
