// Stand-in for the haibison lockpattern library's pattern encrypter (not served): decrypt() gives
// back the stored pattern as cells.
package haibison.android.lockpattern.utils;

import haibison.android.lockpattern.widget.LockPatternView;

import java.util.List;

public interface IEncrypter {

    /**
     * Takes no arguments here; the library's decrypt is given a context and the encrypted pattern,
     * and its interface also declares encrypt.
     */
    List<LockPatternView.Cell> decrypt();
}
