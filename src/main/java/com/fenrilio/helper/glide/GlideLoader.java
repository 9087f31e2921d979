/*
 * Loads an image string into an ImageView through Glide, with one overload per host kind (Context,
 * two activity types and two fragment types). Each overload picks the Glide request manager and
 * the defaults, then delegates to one private method. That method builds the request, chains an
 * optional CENTER_CROP with a shape transformation picked by a type string, and loads into a
 * custom target. The target applies the caller's scale type whenever a drawable is shown and keeps
 * the running Request in a view tag. The shared singleton holds the tag key and default
 * placeholder, so init must run before any load.
 */
package com.fenrilio.helper.glide;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.fenrilio.helper.activity.AppActivity;
import com.fenrilio.helper.activity.AppV4Activity;
import com.fenrilio.helper.fragment.AppFragment;
import com.fenrilio.helper.fragment.AppV4Fragment;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GlideLoader {


	/**
	 * The JVM creates the instance once, on the first getInstance call, when this holder class is
	 * initialised.
	 */
	private static class SingletonHolder {
		private static final GlideLoader instance = new GlideLoader();
	}

	public static GlideLoader getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * 普通
	 */
	public final static String	TYPE_IMAGE_NORMAL		= "normal";
	/**
	 * 圆角
	 */
	public final static String	TYPE_IMAGE_FILLET		= "fillet";
	/**
	 * 圆形
	 */
	public final static String	TYPE_IMAGE_CIRCLE		= "circle";
	/**
	 * 圆形
	 */
	public final static String	TYPE_IMAGE_CIRCLE_TWO	= "circle_two";
	/**
	 * 模糊
	 */
	public final static String	TYPE_IMAGE_FUZZY		= "fuzzy";


	/**
	 * This key is used to store and read the view's Request. View.setTag(int, Object) rejects keys
	 * that are not application resource ids, and the field stays 0 until init sets it.
	 */
	private int	glide_tag_id;

	/**
	 * This is the placeholder used by every overload that takes no placeholder argument.
	 */
	private int	placeholder_id;

	/**
	 * 初始化设置 一定要初始化
	 * 
	 * @param glide_tag_id 保存请求用的 View tag id
	 * @param placeholder_id 默认占位图资源 id
	 */
	public void init(int glide_tag_id, int placeholder_id) {

		// Both values live on the shared singleton, so every later load in the process uses them.
		this.glide_tag_id = glide_tag_id;
		this.placeholder_id = placeholder_id;
	}

	/* -----------Base Context------------- */

	public void get(Context context, String image, ImageView into, ImageView.ScaleType scaleType) {

		get(context, Glide.with(context), image, into, placeholder_id, scaleType, TYPE_IMAGE_NORMAL);
	}

	/**
	 * The type string is compared with equals. It must not be null, and a value other than the
	 * named constants adds no shape.
	 */
	public void get(Context context, String image, ImageView into, ImageView.ScaleType scaleType, String type) {

		get(context, Glide.with(context), image, into, placeholder_id, scaleType, type);
	}

	/**
	 * The given placeholder replaces the default from init for this call only.
	 */
	public void get(Context context, String image, ImageView into, ImageView.ScaleType scaleType, int placeholder) {

		get(context, Glide.with(context), image, into, placeholder, scaleType, TYPE_IMAGE_NORMAL);
	}

	public void get(Context context, String image, ImageView into, ImageView.ScaleType scaleType, int placeholder, String type) {

		get(context, Glide.with(context), image, into, placeholder, scaleType, type);
	}

	/* -----------AppActivity------------- */

	public void get(AppActivity activity, String image, ImageView into, ImageView.ScaleType scaleType) {

		get(activity, Glide.with(activity), image, into, placeholder_id, scaleType, TYPE_IMAGE_NORMAL);
	}

	/**
	 * The activity serves both as the Context given to the transformations and as the lifecycle
	 * owner handed to Glide.with.
	 */
	public void get(AppActivity activity, String image, ImageView into, ImageView.ScaleType scaleType, String type) {

		get(activity, Glide.with(activity), image, into, placeholder_id, scaleType, type);
	}

	public void get(AppActivity activity, String image, ImageView into, ImageView.ScaleType scaleType, int placeholder) {

		get(activity, Glide.with(activity), image, into, placeholder, scaleType, TYPE_IMAGE_NORMAL);
	}

	public void get(AppActivity activity, String image, ImageView into, ImageView.ScaleType scaleType, int placeholder, String type) {

		get(activity, Glide.with(activity), image, into, placeholder, scaleType, type);
	}

	/* -----------AppV4Activity------------- */

	public void get(AppV4Activity activity, String image, ImageView into, ImageView.ScaleType scaleType) {

		get(activity, Glide.with(activity), image, into, placeholder_id, scaleType, TYPE_IMAGE_NORMAL);
	}

	/**
	 * This overload works the same way as the AppActivity one, with Glide bound to this activity
	 * type.
	 */
	public void get(AppV4Activity activity, String image, ImageView into, ImageView.ScaleType scaleType, String type) {

		get(activity, Glide.with(activity), image, into, placeholder_id, scaleType, type);
	}

	public void get(AppV4Activity activity, String image, ImageView into, ImageView.ScaleType scaleType, int placeholder) {

		get(activity, Glide.with(activity), image, into, placeholder, scaleType, TYPE_IMAGE_NORMAL);
	}

	public void get(AppV4Activity activity, String image, ImageView into, ImageView.ScaleType scaleType, int placeholder, String type) {

		get(activity, Glide.with(activity), image, into, placeholder, scaleType, type);
	}

	/* -----------AppFragment------------- */

	public void get(AppFragment fragment, String image, ImageView into, ImageView.ScaleType scaleType) {

		get(fragment.getActivity(), Glide.with(fragment), image, into, placeholder_id, scaleType, TYPE_IMAGE_NORMAL);
	}

	/**
	 * The fragment's activity becomes the Context for the transformations, while the request is
	 * bound to the fragment's lifecycle.
	 */
	public void get(AppFragment fragment, String image, ImageView into, ImageView.ScaleType scaleType, String type) {

		get(fragment.getActivity(), Glide.with(fragment), image, into, placeholder_id, scaleType, type);
	}

	public void get(AppFragment fragment, String image, ImageView into, ImageView.ScaleType scaleType, int placeholder) {

		get(fragment.getActivity(), Glide.with(fragment), image, into, placeholder, scaleType, TYPE_IMAGE_NORMAL);
	}

	/**
	 * The placeholder comes before scaleType here, unlike in the Context and activity overloads.
	 */
	public void get(AppFragment fragment, String image, ImageView into, int placeholder, ImageView.ScaleType scaleType, String type) {

		get(fragment.getActivity(), Glide.with(fragment), image, into, placeholder, scaleType, type);
	}

	/* -----------AppV4Fragment------------- */

	public void get(AppV4Fragment fragment, String image, ImageView into, ImageView.ScaleType scaleType) {

		get(fragment.getActivity(), Glide.with(fragment), image, into, placeholder_id, scaleType, TYPE_IMAGE_NORMAL);
	}

	public void get(AppV4Fragment fragment, String image, ImageView into, ImageView.ScaleType scaleType, String type) {

		get(fragment.getActivity(), Glide.with(fragment), image, into, placeholder_id, scaleType, type);
	}

	public void get(AppV4Fragment fragment, String image, ImageView into, ImageView.ScaleType scaleType, int placeholder) {

		get(fragment.getActivity(), Glide.with(fragment), image, into, placeholder, scaleType, TYPE_IMAGE_NORMAL);
	}

	/**
	 * The placeholder comes before scaleType here, as in the matching AppFragment overload.
	 */
	public void get(AppV4Fragment fragment, String image, ImageView into, int placeholder, ImageView.ScaleType scaleType, String type) {

		get(fragment.getActivity(), Glide.with(fragment), image, into, placeholder, scaleType, type);
	}


	/* -----------------------------其他------------------------------------ */

	private void get(final Context context, RequestManager requestManager, String image, final ImageView imageView, int placeholder,
			final ImageView.ScaleType scaleType, String type) {

		// The placeholder is a resource id and is shown while loading.
		DrawableRequestBuilder<String> requestBuilder = requestManager.load(image).placeholder(placeholder);

		// Only CENTER_CROP changes the request itself. Every other scale type is only set on the
		// view by the target callbacks. Glide keeps only the last transform call, so the crop and
		// the type's shape go into one call, the crop first.
		List<BitmapTransformation> transformations = new ArrayList<>();
		if (scaleType == ImageView.ScaleType.CENTER_CROP) {
			transformations.add(new CenterCrop(context));
		}

		// At most one shape is added after the optional crop. For example, "circle" with
		// CENTER_CROP gives [CenterCrop, CircleCropTransformation], while "normal" with FIT_XY
		// gives an empty list.
		if (type.equals(TYPE_IMAGE_FILLET)) {
			transformations.add(new RoundCornerTransformation(context));
		} else if (type.equals(TYPE_IMAGE_CIRCLE)) {
			transformations.add(new CircleCropTransformation(context));
		} else if (type.equals(TYPE_IMAGE_CIRCLE_TWO)) {
			transformations.add(new CircleTwoTransformation(context));
		} else if (type.equals(TYPE_IMAGE_FUZZY)) {
			transformations.add(new FuzzyTransformation(context));
		}
		// When the list is empty, transform is not called and the builder is left as it was.
		if (!transformations.isEmpty()) {
			requestBuilder.transform(transformations.toArray(new BitmapTransformation[0]));
		}

		// A custom target is used so that the scale type and the request-tag key are controlled
		// here instead of by Glide's default view target.
		requestBuilder.into(new ImageViewTarget<GlideDrawable>(imageView) {

			@Override
			public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

				// The scale type is set only when there is a drawable to show, so the placeholder
				// and the final image share the caller's scale type.
				if (resource != null && imageView.getScaleType() != scaleType) {
					imageView.setScaleType(scaleType);
				}

				// The superclass runs any animation and then shows the image through setResource.
				super.onResourceReady(resource, glideAnimation);
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {

				// The builder sets no error drawable, so this branch runs only if Glide supplies
				// one.
				if (errorDrawable != null && imageView.getScaleType() != scaleType) {
					imageView.setScaleType(scaleType);
				}
				super.onLoadFailed(e, errorDrawable);
			}

			@Override
			public void onLoadStarted(Drawable placeholder) {

				if (placeholder != null && imageView.getScaleType() != scaleType) {
					imageView.setScaleType(scaleType);
				}
				super.onLoadStarted(placeholder);
			}

			@Override
			public void onLoadCleared(Drawable placeholder) {

				if (placeholder != null && imageView.getScaleType() != scaleType) {
					imageView.setScaleType(scaleType);
				}
				super.onLoadCleared(placeholder);
			}

			@Override
			protected void setResource(GlideDrawable drawable) {

				// setResource is the path the superclass takes to put the loaded drawable on the
				// view.
				if (drawable != null && imageView.getScaleType() != scaleType) {
					imageView.setScaleType(scaleType);
				}
				imageView.setImageDrawable(drawable);
			}

			@Override
			public void setRequest(Request request) {
				// The request is stored under glide_tag_id, which leaves the view's plain
				// setTag(Object) slot free.
				imageView.setTag(glide_tag_id, request);
			}

			@Override
			public Request getRequest() {
				// Glide reads this back to clear an earlier request when the same view is loaded
				// again, for example when a list row is reused.
				return (Request) imageView.getTag(glide_tag_id);
			}
		});
	}


}
