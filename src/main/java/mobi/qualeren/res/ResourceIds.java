/*
 * Hands on resource ids from the generated R class of mobi.qualeren.hilocker under fixed names, so
 * view code outside that package reads them from here.
 */
package mobi.qualeren.res;

import mobi.qualeren.hilocker.R;

/**
 * Resource ids that the views read under these names, handed on from the generated R class.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class StyleableIds {

        /**
         * format12Hour, format24Hour, timeZone: view.TextClock reads them as indices 0, 1 and 2.
         */
        public static final int[] TextClock = R.styleable.TextClock;

        private StyleableIds() {
        }
    }
}
