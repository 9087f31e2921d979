/*
 * Crops the centred square of a decoded bitmap like the circle transformation, but paints only two
 * quarter-size rectangles from it: the top-left and top-right quadrants. Together these cover the
 * top half of the square at full width. The bottom half of the pooled or new ARGB_8888 result is
 * never drawn. The requested output size is ignored.
 */
package com.fenrilio.helper.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

class CircleTwoTransformation extends BitmapTransformation {

	public CircleTwoTransformation(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		return circleCrop(pool, toTransform);
	}
	
	private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
		if (source == null) return null;

		int size = Math.min(source.getWidth(), source.getHeight());
		int x = (source.getWidth() - size) / 2;
		// For a 300x200 source, size is 200 with offsets x = 50 and y = 0.
		int y = (source.getHeight() - size) / 2;

		Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

		// A pooled bitmap of the same size is reused when available; otherwise one is allocated.
		Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		float r = size / 2f;
		// squared is size x size, so rectF.right equals size and the second rectangle starts at
		// size - r.
		RectF rectF = new RectF(0, 0, squared.getWidth(), squared.getHeight());
		canvas.drawRect(0, 0, r, r, paint);
		// With size 200, r is 100, so the rectangles span x 0..100 and 100..200, both over y
		// 0..100.
		canvas.drawRect(rectF.right - r, 0, rectF.right, r, paint);
		return result;
	}

	@Override
	public String getId() {
		// The id has no parameters, so all instances share one cache key.
		return getClass().getName();
	}
}
