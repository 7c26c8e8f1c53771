/*
 * A generic ListView adapter over one row layout. Each new row gets a ViewHolder stored in its
 * tag, and subclasses fill the row in conver. When the list recycles a row, getView reuses that
 * row and its cached holder. conver must therefore set every view of the row each time, or values
 * from an earlier item show through. updateDatas refills the original list in place, then notifies
 * the list.
 */
package com.rennera.mit.songwuyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over one row layout. Subclasses fill a row in conver through its ViewHolder.
 * Subclasses are inner classes of activities, so every field here is private: a simple name in
 * conver (datas, instance, ...) must still reach the enclosing activity.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private final LayoutInflater mInflater;
    //构造时传入的列表本身，不是副本
    private final List<T> mDatas;
    /**
     * Every row is inflated from this one layout; the adapter has a single row type.
     */
    private final int mLayoutResId;

    public BaseListAdapter(Context context, List<T> datas, int layoutResId) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
        mLayoutResId = layoutResId;
    }

    /**
     * Fills one row.
     */
    public abstract void conver(ViewHolder holder, int position, T item);

    /**
     * Replaces the rows. The list given to the constructor is refilled in place, so the caller's
     * own list keeps holding what is shown.
     */
    public void updateDatas(List<T> newDatas) {
        // Passing the adapter's own list skips the clear. Otherwise clear would empty the list
        // before addAll could copy from it. A null newDatas leaves zero rows.
        if (newDatas != mDatas) {
            mDatas.clear();
            if (newDatas != null)
                mDatas.addAll(newDatas);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list given to the constructor counts as zero rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false lets the layout's own layout params apply,
            // while the ListView adds the row itself.
            convertView = mInflater.inflate(mLayoutResId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The tag is always a ViewHolder, because only the branch above creates rows.
            holder = (ViewHolder) convertView.getTag();
        }
        conver(holder, position, getItem(position));
        return convertView;
    }
}
