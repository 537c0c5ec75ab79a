/*
 * Backs a ListView with an in-memory list. getView inflates the subclass's row layout once per
 * recycled view, tags the view with a BaseViewHolder, and passes position, item, holder and view
 * to onItemInflate to fill. setList and addItem notify the view of the change. add, addAll and
 * removeItem do not, so the caller must call notifyDataSetChanged after them.
 */
package com.selletor.library.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selletor.library.app.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a list; subclasses give the row layout and fill each row.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    /**
     * Starts empty, so getCount is 0 before any data arrives; setList replaces the list rather
     * than changing it in place.
     */
    private List<T> list = new ArrayList<T>();

    public MyBaseAdapter(Context context) {
        this.context = context;
    }

    protected abstract void onItemInflate(int position, T item, BaseViewHolder holder, View view);

    protected abstract int getItemLayout();

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        // A null convertView means there is no row to recycle; otherwise the holder stored in its
        // tag is reused and no lookups are repeated.
        if (convertView == null) {
            // With attachToRoot false the ListView adds the row itself, while passing parent still
            // lets the row's layout params apply.
            convertView = LayoutInflater.from(context).inflate(getItemLayout(), parent, false);
            holder = new BaseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        onItemInflate(position, getItem(position), holder, convertView);
        return convertView;
    }

    public void setList(List<T> items) {
        // The items are copied into a fresh list, so later changes to the caller's list do not
        // reach the adapter; null clears the adapter.
        list = new ArrayList<T>();
        if (items != null) {
            list.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        list.add(item);
        notifyDataSetChanged();
    }

    public void add(T item) {
        list.add(item);
    }

    public void addAll(List<T> items) {
        if (items != null) {
            list.addAll(items);
        }
    }

    public void removeItem(int position) {
        list.remove(position);
    }

    /**
     * Returns the live list, not a copy, so changes made through it also need
     * notifyDataSetChanged.
     */
    public List<T> getAllData() {
        return list;
    }
}
