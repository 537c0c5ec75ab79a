/*
 * Caches the views of one row by id, so each findViewById runs once per row view, and sets text
 * through that cache.
 */
package com.selletor.library.app.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Holds a row's views, looked up once by id.
 */
public class BaseViewHolder {

    private final View rootView;
    private final SparseArray<View> views = new SparseArray<View>();

    public BaseViewHolder(View rootView) {
        this.rootView = rootView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        // SparseArray maps int ids to views without boxing; an id that finds no view stores null
        // and is searched again on the next call.
        View view = views.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked: asking for the wrong view type fails with a ClassCastException
        // where the caller assigns the result.
        return (V) view;
    }

    public void setTextView(int id, CharSequence text) {
        TextView textView = getView(id);
        textView.setText(text);
    }
}
