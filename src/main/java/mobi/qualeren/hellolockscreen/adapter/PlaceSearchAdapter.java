package mobi.qualeren.hellolockscreen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import mobi.qualeren.hilocker.R;

/**
* Auto complete place hints.
*
*/
@SuppressLint("DefaultLocale")
public final class PlaceSearchAdapter extends ArrayAdapter<PlaceSearchAdapter.Prediction> implements
	Filterable
{

	/**
	 * Replaced as a whole by the filter and read by getCount and getView. The base ArrayAdapter
	 * list is never filled, so this list alone defines the rows.
	 */
	private ArrayList<Prediction> predictions;
	private GoogleApiClient client;
	private LatLngBounds bounds;
	private PlaceViewHolder holder;
	private AutocompleteFilter filter;
	private String filterText;
	
	/**
	 * Returns a Prediction. Its toString gives fullText, which is the text a completion view
	 * inserts on selection.
	 */
	@Override
	public Prediction getItem(int position) {
		
		return getPrediction(position);
	}
	public PlaceSearchAdapter(Context context, GoogleApiClient client,
		LatLngBounds bounds)
	{
		// No list is passed to super; counts and items come from predictions instead.
		super(context, R.layout.search_item);
		predictions = new ArrayList<Prediction>();
		this.client = client;
		this.bounds = bounds;
		// A null filter places no type restriction on the autocomplete request.
		filter = null;
	}

	@Override
	public int getCount()
	{
		return predictions.size();
	}

	/**
	 * Get item from previous list
	 * @param position order of item in list
	 * @return item
	 */
	public Prediction getPrediction(int position)
	{
		return predictions.get(position);
	}

	/**
	 * A new Filter is created on every call.
	 */
	@Override
	public Filter getFilter()
	{
		Filter filter = new Filter()
		{

			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				// Runs on the filter's worker thread. A null constraint becomes the string "null"
				// here. Lowercasing uses the default locale.
				filterText = String.valueOf(constraint).toLowerCase();
				FilterResults results = new FilterResults();
				// check the given constraint
				if (constraint != null)
				{
					// execute text search via the google service
					ArrayList<Prediction> found = loadPredictions(PlaceSearchAdapter.this,
							constraint);
					// if there are predictions return in the list
					if (found != null) 
					{
						// predictions is swapped in by publishResults, on the UI thread. A null
						// result (client not connected, or request failed) leaves the count at 0,
						// so publishResults swaps in an empty list.
						results.values = found;
						results.count = found.size();
					}
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results)
			{
				// set the results directly
				if (results != null && results.count > 0)
				{
					predictions = (ArrayList<Prediction>) results.values;
					notifyDataSetChanged();
				} else
				{
					predictions = new ArrayList<Prediction>();
					notifyDataSetChanged();
					// Invalidating tells the list there is no usable data for this constraint.
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}

	/**
	 * Load prediction result
	 * @param adapter adapter of predictions for the search
	 * @param constraint text search
	 * @return list of prediction
	 */
	private static ArrayList<Prediction> loadPredictions(
		PlaceSearchAdapter adapter, CharSequence constraint)
	{
		ArrayList<Prediction> resultList = null;
		// When the client is not connected, no request is made and null is returned.
		if (adapter.client.isConnected())
		{
			// Blocks for up to 60 seconds. This is tolerable only because it runs on the filter's
			// worker thread, never on the UI thread.
			AutocompletePredictionBuffer autocompletePredictions = Places.GeoDataApi
					.getAutocompletePredictions(adapter.client,
							constraint.toString(), adapter.bounds,
							adapter.filter).await(60, TimeUnit.SECONDS);

			// The buffer is released on both paths, only after the loop has finished reading from
			// it.
			final Status status = autocompletePredictions.getStatus();

			if (status.isSuccess())
			{
				// Get all, completed predictions.
				Iterator<AutocompletePrediction> iterator = autocompletePredictions
						.iterator();
				resultList = new ArrayList<Prediction>(
						autocompletePredictions.getCount());
				while (iterator.hasNext())
				{
					AutocompletePrediction p = iterator.next();
					// The CharacterStyle changes nothing, so the full text carries no visible
					// styling from the service. Highlighting is done in getView instead.
					resultList.add(adapter.new Prediction(
							p.getPlaceId(),
									p.getFullText(new CharacterStyle()
									{

										@Override
										public void updateDrawState(
												TextPaint textPaint)
										{
										}
									})));
				}

				// Buffer release
				autocompletePredictions.release();

			} else
			{
				// Release buffer
				autocompletePredictions.release();
				Log.e("status", status.getStatusMessage() + "--"
						+ status.toString());
			}
		}
		return resultList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.search_item, parent, false);
			holder = new PlaceViewHolder();
			holder.placeName = (TextView) convertView.findViewById(R.id.place);
			convertView.setTag(holder);
		} else
			holder = (PlaceViewHolder) convertView.getTag();
		Prediction item = getPrediction(position);
		if (item != null)
		{
			/*
			 * default text view does not set color to the text highlight so we
			 * must process this with help of spannable
			 */
			// text to search
			String text = String.valueOf(item.fullText).toLowerCase();
			// The match is case-insensitive because both strings are lowercased. Only the first
			// occurrence is colored.
			if (!TextUtils.isEmpty(filterText) && text.contains(filterText))
			{
				// index of start text that to search
				int start = text.indexOf(filterText);
				int end = start + filterText.length();
				if ((start != -1) && (end != -1))
				{
					Spannable highlighted = Spannable.Factory.getInstance().newSpannable(
							item.fullText);
					highlighted.setSpan(new ForegroundColorSpan(Color.BLACK), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.placeName.setText(highlighted, TextView.BufferType.SPANNABLE);
				} else
					holder.placeName.setText(item.fullText);
			} else
				holder.placeName.setText(item.fullText);
		}
		return convertView;
	}

	private final class PlaceViewHolder
	{
		TextView placeName;
	}

	/**
	 * Place prediction object.
	 *
	 */
	public final class Prediction
	{
		/**
		 * placeId identifies the place for later lookups. fullText is what the row and toString
		 * show.
		 */
		public CharSequence placeId;
		public CharSequence fullText;

		Prediction(CharSequence placeId, CharSequence fullText)
		{
			this.placeId = placeId;
			this.fullText = fullText;
		}

		@Override
		public String toString()
		{
			return fullText.toString();
		}
	}
}
