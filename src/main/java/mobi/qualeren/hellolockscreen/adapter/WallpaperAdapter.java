/*
 * Shows WallpaperItem thumbnails in fixed-size grid cells and marks the active or selected
 * wallpaper. Cell width comes from the display width divided by the column count, and the height
 * keeps a 9:16 portrait ratio. In download mode each cell shows a download badge and loads the
 * item's URL. Otherwise built-in items load from a resource id and the rest from a file path.
 * Highlighting depends on the static selection-mode flag in LocalWallpaperFragment and on two
 * preferences read by loadPreferences, which must be called again before preference changes show.
 */
package mobi.qualeren.hellolockscreen.adapter;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import mobi.qualeren.hellolockscreen.LocalWallpaperFragment;
import mobi.qualeren.hellolockscreen.model.WallpaperItem;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

/**
 * Wallpaper adapter.
 *
 */
public final class WallpaperAdapter extends ArrayAdapter<WallpaperItem>

{

	private Context context;
	private LayoutInflater inflater;
	private WallpaperViewHolder holder;
	private String selectedWallpaper;
	private boolean downloadOnly;
	private int itemWidth;
	private int itemHeight;
	private boolean useLocalSchedule;


	/**
	 * Constructor
	 * @param context context
	 * @param objects list of items
	 * @param isDownloadMode true if request downloading
	 */
	public WallpaperAdapter(Context context,
			ArrayList<WallpaperItem> objects,
			boolean isDownloadMode)
	{
		super(context, R.layout.item_wallpaper, objects);
		this.context = context;
		inflater = LayoutInflater.from(context);
		downloadOnly = isDownloadMode;

		WindowManager mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = mWindowManager.getDefaultDisplay();
		itemWidth = (display.getWidth() / context.getResources().getInteger(
				R.integer.number_columns))
				- context.getResources().getDimensionPixelSize(
						R.dimen.padding_item_wall);
		// For example, a display width of 1080, 3 columns and 10 px padding give a width of 360 -
		// 10 = 350 and a height of 350 * 16 / 9 = 622 after integer division.
		itemHeight = (itemWidth * 16) / 9;
		loadPreferences();
	}

	public void loadPreferences()
	{
		// With the local schedule on, this value is compared as a numeric id against built-in
		// items and must parse as an integer. With it off, it is compared against file item names,
		// ignoring case.
		selectedWallpaper = StringPrefs.getString(context,
				"key_wall_selected_schedule", "10004");
		useLocalSchedule = Prefs.getBoolean(context,
				"key_wall_local_schedule", true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater
					.inflate(R.layout.item_wallpaper, parent, false);
			holder = new WallpaperViewHolder();
			holder.wallImage = (ImageView) convertView.findViewById(R.id.wall);
			holder.checkImage = (ImageView) convertView
					.findViewById(R.id.check);
			holder.downloadImage = (ImageView) convertView
					.findViewById(R.id.download);
			holder.frame = (FrameLayout) convertView.findViewById(R.id.fram);

			convertView.setTag(holder);
		} else
			holder = (WallpaperViewHolder) convertView.getTag();

		// fixed size for cell
		ViewGroup.LayoutParams params = convertView
				.getLayoutParams();
		// Cells are resized on every bind, so recycled cells also take the current size.
		if (params != null)
		{
			params.height = itemHeight;
			params.width = itemWidth;
			convertView.setLayoutParams(params);
		}
		WallpaperItem item = getItem(position);
		if (item != null)
		{
			if (!downloadOnly)
			{
				// Visibility, frame and check state are set in every branch because cells are
				// reused.
				holder.downloadImage.setVisibility(View.GONE);
				if (item.isBuiltin())
				{
					// Wrapping the id in Integer makes Glide load it as a drawable resource rather
					// than as a string path.
					Glide.with(context).load(Integer.valueOf(item.getResId())).asBitmap().override(itemWidth, itemHeight).dontAnimate().into(holder.wallImage);
					// Selection mode takes precedence: while it is on, only items marked selected
					// are framed, and the stored schedule choice is ignored.
					if (LocalWallpaperFragment.selectionMode && item.isSelected())
					{
						holder.frame
								.setBackgroundResource(R.drawable.frame_theme_selected);
						holder.checkImage.setVisibility(View.VISIBLE);
					}
					else if (useLocalSchedule && (item.getWallpaperId() == Integer
							.parseInt(selectedWallpaper)) 
							&& !LocalWallpaperFragment.selectionMode)
					{
						if (!LocalWallpaperFragment.selectionMode) {
						holder.frame
						.setBackgroundResource(R.drawable.frame_theme_selected);
						holder.checkImage.setVisibility(View.VISIBLE);
						}
					} else
					{
						holder.frame
								.setBackgroundResource(R.drawable.frame_theme);
						holder.checkImage.setVisibility(View.GONE);
					}
				}
				else
				{
					// The file scheme turns the item's name, used here as a path, into a URI that
					// Glide can open.
					Glide.with(context).load("file://" + item.getName()).asBitmap().override(itemWidth, itemHeight).dontAnimate().into(holder.wallImage);
					if (LocalWallpaperFragment.selectionMode && item.isSelected())
					{
						holder.frame
								.setBackgroundResource(R.drawable.frame_theme_selected);
						holder.checkImage.setVisibility(View.VISIBLE);
					}
					else if (!useLocalSchedule && selectedWallpaper
					        .equalsIgnoreCase(item.getName()) 
					        && !LocalWallpaperFragment.selectionMode)
					{
						holder.frame
								.setBackgroundResource(R.drawable.frame_theme_selected);
						holder.checkImage.setVisibility(View.VISIBLE);
					} else
					{
						holder.frame
								.setBackgroundResource(R.drawable.frame_theme);
						holder.checkImage.setVisibility(View.GONE);
					}
				}
			}
			else
			{
		    	// Download mode never shows the check overlay, and the image is center-cropped to
		    	// the cell.
		    	holder.downloadImage
						.setVisibility(View.VISIBLE);
				holder.checkImage.setVisibility(View.GONE);
				Glide.with(context).load(item.getUrl()).asBitmap().override(itemWidth, itemHeight).centerCrop().into(holder.wallImage);
			}
		}

		return convertView;
	}

	private final class WallpaperViewHolder
	{
		private ImageView wallImage;
		private ImageView checkImage;
		private ImageView downloadImage;
		private FrameLayout frame;
	}

}
