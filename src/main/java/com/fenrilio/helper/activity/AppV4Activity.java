/*
 * FragmentActivity counterpart of the plain base activity, with the same behaviour. It registers
 * itself with the AppApplication on create and removes itself on destroy. Each layout set by
 * resource ID is run through view binding and scaling, and an asynchronous layout path is also
 * offered. Broadcast receivers are kept one per class in a map that onDestroy unregisters, and
 * callbacks are stored in the application under the runtime class. Nearly every step swallows its
 * exceptions.
 */
package com.fenrilio.helper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.fenrilio.helper.app.AppApplication;
import com.fenrilio.helper.app.AppCallBack;
import com.fenrilio.helper.app.AppInterface;
import com.fenrilio.helper.bound.BoundViewHelper;
import com.fenrilio.helper.http.Http;
import com.fenrilio.helper.receiver.AppReceiver;
import com.fenrilio.helper.scale.ScaleScreenHelperFactory;
import com.fenrilio.helper.sign.FragmentMarker;
import com.fenrilio.helper.util.UtilAsyView;
import com.fenrilio.helper.util.UtilClear;

import java.util.HashMap;
import java.util.Map;

/**
 * v4版本基类
 */
@FragmentMarker
public class AppV4Activity extends FragmentActivity implements AppInterface {

    /**
     * Only one receiver is kept for each class, because adding another of the same class replaces
     * the earlier one.
     */
    protected Map<Class<? extends AppReceiver>, BroadcastReceiver> receivers = new HashMap<Class<? extends AppReceiver>, BroadcastReceiver>();

    /**
     * This is null until onCreate assigns this.
     */
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        try {
            // A ClassCastException from getAppApplication is swallowed here, which leaves the
            // activity untracked by the application.
            getAppApplication().addActivity(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        try {
            // 绑定view
            ViewGroup viewGroup = (ViewGroup) getWindow()
                    .getDecorView();
            // Binding and scaling start at the decor view, so the whole window tree is covered. On
            // failure the layout stays as inflated.
            viewGroup = (ViewGroup) BoundViewHelper.boundView(this, viewGroup);
            // 等比例分配View
            ScaleScreenHelperFactory.getInstance().loadView(viewGroup);
        } catch (Exception e) {
        }
    }

    /**
     * 异步形式设置contentView
     *
     * @param layoutResID
     */
    public void setContextViewAsy(final int layoutResID) {
        // The anonymous UtilAsyView pairs a build step, handler, with an apply step, result. The
        // object is not stored anywhere.
        new UtilAsyView() {

            @Override
            protected View handler() {
                // 绑定view
                ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(layoutResID, null);
                viewGroup = (ViewGroup) BoundViewHelper.boundView(AppV4Activity.this, viewGroup);
                // 等比例分配View
                return ScaleScreenHelperFactory.getInstance().loadView(viewGroup);
            }

            @Override
            protected void result(final View viewGroup) {
                // The View overload of setContentView is not overridden, so the prepared view is
                // not processed again.
                setContentView(viewGroup);
                // This hook runs only after the async view is on screen, and it is empty by
                // default.
                onAsyLayoutInit();
            }

        };
    }

    /**
     * 异步绑定完view后的方法
     */
    public void onAsyLayoutInit() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records every resume with the activity class as the format argument.
        Http.getInstance().logSkip(getClass().toString() + "->show: %s", getClass());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Asks the VM to collect garbage on each stop, which it may ignore.
        System.gc();
    }

    @Override
    protected void onDestroy() {
        // The application steps have their own try, so receivers are unregistered even when the
        // application is not an AppApplication. If a step throws, the steps after it in the same
        // try are skipped, but super.onDestroy still runs below.
        try {
            AppApplication app = getAppApplication();
            // Clears the callback that setAppCallBack stored under this same class key.
            app.removeAppCallBack(getClass());
            // 移除listActivity
            app.finishActivity(this);
        } catch (Exception e) {
        }
        try {
            // 取消推送监听
            for (BroadcastReceiver receiver : receivers.values()) {
                // One throwing unregister skips the rest of this try block, including the map
                // clear and UtilClear.clear.
                this.unregisterReceiver(receiver);
            }
            receivers.clear();
            //清除对象
            UtilClear.clear(this);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public AppApplication getAppApplication() throws Exception {
        // Fails with ClassCastException when the Application is some other type. All callers here
        // wrap this call in try.
        return ((AppApplication) getApplication());
    }

    /**
     * 注册推送
     *
     * @param receiver
     */
    @Override
    public void addReceiver(AppReceiver receiver) {
        try {
            // Every receiver listens on the shared AppReceiver.ACTION. The receiver is tracked
            // only if registration did not throw, and replaces the one of its class before it.
            removeReceiver(receiver.getClass());
            // Every receiver is registered for the single AppReceiver.ACTION.
            registerReceiver(receiver, new IntentFilter(AppReceiver.ACTION));
            receivers.put(receiver.getClass(), receiver);
        } catch (Exception e) {
        }
    }

    /**
     * 移除推送
     *
     * @param receiverClass
     */
    @Override
    public void removeReceiver(Class<? extends AppReceiver> receiverClass) {
        try {
            // A null from get, for an untracked class, still goes to unregisterReceiver. The entry
            // is dropped only if that call does not throw.
            unregisterReceiver(receivers.get(receiverClass));
            receivers.remove(receiverClass);
        } catch (Exception e) {
        }
    }

    /**
     * 添加回调
     *
     * @param appCallBack
     */
    @Override
    public void setAppCallBack(AppCallBack appCallBack) {
        try {
            // The key is getClass(), so a subclass registers under its own class, not this base
            // class.
            getAppApplication().addAppCallBack(getClass(), appCallBack);
        } catch (Exception e) {
        }
    }

    @Override
    public AppCallBack getAppCallBack(Class<?> clazz) throws Exception {
        AppCallBack appCallBack = null;
        try {
            // Errors become a null result rather than being thrown.
            appCallBack = getAppApplication().getAppCallBack(clazz);
        } catch (Exception e) {
        }
        return appCallBack;
    }

    /**
     * 跳转到检验页面验证
     *
     * @param cls
     */
    @Override
    public void startVerifyActivity(Class<?> cls) {
        // An empty Intent is used, so no extras are passed.
        startVerifyActivity(cls, new Intent());
    }


    @Override
    public void startVerifyActivity(Class<?> cls, Intent intent) {
        // Only the target class is set on the given Intent, and its extras and flags stay as they
        // were.
        startActivity(intent.setClass(this, cls));

    }


}
