/*
 * Base for building a view off the main thread; the task starts inside this constructor, so
 * handler() may run before a subclass constructor's own assignments are done.
 */
package com.fenrilio.helper.util;

import android.os.AsyncTask;
import android.view.View;

/**
 * 异步加载View: constructing one runs handler() on a background thread, then result() with its
 * view on the main thread.
 */
public abstract class UtilAsyView {

    public UtilAsyView() {
        new AsyncTask<Void, Void, View>() {

            @Override
            protected View doInBackground(Void... voids) {
                return handler();
            }

            @Override
            protected void onPostExecute(View view) {
                result(view);
            }
        }.execute();
    }

    protected abstract View handler();

    protected abstract void result(View view);
}
