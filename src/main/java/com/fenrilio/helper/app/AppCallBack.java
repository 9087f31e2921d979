package com.fenrilio.helper.app;

/**
 * 数据回调: one screen registers it under its class, another looks it up by that class.
 */
public interface AppCallBack {
}
