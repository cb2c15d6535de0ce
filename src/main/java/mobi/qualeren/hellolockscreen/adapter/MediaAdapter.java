/*
 * Binds ModelPics entries to square cells of a three-column picture grid. The constructor works
 * out the cell side once from the display width. getView then inflates or reuses a cell and gives
 * new cells that square size. It loads the item's path through Glide, cropped to the same size,
 * and shows a check overlay for selected items. Each cell's view holder is stored on the cell
 * under the R.id.image tag key.
 */
package mobi.qualeren.hellolockscreen.adapter;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import mobi.qualeren.hellolockscreen.model.ModelPics;
import mobi.qualeren.hilocker.R;

/**
 * Media adapter.
 *
 */
public final class MediaAdapter extends ArrayAdapter<ModelPics>

{

	private LayoutInflater mInflater;
	/**
	 * Holder of the cell bound by the latest getView call; it is reassigned on each call and not
	 * kept per position.
	 */
	private MediaViewHolder mViewHolder;
	public boolean enabled = false;
	private int columnWidth;
	
	/**
	 * Constructor of media adapter.
	 * @param context context
	 * @param items list of medias
	 */
	public MediaAdapter(Context context, ArrayList<ModelPics> items)
	{
		super(context, R.layout.item_media, items);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WindowManager windowManager = (WindowManager) 
				context.getSystemService(Context.WINDOW_SERVICE);
        // The cell side is one third of the display width minus the column padding; for example, a
        // 1080 px display with 12 px padding gives 360 - 12 = 348 px.
        Display display = windowManager.getDefaultDisplay();

        
        // view cell width
        columnWidth = display.getWidth() / 3 
        	- context.getResources().getDimensionPixelSize(R.dimen.padding_column);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// check view exists
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_media, parent,
					false);
			mViewHolder = new MediaViewHolder();
			// setup view holder
			mViewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image);
			mViewHolder.checkView = (ImageView) convertView
					.findViewById(R.id.imageCheck);
			ViewGroup.LayoutParams params =
					convertView
					.getLayoutParams();
			
			// Only freshly inflated cells are resized here; recycled cells keep the square size
			// they were given when first inflated.
			if (params != null)
			{
			    params.height = columnWidth;
			    params.width = columnWidth;
			    convertView.setLayoutParams(params);
			}
			convertView.setTag(R.id.image, mViewHolder);
		} else
			mViewHolder = (MediaViewHolder) convertView.getTag(R.id.image);

		ModelPics item = getItem(position);
		if (item != null)
		{
				String url = item.getPath();
				// Decoding at the cell size keeps each bitmap no larger than the cell that shows
				// it.
				Glide.with(getContext()).load(url).centerCrop().override(columnWidth, columnWidth).dontAnimate().into(mViewHolder.imageView);
		
			if (item.isSelected())
			{
				mViewHolder.checkView.setVisibility(View.VISIBLE);
			}
			else
				mViewHolder.checkView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	Runnable refreshTask = new Runnable()
	{

		@Override
		public void run()
		{
			MediaAdapter.this.notifyDataSetChanged();
		}
	};

	private final class MediaViewHolder
	{
		ImageView imageView;
		ImageView checkView;
	}

}
