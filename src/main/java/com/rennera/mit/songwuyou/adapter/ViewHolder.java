/*
 * Caches the views of one row for the list adapters. getView looks each id up once in the row and
 * keeps the result in a SparseArray. setText and setImage return this, so calls can be chained.
 */
package com.rennera.mit.songwuyou.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennera.mit.songwuyou.base.Constant;

/**
 * Holds one inflated row and caches the views looked up in it.
 */
public class ViewHolder {

    private final View mConvertView;
    private final SparseArray<View> mViews = new SparseArray<>();

    public ViewHolder(View convertView) {
        mConvertView = convertView;
    }

    /**
     * Finds a view of the row by id. The result needs no cast.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // An id that the row does not contain is cached as null and looked up again on the next
        // call, because get returns null in both cases.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong type fails with a ClassCastException
        // where the result is used, not here.
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    /**
     * Loads an image with Glide. A path without http(s) is relative to IMAGE_SERVICE_ADDRESS.
     * An empty url clears the image, so a reused row shows no old picture.
     */
    public ViewHolder setImage(int viewId, String url) {
        ImageView iv = getView(viewId);
        if (url == null || url.trim().isEmpty()) {
            Glide.clear(iv);
            iv.setImageDrawable(null);
            return this;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            // Example: "/img/a.jpg" and "img/a.jpg" both become IMAGE_SERVICE_ADDRESS +
            // "/img/a.jpg". The address is used as is, so one ending in a slash would give a
            // double slash.
            url = Constant.IMAGE_SERVICE_ADDRESS + (url.startsWith("/") ? "" : "/") + url;
        }
        Glide.with(iv.getContext()).load(url).into(iv);
        return this;
    }
}
