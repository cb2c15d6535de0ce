/*
 * Shows a list preference through a single row view that is inflated once in the constructor and
 * returned on every onCreateView. Clicking the row's main area calls the preference's onClick,
 * which for a DialogPreference opens the dialog. The dialog lists the entries as text with radio
 * buttons and checks the row whose position equals the stored value parsed as an integer. Tapping
 * an entry dismisses the dialog, stores it through setValueIndex and reports the new value to the
 * change listener. OK and Cancel only dismiss.
 */
package mobi.qualeren.hellolockscreen.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import mobi.qualeren.hilocker.R;

public class MListPreferenceTwoIcon extends ListPreference {

    private LayoutInflater layoutInflater;
    private TextView titleView;
    private Button cancelButton;
    private boolean hideCancelButton = false;
    private boolean hideOkButton = false;
    private Button okButton;
    private TextView summaryView;
    /**
     * Built once and returned by every onCreateView call, so each bind updates this same view
     * instead of a fresh one.
     */
    private View mainView;
    private ImageView iconView;
    private ImageView settingsIconView;
    /**
     * Builder from the most recent onPrepareDialogBuilder call.
     */
    private AlertDialog.Builder dialogBuilder;

    public MListPreferenceTwoIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainView = layoutInflater.inflate(R.layout.preference_list_two_icon, null);
        // The listener sits on the inner mainView child rather than the root, so only that area
        // opens the dialog.
        mainView.findViewById(R.id.mainView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MListPreferenceTwoIcon.this.onClick();
            }
        });

        titleView = (TextView) mainView.findViewById(R.id.title);
        summaryView = (TextView) mainView.findViewById(R.id.sum);
        iconView = (ImageView) mainView.findViewById(R.id.image);
        settingsIconView = (ImageView) mainView.findViewById(R.id.imageSettings);

        // The title is copied once here from the XML attributes; onBindView copies it again on
        // each bind.
        titleView.setText(this.getTitle());

    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        this.dialogBuilder = builder;

        builder.setNegativeButton(null, null);
        builder.setPositiveButton(null, null);
        builder.setTitle(null);

        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.custom_dialog_listview, null);
        ListView listView = (ListView) view.findViewById(R.id.listView);

        // A new adapter per opening, which reads the entries and the value live from the
        // preference.
        IconChoiceAdapter adapter = new IconChoiceAdapter();
        listView.setAdapter(adapter);

        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getDialog() != null) getDialog().dismiss();
                // Same order as a font pick: dismiss, store and persist the value at this row,
                // then notify the listener without checking its result.
                setValueIndex(position);
                getOnPreferenceChangeListener().onPreferenceChange(MListPreferenceTwoIcon.this, getValue());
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
                MListPreferenceTwoIcon.this.getDialog().dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MListPreferenceTwoIcon.this.getDialog().dismiss();
            }
        });

        // toString() is called on the dialog title, so one must be set.
        textTitle.setText(this.getDialogTitle().toString());

        builder.setView(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {

        return mainView;
    }

    /**
     * Copies the current title and summary on every bind, so later setTitle/setSummary calls show.
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        titleView.setText(getTitle());
        summaryView.setText(getSummary());
        // The summary shows only when non-empty; a null summary is hidden as well.
        summaryView.setVisibility(TextUtils.isEmpty(getSummary()) ? View.GONE : View.VISIBLE);
    }

    private final class IconChoiceAdapter extends BaseAdapter {

        /**
         * Reassigned on every getView call; it holds no state from one row to the next.
         */
        private IconChoiceViewHolder holder;

        @Override
        public final int getCount() {
            return getEntries().length;
        }

        @Override
        public final Object getItem(int position) {
            return getEntries()[position];
        }

        @Override
        public final long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public final View getView(int position, View convertView,
                                  ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_list_single_choice,
                        parent, false);
                holder = new IconChoiceViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.rad);
                convertView.setTag(holder);
            } else {
                holder = (IconChoiceViewHolder) convertView.getTag();
            }

            String data = String.valueOf(getItem(position));
            // An empty entry leaves a recycled row showing the previous row's text.
            if (!TextUtils.isEmpty(data)) {
                holder.textView.setText(data);
            }

            // The value is parsed again for every row; for example, value "1" checks the second
            // row. A non-numeric value throws.
            if (Integer.parseInt(getValue()) == position) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }

            return convertView;
        }

        private final class IconChoiceViewHolder {

            TextView textView;
            RadioButton radioButton;

        }

    }


}
