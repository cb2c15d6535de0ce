/*
 * Shows a loading indicator while a batch of native ads is requested from the StartApp SDK, then
 * swaps it for a vertical list of ad rows. onCreateView inflates the layout, keeps the loading
 * view, the row container and an inflater in fields, and starts the load with this fragment as the
 * listener. The SDK then calls back onReceiveAd or onFailedToReceiveAd, which read those fields.
 * On success each ad gets its own inflated row, and its install button reports a click. On failure
 * the loading view is hidden and the container is shown empty.
 */
package mobi.meldalio.adslib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.Iterator;

public class AdsFragment extends Fragment implements AdEventListener {
	private StartAppNativeAd nativeAd;
	private View loadingView;
	private LinearLayout adContainer;
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment, null);
		loadingView = view.findViewById(R.id.loadingView);
		loadingView.setVisibility(View.VISIBLE);
		// Kept in a field so the callback can inflate rows later, after this method has returned.
		this.inflater = LayoutInflater.from(getActivity());
		adContainer = (LinearLayout) view.findViewById(R.id.adView);
		adContainer.setVisibility(View.GONE);
		nativeAd = new StartAppNativeAd(getActivity());
		// The SDK is asked for ten ads and downloads their bitmaps itself, so onReceiveAd can hand
		// the images straight to the ImageViews.
		NativeAdPreferences nativeAdPreferences = new NativeAdPreferences().setAdsNumber(10).setAutoBitmapDownload(true)
				.setPrimaryImageSize(4);
		nativeAd.loadAd(nativeAdPreferences, AdsFragment.this);
		return view;
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// The load can end after the user has left the screen, with no context for the rows.
		if (!isAdded()) {
			return;
		}
		loadingView.setVisibility(View.GONE);
		adContainer.setVisibility(View.VISIBLE);
		// Rows are appended to the container in the order the SDK returns its ads.
		Iterator<NativeAdDetails> iterator = nativeAd.getNativeAds().iterator();
		while (iterator.hasNext()) {
			final NativeAdDetails details = iterator.next();
			LinearLayout parent = (LinearLayout) inflater.inflate(R.layout.item_ads, null);
			ImageView ivCover = (ImageView) parent.findViewById(R.id.ivCover);
			ImageView ivIcon = (ImageView) parent.findViewById(R.id.ivIcon);
			TextView tvTitle = (TextView) parent.findViewById(R.id.tvTitle);
			TextView tvSum = (TextView) parent.findViewById(R.id.tvSum);
			TextView tvContent = (TextView) parent.findViewById(R.id.tvContent);
			Button btInstall = (Button) parent.findViewById(R.id.btInstall);
			btInstall.setText(getString(R.string.install));

			ivCover.setImageBitmap(details.getImageBitmap());
			ivIcon.setImageBitmap(details.getSecondaryImageBitmap());
			tvTitle.setText(details.getTitle());
			tvSum.setText(details.getInstalls());
			tvContent.setText(details.getDescription());
			// The impression is reported as each row is built, before the user can click anything.
			details.sendImpression(getActivity());
			adContainer.addView(parent);

			// details is final, so each listener captures its own row's ad; only the install
			// button reports a click, not the rest of the row.
			btInstall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					details.sendClick(getContext());
				}
			});
		}
	}

	@Override
	public void onFailedToReceiveAd(Ad ad) {
		loadingView.setVisibility(View.GONE);
		adContainer.setVisibility(View.VISIBLE);
	}
}
