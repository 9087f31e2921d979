/*
 * Abstract broadcast receiver; subclasses supply onReceive, and ACTION names the broadcast they
 * get.
 */
package com.fenrilio.helper.receiver;

import android.content.BroadcastReceiver;

/**
 * 推送接收基类: every receiver added to a screen listens on ACTION.
 */
public abstract class AppReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.fenrilio.helper.receiver.AppReceiver.ACTION";
}
