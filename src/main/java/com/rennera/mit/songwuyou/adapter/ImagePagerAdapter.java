/*
 * Supplies pages to a ViewPager. Each page is a new ImageView added to the container at full size
 * and filled by Glide from the list entry. The ImageView itself is the page's key object, which is
 * why isViewFromObject compares by identity. destroyItem clears Glide's request on the view, then
 * removes it.
 */
package com.rennera.mit.songwuyou.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * One full-size page per image. Each entry is a URL or a local file path, loaded as it is.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<String> mImages;

    public ImagePagerAdapter(Context context, List<String> images) {
        mContext = context;
        mImages = images;
    }

    @Override
    public int getCount() {
        // A null list gives a pager with no pages.
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv_image = new ImageView(mContext);
        iv_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(iv_image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Unlike ViewHolder.setImage, this adds no server prefix, so a relative path is loaded
        // exactly as given.
        Glide.with(mContext).load(mImages.get(position)).into(iv_image);
        return iv_image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // Clearing before removal cancels a pending load for this view and frees what Glide held
        // for it.
        Glide.clear(view);
        container.removeView(view);
    }
}
