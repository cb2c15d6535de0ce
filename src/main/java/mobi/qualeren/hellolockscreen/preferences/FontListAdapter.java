/*
 * Lists font choices for a single-choice dialog. Each row shows the same greeting sample in the
 * typeface at its position, and the radio button is checked on the row whose position equals the
 * selected index given at construction. Entries and typefaces are parallel lists read by position.
 * The entries array sets the row count, so the typeface list must hold at least as many items as
 * there are entries. Rows are recycled through a holder stored as the view's tag.
 */
package mobi.qualeren.hellolockscreen.preferences;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.qualeren.hellolockscreen.util.Greeter;
import mobi.qualeren.hilocker.R;

public final class FontListAdapter extends BaseAdapter {

    /**
     * Holder of the row bound most recently; every getView call reassigns it, so it carries no
     * state from one row to the next.
     */
    private FontViewHolder viewHolder;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Typeface> typefaces;
    private String[] entries;
    private int selectedIndex;
    private Greeter sampleTextProvider;

    public FontListAdapter(Context context, ArrayList<Typeface> typefaces, String[] entries, int selectedIndex) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.entries = entries;
        this.selectedIndex = selectedIndex;
        this.sampleTextProvider = new Greeter(this.context);
        this.typefaces = typefaces;

    }

    /**
     * Works like the String[] constructor, but first copies each entry's toString() into a new
     * String array; a null element throws here.
     */
    public FontListAdapter(Context context, ArrayList<Typeface> typefaces, CharSequence[] entries,
                           int selectedIndex) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.entries = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            this.entries[i] = entries[i].toString();
        }
        this.selectedIndex = selectedIndex;
        this.sampleTextProvider = new Greeter(this.context);
        this.typefaces = typefaces;
    }

    @Override
    public int getCount() {
        return entries.length;
    }

    @Override
    public Object getItem(int position) {
        return entries[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_single_choice,
                    parent, false);
            viewHolder = new FontViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
            // Text size is set in pixels from a dimension resource, and only when the row is first
            // inflated; recycled rows keep the size they already have.
            viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_size_font));
            viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.rad);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FontViewHolder) convertView.getTag();
        }

        // Each row shows the same sample text rendered in that entry's typeface
        String data = String.valueOf(getItem(position));
        // An empty entry sets nothing, so a recycled row keeps the sample and typeface of whatever
        // row it showed before.
        if (!TextUtils.isEmpty(data)) {
            String helloSample = sampleTextProvider.helloGreeting();
            viewHolder.textView.setText(helloSample);
            viewHolder.textView.setTypeface(typefaces.get(position));
        }

        // The check follows the index fixed at construction; clicking a row does not move it
        // within this adapter.
        if (selectedIndex == position) {
            viewHolder.radioButton.setChecked(true);
        } else {
            viewHolder.radioButton.setChecked(false);
        }

        return convertView;
    }

    private final class FontViewHolder {
        TextView textView;
        RadioButton radioButton;
    }

}
