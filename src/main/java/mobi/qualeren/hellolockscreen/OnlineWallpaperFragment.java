/*
 * Shows a grid of online wallpapers that are not yet saved on the device, and saves a tapped one
 * into the local wallpaper folder. Before each list load, the ids already stored in AppDatabase
 * are gathered into downloadedIds. WallpaperLoadTask copies that set on the UI thread, fetches and
 * parses the JSON list in the background, skips stored ids, and swaps the result into
 * onlineWallpapers, which the adapter displays. A tap on an allowed item records selectedPosition
 * and starts a Glide bitmap load into bitmapTarget. bitmapTarget writes a JPEG, stores a row,
 * removes the item from the grid and asks the host WallpaperActivity to refresh its local list.
 */
package mobi.qualeren.hellolockscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import mobi.qualeren.hellolockscreen.adapter.WallpaperAdapter;
import mobi.qualeren.hellolockscreen.data.AppDatabase;
import mobi.qualeren.hellolockscreen.model.WallpaperItem;
import mobi.qualeren.hellolockscreen.util.AppUtils;
import mobi.qualeren.hellolockscreen.util.BillingHelper;
import mobi.qualeren.hellolockscreen.util.HttpFetcher;
import mobi.qualeren.hellolockscreen.view.MessageDialog;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.StringPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineWallpaperFragment extends Fragment implements AdapterView.OnItemClickListener {

	private  GridView gridView;

	private  TextView emptyView;

	/**
	 * Default list address, used whenever KEY_WALLPAPER_URL has no value in StringPrefs.
	 */
	public final String wallpaperUrl = "http://wallpapers.example/hilocker/wallpaper";

	/**
	 * Setting that holds the list's address in place of wallpaperUrl (runs and tests point it at
	 * this machine).
	 */
	public static final String KEY_WALLPAPER_URL = "key_wallpaper_list_url";

	private  WallpaperAdapter adapter;

	/**
	 * Rows re-read from AppDatabase when the view is created and on refresh; they are only used to
	 * fill downloadedIds.
	 */
	private ArrayList<WallpaperItem> savedWallpapers = new ArrayList<>();

	/**
	 * The same list instance the adapter was built with, so it is refilled in place and never
	 * reassigned; it changes only on the UI thread.
	 */
	private  ArrayList<WallpaperItem> onlineWallpapers = new ArrayList<>();

	private  BillingHelper permissionHelper;

	/**
	 * Ids saved locally or downloaded in this session. Each load takes a copy on the UI thread, so
	 * the background parser never reads this set while it changes.
	 */
	private HashSet<Integer> downloadedIds = new HashSet<>();

	/**
	 * Adapter position of the item being downloaded, or -1 before the first tap. bitmapTarget
	 * looks the item up again by this position when the bitmap arrives, so the grid must not be
	 * reordered between the tap and the result.
	 */
	private int selectedPosition = -1;

	private  AppDatabase wallpaperStore;

	private  WallpaperLoadTask loadTask;

	/**
	 * One shared target for every download; its callbacks run on the UI thread and read
	 * selectedPosition and progressDialog at that time.
	 */
	private SimpleTarget<Bitmap> bitmapTarget = new SimpleTarget<Bitmap>() {
		@Override
		public final void onLoadFailed(Exception e, Drawable errorDrawable) {
			// A failed load only closes the dialog, and the item stays in the grid to be tried
			// again.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		@Override
		public final void onResourceReady(Bitmap bm, GlideAnimation<? super Bitmap> transition) {
			if (bm != null) {
				if (bm != null && getActivity() != null) {
					WallpaperItem selectedItem = null;
					// The bounds check covers a grid that has shrunk since the tap.
					if (selectedPosition != -1 && selectedPosition < adapter.getCount()) {
						selectedItem = adapter.getItem(selectedPosition);
					}
					adapter.notifyDataSetChanged();
					File wallpaperDirectory = new File(LocalWallpaperFragment.WALLPAPER_DIR);
					if (!wallpaperDirectory.exists()) {
						wallpaperDirectory.mkdirs();
					}
					// The name comes from the current time in milliseconds, so every save gets a
					// new file instead of overwriting an earlier wallpaper.
					File out = new File(LocalWallpaperFragment.WALLPAPER_DIR,
							System.currentTimeMillis() + ".jpg");
					FileOutputStream outputStream = null;
					try {
						outputStream = new FileOutputStream(out);
						if (bm != null) {
							// compress reports a failed write (a full storage) by its result
							if (!bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
								throw new IOException("wallpaper not written: " + out);
							}
							outputStream.flush();
							// The stream is closed before the row is inserted, so the file is
							// complete before it is listed; the second close in finally then does
							// nothing.
							outputStream.close();
							//marked to omit next download wallpaper with same id
							WallpaperItem item = new WallpaperItem();
							item.setName(out.getAbsolutePath());
							// The row keeps the local path as its name and the online id, so later
							// loads skip this id.
							item.setWallpaperId(selectedItem.getWallpaperId());
							wallpaperStore.insertWallpaper(item);
						}
					} catch (Exception e) {
						// This catches both a failed open or write and the IOException thrown when
						// compress reports failure.
						e.printStackTrace();
						// Not saved: no success, and the item stays to be downloaded again
						selectedItem = null;
					} finally {
						try {
							if (outputStream != null) {
								outputStream.close();
							}
						} catch (Exception e) {
						}
					}
					// selectedItem is non-null here only if the write and the insert both
					// succeeded.
					if (selectedItem != null) {
						Toast.makeText(getActivity(),
								getString(R.string.download_success),
								Toast.LENGTH_SHORT).show();
						// The id goes into the in-memory set at once, so a load started before the
						// store is re-read still skips it.
						downloadedIds.add(selectedItem.getWallpaperId());
						adapter.remove(selectedItem);
						adapter.notifyDataSetChanged();
						((WallpaperActivity) getActivity()).refreshLocalWallpapers();
					}
				}
			}
			// Dismissal has its own try because the dialog may no longer be attached once the
			// activity has gone.
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
		}
	};

	private MessageDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created on attach so that onResume can bind it and onItemClick can hand it to the donate
		// dialog.
		permissionHelper = new BillingHelper(getActivity());
		wallpaperStore = AppDatabase.getInstance(getActivity());
	}

	@Override
	public void onResume() {
		permissionHelper.bindBillingService();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		permissionHelper.unbindBillingService();
		// cancel(true) interrupts the background fetch, and doInBackground also checks isCancelled
		// between entries.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.wallpaper_online_fragment, null);
		emptyView = (TextView) rootView.findViewById(R.id.emptyView);
		gridView = (GridView) rootView.findViewById(R.id.gridWallpaper);
		gridView.setEmptyView(emptyView);
		adapter = new WallpaperAdapter(getActivity(), onlineWallpapers, true);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		// Seeding downloadedIds here, before onViewCreated starts the first load, means already
		// saved wallpapers never appear.
		savedWallpapers.addAll(AppDatabase.loadWallpapers());
		for (WallpaperItem item : savedWallpapers) {
			downloadedIds.add(item.getWallpaperId());
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (AppUtils.isNetworkConnected(getActivity())) {
			new WallpaperLoadTask().execute();
		} else {
			emptyView.setText(getString(R.string.no_internet));
		}
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.wallpapers_online, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// On refresh the id set is rebuilt from the store alone, so ids that were only added in
		// memory are dropped before the new load.
		if (id == R.id.refresh) {
			//refresh feature

			if (AppUtils.isNetworkConnected(getActivity())) {
				Toast.makeText(getActivity(), getString(R.string.refreshding),
						Toast.LENGTH_SHORT).show();
				if (getActivity() != null) {
					savedWallpapers.clear();
					downloadedIds.clear();
					savedWallpapers.addAll(AppDatabase.loadWallpapers());
					for (WallpaperItem saved : savedWallpapers) {
						downloadedIds.add(saved.getWallpaperId());
					}

					if (AppUtils.isNetworkConnected(getActivity())) {
						loadTask = new WallpaperLoadTask();
						loadTask.execute();
					} else {
						Toast.makeText(getActivity(),
								getString(R.string.no_internet),
								Toast.LENGTH_SHORT).show();
						emptyView.setText(getString(R.string.no_internet));
					}
				}
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.no_internet),
						Toast.LENGTH_SHORT).show();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final WallpaperItem wallpaperItem = adapter.getItem(position);
		if (wallpaperItem != null) {

			// Ids up to 104 download freely. Higher ids need BillingHelper.isPremium, and
			// otherwise the donate dialog opens.
			if (wallpaperItem.getWallpaperId() <= 104 //free wallpaper count
					|| BillingHelper.isPremium(getActivity())) {

				selectedPosition = position;


				// A new modal dialog is made for each tap and cannot be cancelled, which blocks a
				// second tap until bitmapTarget dismisses it.
				progressDialog = new MessageDialog(getActivity());
				progressDialog.showProgress();
				progressDialog.show();
				progressDialog.setMessageResource(R.string.downloading);
				progressDialog.hideCancelButton();
				progressDialog.hideOkButton();
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				// getName holds the full-size link, while the thumbnail is in url. The override
				// makes Glide decode to the screen size, so the saved JPEG matches the screen.
				Glide
						.with(OnlineWallpaperFragment.this)
						.load(wallpaperItem.getName())
						.asBitmap()
						.override(HelloLockscreenApplication.screenWidth,
								HelloLockscreenApplication.screenHeight)
						.dontAnimate()
						.into(bitmapTarget);
			} else {
				AppUtils.showDonateDialog(getActivity(), permissionHelper);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Purchases are restored whatever the result code, so premium state is re-read even after
		// a cancelled purchase.
		if (requestCode == 108) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					permissionHelper.handlePurchaseResult(data);
				}
			}
			BillingHelper.restorePurchases(getActivity());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private final class WallpaperLoadTask extends AsyncTask<Void, Void, Void> {
		private String json;
		//wallpapers need to load
		private ArrayList<WallpaperItem> wallpapers = new ArrayList<>();
		//copy of downloadedIds taken on the UI thread, read by doInBackground
		private HashSet<Integer> skippedIds;

		@Override
		protected final void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (getActivity() != null) {
				// An empty fetch result counts as no connection; the empty view text shows only
				// while the grid has no items.
				if (TextUtils.isEmpty(json)) {
					emptyView.setText(getActivity().getString(R.string.no_internet));
				} else {
					emptyView.setText(getActivity().getString(R.string.empty));
				}
				// A load that returns nothing leaves the previous items in place, so a refresh
				// that finds nothing new keeps the old grid.
				if (wallpapers.size() > 0) {
					onlineWallpapers.clear();
					onlineWallpapers.addAll(wallpapers);
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected final void onPreExecute() {
			emptyView.setText(getString(R.string.loading));
			skippedIds = new HashSet<>(downloadedIds);
			super.onPreExecute();
		}

		@Override
		protected final Void doInBackground(Void[] params) {
			// The address is read from StringPrefs at each load, falling back to wallpaperUrl.
			json = HttpFetcher.fetchUrl(StringPrefs.getString(HelloLockscreenApplication.getAppContext(), KEY_WALLPAPER_URL, wallpaperUrl));
			if (!TextUtils.isEmpty(json)) {
				try {
					JSONArray array = new JSONArray(json);
					for (int i = 0; i < array.length(); i++) {
						// Checking for cancellation per entry stops a long list soon after
						// onDestroy.
						if (isCancelled()) {
							return null;
						}
						JSONObject entry = array.getJSONObject(i);
						int id = entry.getInt("id");
						String name = entry.getString("link");
						String thumb = entry.getString("thumb");
						//ignore downloaded before
						if (skippedIds.contains(id)) {
							continue;
						}
						WallpaperItem item = new WallpaperItem();
						item.setName(name);
						item.setUrl(thumb);
						item.setWallpaperId(id);
						wallpapers.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return null;
		}

		@Override
		protected final void onCancelled() {
			super.onCancelled();
		}
	}
}
