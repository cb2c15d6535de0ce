/*
 * Fills an album grid cell from a ModelPics. Each inflated cell stores its cover, name and count
 * views in an AlbumViewHolder tag, so recycled cells skip the findViewById lookups. Glide loads
 * the cover file into the image view.
 */
package mobi.qualeren.hellolockscreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import mobi.qualeren.hellolockscreen.model.ModelPics;
import mobi.qualeren.hilocker.R;

/**
 * Album adapter: one cell per picture album, with its cover, name and count.
 * AlbumPickerActivity keeps the album name in path, the cover's file in name and the count in size.
 */
public final class AlbumAdapter extends ArrayAdapter<ModelPics>
{
	/**
	 * Built once from the adapter's context and reused for every cell.
	 */
	private LayoutInflater inflater;

	public AlbumAdapter(Context context, ArrayList<ModelPics> albums)
	{
		super(context, R.layout.item_album, albums);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AlbumViewHolder holder;
		// Only new cells are inflated; a recycled view brings back its holder through the tag.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_album, parent, false);
			holder = new AlbumViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		}
		else
			holder = (AlbumViewHolder) convertView.getTag();

		ModelPics album = getItem(position);
		// A null item leaves the recycled cell's old text and image as they were.
		if (album != null)
		{
			holder.name.setText(album.getPath());
			// The count is made into text first; an int passed straight to setText would be taken
			// as a resource id.
			holder.count.setText(String.valueOf(album.getSize()));
			// The cover comes from the album's name field, which holds the file. centerCrop fills
			// the cell and dontAnimate skips Glide's transition.
			Glide.with(getContext()).load(album.getName()).centerCrop().dontAnimate().into(holder.cover);
		}
		return convertView;
	}

	/**
	 * Holds the three looked-up child views of one cell, attached to it as its tag.
	 */
	private static final class AlbumViewHolder
	{
		ImageView cover;
		TextView name;
		TextView count;
	}
}
