/*
 * Stores wallpapers, three app lists, saved Wi-Fi networks and saved Bluetooth devices in one
 * SQLite file at schema version 3. The constructor, reached only through getInstance, opens the
 * writable database into a static field. Every static method uses that field, so getInstance must
 * run before any of them. The insert, load and delete methods map model fields to columns; Wi-Fi
 * and Bluetooth rows are deleted by the _id that the load methods place in rowId.
 */
package mobi.qualeren.hellolockscreen.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import mobi.qualeren.hellolockscreen.model.ModelApp;
import mobi.qualeren.hellolockscreen.model.ModelCategory;
import mobi.qualeren.hellolockscreen.model.ModelEntry;
import mobi.qualeren.hellolockscreen.model.WallpaperItem;
import mobi.qualeren.prefs.Prefs;

public class AppDatabase {
	public static AppDatabase instance = null;
	/**
	 * This field is assigned only in the constructor and stays null until getInstance has run
	 * once.
	 */
	public static SQLiteDatabase sqliteDatabase;
	private Context context;

	public static AppDatabase getInstance(Context context) {
		if (instance == null)
			synchronized (AppDatabase.class) {
				// The application context is kept, so the singleton holds no reference to an
				// activity.
				instance = new AppDatabase(context.getApplicationContext());
			}
		return instance;
	}

	private AppDatabase(Context context) {
		this.context = context;
		sqliteDatabase = new OpenHelper(context, "hellolockscreen.db")
				.getWritableDatabase();
	}

