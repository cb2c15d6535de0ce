/*
 * Styles the preference list once its view exists: side padding from a dimension resource, no top
 * or bottom padding, and a one-pixel divider drawn in the divider colour.
 */
package mobi.qualeren.hellolockscreen;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import mobi.qualeren.hilocker.R;

public class BasePreferenceFragment extends PreferenceFragment {
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    ListView lv = (ListView) view.findViewById(android.R.id.list);
    int padding = getResources().getDimensionPixelSize(R.dimen.padding_list_preferences);
    lv.setPadding(padding, 0, padding, 0);
    lv.setDivider(getResources().getDrawable(R.color.divider));
    lv.setDividerHeight(1);
    super.onViewCreated(view, savedInstanceState);
  }
}
