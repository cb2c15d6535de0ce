/*
 * Shows a grid of app cells with name, icon and, in check mode, a checkbox read from AppDatabase
 * for the adapter's mode. The list passed in is kept whole as apps. getCount, getItem and getView
 * all read filtered, which the Filter replaces with a new list of name matches, so apps itself is
 * never changed here. Icons the model lacks are requested from ImageLoader with a Runnable that
 * redraws the whole adapter when it runs.
 */
package mobi.qualeren.hellolockscreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.qualeren.hellolockscreen.data.AppDatabase;
import mobi.qualeren.hellolockscreen.model.ModelApp;
import mobi.qualeren.hellolockscreen.util.ImageLoader;
import mobi.qualeren.hilocker.R;

/**
 * Grid of apps (icon and name), filtered by name. In check mode each cell has a checkbox that
 * shows whether the app is on for the list of the given mode (AppDatabase table by mode; in modes
 * 0 and 1 a stored row means the app is off).
 */
public class AppAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private final ArrayList<ModelApp> apps;
    /**
     * Starts as the very same list object as apps; publishResults later swaps in a fresh list, so
     * replacing it never touches apps.
     */
    private ArrayList<ModelApp> filtered;
    private final boolean checkMode;
    private final int mode;

    public AppAdapter(Context context, ArrayList<ModelApp> apps, boolean checkMode, int mode) {
        this.context = context;
        this.apps = apps;
        this.filtered = apps;
        this.checkMode = checkMode;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return filtered.size();
    }

    @Override
    public ModelApp getItem(int position) {
        return filtered.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are, so every view below, including the checkbox
        // visibility, is set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        }
        ModelApp app = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(app.name);
        ImageView icon = (ImageView) convertView.findViewById(R.id.image);
        // A cached drawable is used directly; otherwise the loader is asked, and its Runnable
        // redraws every cell rather than just this one.
        if (app.icon != null) {
            icon.setImageDrawable(app.icon);
        } else {
            ImageLoader.getInstance(context.getApplicationContext()).loadIcon(app.packageName,
                    app.getApplicationInfo(), app.getResolveInfo(), icon, false, new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
        }
        CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
        check.setVisibility(checkMode ? View.VISIBLE : View.GONE);
        if (checkMode) {
            // XOR flips what a stored row means: in modes 0 and 1 a stored row unchecks the box,
            // in other modes it checks it. E.g. mode 1 with no row gives false ^ true = checked;
            // mode 2 with a row gives true ^ false = checked. The table is queried once per bound
            // cell.
            check.setChecked(AppDatabase.existsInTable(app.packageName, mode) ^ (mode == 0 || mode == 1));
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint becomes the empty query, which every non-null name contains,
                // so clearing the filter brings back all apps that have a name. Both sides are
                // lowercased in the default locale, so the match ignores case.
                String query = constraint == null ? "" : constraint.toString().toLowerCase();
                ArrayList<ModelApp> result = new ArrayList<ModelApp>();
                // Matches are always taken from the full list, never from the previous result, so
                // a shorter query widens the match again.
                for (ModelApp app : apps) {
                    if (app.name != null && app.name.toLowerCase().contains(query)) {
                        result.add(app);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter calls publishResults on the UI thread, so the field is swapped there
                // before the redraw, never from the worker thread that ran performFiltering.
                filtered = (ArrayList<ModelApp>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
