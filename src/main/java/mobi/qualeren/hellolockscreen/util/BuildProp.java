/*
 * Loads the build properties file into a Properties object once and answers every lookup from it;
 * getInstance is synchronized, so only one load happens.
 */
package mobi.qualeren.hellolockscreen.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The system's build properties, read once from /system/build.prop.
 */
public final class BuildProp {
	private static BuildProp instance;
	private final Properties properties = new Properties();

	private BuildProp() throws IOException {
		InputStream in = new FileInputStream(new File("/system", "build.prop"));
		try {
			properties.load(in);
		} finally {
			in.close();
		}
	}

	public static synchronized BuildProp getInstance() throws IOException {
		if (instance == null) {
			// If loading throws, instance stays null and the IOException reaches the caller, so
			// the next call tries to load again.
			instance = new BuildProp();
		}
		return instance;
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}
}
