/*
 * Builds and shows a new font chooser dialog on every showFontChooser call: one typeface per font
 * name, an adapter that marks the stored choice, and listeners that store a tapped row and then
 * close. Every way of closing passes through the dismiss listener, which reports either the chosen
 * index or -1 to the registered OnFontChangeListener, if there is one.
 */
package mobi.qualeren.hellolockscreen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;

import mobi.qualeren.hellolockscreen.preferences.TypefaceChoiceAdapter;
import mobi.qualeren.hellolockscreen.util.Fonts;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.StringPrefs;

/**
 * Menu button of the clock style screen that opens the font chooser: the greeting in every font
 * of R.array.listEntriesFont. A tapped row is stored as the main font ("font", the index into
 * util.Fonts.fontNames, default "11") and reported to the listener; closing the chooser without a
 * tap reports -1 and stores nothing.
 */
public class FloatingActionButtonFont extends FloatingActionButton {

    public interface OnFontChangeListener {
        /**
         * style receives a row index into the font list, or -1 when the chooser closed without a
         * tap.
         */
        void onFontChanged(int style);
    }

    private OnFontChangeListener onFontChangeListener;

    public FloatingActionButtonFont(Context context) {
        super(context);
    }

    public FloatingActionButtonFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButtonFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnFontChangeListener(OnFontChangeListener listener) {
        onFontChangeListener = listener;
    }

    public void showFontChooser() {
        final Context context = getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_listview_fonts, null);
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        // At least 80% of the screen's width, as MessageDialog's dialogs, so the font names show.
        view.setMinimumWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f));
        dialog.setContentView(view);

        ((TextView) view.findViewById(R.id.title)).setText(R.string.font);

        String[] names = context.getResources().getStringArray(R.array.listEntriesFont);
        ArrayList<Typeface> typefaces = new ArrayList<Typeface>();
        // Typeface i is loaded for name i, so listEntriesFont must not have more entries than
        // Fonts.fontNames, or loading throws; every font is loaded before the dialog shows.
        for (int i = 0; i < names.length; i++) {
            typefaces.add(Fonts.loadTypeface(context, i));
        }
        // The stored value must be a number; anything else makes parseInt throw
        // NumberFormatException before the dialog opens.
        int current = Integer.parseInt(StringPrefs.getString(context, "font", "11"));

        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new TypefaceChoiceAdapter(context, typefaces, names, current));
        // The list always gets every font name, so the empty placeholder is hidden.
        view.findViewById(R.id.emptyView).setVisibility(View.GONE);

        // chosen[0] holds the tapped row; it stays -1 when the chooser is closed any other way
        final int[] chosen = {-1};
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // chosen and the preference are both set before dismiss, so the dismiss listener
                // reports this position instead of -1.
                chosen[0] = position;
                StringPrefs.setString(context, "font", String.valueOf(position));
                dialog.dismiss();
            }
        });

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        // OK and Cancel do the same thing: both only close, so without a row tap the result is -1
        // either way.
        view.findViewById(R.id.btnOk).setOnClickListener(close);
        view.findViewById(R.id.btnCancel).setOnClickListener(close);

        // This runs on every dismissal, whether by a row tap, a button or the back key, so the
        // listener is called once per showing.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (onFontChangeListener != null) {
                    onFontChangeListener.onFontChanged(chosen[0]);
                }
            }
        });
        dialog.show();
    }
}
