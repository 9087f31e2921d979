/*
 * Abstract BaseAdapter over one in-memory list. Each add, set or remove call refreshes the list
 * view immediately through notifyDataSetChanged, while subclasses still supply getView.
 */
package com.fenrilio.helper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.fenrilio.helper.sign.FragmentMarker;
import com.fenrilio.helper.sign.InitGuard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/***
 * Adapter的基类，里面有些基本常用的功能
 *
 * @param <T>
 */
@FragmentMarker
public abstract class AppAdapter<T> extends BaseAdapter {

    protected List<T> list = new ArrayList<>();

    protected LayoutInflater inflater;

    protected Context context;

    public AppAdapter(Context context) {
        // The fields are set only when InitGuard.check returns true, otherwise context and
        // inflater stay null.
        if (InitGuard.check(context, this)) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }
    }

    public AppAdapter(Context context, List<T> list) {
        this(context);
        setList(list);
    }

    public void setItem(final T... ts) {
        // Arrays.asList wraps the varargs array, and setList then copies its elements.
        setList(Arrays.asList(ts));
    }

    public void setList(final List<T> ts) {
        list.clear();
        // Clearing first and then adding means only one notifyDataSetChanged is sent, from
        // addList.
        addList(ts);
    }

    public void addItem(final T... ts) {
        addList(Arrays.asList(ts));
    }


    public void addList(final List<T> ts) {
        // A null list makes addAll throw NullPointerException before any notify happens.
        list.addAll(ts);
        notifyDataSetChanged();
    }


    public void remove(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    public void remove(final T... ts) {
        remove(Arrays.asList(ts));
    }

    public void remove(final List<T> ts) {
        // removeAll drops every element equal to any given one, including duplicates.
        list.removeAll(ts);
        notifyDataSetChanged();
    }


    public T getT(int position) {
        // Unchecked cast of getItem, with no type test at runtime.
        return (T) getItem(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0.
        return 0;
    }

}
