/*
 * Shared app state: the open activities, and one callback per screen class, so one screen can
 * fetch another's callback by that screen's class.
 */
package com.fenrilio.helper.app;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application基类: keeps the open activities and the data callbacks by screen class.
 */
public class AppApplication extends Application {

    protected List<Activity> activities = new ArrayList<>();

    protected Map<Class<?>, AppCallBack> appCallBacks = new HashMap<>();

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Drops the activity from the list and finishes it when it is still running.
     */
    public void finishActivity(Activity activity) {
        // Removal happens whether or not finish() is called, so an activity that is already
        // finishing or destroyed still leaves the list.
        activities.remove(activity);
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    public void addAppCallBack(Class<?> clazz, AppCallBack appCallBack) {
        // One callback per class: a later put replaces the earlier one, and a lookup of a class
        // with no entry returns null.
        appCallBacks.put(clazz, appCallBack);
    }

    public void removeAppCallBack(Class<?> clazz) {
        appCallBacks.remove(clazz);
    }

    public AppCallBack getAppCallBack(Class<?> clazz) {
        return appCallBacks.get(clazz);
    }
}
