/*
 * Tests the screen jobs on both activity bases: the parameterized runner makes one test instance
 * per class in screens(), and start() builds, creates and resumes that class under Robolectric.
 * PlainScreen and V4Screen are one probe on either base, exposing the bound title and whether
 * onAsyLayoutInit ran. Counter receivers count ACTION broadcasts, and assertScaled and
 * assertStartsKeepingExtras are shared with FragmentJobsTest.
 */
package com.fenrilio.helper.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrilio.helper.activity.AppActivity;
import com.fenrilio.helper.activity.AppV4Activity;
import com.fenrilio.helper.example.ExampleActivity;
import com.fenrilio.helper.example.R;
import com.fenrilio.helper.receiver.AppReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/**
 * The screen jobs of AppActivity and AppV4Activity, each test run on both.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ActivityJobsTest {

    /** What the tests read off either kind of screen. */
    interface Probe {
        TextView title();

        boolean asyInit();

        void setContextViewAsy(int layoutResID);
    }

    public static class PlainScreen extends AppActivity implements Probe {
        /**
         * Named after R.id.title, so setting activity_example as the content fills it.
         */
        TextView title;
        /**
         * Set from onAsyLayoutInit, which the async test expects to run only after the main looper
         * runs.
         */
        boolean asyInit;

        public TextView title() { return title; }

        public boolean asyInit() { return asyInit; }

        @Override
        public void onAsyLayoutInit() { asyInit = true; }
    }

    public static class V4Screen extends AppV4Activity implements Probe {
        TextView title;
        boolean asyInit;

        public TextView title() { return title; }

        public boolean asyInit() { return asyInit; }

        @Override
        public void onAsyLayoutInit() { asyInit = true; }
    }

    /** Counts what reaches it. */
    public static class Counter extends AppReceiver {
        int count;

        @Override
        public void onReceive(Context context, Intent intent) { count++; }
    }

    /**
     * A second receiver class, so the destroy check covers more than one registered kind.
     */
    public static class OtherCounter extends Counter {
    }

    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Each array is one constructor argument, and the name pattern labels each run by its
        // screen class.
        return Arrays.asList(new Object[][]{{PlainScreen.class}, {V4Screen.class}});
    }

    private final Class<? extends Activity> screen;

    public ActivityJobsTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    private ActivityController<? extends Activity> start() {
        return Robolectric.buildActivity(screen).setup();
    }

    static void broadcast() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AppReceiver.ACTION));
        // Delivery to registered receivers happens on the main looper, so idling it makes the
        // counts final.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 36 px text, 90 px height and 18 px padding and margin on the 720 px design, at 320 px wide. */
    static void assertScaled(TextView title) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
        // At a factor of 320 / 720 ≈ 0.444, 36 px text becomes 16 px, and 90 and 18 px, truncated
        // to int, become 40 and 8.
        assertEquals(16f, title.getTextSize(), 0.01f);
        assertEquals(40, params.height);
        assertEquals(8, params.topMargin);
        assertEquals(8, title.getPaddingLeft());
    }

    @Test
    public void setContentViewBindsFieldsByIdAndScales() {
        Activity activity = start().get();
        activity.setContentView(R.layout.activity_example);
        TextView title = ((Probe) activity).title();
        // assertSame shows that the field holds the very view in the tree, not a copy.
        assertSame(activity.findViewById(R.id.title), title);
        assertScaled(title);
    }

    @Test
    public void setContextViewAsyPreparesOffTheMainThreadThenSetsTheLayout() throws Exception {
        Activity activity = start().get();
        Probe probe = (Probe) activity;
        probe.setContextViewAsy(R.layout.activity_example);
        // The main looper is not run: binding can only happen on another thread.
        for (int i = 0; i < 200 && probe.title() == null; i++) Thread.sleep(10);
        assertTrue(probe.title() != null);
        // Bound but not yet shown: setting the layout and calling onAsyLayoutInit wait for a step
        // posted to the main looper.
        assertFalse(probe.asyInit());
        assertNull(activity.findViewById(R.id.title));
        // Each round idles the main looper, so that posted step can run once the background work
        // has finished.
        for (int i = 0; i < 200 && !probe.asyInit(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(probe.asyInit());
        assertSame(probe.title(), activity.findViewById(R.id.title));
        assertScaled(probe.title());
    }

    @Test
    public void applicationListsTheActivityUntilItIsDestroyed() {
        ActivityController<? extends Activity> controller = start();
        Activity activity = controller.get();
        // This test needs the application to be an AppApplication; getAppCallBack under a plain
        // Application is tested separately below.
        AppApplication app = (AppApplication) activity.getApplication();
        assertTrue(app.activities.contains(activity));
        controller.destroy();
        assertFalse(app.activities.contains(activity));
    }

    @Test
    public void receiversHearTheActionUntilRemovedOrDestroyed() {
        ActivityController<? extends Activity> controller = start();
        AppInterface activity = (AppInterface) controller.get();
        Counter removed = new Counter();
        activity.addReceiver(removed);
        broadcast();
        assertEquals(1, removed.count);
        // Removal is by class; after it, the second broadcast leaves the count at 1.
        activity.removeReceiver(Counter.class);
        broadcast();
        assertEquals(1, removed.count);

        Counter first = new Counter();
        OtherCounter second = new OtherCounter();
        activity.addReceiver(first);
        activity.addReceiver(second);
        // No explicit removal: destroy alone must unregister both receivers.
        controller.destroy();
        broadcast();
        assertEquals(0, first.count + second.count);
    }

    @Test
    public void callBackSetInOneScreenIsFoundFromAnotherUntilItIsDestroyed() throws Exception {
        ActivityController<? extends Activity> first = start();
        // Two screens of the same class; the callback is filed under that class in the shared
        // AppApplication.
        AppInterface other = (AppInterface) start().get();
        AppCallBack callBack = new AppCallBack() {
        };
        ((AppInterface) first.get()).setAppCallBack(callBack);
        assertSame(callBack, other.getAppCallBack(screen));
        // Destroying the screen that registered the callback drops the entry, so the lookup from
        // the still-open screen returns null.
        first.destroy();
        assertNull(other.getAppCallBack(screen));
    }

    @Test
    @Config(application = Application.class)
    public void callBackUnderAPlainApplicationIsNull() throws Exception {
        AppInterface activity = (AppInterface) start().get();
        activity.setAppCallBack(new AppCallBack() {
        });
        // Under a plain Application the lookup returns null rather than throwing, though
        // getAppCallBack declares Exception.
        assertNull(activity.getAppCallBack(screen));
    }

    @Test
    public void startVerifyActivityStartsTheClassKeepingExtras() {
        Activity activity = start().get();
        assertStartsKeepingExtras((AppInterface) activity, activity);
    }

    /** Both startVerifyActivity forms start ExampleActivity from the host; the intent's extras stay. */
    static void assertStartsKeepingExtras(AppInterface screen, Activity host) {
        screen.startVerifyActivity(ExampleActivity.class);
        // getNextStartedActivity removes the intent it returns, so the second call below sees the
        // second start.
        assertEquals(ExampleActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        screen.startVerifyActivity(ExampleActivity.class, new Intent().putExtra("id", 7));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ExampleActivity.class.getName(), started.getComponent().getClassName());
        // The extra put on the given Intent survives: 7 comes back, not the default 0.
        assertEquals(7, started.getIntExtra("id", 0));
    }

    @Test
    public void onResumeLogsTheScreen() {
        start();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Http");
        // Logging under this tag needs BuildConfig.DEBUG; the newest entry is read because setup
        // may log more than once. screen prints as "class " followed by its full name.
        assertEquals(screen + "->show: " + screen, logs.get(logs.size() - 1).msg);
    }

    @Test
    public void onDestroyClearsTheSubclassFields() {
        ActivityController<? extends Activity> controller = start();
        // Setting the content first makes title non-null, so the null afterward comes from
        // destroy.
        controller.get().setContentView(R.layout.activity_example);
        controller.destroy();
        assertNull(((Probe) controller.get()).title());
    }
}
