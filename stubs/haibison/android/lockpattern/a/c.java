// Stand-in for the haibison lockpattern library's pattern store (not served): b() gives back the
// stored pattern as cells.
package haibison.android.lockpattern.a;

import haibison.android.lockpattern.widget.LockPatternView;

import java.util.List;

public interface c {

    List<LockPatternView.Cell> b();
}
