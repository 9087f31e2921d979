/*
 * Base framework fragment that connects a screen to the application-wide helpers. After the
 * activity is created it scales the bound view, on each resume it logs its class through the Http
 * singleton, and on detach it drops its data callback and unregisters its receivers. Receivers are
 * kept in a map keyed by receiver class and are registered with the host activity for
 * AppReceiver.ACTION. Data callbacks are stored in the AppApplication under a fragment class, and
 * nearly every step catches and ignores exceptions.
 */
package com.fenrilio.helper.fragment;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import com.fenrilio.helper.app.AppApplication;
import com.fenrilio.helper.app.AppCallBack;
import com.fenrilio.helper.app.AppInterface;
import com.fenrilio.helper.bound.BoundViewHelper;
import com.fenrilio.helper.http.Http;
import com.fenrilio.helper.receiver.AppReceiver;
import com.fenrilio.helper.scale.ScaleScreenHelperFactory;
import com.fenrilio.helper.sign.FragmentMarker;
import com.fenrilio.helper.util.UtilClear;

import java.util.HashMap;
import java.util.Map;

@FragmentMarker
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class AppFragment extends Fragment implements AppInterface
{
	/**
	 * 注册的receiver
	 */
	protected Map<Class<? extends AppReceiver>, BroadcastReceiver> receivers = new HashMap<Class<? extends AppReceiver>, BroadcastReceiver>();

	/**
	 * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Any failure skips scaling silently, including boundView returning something that is not
		// a ViewGroup.
		try
		{
			// 加载屏幕缩放
			ScaleScreenHelperFactory.getInstance().loadView((ViewGroup) BoundViewHelper.boundView(this, getView()));
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public AppApplication getAppApplication() throws Exception
	{
		// Throws ClassCastException when the application is not an AppApplication, and
		// NullPointerException when no activity is attached; every caller in this class catches
		// both.
		return (AppApplication) getActivity().getApplication();
	}

	/**
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		Http.getInstance().logSkip(this.getClass().toString() + "->show: %s", this.getClass());
	}

	/**
	 * @see android.app.Fragment#onDetach()
	 */
	@Override
	public void onDetach()
	{
		try
		{
			// Uses the same runtime-class key that setAppCallBack stores under.
			getAppApplication().removeAppCallBack(getClass());
		}
		catch (Exception e)
		{
		}
		try
		{
			// Receivers are unregistered even when the application is not an AppApplication. The
			// first exception skips the remaining unregisters, the clear and UtilClear, but
			// super.onDetach still runs.
			for (BroadcastReceiver receiver : receivers.values())
			{
				getActivity().unregisterReceiver(receiver);
			}
			receivers.clear();
			UtilClear.clear(this);
		}
		catch (Exception e)
		{
		}
		System.gc();
		super.onDetach();
	}

	/**
	 * 注册receiver
	 */
	@Override
	public void addReceiver(AppReceiver receiver)
	{
		try
		{
			// The map entry is added only if registration did not throw; one entry per receiver
			// class, which replaces the one before it.
			removeReceiver(receiver.getClass());
			getActivity().registerReceiver(receiver, new IntentFilter(AppReceiver.ACTION));
			receivers.put(receiver.getClass(), receiver);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 取消receiver
	 */
	@Override
	public void removeReceiver(Class<? extends AppReceiver> receiverClass)
	{
		try
		{
			// The entry is removed only after unregisterReceiver returns, so a failed unregister
			// leaves the map unchanged.
			getActivity().unregisterReceiver(receivers.get(receiverClass));
			receivers.remove(receiverClass);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 数据回调
	 */
	@Override
	public void setAppCallBack(AppCallBack callBack)
	{
		try
		{
			// The key is the runtime class, so a subclass instance registers under its own class.
			getAppApplication().addAppCallBack(this.getClass(), callBack);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 获得数据回调
	 */
	@Override
	public AppCallBack getAppCallBack(Class<?> clazz) throws Exception
	{
		AppCallBack callBack = null;
		try
		{
			// Any failure yields null, so callers must check the result rather than rely on the
			// declared exception.
			callBack = getAppApplication().getAppCallBack(clazz);
		}
		catch (Exception e)
		{
		}
		return callBack;
	}

	/**
	 * 跳转到新的Activity
	 */
	@Override
	public void startVerifyActivity(Class<?> clazz)
	{
		// Starts from an empty Intent, so the target activity receives no extras.
		startVerifyActivity(clazz, new Intent());
	}

	/**
	 * 跳转到新的Activity
	 */
	@Override
	public void startVerifyActivity(Class<?> clazz, Intent intent)
	{
		// setClass replaces any component already set on the passed intent, and it needs an
		// attached activity.
		startActivity(intent.setClass(getActivity(), clazz));
	}
}
