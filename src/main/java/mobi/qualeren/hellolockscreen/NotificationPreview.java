/*
 * Shows the launcher apps in a searchable grid and lets the user tick apps for the list picked in
 * the action bar dropdown. LoadAppsTask loads the apps off the UI thread, sorts them by name and
 * builds an AppAdapter for the current listMode; onItemClick adds or removes one app's row, and
 * the floating buttons run ApplyToAllAppsTask to do the same for all loaded apps. The click logic
 * treats a stored row as an unchecked app in modes 0 and 1 and as a checked app in mode 2. The
 * search view filters the adapter, and searchActive tells the home button whether to end the
 * search or close the screen.
 */
package mobi.qualeren.hellolockscreen;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import mobi.qualeren.hellolockscreen.adapter.AppAdapter;
import mobi.qualeren.hellolockscreen.data.AppDatabase;
import mobi.qualeren.hellolockscreen.data.InstalledAppLoader;
import mobi.qualeren.hellolockscreen.model.ModelApp;
import mobi.qualeren.hellolockscreen.view.MessageDialog;
import mobi.qualeren.hilocker.R;

/**
 * Grid of launcher apps with a checkbox per app. Checks are stored in AppDatabase under listMode,
 * the selected navigation index.
 */
public class NotificationPreview extends BaseActivity
        implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Shared by both tasks: LoadAppsTask fills and sorts it, and ApplyToAllAppsTask walks it to
     * write or delete rows.
     */
    private ArrayList<ModelApp> apps = new ArrayList<ModelApp>();
    private AppAdapter appAdapter;
    private GridView grid;
    private SearchView searchView;
    /**
     * Set when the search view expands or its icon is tapped and cleared when it collapses; the
     * home button reads it.
     */
    public boolean searchActive = false;

    private FloatingActionMenu actionMenu;
    private FloatingActionButton checkAllButton;
    private FloatingActionButton uncheckAllButton;

    /**
     * Index of the selected navigation entry; it picks the stored list for every insert, delete
     * and lookup and decides whether checks are inverted.
     */
    private int listMode;
    private AppDatabase appStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_preview);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0f);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(actionBar.getThemedContext(),
                R.array.listNavigationMode, R.layout.item_list_navigation_white_text_medium);
        adapter.setDropDownViewResource(R.layout.item_list_navigation_white_text);
        actionBar.setDisplayShowTitleEnabled(false);
        // List navigation replaces the title with the dropdown built from listNavigationMode.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        grid = (GridView) findViewById(R.id.listApp);
        grid.setOnItemClickListener(this);

        actionMenu = (FloatingActionMenu) findViewById(R.id.actionMenu);
        actionMenu.setClosedOnTouchOutside(true);

        checkAllButton = (FloatingActionButton) findViewById(R.id.action_checkAll);
        checkAllButton.setOnClickListener(this);

        uncheckAllButton = (FloatingActionButton) findViewById(R.id.action_unCheckAll);
        uncheckAllButton.setOnClickListener(this);

        appStore = AppDatabase.getInstance(getApplicationContext());

        // Choosing a navigation entry changes listMode and reruns the load. The app list itself is
        // fetched only once, so later picks just rebuild the adapter for the new mode.
        actionBar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int position, long id) {
                listMode = position;
                new LoadAppsTask().execute();
                return true;
            }
        });
        // The list starts in the mode the caller asks for: 1 from the notification settings, 2
        // from "light up the screen".
        actionBar.setSelectedNavigationItem(getIntent().getIntExtra("extra_type", 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        searchView = new SearchView(getSupportActionBar().getThemedContext());

        // edit custom search bar
        SearchView.SearchAutoComplete theTextArea = ((SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text));
        theTextArea.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_textfield_search_material));
        theTextArea.getBackground().setColorFilter(getResources().getColor(R.color.hello_lockscreen),
                PorterDuff.Mode.SRC_IN);
        theTextArea.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimension(R.dimen.actionbar_text_size));
        theTextArea.setTextColor(getResources().getColor(android.R.color.white));
        theTextArea.setHintTextColor(getResources().getColor(R.color.item_preference_sum));

        // Reflection sets TextView's private cursor field so the caret uses
        // drawable_cursor_search; if the field is missing or inaccessible the error is only logged
        // and the default caret stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(theTextArea, R.drawable.drawable_cursor_search);
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchView.setQueryHint(getString(R.string.search_app));
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setOnSearchClickListener(this);
        // Added with group 1 and id 1; collapsing the action view calls the listener below, which
        // keeps searchActive in step.
        MenuItem search = menu.add(1, 1, Menu.NONE, getString(R.string.search_city)).setIcon(R.drawable.ic_search);
        if (search != null) {
            MenuItemCompat.setShowAsAction(search, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            MenuItemCompat.setOnActionExpandListener(search, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    searchActive = true;
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    searchActive = false;
                    if (searchView != null) {
                        searchView.clearFocus();
                        // setQuery without submit still fires onQueryTextChange with an empty
                        // string, which resets the filter.
                        searchView.setQuery("", false);
                    }

                    return true;
                }
            });
            MenuItemCompat.setActionView(search, searchView);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // While searching, home only ends the search; otherwise it closes the screen.
                if (searchActive) {
                    searchView.clearFocus();
                    searchView.setQuery("", false);
                    searchActive = false;
                } else
                    finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Sorts the list in place by name, ignoring case, so "alarm" comes before "Browser".
     */
    public static void sortAppsByName(ArrayList<ModelApp> listAll) {
        Collections.sort(listAll, new Comparator<ModelApp>() {
            @Override
            public int compare(ModelApp lhs, ModelApp rhs) {
                return lhs.name.compareToIgnoreCase(rhs.name);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Any other view reaching here is the search icon, registered through
        // setOnSearchClickListener, and only marks the search active.
        if (v.getId() == R.id.action_checkAll || v.getId() == R.id.action_unCheckAll) {
            actionMenu.close(false);

            // In mode 2 check-all adds rows and uncheck-all deletes them; modes 0 and 1 flip that,
            // so check-all in mode 0 deletes every row.
            boolean deleteRows = v.getId() != R.id.action_checkAll;
            //invert
            if (listMode == 1 || listMode == 0)
                deleteRows = !deleteRows;

            new ApplyToAllAppsTask(deleteRows).execute();
        } else
            searchActive = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ModelApp item = appAdapter.getItem(position);
        // checked is the state the box will have after this tap. Mode 2 stores it as is; modes 0
        // and 1 flip it first, so unticking an app inserts its row and ticking it deletes the row.
        boolean checked = !((CheckBox) view.findViewById(R.id.check)).isChecked();
        if (item != null) {
            if (listMode == 1 || listMode == 0) {
                checked = !checked;
            }

            if (checked)
                AppDatabase.insertApp(item, listMode);
            else
                AppDatabase.deleteApp(item.packageName, listMode);
        }
        // The grid is redrawn after the write, and also when no item was found at that position.
        appAdapter.notifyDataSetChanged();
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
    public boolean onQueryTextChange(String newText) {
        // A null or empty query is sent on as an empty string.
        if (!TextUtils.isEmpty(newText)) {
            appAdapter.getFilter().filter(newText);
        } else
            appAdapter.getFilter().filter("");
        return true;
    }

    /**
     * Runs on each navigation pick behind a non-cancelable waiting dialog, then sorts the apps and
     * rebuilds the adapter for the current listMode.
     */
    private final class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        private MessageDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new MessageDialog(NotificationPreview.this);
            progressDialog.showProgress();
            progressDialog.show();
            progressDialog.setTitleText(getString(R.string.waiting));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (apps.size() == 0) {
                apps = InstalledAppLoader.loadLauncherApps(getApplicationContext(), getPackageManager());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // If the activity is finishing, the dialog is left alone and no adapter is set.
            if (!isFinishing()) {
                progressDialog.dismiss();
                sortAppsByName(apps);
                // A new adapter is built each time because listMode is passed in at construction.
                appAdapter = new AppAdapter(NotificationPreview.this, apps, true, listMode);
                grid.setAdapter(appAdapter);
                appAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Writes or deletes one row per loaded app for the current listMode on a background thread,
     * behind a waiting dialog.
     */
    private final class ApplyToAllAppsTask extends AsyncTask<Void, Void, Void> {

        private boolean deleteRows;
        private MessageDialog progressDialog;

        public ApplyToAllAppsTask(boolean deleteRows) {
            this.deleteRows = deleteRows;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new MessageDialog(NotificationPreview.this);
            progressDialog.showProgress();
            progressDialog.show();
            progressDialog.setTitleText(getString(R.string.waiting));
            progressDialog.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (ModelApp item : apps) {
                if (!deleteRows) {
                    // Inserts skip apps that already have a row, so running check-all twice adds
                    // no duplicates; deletes need no such check.
                    if (!appStore.existsInTable(item.packageName, listMode)) {
                        appStore.insertApp(item, listMode);
                    }
                } else
                    appStore.deleteApp(item.packageName, listMode);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The grid is refreshed only while the activity is still open.
            if (!isFinishing()) {
                progressDialog.dismiss();
                appAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }
    }
}
