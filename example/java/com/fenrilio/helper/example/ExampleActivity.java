/*
 * Demo screen on AppV4Activity: onCreate lays out the screen, sets the title and feeds the
 * example_rows strings to a RowAdapter, which draws each string as one text row.
 */
package com.fenrilio.helper.example;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrilio.helper.activity.AppV4Activity;
import com.fenrilio.helper.adapter.AppAdapter;

/**
 * The example screen: its fields are bound by id and its layout scaled by AppV4Activity.
 */
public class ExampleActivity extends AppV4Activity {

    TextView title;

    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: title and list are never assigned in this class and stay null until the
        // layout is set.
        setContentView(R.layout.activity_example);
        title.setText(R.string.example_title);
        RowAdapter adapter = new RowAdapter(this);
        list.setAdapter(adapter);
        adapter.setItem(getResources().getStringArray(R.array.example_rows));
    }

    static class RowAdapter extends AppAdapter<String> {

        RowAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row; otherwise inflates simple_list_item_1, whose root is a
            // TextView, without attaching it to parent.
            TextView row = (TextView) (convertView != null ? convertView
                    : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
            row.setText(getT(position));
            return row;
        }
    }
}
