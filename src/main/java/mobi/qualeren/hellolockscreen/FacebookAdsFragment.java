/*
 * Empty support-library Fragment with no views or behaviour.
 */
package mobi.qualeren.hellolockscreen;

import android.support.v4.app.Fragment;

public class FacebookAdsFragment extends Fragment {
}
