/*
 * Glide transformation that box-blurs a bitmap: blur() copies the pixels into an array, runs
 * pass() over rows and then columns, and writes the result into a same-size ARGB_8888 bitmap,
 * taken from the pool when the pool has one.
 */
package com.fenrilio.helper.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Blurs the source with a box blur, a horizontal then a vertical pass, each pixel the mean of the
 * pixels within RADIUS of it (clamped at the edges). The output keeps the source size.
 */
class FuzzyTransformation extends BitmapTransformation {

	private static final int RADIUS = 4;

	public FuzzyTransformation(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		return blur(pool, toTransform);
	}

	private static Bitmap blur(BitmapPool pool, Bitmap source) {
		if (source == null) return null;

		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		pixels = pass(pass(pixels, width, height, 1, width), height, width, width, 1);

		Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * Averages each of the lines lines along its length: pixel i of line l is at l * lineStep + i * step.
	 */
	private static int[] pass(int[] in, int length, int lines, int step, int lineStep) {
		int[] out = new int[in.length];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = -RADIUS; k <= RADIUS; k++) {
					// Indices past either end clamp to the end pixel: for i = 0, with pixel 0 at
					// red 90 and the rest at 0, the window reads pixel 0 five times plus pixels 1
					// to 4, so red = 450 / 9 = 50.
					int c = in[l * lineStep + Math.min(length - 1, Math.max(0, i + k)) * step];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				int n = 2 * RADIUS + 1;
				out[l * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
			}
		}
		return out;
	}

	@Override
	public String getId() {
		return getClass().getName();
	}
}
