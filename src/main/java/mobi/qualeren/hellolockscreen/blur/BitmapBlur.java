/*
 * Makes blurred or darkened copies of a bitmap. blurBitmap uses the RenderScript intrinsic blur on
 * Jelly Bean MR2 and later. On older versions it lays a faint black wash over an RGB_565 copy,
 * then shrinks it and passes it to the native StackBlur routine. Both blur paths work on a copy
 * scaled to 30 percent, so the result is smaller than the input. darken returns a full-size copy
 * under a heavier black wash.
 */
package mobi.qualeren.hellolockscreen.blur;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.enrique.stackblur.NativeBlurProcess;

import mobi.qualeren.hellolockscreen.util.AppUtils;

public final class BitmapBlur {

	@SuppressLint("NewApi")
	private static Bitmap blurWithRenderScript(Context context, Bitmap bitmap) {
		Bitmap resultBitmap;
		// The input is shrunk to 30 percent before blurring, so 1080x1920 becomes 324x576; the
		// fixed radius then covers a larger share of the picture.
		Bitmap original = Bitmap.createScaledBitmap(bitmap,
				(int) (bitmap.getWidth() * 0.3f),
				(int) (bitmap.getHeight() * 0.3f), false);
		// The output buffer has the same size and config as the scaled input; if any step below
		// throws, this unblurred scaled copy is returned.
		resultBitmap = Bitmap.createBitmap(original);
		try {
			RenderScript rs = RenderScript.create(context);
			ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs,
					Element.U8_4(rs));
			Allocation tmpIn = Allocation.createFromBitmap(rs, original);
			Allocation tmpOut = Allocation.createFromBitmap(rs, resultBitmap);
			// A radius of 25 is the largest that ScriptIntrinsicBlur accepts.
			theIntrinsic.setRadius(25.f);
			theIntrinsic.setInput(tmpIn);
			theIntrinsic.forEach(tmpOut);
			// forEach writes the blur into the output allocation, and copyTo moves those pixels
			// back into resultBitmap.
			tmpOut.copyTo(resultBitmap);
			tmpIn.destroy();
			tmpOut.destroy();
			theIntrinsic.destroy();
			rs.destroy();
			// The scaled source is recycled only when every step succeeds.
			original.recycle();
		} catch (Exception e) {
		}
		return resultBitmap;
	}

	public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
		if (AppUtils.isJellyBeanMr2OrLater()) {
			return blurWithRenderScript(context, bitmap);
		}
		try {
			Bitmap tmpBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
			Canvas canvas = new Canvas(tmpBitmap);
			// An alpha of 20 out of 255 darkens the picture by about 8 percent before blurring.
			int color = Color.argb(20, 0, 0, 0);
			canvas.drawColor(color);
			Bitmap handleBitmap = Bitmap.createScaledBitmap(tmpBitmap,
					(int) (bitmap.getWidth() * 0.3f),
					(int) (bitmap.getHeight() * 0.3f), false);
			if (handleBitmap == null) {
				return null;
			}

			Bitmap blurredBitmap = nativeBlur(handleBitmap);
			tmpBitmap.recycle();
			return blurredBitmap;
		} catch (Exception e) {
			// On any exception the untouched input bitmap is returned.
			return bitmap;
		}

	}

	public static Bitmap darken(Bitmap bitmap) {
		try {
			Bitmap tmpBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
			Canvas canvas = new Canvas(tmpBitmap);
			// An alpha of 150 out of 255 darkens the picture by about 59 percent.
			int color = Color.argb(150, 0, 0, 0);
			canvas.drawColor(color);
			return tmpBitmap;
		} catch (OutOfMemoryError error) {
			System.gc();
			return bitmap;
		}
	}

	private static Bitmap nativeBlur(Bitmap bitmap) {
		try {
			return NativeBlurProcess.blur(bitmap);
		} catch (Exception e) {
			// If StackBlur throws, the caller gets the scaled bitmap without blur.
			return bitmap;
		}
	}
}
