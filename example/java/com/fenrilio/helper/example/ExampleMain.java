/*
 * Launches ExampleActivity under Robolectric and prints its title, the title's text size in pixels
 * after scaling, and the text of each list row.
 */
package com.fenrilio.helper.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part: Robolectric plays Android, launching ExampleActivity and laying out its window.
 * Run with: mvn -B -q test -Dtest=ExampleMain
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {

    @Test
    public void main() {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Idling the main looper runs pending layout work, so the ListView has created its row
        // children before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("title: " + activity.title.getText());
        System.out.println("title text size: " + activity.title.getTextSize() + " px");
        for (int i = 0; i < activity.list.getChildCount(); i++) {
            System.out.println("row " + i + ": " + ((TextView) activity.list.getChildAt(i)).getText());
        }
    }
}
