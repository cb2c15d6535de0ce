/*
 * Builds Flickr REST request URLs and turns their JSONP responses into lists of Wall objects. A
 * caller fills a URL template's %s placeholders and passes the result to loadWalls on the shared
 * instance. fetchJson sends the request to any API base stored in settings and returns a stored
 * body per URL while it is fresh, otherwise it downloads and stores a new one. loadWalls walks
 * photos.photo, and parseWall keeps only entries with an original or large image link, building
 * thumbnail and large links from farm, server, id and secret.
 */
package mobi.qualeren.hellolockscreen.wallz;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import mobi.qualeren.prefs.LongPreferences;
import mobi.qualeren.prefs.StringPrefs;
import mobi.qualeren.hellolockscreen.HelloLockscreenApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FlickrWallLoader {
    /**
     * Base address of the REST API in the URLs below. The setting KEY_API_URL may hold another one,
     * which requests go to instead (runs and tests point it at this machine).
     */
    public static final String apiUrl = "https://api.flickr.com/services/rest/";
    /**
     * Settings key read by fetchJson. Its value replaces the apiUrl prefix of each request, which
     * works because every template here begins with apiUrl.
     */
    public static final String KEY_API_URL = "key_flickr_api_url";
    /**
     * The static photo host, %s taking the farm; the setting KEY_STATIC_URL may hold another one.
     */
    public static final String staticUrl = "http://farm%s.static.flickr.com/";
    /**
     * Settings key read by buildPhotoUrl. A stored value must keep one %s, because String.format
     * fills it with the farm.
     */
    public static final String KEY_STATIC_URL = "key_flickr_static_url";
    public static final String photoSizesUrl = "https://api.flickr.com/services/rest/?method=flickr.photos.getSizes&api_key=YOUR_FLICKR_API_KEY&photo_id=%s&format=json";
    public static final String recentUrl = "https://api.flickr.com/services/rest/?method=flickr.photos.getRecent&extras=url_o,url_h,tags,owner_name&api_key=YOUR_FLICKR_API_KEY&per_page=50&format=json";
    /**
     * recentUrl has no placeholder, so the page number fills the single %s.
     */
    public static final String recentPagedUrl = FlickrWallLoader.recentUrl + "&page=%s";
    public static final String searchByTagUrl;
    public static final String searchTagsUrl = "https://api.flickr.com/services/rest/?method=flickr.photos.search&tags=%s&sort=interestingness-desc&extras=url_o,url_h,tags,owner_name&api_key=YOUR_FLICKR_API_KEY&per_page=10&format=json";
    public static final String searchTextUrl;
    public static final String userPhotosUrl;
    public static final String userPhotosPagedUrl;
    public static final String groupPhotosUrl;
    public static final String groupPhotosPagedUrl;
    public static final String groupPhotosSmallUrl;
    public static final String hotTagsUrl = "https://api.flickr.com/services/rest/?method=flickr.tags.getHotList&period=week&count=6&api_key=YOUR_FLICKR_API_KEY&format=json";
    public static final String interestingUrl;
    public static final String interestingPagedUrl;
    public static final String interestingLargeUrl = "https://api.flickr.com/services/rest/?method=flickr.interestingness.getList&extras=url_o,url_h,tags,owner_name&api_key=YOUR_FLICKR_API_KEY&per_page=100&format=json&page=%s";
    public static final String userLookupUrl;
    public static final String groupSearchUrl;
    public static final String groupSearchPagedUrl;

    private Context context;

    public static FlickrWallLoader instance;

    static {
        // Templates ending in &tags=, &text=, &user_id= or &group_id= are filled in two steps:
        // String.format sets the page through %s, then the tag, text or id is appended, e.g.
        // String.format(searchByTagUrl, 2) + "sunset". Appending after formatting keeps any % in
        // the value out of the format string. Templates without a trailing key take their single
        // %s for the id, name or text instead.
        StringBuilder urlBuilder = new StringBuilder("https://api.flickr.com/services/rest/?method=flickr.photos.search&sort=interestingness-desc&content_type=6&safe_search=1&extras=url_o,url_h,tags,owner_name&api_key=YOUR_FLICKR_API_KEY&page=%s&per_page=50&format=json");
        searchByTagUrl = urlBuilder.append("&tags=").toString();
        urlBuilder = new StringBuilder("https://api.flickr.com/services/rest/?method=flickr.photos.search&sort=interestingness-desc&content_type=6&safe_search=1&extras=url_o,url_h,tags,owner_name&api_key=YOUR_FLICKR_API_KEY&page=%s&per_page=50&format=json");
        searchTextUrl = urlBuilder.append("&text=").toString();
        urlBuilder = new StringBuilder("https://api.flickr.com/services/rest/?method=flickr.people.getPublicPhotos&user_id=%s&extras=url_o,url_h,tags,owner_name&api_key=YOUR_FLICKR_API_KEY&per_page=50&format=json");
        userPhotosUrl = urlBuilder.toString();
        urlBuilder = new StringBuilder("https://api.flickr.com/services/rest/?method=flickr.people.getPublicPhotos&page=%s&extras=url_o,url_h,tags,owner_name&api_key=YOUR_FLICKR_API_KEY&per_page=50&format=json&user_id=");
        userPhotosPagedUrl = urlBuilder.toString();
        urlBuilder = new StringBuilder("https://api.flickr.com/services/rest/?method=flickr.groups.pools.getPhotos&group_id=%s&extras=url_o,url_h&api_key=YOUR_FLICKR_API_KEY&per_page=50&format=json");
        groupPhotosUrl = urlBuilder.toString();
        urlBuilder = new StringBuilder("https://api.flickr.com/services/rest/?method=flickr.groups.pools.getPhotos&page=%s&extras=url_o,url_h,tags,owner_name&api_key=YOUR_FLICKR_API_KEY&per_page=50&format=json&group_id=");
        groupPhotosPagedUrl = urlBuilder.toString();
        groupPhotosSmallUrl = "https://api.flickr.com/services/rest/?method=flickr.groups.pools.getPhotos&page=%s&extras=url_o,url_h,tags,owner_name&api_key=YOUR_FLICKR_API_KEY&per_page=20&format=json&group_id=";
        urlBuilder = new StringBuilder("https://api.flickr.com/services/rest/?method=flickr.interestingness.getList&extras=url_o,url_h,tags,owner_name&api_key=YOUR_FLICKR_API_KEY&per_page=50&format=json");
        interestingUrl = urlBuilder.toString();
        urlBuilder = new StringBuilder("https://api.flickr.com/services/rest/?method=flickr.people.findByUsername&api_key=YOUR_FLICKR_API_KEY&username=%s&per_page=5&extras=url_o,url_h,tags,owner_name&format=json");
        userLookupUrl = urlBuilder.toString();
        urlBuilder = new StringBuilder("https://api.flickr.com/services/rest/?method=flickr.groups.search&api_key=YOUR_FLICKR_API_KEY&text=%s&per_page=5&extras=url_o,url_h,tags,owner_name&format=json");
        groupSearchUrl = urlBuilder.toString();
        // groupSearchPagedUrl carries two %s, filled in order with the search text and then the
        // page.
        groupSearchPagedUrl = groupSearchUrl + "&page=%s";
        interestingPagedUrl = FlickrWallLoader.interestingUrl + "&page=%s";
    }

    private FlickrWallLoader(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates one shared loader. The context from the first call is kept, and contexts
     * passed on later calls are ignored.
     */
    public static FlickrWallLoader getInstance(Context context) {
        if (instance == null) {
            instance = new FlickrWallLoader(context);
        }
        return instance;
    }

    // Fetches the JSONP response and strips the callback wrapper; results are cached for six hours.
    private String fetchJson(String url) {
        String jsonText = "";
        // Swaps the apiUrl prefix for the base stored under KEY_API_URL, defaulting to apiUrl
        // itself so nothing changes when the setting is unset.
        url = url.replace(apiUrl, StringPrefs.getString(this.context, KEY_API_URL, apiUrl));
        // The rewritten URL forms both cache keys, so each distinct address, page number included,
        // gets its own stored body and timestamp.
        String lastRequestTimeKey = "key_last_request_time_".concat(String.valueOf(url));
        String lastRequestValueKey = "key_last_values_".concat(String.valueOf(url));
        // A missing timestamp reads as 0, so the first request for a URL always goes to the
        // network.
        if (System.currentTimeMillis() - LongPreferences.getLong(this.context, lastRequestTimeKey, 0L) > 21600000L) {
            try {
                URLConnection connection = (new URL(url)).openConnection();
                StringBuilder sb = new StringBuilder();
                // Lines are joined without their line breaks, which JSON does not need.
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                try {
                    while (true) {
                        String line;
                        line = br.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line);
                    }
                } finally {
                    br.close();
                }
                // For a body such as jsonFlickrApi({...}), start is the index just after the first
                // ( and end is the index of the final ), so substring keeps {...}. With no ( in
                // the body, indexOf gives -1 and start becomes 0. An empty body gives end -1, so
                // substring throws and the catch below leaves jsonText empty.
                int start = sb.toString().indexOf("(") + 1;
                int end = sb.toString().length() - 1;
                jsonText = sb.toString().substring(start, end);
                // Only a non-empty body is stored with its time. After a failure nothing is
                // written, so the next call retries instead of serving an empty cached value.
                if (!TextUtils.isEmpty(jsonText)) {
                    StringPrefs.setString(this.context, lastRequestValueKey, jsonText);
                    LongPreferences.putLong(this.context, lastRequestTimeKey, System.currentTimeMillis());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Inside the window the stored body is returned without network access, or an empty
            // string if nothing was stored.
            jsonText = StringPrefs.getString(this.context, lastRequestValueKey, "");
        }
        return jsonText;
    }

    private static String buildPhotoUrl(JSONObject json, PhotoSize size) throws JSONException {
        // Reads the setting through the application context because the method is static. Example:
        // farm 5, server 4321, id 99, secret ab and size _b give the static base for farm 5
        // followed by 4321/99_ab_b.jpg.
        String url = String.format(StringPrefs.getString(HelloLockscreenApplication.getAppContext(), KEY_STATIC_URL, staticUrl),
                json.getString("farm")) +
                json.getString("server") +
                "/" +
                json.getString("id") +
                "_" +
                json.getString("secret");
        // _2k_thumb is Flickr's medium size (500 px, "-" in its size table), which takes no suffix.
        if (size != FlickrWallLoader.PhotoSize._2k_thumb) {
            url += size.toString();
        }
        url += ".jpg";
        return url;
    }

    /**
     * Returns null when the entry has neither url_o nor url_h, and on any JSONException, so
     * loadWalls drops the entry. url_h is used only when url_o is absent or empty.
     */
    private static Wall parseWall(JSONObject json) {
        try {
            String photoUrl = "";
            Wall wall = new Wall();
            if (json.has("url_o")) {
                photoUrl = json.getString("url_o");
            }
            if (TextUtils.isEmpty(photoUrl) && json.has("url_h")) {
                photoUrl = json.getString("url_h");
            }
            if (TextUtils.isEmpty(photoUrl)) {
                return null;
            }

            // Title and page link are set only for entries that carry tags. A failure inside this
            // block is printed, and the wall is still returned with whatever was set before it.
            if (json.has("tags")) {
                wall.setTags(json.getString("tags"));
                try {
                    Object title = json.get("title");
                    // JSONObject.get returns a JSON null as an object whose text is "null", so
                    // that text also becomes an empty title. A missing title key makes get throw,
                    // which also skips the page link.
                    wall.title = title != null && !String.valueOf(title).equals("null") ? String.valueOf(title) : "";
                    wall.setPageUrl(String.format("https://www.flickr.com/photos/%s/%s", json.getString("owner"), json.getString("id")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The thumbnail uses the suffix-free _2k_thumb size on large screens and _n otherwise,
            // while the large link is always _b. The main URL stays the url_o or url_h value.
            String thumbUrl = buildPhotoUrl(json, HelloLockscreenApplication.isLargeScreen ? FlickrWallLoader.PhotoSize._2k_thumb : FlickrWallLoader.PhotoSize._n);
            String largeUrl = buildPhotoUrl(json, FlickrWallLoader.PhotoSize._b);
            wall.thumbUrl = thumbUrl;
            wall.setLargeUrl(largeUrl);
            wall.setUrl(photoUrl);
            return wall;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The url must already have its placeholders filled. Returns an empty list when the fetch
     * yields nothing, the body lacks a photos key or the body is not valid JSON. A JSONException
     * partway through the array keeps the walls already added.
     */
    public final ArrayList<Wall> loadWalls(String url) {
        ArrayList<Wall> wallz = new ArrayList<>();
        String jsonText = fetchJson(url);
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                JSONObject json = new JSONObject(jsonText);
                if (json.has("photos")) {
                    JSONArray photosArray =
                            json.getJSONObject("photos").getJSONArray("photo");
                    for (int i = 0; i < photosArray.length(); i++) {
                        Wall wall = parseWall(photosArray.getJSONObject(i));
                        if (wall != null) {
                            wallz.add(wall);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return wallz;
    }

    // Constant names are appended to photo URLs as Flickr size suffixes (_2k_thumb: none).
    enum PhotoSize {
        _s, _n, _t, _m, _b, _h, _z, _o, _c, _2k_thumb
    }
}
