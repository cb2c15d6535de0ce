/*
 * Stand-in for android-stackblur's NativeBlurProcess (a native blur library not served here):
 * a plain box blur in Java, used where RenderScript is missing (before Android 4.3).
 */
package com.enrique.stackblur;

import android.graphics.Bitmap;

public class NativeBlurProcess {
	private static final int RADIUS = 8;

	public static Bitmap blur(Bitmap original) {
		int w = original.getWidth(), h = original.getHeight();
		int[] pixels = new int[w * h];
		original.getPixels(pixels, 0, w, 0, 0, w, h);
		// Two separate box passes, rows then columns, each averaging up to 17 pixels with equal
		// weight; the library's stack blur weights nearer pixels more, so the result here looks
		// flatter.
		pixels = pass(pass(pixels, w, h, 1, w), w, h, w, 1);
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/**
	 * Averages each pixel with its neighbours along one axis: step is the distance between
	 * neighbours, lineStep between lines (rows when blurring across, columns when down).
	 */
	private static int[] pass(int[] in, int w, int h, int step, int lineStep) {
		int[] out = new int[in.length];
		int lines = step == 1 ? h : w, length = step == 1 ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++, n++) {
					int p = in[line * lineStep + k * step];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
				}
				out[line * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
			}
		}
		return out;
	}
}
