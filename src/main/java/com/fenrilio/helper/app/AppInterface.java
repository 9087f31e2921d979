/*
 * Jobs every screen base class offers: reaching the AppApplication, adding and removing
 * AppReceiver listeners, registering and fetching callbacks by class, and starting other screens
 * with an optional Intent.
 */
package com.fenrilio.helper.app;

import android.content.Intent;

import com.fenrilio.helper.receiver.AppReceiver;

/**
 * 界面基类共有的功能
 */
public interface AppInterface {

    AppApplication getAppApplication() throws Exception;

    void addReceiver(AppReceiver receiver);

    void removeReceiver(Class<? extends AppReceiver> receiverClass);

    void setAppCallBack(AppCallBack appCallBack);

    AppCallBack getAppCallBack(Class<?> clazz) throws Exception;

    void startVerifyActivity(Class<?> cls);

    void startVerifyActivity(Class<?> cls, Intent intent);
}
