/*
 * Shows a text preference as a row from its own layout and edits the text in a dialog built from a
 * custom layout. onPrepareDialogBuilder strips the builder's stock title and buttons, moves the
 * preference's EditText into the custom view and wires up OK and Cancel. OK saves the text and
 * then reports it to the change listener. onBindView fills in the title, summary and optional icon
 * each time the row is bound.
 */
package mobi.qualeren.hellolockscreen.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.qualeren.hilocker.R;

public class MEditTextPreference extends EditTextPreference {

    private ViewGroup containerView;
    private TextView summaryView;
    /**
     * Public so other code can reach the title view; it points at the most recently bound row and
     * is null until the first bind.
     */
    public TextView titleView;

    public MEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // With the stock buttons and title cleared, the custom layout's own title and buttons are
        // the only ones the dialog shows.
        builder.setNegativeButton(null, null);
        builder.setPositiveButton(null, null);
        builder.setTitle(null);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_edittext, null);

        TextView dialogTitleView = (TextView) view.findViewById(R.id.textTitle);

        // The preference's own EditText goes into this layout: showDialog shows the keyboard
        // through it (Android 11 and later), which fails unless it is in the dialog's window.
        final EditText editText = getEditText();
        // A view can have only one parent, so the EditText is detached from the previous dialog's
        // layout first; otherwise addView would throw when the dialog opens a second time.
        if (editText.getParent() != null) {
            ((ViewGroup) editText.getParent()).removeView(editText);
        }
        ((ViewGroup) view.findViewById(R.id.etextMessage)).addView(editText);

        Button okButton = (Button) view.findViewById(R.id.btnOk);
        Button cancelButton = (Button) view.findViewById(R.id.btnCancel);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is stored before the listener hears of it, and the listener's boolean
                // result is not checked, so the text is saved whatever it returns.
                MEditTextPreference.this.setText(editText.getText().toString());
                MEditTextPreference.this.getOnPreferenceChangeListener().onPreferenceChange(MEditTextPreference.this, editText.getText().toString());
                MEditTextPreference.this.getDialog().dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MEditTextPreference.this.getDialog().dismiss();
            }
        });

        // toString() is called on the dialog title, so the preference must have one set.
        dialogTitleView.setText(this.getDialogTitle().toString());

        // An empty saved value clears the field instead of keeping text typed during an earlier
        // opening.
        if (!TextUtils.isEmpty(getText().toString())) {
            editText.setText(getText().toString());
        } else {
            editText.setText("");
        }

        builder.setView(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        containerView = parent;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the hosting list attaches the returned row itself.
        return li.inflate(R.layout.preference, parent, false);
    }

    /**
     * Runs for new and recycled rows alike, so later setTitle/setSummary calls show.
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        titleView = (TextView) view.findViewById(R.id.title);
        summaryView = (TextView) view.findViewById(R.id.sum);

        ImageView image = (ImageView) view.findViewById(R.id.image);
        // With no icon, the image slot is removed from the layout (GONE) rather than left as a
        // blank gap.
        if (getIcon() == null) {
            image.setVisibility(View.GONE);
        } else {
            image.setImageDrawable(getIcon());
        }

        titleView.setText(getTitle());
        // A null or empty summary hides the line; otherwise it is set back to VISIBLE, so a row
        // hidden on an earlier bind reappears.
        if (TextUtils.isEmpty(getSummary())) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setText(getSummary());
            summaryView.setVisibility(View.VISIBLE);
        }
    }
}
