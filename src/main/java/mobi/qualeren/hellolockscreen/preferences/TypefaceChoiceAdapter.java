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

/**
 * Single-choice list where every row shows the same greeting, each in a different typeface. Row n
 * uses typefaces.get(n), so typefaces needs at least as many entries as items.
 */
public final class TypefaceChoiceAdapter extends BaseAdapter {

	 private ViewHolder holder;
	 private LayoutInflater inflater;
	 private String[] items;
	 private int selectedIndex;
	 private Context context;
	 private Greeter textProvider;
	 private ArrayList<Typeface> typefaces;
	 
	 public TypefaceChoiceAdapter(Context context,
			  ArrayList<Typeface> typefaces,
             CharSequence[] itemsChar,
             int checkedItem) {
   // Cache the LayoutInflate to avoid asking for a new one each time.
   this.context = context;
   inflater = LayoutInflater.from(this.context);

   // Copy items
   items = new String[itemsChar.length];
   for (int i = 0; i < itemsChar.length; i++) {
       // Each entry is converted with toString(), so a null entry throws here.
       items[i] = itemsChar[i].toString();
   }

   selectedIndex = checkedItem;
   
   this.textProvider = new Greeter(this.context);
   this.typefaces = typefaces;
}
	 
	 public TypefaceChoiceAdapter(Context context,
			 ArrayList<Typeface> typefaces,
             String[] typefacesNames,
             int checkedItem) {
    // Cache the LayoutInflate to avoid asking for a new one each time.
    this.context = context;
    inflater = LayoutInflater.from(this.context);

    // Copy items
    this.items = typefacesNames;
    selectedIndex = checkedItem;
    
    this.textProvider = new Greeter(this.context);
    this.typefaces = typefaces;
}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
	// A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row.
	
	    // When convertView is not null, we can reuse it directly, there is no need to re-inflate it.
	    // We only inflate a new View when the view supplied by ListView is null.
	    if (convertView == null) {
	        convertView = inflater.inflate(R.layout.item_list_single_choice, parent, false);
	        // Creates a ViewHolder and store references to the two children views we want to bind data to.
	        holder = new ViewHolder();
	        holder.textView = (TextView) convertView.findViewById(R.id.text);
	        // Pixel units because getDimensionPixelSize already converted the dimension; the
	        // default sp unit would scale it a second time.
	        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_size_font));
	        
	        holder.radioButton = (RadioButton) convertView.findViewById(R.id.rad);

	        // Bind the data efficiently with the holder.
	
	        convertView.setTag(holder);
	    } else {
	        holder = (ViewHolder) convertView.getTag();
	    }
	
	    // The item name only decides whether the row is filled in. The visible text is always the
	    // greeting, drawn in the matching typeface.
	    final String text = String.valueOf(getItem(position));
	    if(!TextUtils.isEmpty(text)) { 
	    holder.textView.setText(textProvider.helloGreeting());
	    	holder.textView.setTypeface(typefaces.get(position));
	    }
	    // Both branches are needed because a recycled row keeps its old check state. Only the row
	    // at selectedIndex ends up checked.
	    if(selectedIndex == position) {
	    	holder.radioButton.setChecked(true);
	    } else {
	    	holder.radioButton.setChecked(false);
	    }
	    return convertView;
	}

	 @Override
	 public final int getCount() {
	     return items.length;
	 }
	
	 @Override
	 public final Object getItem(int position) {
	     return items[position];
	 }
	
	 @Override
	 public final long getItemId(int position) {
	     // Every row reports id 0.
	     return 0;
	 }

	 private final class ViewHolder {
		 TextView textView;
		 RadioButton radioButton;
	 }

}
