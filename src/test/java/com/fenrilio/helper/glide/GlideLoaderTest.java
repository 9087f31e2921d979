/*
 * Tests the image loader under Robolectric by writing a half-black, half-white PNG to a temporary
 * folder and asking the loader from getInstance to show it in a 40 by 40 image view. Each test
 * then runs the main looper until Glide's bitmap appears and checks pixels, alpha, scale type and
 * tags. Setup calls init before every test, so every get call has a tag id and a placeholder. The
 * cases cover each owner kind, each shape type, center crop, transformation ids, activity
 * destruction and missing input.
 */
package com.fenrilio.helper.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.Request;
import com.fenrilio.helper.activity.AppActivity;
import com.fenrilio.helper.activity.AppV4Activity;
import com.fenrilio.helper.example.R;
import com.fenrilio.helper.fragment.AppFragment;
import com.fenrilio.helper.fragment.AppV4Fragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode gives bitmaps real pixels, so setPixel, getPixel and PNG encoding return
 * the actual colors that the pixel asserts depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideLoaderTest {

    /**
     * Holds the PNG files made by image, and JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final GlideLoader loader = GlideLoader.getInstance();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test. It supplies the view-tag id that the tests read the request back
        // from and the placeholder resource that isPlaceholder looks for.
        loader.init(R.id.glide_tag, R.drawable.placeholder);
    }

    /** A new opaque PNG file, its left half black and its right half white. */
    private String image(int size) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                // Integer division splits the columns. For size 40, columns 0 to 19 are black and
                // 20 to 39 are white. For an odd size, the middle column is white.
                bitmap.setPixel(x, y, x < size / 2 ? Color.BLACK : Color.WHITE);
            }
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** A 40 x 40 px image view whose plain tag is the app's. */
    private ImageView view() {
        ImageView view = new ImageView(app);
        // Fixed 40 px layout params give Glide a target size without a layout pass. The
        // center-crop test expects a 40 px wide bitmap from a 10 px file.
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        // A plain tag is set first so the tests can prove the loader leaves it alone and keeps its
        // request under the separate id tag.
        view.setTag("app's");
        return view;
    }

    private static boolean isPlaceholder(ImageView view) {
        // Robolectric's shadow records the resource id a drawable was built from, which is how the
        // placeholder is recognised.
        return shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.placeholder;
    }

    /** Runs the looper until Glide's result shows, and returns its bitmap. */
    private static Bitmap shown(ImageView view) throws InterruptedException {
        // Glide decodes off the main thread and posts its result to the main looper. Up to 300
        // rounds of idling plus a 10 ms sleep allow about three seconds. A crossfade wraps the
        // result in a TransitionDrawable, whose layer 1 is the new image.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = view.getDrawable();
            if (drawable instanceof TransitionDrawable) {
                drawable = ((TransitionDrawable) drawable).getDrawable(1);
            }
            if (drawable instanceof GlideBitmapDrawable) {
                return ((GlideBitmapDrawable) drawable).getBitmap();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no image shown");
    }

    private static int alpha(Bitmap bitmap, int x, int y) {
        return Color.alpha(bitmap.getPixel(x, y));
    }

    @Test
    public void normalImageShowsForEveryOwnerUnderTheInitTag() throws Exception {
        ImageView view = view();
        loader.get(app, image(40), view, ImageView.ScaleType.FIT_XY);
        // This is checked before the looper is idled, so the placeholder must already be in the
        // view when get returns.
        assertTrue("placeholder while loading", isPlaceholder(view));
        Bitmap bitmap = shown(view);
        assertEquals(Color.BLACK, bitmap.getPixel(0, 0));
        assertEquals(Color.WHITE, bitmap.getPixel(39, 39));
        assertEquals(ImageView.ScaleType.FIT_XY, view.getScaleType());
        assertEquals("app's", view.getTag());
        assertTrue(view.getTag(R.id.glide_tag) instanceof Request);

        ImageView fromActivity = view();
        loader.get(Robolectric.setupActivity(AppActivity.class), image(40), fromActivity, ImageView.ScaleType.FIT_XY);
        assertEquals(Color.BLACK, shown(fromActivity).getPixel(0, 0));

        ImageView fromV4Activity = view();
        loader.get(Robolectric.setupActivity(AppV4Activity.class), image(40), fromV4Activity, ImageView.ScaleType.FIT_XY);
        assertEquals(Color.BLACK, shown(fromV4Activity).getPixel(0, 0));

        AppFragment fragment = new AppFragment();
        // commitNow attaches the fragment at once, so it has its activity when get runs.
        Robolectric.setupActivity(Activity.class).getFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        ImageView fromFragment = view();
        loader.get(fragment, image(40), fromFragment, ImageView.ScaleType.FIT_XY);
        assertEquals(Color.BLACK, shown(fromFragment).getPixel(0, 0));

        AppV4Fragment v4Fragment = new AppV4Fragment();
        Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager().beginTransaction().add(v4Fragment, "f").commitNow();
        ImageView fromV4Fragment = view();
        loader.get(v4Fragment, image(40), fromV4Fragment, ImageView.ScaleType.FIT_XY);
        assertEquals(Color.BLACK, shown(fromV4Fragment).getPixel(0, 0));
    }

    /**
     * Builds a fresh view and a size by size picture, loads it with the given shape type and scale
     * type, and waits for the shown bitmap.
     */
    private Bitmap load(String type, ImageView.ScaleType scaleType, int size) throws Exception {
        ImageView view = view();
        loader.get(app, image(size), view, scaleType, type);
        return shown(view);
    }

    @Test
    public void eachTypeShapesTheImage() throws Exception {
        Bitmap fillet = load(GlideLoader.TYPE_IMAGE_FILLET, ImageView.ScaleType.FIT_XY, 40);
        // A partly transparent corner next to a fully opaque mid-left edge at (0, 20) shows that
        // only the corners are rounded.
        assertTrue(alpha(fillet, 0, 0) < 255);
        assertEquals(255, alpha(fillet, 0, 20));

        Bitmap circle = load(GlideLoader.TYPE_IMAGE_CIRCLE, ImageView.ScaleType.FIT_XY, 40);
        // Pixel (2, 2) is about 25.5 px from the centre (20, 20), which is outside a 20 px radius,
        // so it must be fully transparent.
        assertEquals(0, alpha(circle, 2, 2));
        assertEquals(255, alpha(circle, 20, 20));

        Bitmap circleTwo = load(GlideLoader.TYPE_IMAGE_CIRCLE_TWO, ImageView.ScaleType.FIT_XY, 40);
        // Both top corners keep their colors while the bottom-left corner is transparent.
        assertEquals(Color.BLACK, circleTwo.getPixel(0, 0));
        assertEquals(Color.WHITE, circleTwo.getPixel(39, 0));
        assertEquals(0, alpha(circleTwo, 0, 39));

        Bitmap fuzzy = load(GlideLoader.TYPE_IMAGE_FUZZY, ImageView.ScaleType.FIT_XY, 40);
        // The outer columns keep their pure colors, but columns 19 and 20 beside the black-white
        // border are mixed, which shows the blur.
        assertEquals(Color.BLACK, fuzzy.getPixel(0, 20));
        assertEquals(Color.WHITE, fuzzy.getPixel(39, 20));
        assertNotEquals(Color.BLACK, fuzzy.getPixel(19, 20));
        assertNotEquals(Color.WHITE, fuzzy.getPixel(20, 20));
    }

    @Test
    public void centerCropKeepsTheShape() throws Exception {
        // A 10 px file under center crop must still come out 40 px wide and keep the same
        // transparent and opaque test points.
        Bitmap circle = load(GlideLoader.TYPE_IMAGE_CIRCLE, ImageView.ScaleType.CENTER_CROP, 10);
        assertEquals(40, circle.getWidth());
        assertEquals(0, alpha(circle, 2, 2));
        assertEquals(255, alpha(circle, 20, 20));
    }

    @Test
    public void eachFilletKeepsItsOwnRadius() {
        RoundCornerTransformation four = new RoundCornerTransformation(app, 4);
        RoundCornerTransformation twelve = new RoundCornerTransformation(app, 12);
        // Different radii must give different ids, so Glide's cache does not hand back an image
        // rounded with the other radius.
        assertNotEquals(four.getId(), twelve.getId());
    }

    @Test
    public void closingTheScreenTakesItsImagesOffTheViews() throws Exception {
        // The controller is kept so the same activity can be destroyed after its image shows.
        ActivityController<AppActivity> screen = Robolectric.buildActivity(AppActivity.class).setup();
        ImageView view = view();
        loader.get(screen.get(), image(40), view, ImageView.ScaleType.FIT_XY);
        shown(view);
        screen.destroy();
        assertTrue(isPlaceholder(view));
    }

    @Test
    public void aMissingFileOrNoImageShowsThePlaceholder() throws Exception {
        ImageView stale = view();
        // The red drawable stands in for an earlier image, so the test sees that a null path
        // replaces it with the placeholder after one idle.
        stale.setImageDrawable(new ColorDrawable(Color.RED));
        loader.get(app, null, stale, ImageView.ScaleType.FIT_XY);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(isPlaceholder(stale));

        ImageView view = view();
        loader.get(app, new File(folder.getRoot(), "missing.png").getAbsolutePath(), view, ImageView.ScaleType.FIT_XY);
        // The request is read from the view tag each round and polled for up to about three
        // seconds until Glide marks it failed.
        for (int i = 0; i < 300 && !((Request) view.getTag(R.id.glide_tag)).isFailed(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(((Request) view.getTag(R.id.glide_tag)).isFailed());
        assertTrue(isPlaceholder(view));
    }
}
