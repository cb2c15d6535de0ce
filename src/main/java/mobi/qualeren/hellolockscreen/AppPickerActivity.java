/*
 * Shows the launcher apps in a searchable grid and returns the one the user taps. AppListTask
 * shows a progress dialog the user cannot cancel, then loads and sorts the apps on a worker
 * thread. It puts a "hide shortcut" entry first and builds the adapter on the main thread. The
 * search view in the action bar passes each text change to the adapter's filter. A tap returns the
 * chosen app under key_result_app_picker with RESULT_OK and closes the screen; start launches it
 * with request code 321.
 */
package mobi.qualeren.hellolockscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import mobi.qualeren.hellolockscreen.adapter.AppAdapter;
import mobi.qualeren.hellolockscreen.model.ModelApp;
import mobi.qualeren.hellolockscreen.data.InstalledAppLoader;
import mobi.qualeren.hellolockscreen.view.MessageDialog;
import mobi.qualeren.hilocker.R;

public class AppPickerActivity extends BaseActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, View.OnClickListener, AdapterView.OnItemClickListener {
  /**
   * Item id of the search action added in onCreateOptionsMenu.
   */
  private static int searchMenuId = 100;
  /**
   * Written on the worker thread in doInBackground and read in onPostExecute; AsyncTask runs those
   * two in order, so the list is complete before the adapter wraps it.
   */
  private ArrayList<ModelApp> apps;
  private GridView grid;
  private AppAdapter adapter;
  public SearchView searchView;
  private AppListTask loader;

  /**
   * True while the search action view is expanded; the expand listener sets and clears it.
   */
  public boolean searchExpanded = false;

  public static void start(Activity activity) {
    Intent starter = new Intent(activity, AppPickerActivity.class);
    activity.startActivityForResult(starter, 321);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_app_picker);
    getSupportActionBar().setTitle(getString(R.string.list_apps));
    grid = (GridView) findViewById(R.id.listApp);
    grid.setOnItemClickListener(this);
    if (loader != null) {
      loader.cancel(true);
    }
    loader = new AppListTask();
    loader.execute();
  }

  @Override
  protected void onDestroy() {
    // A cancelled task skips onPostExecute, and its dialog closes with this screen.
    loader.cancel(true);
    loader.progressDialog.dismiss();
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    searchView = new SearchView(getSupportActionBar().getThemedContext());
    // Styles the search view's inner text field: a tinted underline, the action-bar text size,
    // white text and a muted hint.
    SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
    searchAutoComplete.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_textfield_search_material));
    searchAutoComplete.getBackground()
        .setColorFilter(getResources().getColor(R.color.hello_lockscreen), PorterDuff.Mode.SRC_IN);
    searchAutoComplete.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.actionbar_text_size));
    searchAutoComplete.setTextColor(getResources().getColor(android.R.color.white));
    searchAutoComplete.setHintTextColor(getResources().getColor(R.color.item_preference_sum));
    try {
      // Sets the cursor drawable by writing the private TextView field through reflection; if the
      // field is missing or inaccessible, the exception is only printed and the default cursor
      // stays.
      Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
      mCursorDrawableRes.setAccessible(true);
      mCursorDrawableRes.set(searchAutoComplete, R.drawable.drawable_cursor_search);
    } catch (Exception e) {
      e.printStackTrace();
    }
    searchView.setQueryHint(getString(R.string.search_app));
    searchView.setOnQueryTextListener(this);
    searchView.setOnCloseListener(this);
    searchView.setOnSearchClickListener(this);
    MenuItem item = menu.add(1, searchMenuId, 0, getString(R.string.search_city)).setIcon(R.drawable.ic_search);
    if (item != null) {
      // Always shown as an icon and collapsible, so the search view expands inside the action bar
      // and Back collapses it.
      MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
      MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem menuItem) {
          searchExpanded = true;
          return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem menuItem) {
          searchExpanded = false;
          if (searchView != null) {
            searchView.clearFocus();
            // Clearing the query fires onQueryTextChange with an empty string, which passes "" to
            // the adapter's filter.
            searchView.setQuery("", false);
          }
          return true;
        }
      });
      MenuItemCompat.setActionView(item, searchView);
    }
    return super.onCreateOptionsMenu(menu);
  }

  public static void sortByName(ArrayList<ModelApp> apps) {
    Collections.sort(apps, new Comparator<ModelApp>() {
      @Override
      public int compare(ModelApp app1, ModelApp app2) {
        // Ignores case, so "Calendar" sorts before "camera" because 'l' comes before 'm'.
        return app1.name.compareToIgnoreCase(app2.name);
      }
    });
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    return false;
  }

  @Override
  public boolean onClose() {
    return false;
  }

  @Override
  public boolean onQueryTextChange(String s) {
    // A null or empty query is passed as "", so the filter always gets a non-null string.
    if (!TextUtils.isEmpty(s)) {
      adapter.getFilter().filter(s);
    } else {
      adapter.getFilter().filter("");
    }
    return true;
  }

  @Override
  public void onClick(View v) {

  }

  @Override
  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    ModelApp item = adapter.getItem(position);
    Intent data = new Intent();
    data.putExtra("key_result_app_picker", item);
    setResult(RESULT_OK, data);
    finish();
  }

  private final class AppListTask extends AsyncTask<Void, Void, Void> {
    private MessageDialog progressDialog;

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      progressDialog.dismiss();
      // The adapter is first created here, once the apps have loaded; until then the grid has no
      // adapter.
      adapter = new AppAdapter(getApplicationContext(), apps, false, -1);
      grid.setAdapter(adapter);
      adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog = new MessageDialog(AppPickerActivity.this);
      progressDialog.showProgress();
      progressDialog.show();
      progressDialog.setTitleText(getString(R.string.waiting));
      // The user cannot dismiss the dialog while apps load. onPostExecute dismisses it, or
      // onDestroy when the screen closes first.
      progressDialog.setCancelable(false);
    }

    @Override
    protected Void doInBackground(Void... params) {
      apps = new ArrayList<ModelApp>();
      apps.addAll(InstalledAppLoader.loadLauncherApps(getApplicationContext(), getPackageManager()));
      sortByName(apps);

      // Entry at the top of the list that hides the shortcut
      ModelApp noneApp = new ModelApp();
      noneApp.icon = getResources().getDrawable(R.drawable.ic_hide);
      noneApp.name = getString(R.string.hide_shortcut);
      noneApp.packageName = "none";

      // Inserted after sorting, so it stays at index 0 whatever its label.
      apps.add(0, noneApp);
      return null;
    }
  }
}
