package com.rennera.mit.songwuyou.customView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the full-screen image viewer (fragment_view_picture). Paging, adapter and
 * page listeners are the support ViewPager's own.
 */
public class WiewPager extends ViewPager {

    public WiewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