	public class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name) {
			// The version is 3; opening a file that has an older version runs onUpgrade.
			super(context, name, null, 3);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// onCreate runs only when the database file does not exist yet, so this flag marks a
			// first install.
			Prefs.setBoolean(context, "key_is_new_user", true);
			db.execSQL("  CREATE TABLE IF NOT EXISTS wallpaperTb ( _id INTEGER PRIMARY KEY AUTOINCREMENT,path_image TEXT  )  ");
			db.execSQL("  CREATE TABLE IF NOT EXISTS appinfo ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, package TEXT )  ");
			db.execSQL(" CREATE TABLE IF NOT EXISTS tbWifi ( _id INTEGER PRIMARY KEY AUTOINCREMENT, bssid_wifi TEXT, ssid_wifi TEXT)  ");
			db.execSQL("  CREATE TABLE IF NOT EXISTS tbBluetooth ( _id INTEGER PRIMARY KEY AUTOINCREMENT, bluetooth_name TEXT, bluetooth_address TEXT)  ");

			// These two tables are also created in onUpgrade for databases made at older versions.
			db.execSQL("  CREATE TABLE IF NOT EXISTS app_brighten ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, package TEXT )  ");
			db.execSQL("  CREATE TABLE IF NOT EXISTS app_turn_onoff ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, package TEXT )  ");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Version 1 lacked both app tables and version 2 lacked only app_turn_onoff; IF NOT
			// EXISTS keeps a repeated create harmless.
			if (oldVersion == 1) {
				db.execSQL("  CREATE TABLE IF NOT EXISTS app_brighten ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, package TEXT )  ");
				db.execSQL("  CREATE TABLE IF NOT EXISTS app_turn_onoff ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, package TEXT )  ");
			} else if (oldVersion == 2) {
				db.execSQL("  CREATE TABLE IF NOT EXISTS app_turn_onoff ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, package TEXT )  ");
			}
		}

	}

	public static int insertWallpaper(WallpaperItem wallpaperItem) {
		ContentValues values = new ContentValues();
		// A wallpaper id of -1 means none, so SQLite assigns _id; any other value is written as an
		// explicit _id.
		if (wallpaperItem.getWallpaperId() != -1) {
			values.put("_id", wallpaperItem.getWallpaperId());
		}
		values.put("path_image", wallpaperItem.getName());
		// insert returns the new row id, or -1 on failure, narrowed to int.
		return (int) sqliteDatabase.insert("wallpaperTb", null,
				values);
	}

	public static ArrayList<WallpaperItem> loadWallpapers() {
		ArrayList<WallpaperItem> wallpaperItems = new ArrayList<WallpaperItem>();
		String query = " select _id,path_image from wallpaperTb ";
		Cursor cursor = sqliteDatabase.rawQuery(query, null);
		// An empty table yields an empty list.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				WallpaperItem wallpaperItem = new WallpaperItem();
				wallpaperItem.setWallpaperId(cursor.getInt(0));
				wallpaperItem.setName(cursor.getString(1));
				wallpaperItems.add(wallpaperItem);
			}
		}
		try {
			cursor.close();
		} catch (Exception ignore) {
		}
		return wallpaperItems;
	}

	public static void deleteWallpaper(WallpaperItem wallpaperItem) {
		// By file path: the items of the local list carry the path but no row id.
		sqliteDatabase.delete("wallpaperTb", "path_image=?",
				new String[]{String.valueOf(wallpaperItem.getName())});
	}

	public static boolean existsInTable(String packageName, int type) {
		String table = "appinfo";
		// Type 2 selects app_brighten, type 0 selects app_turn_onoff, and any other value, such as
		// 1, selects appinfo; insertApp and deleteApp use the same mapping.
		if (type == 2)
			table = "app_brighten";
		else if (type == 0)
			table = "app_turn_onoff";

		Cursor cursor = null;
		try {
			// The table name comes only from the three literals above, while the package name is
			// bound as a parameter.
			String query = " select * from " + table + " where package=? ";
			cursor = sqliteDatabase.rawQuery(query, new String[]{String.valueOf(packageName)});
			if (cursor == null || cursor.getCount() <= 0)
				return false;
		} finally {
			if (cursor != null)
				closeQuietly(cursor);
		}
		// Returns true when at least one row has this package.
		return true;
	}

	private static void closeQuietly(Cursor cursor) {
		try {
			cursor.close();
		} catch (Exception ignore) {
		}
	}

	public static int insertApp(ModelApp modelApp, int type) {
		String table = "appinfo";
		if (type == 2)
			table = "app_brighten";
		else if (type == 0)
			table = "app_turn_onoff";
		ContentValues values = new ContentValues();
		values.put("name", modelApp.name);
		values.put("package", modelApp.packageName);
		// This insert checks for no existing row, so the same package can be stored twice unless
		// existsInTable is checked first.
		return (int) sqliteDatabase.insert(table, null, values);

	}

	public static void deleteApp(String packageName, int type) {
		String table = "appinfo";
		if (type == 2)
			table = "app_brighten";
		else if (type == 0)
			table = "app_turn_onoff";
		// Removes every row with this package from the chosen table.
		sqliteDatabase.delete(table, " package=?", new String[]{packageName});
	}

	/**
	 * bssid goes into summary and ssid into label. loadWifi reads them back the same way and puts
	 * _id in rowId, which deleteWifi uses as the key.
	 */
	public static long insertWifi(ModelCategory category) {
		ContentValues values = new ContentValues();
		values.put("bssid_wifi", category.getSummary());
		values.put("ssid_wifi", category.getLabel());
		// Returns the new row id, or -1 if the insert fails.
		return sqliteDatabase.insert("tbWifi", null, values);
	}

	/**
	 * Name goes into title and address into subtitle. loadBluetooth puts _id in rowId, which
	 * deleteBluetooth uses as the key.
	 */
	public static long insertBluetooth(ModelEntry entry) {
		ContentValues values = new ContentValues();
		values.put("bluetooth_name", entry.getTitle());
		values.put("bluetooth_address", entry.getSubtitle());
		return sqliteDatabase.insert("tbBluetooth", null, values);
	}

	public static ArrayList<ModelCategory> loadWifi() {
		ArrayList<ModelCategory> categories = new ArrayList<ModelCategory>();
		String query = " select _id,bssid_wifi,ssid_wifi from tbWifi ";
		Cursor cursor = sqliteDatabase.rawQuery(query, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ModelCategory category = new ModelCategory();
				// The _id is kept in rowId so that deleteWifi can find the row again.
				category.setRowId(cursor.getInt(0));
				category.setSummary(cursor.getString(1));
				category.setLabel(cursor.getString(2));

				categories.add(category);
			}
		}
		closeQuietly(cursor);
		return categories;
	}

	public static ArrayList<ModelEntry> loadBluetooth() {
		ArrayList<ModelEntry> models = new ArrayList<ModelEntry>();
		String query = " select _id,bluetooth_name,bluetooth_address from tbBluetooth ";
		Cursor cursor = sqliteDatabase.rawQuery(query, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ModelEntry entry = new ModelEntry();
				// The _id is kept in rowId for deleteBluetooth.
				entry.setRowId(cursor.getInt(0));
				entry.setTitle(cursor.getString(1));
				entry.setSubtitle(cursor.getString(2));

				models.add(entry);
			}
		}
		closeQuietly(cursor);
		return models;
	}

	public static void deleteWifi(ModelCategory category) {
		// The category must carry the _id that loadWifi set.
		sqliteDatabase.delete("tbWifi", "_id=?", new String[]{String.valueOf(category.getRowId())});
	}

	public static void deleteBluetooth(ModelEntry entry) {
		sqliteDatabase.delete("tbBluetooth", "_id=?", new String[]{String.valueOf(entry.getRowId())});
	}
}
