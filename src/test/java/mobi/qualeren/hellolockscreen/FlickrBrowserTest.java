package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

public class FlickrBrowserTest extends WallpaperTestBase {

	@Test
	public void setDownloadsThePhotoStoresItAndCloses() throws Exception {
		final CarouselPagerActivity activity = Robolectric.buildActivity(CarouselPagerActivity.class).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter().getCount() == 3);

		waitFor(() -> ((android.widget.ImageView) activity.findViewById(R.id.ivWall)).getDrawable() != null);
		activity.findViewById(R.id.btnSET).performClick();
		completeDownloads();

		String selected = StringPrefs.getString(app, "key_wall_selected_schedule", "");
		assertEquals(CarouselPagerActivity.wallzDirectory + "/dunes.jpg", selected);
		assertEquals(new File("stubs/wallpaper-server/flickr/dunes.jpg").length(), new File(selected).length());
		assertFalse(Prefs.getBoolean2(app, "key_wall_local_schedule", true));
		assertTrue(activity.isFinishing());
	}
}
