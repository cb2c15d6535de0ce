package mobi.qualeren.hellolockscreen;

import android.app.Fragment;

/**
 * Empty fragment. It declares no views, state or callbacks of its own.
 */
public class FacebookAdsFragment extends Fragment {
}
