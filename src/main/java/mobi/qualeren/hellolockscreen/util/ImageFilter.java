/*
 * Draws a bitmap through a colour matrix into a new ARGB_8888 bitmap of the same size and leaves
 * the source unchanged.
 */
package mobi.qualeren.hellolockscreen.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public final class ImageFilter {
	/**
	 * Colour channels are stretched by this factor around their middle value.
	 */
	private static final float CONTRAST = 1.5f;

	/**
	 * A copy of the bitmap with its contrast raised, so icons stand out on any wallpaper.
	 */
	public static Bitmap applyContrast(Bitmap source) {
		// shift is (1 - 1.5) * 128 = -64, so each colour channel c becomes 1.5c - 64: 128 stays
		// 128, 200 becomes 236 and 50 becomes 11. Results outside 0..255 are clamped, and alpha
		// passes through unchanged.
		float shift = (1 - CONTRAST) * 128;
		ColorMatrix matrix = new ColorMatrix(new float[]{
				CONTRAST, 0, 0, 0, shift,
				0, CONTRAST, 0, 0, shift,
				0, 0, CONTRAST, 0, shift,
				0, 0, 0, 1, 0});
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(result).drawBitmap(source, 0, 0, paint);
		return result;
	}
}
