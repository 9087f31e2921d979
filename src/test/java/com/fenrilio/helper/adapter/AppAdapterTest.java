/*
 * Checks AppAdapter's list edits through the ListView of ExampleActivity, whose adapter is the one
 * built there, and checks that a null context leaves context and inflater null.
 */
package com.fenrilio.helper.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrilio.helper.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppAdapterTest {

    /** The texts of the rows the list shows once laid out. */
    private static List<String> shown(ListView list) {
        // Idling lets the change notification and the re-layout run, so the children read are the
        // current rows.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void changesShowInTheListView() {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(com.fenrilio.helper.example.R.id.list);
        AppAdapter<String> adapter = (AppAdapter<String>) list.getAdapter();
        // The starting rows come from the example_rows array set in onCreate.
        assertEquals(Arrays.asList("Apple", "Banana", "Cherry"), shown(list));

        adapter.setItem("a", "b");
        assertEquals(Arrays.asList("a", "b"), shown(list));
        // setList keeps duplicates: both "c" rows show.
        adapter.setList(Arrays.asList("c", "d", "c"));
        assertEquals(Arrays.asList("c", "d", "c"), shown(list));
        adapter.addItem("e");
        adapter.addList(Arrays.asList("f", "g"));
        assertEquals(Arrays.asList("c", "d", "c", "e", "f", "g"), shown(list));
        // Position 1 is "d", the second row.
        adapter.remove(1);
        assertEquals(Arrays.asList("c", "c", "e", "f", "g"), shown(list));
        // Removal by value drops every copy: both "c" rows go along with "f", so c, c, e, f, g
        // becomes e, g.
        adapter.remove("c", "f");
        assertEquals(Arrays.asList("e", "g"), shown(list));
    }

    @Test
    public void aNullContextLeavesContextAndInflaterNull() {
        // getView is overridden only so that an instance can be built; it is never called here.
        AppAdapter<String> adapter = new AppAdapter<String>(null) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        };
        assertNull(adapter.context);
        assertNull(adapter.inflater);
    }
}
