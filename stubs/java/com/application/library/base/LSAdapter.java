/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * a BaseAdapter over the caller's list (kept, not copied); subclasses write getView.
 */
package com.application.library.base;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class LSAdapter<T> extends BaseAdapter {

    protected List<T> data;

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
