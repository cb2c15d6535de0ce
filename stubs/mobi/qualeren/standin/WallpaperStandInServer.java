/*
 * Stand-in for the wallpaper servers the app asks, which can't be reached here: Flickr's REST API
 * and its static photo host, and the app's online wallpaper list. It runs on this machine and
 * serves the pictures of one folder (stubs/wallpaper-server by default):
 *   /services/rest/?method=...&page=P&per_page=N  JSONP jsonFlickrApi({"photos":{...,"photo":[...]},"stat":"ok"})
 *                                                 listing the files of flickr/ (id, owner, secret, server,
 *                                                 farm, title, url_o, url_h), paged as asked
 *   /farm<farm>/<server>/<id>_<secret><size>.jpg  that photo, whatever the size suffix
 *   /photos/<file>                                that photo (its url_o and url_h)
 *   /wallpaper                                    the online list: a JSON array of {"id","link","thumb"} made
 *                                                 from the files of online/, each named by its id (3.jpg is 3)
 *   /online/<file>                                an online wallpaper
 * pointAt(context) stores the three base-address settings, so that the app asks this server.
 * On its own: java -cp target/classes mobi.qualeren.standin.WallpaperStandInServer [folder] [port]
 */
package mobi.qualeren.standin;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.qualeren.hellolockscreen.OnlineWallpaperFragment;
import mobi.qualeren.hellolockscreen.wallz.FlickrWallLoader;
import mobi.qualeren.prefs.StringPrefs;

public final class WallpaperStandInServer {
	private final File folder;
	private final ServerSocket socket;

	public static WallpaperStandInServer start() throws IOException {
		return new WallpaperStandInServer(new File("stubs/wallpaper-server"), 0);
	}

	public static WallpaperStandInServer start(File folder, int port) throws IOException {
		return new WallpaperStandInServer(folder, port);
	}

	public static void main(String[] args) throws Exception {
		WallpaperStandInServer server = start(new File(args.length > 0 ? args[0] : "stubs/wallpaper-server"),
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Wallpaper stand-in server at " + server.baseUrl());
		Thread.sleep(Long.MAX_VALUE);
	}

	private WallpaperStandInServer(File folder, int port) throws IOException {
		this.folder = folder;
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!socket.isClosed()) {
					try {
						final Socket client = socket.accept();
						Thread worker = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(client);
							}
						});
						worker.setDaemon(true);
						worker.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public String baseUrl() {
		return "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort();
	}

	/**
	 * Points the app's server settings at this server.
	 */
	public void pointAt(Context context) {
		StringPrefs.setString(context, FlickrWallLoader.KEY_API_URL, baseUrl() + "/services/rest/");
		StringPrefs.setString(context, FlickrWallLoader.KEY_STATIC_URL, baseUrl() + "/farm%s/");
		StringPrefs.setString(context, OnlineWallpaperFragment.KEY_WALLPAPER_URL, baseUrl() + "/wallpaper");
	}

	public void stop() throws IOException {
		socket.close();
	}

	private void serve(Socket client) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
			String[] request = String.valueOf(in.readLine()).split(" ");
			String line;
			while ((line = in.readLine()) != null && !line.isEmpty()) {
				// headers are not needed
			}
			String target = request.length > 1 ? request[1] : "/";
			int q = target.indexOf('?');
			String path = decode(q < 0 ? target : target.substring(0, q));
			Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
			byte[] body = null;
			String type = "image/jpeg";
			if (path.startsWith("/services/rest")) {
				body = ("jsonFlickrApi(" + photosJson(query) + ")").getBytes("UTF-8");
				type = "application/json";
			} else if (path.equals("/wallpaper")) {
				body = onlineListJson().getBytes("UTF-8");
				type = "application/json";
			} else if (path.startsWith("/farm")) {
				String name = path.substring(path.lastIndexOf('/') + 1);
				List<File> photos = files("flickr");
				int index = parseInt(name.split("_")[0], 0) - 1001;
				body = index >= 0 && index < photos.size() ? read(photos.get(index)) : null;
			} else if (path.startsWith("/photos/")) {
				body = read(new File(new File(folder, "flickr"), path.substring("/photos/".length())));
			} else if (path.startsWith("/online/")) {
				body = read(new File(new File(folder, "online"), path.substring("/online/".length())));
			}
			OutputStream out = client.getOutputStream();
			String status = body != null ? "200 OK" : "404 Not Found";
			if (body == null) {
				body = new byte[0];
			}
			out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
					+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			out.write(body);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				client.close();
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * Flickr's answer to a photo-list method: the files of flickr/, paged by page and per_page.
	 */
	private String photosJson(Map<String, String> query) throws UnsupportedEncodingException {
		List<File> photos = files("flickr");
		int perPage = Math.max(1, parseInt(query.get("per_page"), 100));
		int page = Math.max(1, parseInt(query.get("page"), 1));
		int pages = (photos.size() + perPage - 1) / perPage;
		StringBuilder list = new StringBuilder();
		for (int i = (page - 1) * perPage; i < Math.min(photos.size(), page * perPage); i++) {
			String name = photos.get(i).getName();
			String id = String.valueOf(1001 + i);
			String url = quote(baseUrl() + "/photos/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
			list.append(list.length() > 0 ? "," : "").append("{\"id\":").append(quote(id))
					.append(",\"owner\":\"10000001@N01\",\"secret\":").append(quote("s" + id))
					.append(",\"server\":\"1\",\"farm\":1,\"title\":").append(quote(name.substring(0, name.lastIndexOf('.'))))
					.append(",\"url_o\":").append(url).append(",\"url_h\":").append(url).append("}");
		}
		return "{\"photos\":{\"page\":" + page + ",\"pages\":" + pages + ",\"perpage\":" + perPage + ",\"total\":\""
				+ photos.size() + "\",\"photo\":[" + list + "]},\"stat\":\"ok\"}";
	}

	private String onlineListJson() {
		StringBuilder list = new StringBuilder();
		List<File> online = files("online");
		Collections.sort(online, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Integer.valueOf(id(a)).compareTo(id(b));
			}
		});
		for (File file : online) {
			String name = file.getName();
			String url = quote(baseUrl() + "/online/" + name);
			list.append(list.length() > 0 ? "," : "").append("{\"id\":").append(id(file))
					.append(",\"link\":").append(url).append(",\"thumb\":").append(url).append("}");
		}
		return "[" + list + "]";
	}

	private static int id(File file) {
		return parseInt(file.getName().substring(0, file.getName().lastIndexOf('.')), 0);
	}

	private List<File> files(String sub) {
		File[] found = new File(folder, sub).listFiles();
		List<File> pictures = new ArrayList<File>();
		if (found != null) {
			Arrays.sort(found);
			for (File file : found) {
				String name = file.getName().toLowerCase();
				if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
					pictures.add(file);
				}
			}
		}
		return pictures;
	}

	private static byte[] read(File file) throws IOException {
		if (!file.isFile()) {
			return null;
		}
		byte[] data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int done = 0;
			while (done < data.length) {
				int n = in.read(data, done, data.length - done);
				if (n < 0) {
					break;
				}
				done += n;
			}
		} finally {
			in.close();
		}
		return data;
	}

	private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
			}
		}
		return values;
	}

	private static String decode(String text) throws UnsupportedEncodingException {
		return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
	}

	private static int parseInt(String text, int fallback) {
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			return fallback;
		}
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
