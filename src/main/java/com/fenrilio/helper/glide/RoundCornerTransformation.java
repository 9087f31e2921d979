/*
 * Paints a whole decoded bitmap into a same-sized ARGB_8888 bitmap as an anti-aliased rounded
 * rectangle, as a Glide transformation. The corner radius is a dp value turned into pixels at
 * construction. The requested output size is ignored.
 */
package com.fenrilio.helper.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

class RoundCornerTransformation extends BitmapTransformation {

	/**
	 * The radius is in pixels, fixed when the object is built, and read both when drawing and for
	 * the cache id.
	 */
	private float radius = 0f;// 圆角半径 px

	public RoundCornerTransformation(Context context) {
		// With no argument, the corner radius defaults to 4 dp.
		this(context, 4);
	}

	public RoundCornerTransformation(Context context, int dp) {
		super(context);
		// The density comes from the system display metrics, not from the passed context; at
		// density 2.0, 4 dp gives 8 px.
		this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		return roundCrop(pool, toTransform);
	}

	private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
		if (source == null) return null;

		// A pooled bitmap of the source's exact size is reused when available; otherwise one is
		// allocated.
		Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		// The shader maps source pixels one to one onto the result, because both have the same
		// size and the rectangle starts at the origin.
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
		// The rectangle covers the whole bitmap, so only the four corner arcs are left unpainted.
		canvas.drawRoundRect(rectF, radius, radius, paint);
		return result;
	}

	@Override
	public String getId() {
		// The rounded radius is added to the id so that different radii get separate cache
		// entries; for example, 4 dp at density 2.75 gives 11 px and the suffix "11".
		return getClass().getName() + Math.round(radius);
	}
}
