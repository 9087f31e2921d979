/*
 * Tests the same jobs on both fragment bases. add() puts a fresh fragment into
 * android.R.id.content of a new running host: a FragmentActivity with the support manager for the
 * v4 kind, a plain Activity with the framework manager otherwise. It stores that host for lookups
 * and remove(). Both fragments inflate activity_example, so their title field binds to R.id.title
 * and the scale numbers of ActivityJobsTest apply.
 */
package com.fenrilio.helper.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrilio.helper.example.R;
import com.fenrilio.helper.fragment.AppFragment;
import com.fenrilio.helper.fragment.AppV4Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/**
 * The screen jobs of AppFragment and AppV4Fragment, each test run on both.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FragmentJobsTest {

    interface Probe {
        TextView title();
    }

    public static class PlainFragment extends AppFragment implements Probe {
        TextView title;

        public TextView title() { return title; }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager attaches the returned view to the
            // container itself.
            return inflater.inflate(R.layout.activity_example, container, false);
        }
    }

    public static class V4Fragment extends AppV4Fragment implements Probe {
        TextView title;

        public TextView title() { return title; }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.activity_example, container, false);
        }
    }

    @Parameters(name = "{0}")
    public static List<Object[]> fragments() {
        return Arrays.asList(new Object[][]{{PlainFragment.class}, {V4Fragment.class}});
    }

    private final Class<?> fragment;

    /**
     * Set by add() and read by remove() and the tests, so add() must run first.
     */
    private Activity host;

    public FragmentJobsTest(Class<?> fragment) {
        this.fragment = fragment;
    }

    /** Adds a new fragment of the tested kind to a new running host activity. */
    private AppInterface add() {
        if (fragment == V4Fragment.class) {
            FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
            V4Fragment added = new V4Fragment();
            // commitNow runs the transaction before it returns, so by the time add() returns the
            // fragment is created, its view placed, and it is resumed with the host.
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, added).commitNow();
            host = activity;
            return added;
        }
        host = Robolectric.setupActivity(Activity.class);
        PlainFragment added = new PlainFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, added).commitNow();
        return added;
    }

    /** Removes the fragment, which detaches it. */
    private void remove(AppInterface added) {
        // Removal must go through the same manager that add() used.
        if (added instanceof V4Fragment) {
            ((FragmentActivity) host).getSupportFragmentManager().beginTransaction().remove((V4Fragment) added).commitNow();
        } else {
            host.getFragmentManager().beginTransaction().remove((PlainFragment) added).commitNow();
        }
    }

    @Test
    public void onActivityCreatedBindsFieldsByIdAndScales() {
        Probe added = (Probe) add();
        // The fragment's view sits inside the host's content, so the host's lookup finds the same
        // title.
        assertSame(host.findViewById(R.id.title), added.title());
        ActivityJobsTest.assertScaled(added.title());
    }

    @Test
    public void receiversHearTheActionUntilRemovedOrDetached() {
        AppInterface added = add();
        ActivityJobsTest.Counter removed = new ActivityJobsTest.Counter();
        added.addReceiver(removed);
        ActivityJobsTest.broadcast();
        assertEquals(1, removed.count);
        // Removal is by class, as for activities; the count stays at 1.
        added.removeReceiver(ActivityJobsTest.Counter.class);
        ActivityJobsTest.broadcast();
        assertEquals(1, removed.count);

        ActivityJobsTest.Counter first = new ActivityJobsTest.Counter();
        ActivityJobsTest.OtherCounter second = new ActivityJobsTest.OtherCounter();
        added.addReceiver(first);
        added.addReceiver(second);
        // Removing the fragment detaches it, and that alone must unregister both receivers.
        remove(added);
        ActivityJobsTest.broadcast();
        assertEquals(0, first.count + second.count);
    }

    @Test
    public void callBackIsFoundFromAnotherScreenUntilDetachThenFieldsAreCleared() throws Exception {
        AppInterface added = add();
        // A screen of another kind: the lookup goes through the shared AppApplication, keyed by
        // the fragment's class.
        AppInterface other = (AppInterface) Robolectric.setupActivity(ActivityJobsTest.PlainScreen.class);
        AppCallBack callBack = new AppCallBack() {
        };
        added.setAppCallBack(callBack);
        assertSame(callBack, other.getAppCallBack(fragment));
        remove(added);
        // Detaching drops the callback and also clears the fragment's own fields, so title is null
        // afterward.
        assertNull(other.getAppCallBack(fragment));
        assertNull(((Probe) added).title());
    }

    @Test
    public void startVerifyActivityStartsTheClassKeepingExtras() {
        // The host is the activity that records the started intents, which the helper reads
        // through shadowOf(host).
        ActivityJobsTest.assertStartsKeepingExtras(add(), host);
    }

    @Test
    public void onResumeLogsTheFragment() {
        add();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Http");
        // The newest Http log names the fragment's class twice, so resuming the fragment logs the
        // same way a screen does.
        assertEquals(fragment + "->show: " + fragment, logs.get(logs.size() - 1).msg);
    }
}
