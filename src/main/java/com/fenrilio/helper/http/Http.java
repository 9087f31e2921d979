/*
 * Debug logging under the tag "Http", reached through one shared instance that the holder class
 * creates on the first getInstance call.
 */
package com.fenrilio.helper.http;

import android.util.Log;

import com.fenrilio.helper.BuildConfig;

public class Http {

    private static class SingletonHolder {
        private static final Http instance = new Http();
    }

    public static Http getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 调试日志: logs the formatted line only while BuildConfig.DEBUG is true.
     */
    public void logSkip(String format, Object... args) {
        if (BuildConfig.DEBUG) {
            Log.d("Http", String.format(format, args));
        }
    }
}
