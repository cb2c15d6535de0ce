/*
 * Lets the user pick a font from a list preference whose dialog previews each entry in its own
 * typeface. Each time the dialog is built, a background task loads one typeface per entry through
 * Fonts.loadTypeface. Until it finishes, an empty view stays visible; then a FontListAdapter is
 * attached with the current value as the checked row. Tapping a row dismisses the dialog, stores
 * that row's value and passes it to the change listener. OK and Cancel only dismiss. The stored
 * value must parse as an integer row index.
 */
package mobi.qualeren.hellolockscreen.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.qualeren.hellolockscreen.util.Fonts;
import mobi.qualeren.hilocker.R;

public class MListPreferenceFont extends ListPreference {

    /**
     * Task for the dialog built most recently; kept so the next opening can cancel the previous
     * load.
     */
    private FontLoadTask fontLoadTask;
    private ListView listView;
    private LayoutInflater layoutInflater;
    private TextView titleView;
    private Button cancelButton;
    /**
     * When true, the matching dialog button is hidden as the dialog is built.
     */
    private boolean hideCancelButton = false;
    private boolean hideOkButton = false;
    private Button okButton;
    private TextView summaryView;
    private View emptyView;
    private FontListAdapter fontAdapter;

    public MListPreferenceFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setNegativeButton(null, null);
        builder.setPositiveButton(null, null);
        builder.setTitle(null);

        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.custom_dialog_listview_fonts, null);
        emptyView = view.findViewById(R.id.emptyView);
        emptyView.setVisibility(View.VISIBLE);
        listView = (ListView) view.findViewById(R.id.listView);

        // Restart the background font loading for this dialog
        if (fontLoadTask != null) fontLoadTask.cancel(true);
        fontLoadTask = new FontLoadTask();
        fontLoadTask.execute();

        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Order: dismiss, then setValueIndex stores and persists the entry value at this
                // row, then the listener gets the new value; its result is not checked.
                if (getDialog() != null) getDialog().dismiss();
                setValueIndex(position);
                getOnPreferenceChangeListener().onPreferenceChange(MListPreferenceFont.this, getValue());
            }
        });

        TextView textTitle = (TextView) view.findViewById(R.id.title);

        okButton = (Button) view.findViewById(R.id.btnOk);
        cancelButton = (Button) view.findViewById(R.id.btnCancel);

        if (hideOkButton) okButton.setVisibility(View.GONE);
        if (hideCancelButton) cancelButton.setVisibility(View.GONE);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MListPreferenceFont.this.getDialog().dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MListPreferenceFont.this.getDialog().dismiss();
            }
        });

        textTitle.setText(this.getDialogTitle().toString());

        builder.setView(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {

        // Uses the inflater set in the constructor, since this can run before any dialog has been
        // prepared.
        return layoutInflater.inflate(R.layout.preference_list, parent, false);
    }

    /**
     * Runs for new and recycled rows alike, so later setTitle/setSummary calls show.
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The views are looked up again on each bind, so a recycled row always gets this
        // preference's current title and summary.
        titleView = (TextView) view.findViewById(R.id.title);
        summaryView = (TextView) view.findViewById(R.id.sum);

        ImageView image = (ImageView) view.findViewById(R.id.image);

        if (getIcon() == null) {
            image.setVisibility(View.GONE);
        } else {
            image.setImageDrawable(getIcon());
        }

        titleView.setText(getTitle());
        if (TextUtils.isEmpty(getSummary())) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setText(getSummary().toString());
            summaryView.setVisibility(View.VISIBLE);
        }
    }

    // Loads one typeface per entry, then fills the dialog list
    private final class FontLoadTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<Typeface> typefaces;

        private FontLoadTask() {
            super();
            typefaces = new ArrayList<Typeface>();
        }

        @Override
        protected final void onPostExecute(Void result) {

            super.onPostExecute(result);

            // With no entries, nothing is loaded, the empty view stays visible and no adapter is
            // set.
            if (typefaces.size() > 0) {
                emptyView.setVisibility(View.GONE);
                // The checked row is the stored value parsed as an int; for example, value "2"
                // checks the third row. A non-numeric value throws here. The listView and
                // emptyView fields belong to the dialog built most recently.
                fontAdapter = new FontListAdapter(getContext(), typefaces, getEntries(), Integer.parseInt(getValue()));
                listView.setAdapter(fontAdapter);
                fontAdapter.notifyDataSetChanged();
            }

        }

        @Override
        protected final Void doInBackground(Void... params) {
            // Font i is loaded for entry i, so typeface positions line up with the entry positions
            // FontListAdapter reads. This runs off the main thread and fills only the task's own
            // list; views are touched in onPostExecute.
            for (int i = 0; i < getEntries().length; i++) {
                typefaces.add(Fonts.loadTypeface(getContext(), i));
            }
            return null;
        }

    }
}
