/*
 * A list dialog that shows icon-and-label rows, with single-choice mode on its list view. The
 * list, title and buttons are found in onCreate, so the setters that touch views must run after
 * the dialog is created. setItems only stores the list that the adapter reads on every call.
 */
package mobi.qualeren.hellolockscreen.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.qualeren.hellolockscreen.model.ModelIconItem;
import mobi.qualeren.hilocker.R;

public final class SingleChoiceDialog extends Dialog {
	private LayoutInflater inflater;
	
	private Button okButton;
	private Button cancelButton;
	
	private TextView titleView;
	private ListView listView;
	
	private String playStoreUrl = "https://play.google.com/store/apps/details?id=mobi.qualeren.calculator.plus";
	/**
	 * Starts empty from the constructor. setItems replaces the reference, and the adapter reads
	 * this field each time, so row count and content follow whatever list was stored last.
	 */
	private List<ModelIconItem> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog_listview);
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		titleView = (TextView) findViewById(R.id.title);
		
		cancelButton = (Button) findViewById(R.id.btnCancel);
		okButton = (Button) findViewById(R.id.btnOk);
		
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ItemAdapter());
		// Single-choice mode lets the list track one checked position at a time.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	public SingleChoiceDialog(Context context) {
		super(context);
		items = new ArrayList<ModelIconItem>();
	}
	
	private final class ItemAdapter extends BaseAdapter{
		/**
		 * One holder field is reused by every getView call. It is reassigned at the top of each
		 * call, so it only refers to the row being bound.
		 */
		private ViewHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its holder in its tag, so the child lookups run only when a new
			// row is inflated.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_list_single_choice_image, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.radio = (RadioButton) convertView.findViewById(R.id.rad);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			ModelIconItem model = (ModelIconItem) getItem(position);
			// A null list entry leaves the row showing whatever a recycled view last held.
			if(model != null){
				holder.text.setText(model.label);
				holder.icon.setImageDrawable(model.icon);
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		private final class ViewHolder{
			TextView text;
			ImageView icon;
			RadioButton radio;
		}
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setItems(List<ModelIconItem> items) {
		this.items = items;
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}
	
	public void setCancelClickListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}

	public void hideOkButton() {
		okButton.setVisibility(View.GONE);
	}
	
}
