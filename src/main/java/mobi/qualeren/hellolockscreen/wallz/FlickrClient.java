/*
 * Fetches photo lists from the Flickr REST API and turns them into Wall objects. The URL constants
 * hold %s placeholders for String.format, and several end with a parameter name and "=" so that a
 * value can be appended. loadWalls gets the JSON body from fetchCachedJson, which stores the last
 * body and its fetch time in preferences keyed by URL. parseWall then turns each photo entry into
 * a Wall, and buildPhotoUrl assembles static image links from the farm, server, id and secret
 * fields.
 */
package mobi.qualeren.hellolockscreen.wallz;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import mobi.qualeren.hellolockscreen.HelloLockscreenApplication;
import mobi.qualeren.prefs.LongPreferences;
import mobi.qualeren.prefs.StringPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FlickrClient {

	public static FlickrClient instance;
	private Context context;

	// Constant names are the Flickr size suffixes appended to photo URLs (_2k_thumb: none)
	enum PhotoSize {
		_s, _n, _t, _m, _b, _h, _z, _o, _c, _2k_thumb
	}

	/**
	 * The extras parameter makes Flickr include url_o and url_h on each photo, which parseWall
	 * needs; most templates also request tags, which parseWall needs to set the title and page
	 * link.
	 */
	public static final String INTERESTING_URL = "https://api.flickr.com/services/rest/?method=flickr.interestingness.getList"
			+ "&extras=url_o,url_h,tags,owner_name"+ "&api_key=YOUR_FLICKR_API_KEY&per_page=50&format=json",

	INTERESTING_PAGE_URL = INTERESTING_URL + "&page=%s",
			INTERESTING_100_PAGE_URL = "https://api.flickr.com/services/rest/?method=flickr.interestingness.getList"
			+ "&extras=url_o,url_h,tags,owner_name&api_key=YOUR_FLICKR_API_KEY&per_page=100&format=json&page=%s",

	RECENT_URL = "https://api.flickr.com/services/rest/?method=flickr.photos.getRecent" + "&extras=url_o,url_h,tags,owner_name&api_key=YOUR_FLICKR_API_KEY&per_page=50&format=json",

	RECENT_PAGE_URL = RECENT_URL + "&page=%s",

	TAG_SEARCH_URL = "https://api.flickr.com/services/rest/?method=flickr.photos.search&tags=%s&sort=interestingness-desc&extras=url_o,url_h,tags,owner_name"
			+ "&api_key=YOUR_FLICKR_API_KEY&per_page=10&format=json",

	SAFE_TAG_SEARCH_URL = "https://api.flickr.com/services/rest/?method=flickr.photos.search"
			+ "&sort=interestingness-desc&content_type=6&safe_search=1&extras=url_o,url_h,tags,owner_name&api_key"
			+ "=YOUR_FLICKR_API_KEY&page=%s&per_page=50&format=json&tags=",

	SAFE_TEXT_SEARCH_URL = "https://api.flickr.com/services/rest/?method=flickr.photos.search"
			+ "&sort=interestingness-desc&content_type=6&safe_search=1&extras=url_o,url_h,tags,owner_name&api_key"
			+ "=YOUR_FLICKR_API_KEY&page=%s&per_page=50&format=json&text=",

	GROUP_POOL_URL = "https://api.flickr.com/services/rest/?method=flickr.groups.pools.getPhotos&group_id=%s&extras=url_o,url_h&api_key=YOUR_FLICKR_API_KEY"
			+ "&per_page=50&format=json",

	GROUP_POOL_PAGE_URL = "https://api.flickr.com/services/rest/?method=flickr.groups.pools.getPhotos&page=%s"+ "&extras=url_o,url_h,tags,owner_name&api_key=YOUR_FLICKR_API_KEY"
			+ "&per_page=50&format=json&group_id=",

	GROUP_POOL_20_URL = "https://api.flickr.com/services/rest/?method=flickr.groups.pools.getPhotos&page=%s"
			+ "&extras=url_o,url_h,tags,owner_name&api_key=YOUR_FLICKR_API_KEY"
			+ "&per_page=20&format=json&group_id=",

	GROUP_SEARCH_URL = "https://api.flickr.com/services/rest/?method=flickr.groups.search&api_key=YOUR_FLICKR_API_KEY&text=%s"
			+ "&per_page=5&extras=url_o,url_h,tags,owner_name&format=json",

	GROUP_SEARCH_PAGE_URL = GROUP_SEARCH_URL + "&page=%s",

	USER_PHOTOS_URL = "https://api.flickr.com/services/rest/?method=flickr.people.getPublicPhotos&user_id=%s"+ "&extras=url_o,url_h,tags,owner_name&api_key=YOUR_FLICKR_API_KEY"
			+ "&per_page=50&format=json",

	USER_PHOTOS_PAGE_URL = "https://api.flickr.com/services/rest/?method=flickr.people.getPublicPhotos&page=%s"
			+ "&extras=url_o,url_h,tags,owner_name&api_key=YOUR_FLICKR_API_KEY"
			+ "&per_page=50&format=json&user_id=",

	FIND_USER_URL = "https://api.flickr.com/services/rest/?method=flickr.people.findByUsername"
			+ "&api_key=YOUR_FLICKR_API_KEY&username=%s&per_page=5&extras=url_o,url_h,tags,owner_name&format=json",

	PHOTO_SIZES_URL = "https://api.flickr.com/services/rest/?method=flickr.photos.getSizes&api_key=YOUR_FLICKR_API_KEY&photo_id=%s&format=json",
			HOT_TAGS_URL = "https://api.flickr.com/services/rest/?method=flickr.tags.getHotList&period=week&count=6&api_key=YOUR_FLICKR_API_KEY&format=json";

	private FlickrClient(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is stored; later calls return the same object and ignore their
	 * argument.
	 */
	public static FlickrClient getInstance(Context context) {
		if (instance == null)
			instance = new FlickrClient(context);
		return instance;
	}

	// Responses are cached per URL for six hours
	private String fetchCachedJson(String url) {
		// Both keys contain the full URL, so each page and each query string has its own cached
		// body and timestamp; for example, page=1 and page=2 are cached separately.
		String KEY_LAST_REQUEST_TIME = "key_last_request_time_" + url;
		String KEY_LAST_VALUES = "key_last_values_" + url;
		String s = "";
		// The default of 0 makes the offset the whole current epoch time, so the first request for
		// a URL always goes to the network.
		long lastRequestTime = LongPreferences.getLong(context, KEY_LAST_REQUEST_TIME, 0l);
		long currentTimeMillis = System.currentTimeMillis();
		long offset = currentTimeMillis - lastRequestTime;
		// Six hours is 1000*60*60*6 = 21,600,000 ms; the long literal keeps the product in long
		// arithmetic.
		if (offset > 1000l * 60 * 60 * 6) {
			try {
				URL url1 = new URL(url);
				URLConnection conn = url1.openConnection();
				StringBuilder json = new StringBuilder();
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String inputLine;
				try {
					while ((inputLine = in.readLine()) != null) {
						json.append(inputLine);
					}
				} finally {
					in.close();
				}
				// Strip the JSONP callback wrapper
				int start = json.toString().indexOf("(");
				// For "cb({"a":1})" (length 11), "(" is at index 2, so start becomes 3 and end
				// becomes 10, giving {"a":1}; with no "(" present, start is 0 and only the last
				// character is dropped.
				start = start + 1;
				int end = json.toString().length();
				end = end - 1;
				s = json.toString().substring(start, end);
				// Only a non-empty body is stored and timestamped, so an empty result leaves the
				// old cache and time in place, and the next call tries the network again.
				if (!TextUtils.isEmpty(s)){
					StringPrefs.setString(context, KEY_LAST_VALUES, s);
					LongPreferences.putLong(context, KEY_LAST_REQUEST_TIME, System.currentTimeMillis());
				}
			} catch (Exception e) {
				// Any failure here is printed, and s is returned as it stands, usually still
				// empty; the stored cache is not touched.
				e.printStackTrace();
			}
		} else {
			// Inside the six-hour window the stored body is returned, or an empty string if
			// nothing was ever stored.
			s = StringPrefs.getString(context, KEY_LAST_VALUES, "");
		}
		return s;
	}

	public final ArrayList<Wall> loadWalls(String url) {
		// An empty list is returned, never null, when there is no body, no photos, or a parse
		// error.
		ArrayList<Wall> walls = new ArrayList<Wall>();
		String json = fetchCachedJson(url);
		
		if (!TextUtils.isEmpty(json)) {
			JSONObject root;
			try {
				root = new JSONObject(json);
				// A response without a photos object, such as an error reply, gives an empty list.
				if (root.has("photos")) {
					JSONObject photos = root.getJSONObject("photos");
					JSONArray photoArr = photos.getJSONArray("photo");
					Wall wall;
					// Entries that parseWall rejects come back as null and are skipped, so the
					// list can be shorter than the array.
					for (int i = 0; i < photoArr.length(); i++) {
						wall = parseWall(photoArr.getJSONObject(i));

						if (wall != null) {
							walls.add(wall);
						}
					}
				}
			} catch (JSONException e) {
				// If an entry fails to parse partway through, the walls already added are kept and
				// returned.
				e.printStackTrace();
			}
		}
		
		return walls;
	}

	private static Wall parseWall(JSONObject p) {
		Wall w = null;
		try {
			Wall wall = new Wall();
			String url = "";

			// The original size is preferred and url_h is the fallback; if neither is present, the
			// method returns null.
			if (p.has("url_o")) {
				url = p.getString("url_o");
			}

			if (TextUtils.isEmpty(url) && p.has("url_h")) {
				url = p.getString("url_h");
			}

			if (!TextUtils.isEmpty(url)) {
				// The tags, title and page link are set only when tags are present; a failure
				// reading title, owner or id leaves these fields unset, but the wall is still
				// returned.
				if (p.has("tags")) {
					wall.setTags(p.getString("tags"));
					try {
						Object t = p.get("title");
						// p.get throws if the title is missing; a JSON null turns into the text
						// "null", so both that case and the literal word become an empty title.
						wall.title = (t != null && !String.valueOf(t).equals("null")) ? String.valueOf(t) : "";
						StringBuilder sb = new StringBuilder();
						sb.append(String.format("https://www.flickr.com/photos/%s/%s", p.getString("owner"), p.getString("id")));
						wall.setPageUrl(sb.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Large screens get the medium size (_2k_thumb) and others the _n suffix. The full-size
				// link uses _b either way.
				String thumbUrl = HelloLockscreenApplication.isLargeScreen?buildPhotoUrl(p, PhotoSize._2k_thumb):buildPhotoUrl(p, PhotoSize._n);
				String largeUrl = buildPhotoUrl(p, PhotoSize._b);
				wall.thumbUrl = thumbUrl;
				wall.setLargeUrl(largeUrl);
				wall.setUrl(url);
				w = wall;
			}
		} catch (JSONException e) {
			// A JSONException from buildPhotoUrl, such as a missing farm, server, secret or id,
			// makes this method return null, and the entry is dropped.
			e.printStackTrace();
		}
		return w;
	}

	private static String buildPhotoUrl(JSONObject p,
			PhotoSize size) throws JSONException {
		StringBuilder urlBuilder = new StringBuilder();
		// getString throws JSONException if any of the four fields is missing, and it turns
		// numeric values into text.
		String farm = p.getString("farm");
		String server = p.getString("server");
		String secret = p.getString("secret");
		String id = p.getString("id");
		urlBuilder.append("http://").append("farm").append(farm).append(".static.flickr.com/").append(server).append("/").append(id)
				.append("_").append(secret);
		// _2k_thumb is Flickr's medium size (500 px, "-" in its size table), which takes no suffix.
		if (size != PhotoSize._2k_thumb) {
			urlBuilder.append(size.toString());
		}
		urlBuilder.append(".jpg");
		return urlBuilder.toString();
	}
}
