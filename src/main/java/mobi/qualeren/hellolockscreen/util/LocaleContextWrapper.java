/*
 * Builds a context whose configuration carries the locale from LocaleManager, and also makes that
 * locale the JVM's default.
 */
package mobi.qualeren.hellolockscreen.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources use the language chosen in LocaleManager.
 */
public final class LocaleContextWrapper extends ContextWrapper {

	private LocaleContextWrapper(Context base) {
		super(base);
	}

	public static ContextWrapper wrap(Context context) {
		Locale locale = LocaleManager.getInstance().getLocale();
		Locale.setDefault(locale);
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		// From API 17 a separate configuration context is created and the base context's resources
		// are left alone; on older versions the copied configuration is pushed into the passed
		// context's own resources, which changes them in place.
		if (AppUtils.isJellyBeanMr1OrLater()) {
			configuration.setLocale(locale);
			context = context.createConfigurationContext(configuration);
		} else {
			configuration.locale = locale;
			context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
		}
		return new LocaleContextWrapper(context);
	}
}
