/*
 * Shows a swipeable pager of images from a list of paths, starting at a chosen index, with a
 * position counter. newInstance stores the list and index in the arguments, and onCreate reads
 * them back. onViewCreated builds the ImagePagerAdapter, jumps to the start page and keeps the
 * counter in step through a page listener, which onDetach removes.
 */
package com.rennera.mit.songwuyou;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennera.mit.songwuyou.adapter.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ViewImageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ViewImageFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_IMAGES = "param2";
    private static final String ARG_INIT_POSITION = "param3";

    private List<String> mImages = new ArrayList<>();
    private int initPosition;
    private ImagePagerAdapter mAdapter;
    private ViewPager mViewPager;
    private TextView mTextView;
    private ViewPager.OnPageChangeListener pageListener;


    public ViewImageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param images   image paths to show.
     * @param position index of the image shown first.
     * @return A new instance of fragment ViewImageFragment.
     */
    public static ViewImageFragment newInstance(@NonNull ArrayList<String> images, int position) {
        ViewImageFragment fragment = new ViewImageFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_IMAGES, images);
        args.putInt(ARG_INIT_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mImages stays an empty list and initPosition stays 0.
        if (getArguments() != null) {
            mImages = getArguments().getStringArrayList(ARG_IMAGES);
            initPosition = getArguments().getInt(ARG_INIT_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_view_picture, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = (ViewPager) view.findViewById(R.id.wl_lib_vp_images);
        mAdapter = new ImagePagerAdapter(getActivity(), mImages);
        mViewPager.setAdapter(mAdapter);
        // The pager starts on page 0, so a jump is needed only for another index.
        if (initPosition != 0) {
            mViewPager.setCurrentItem(initPosition);
        }
        mTextView = (TextView) view.findViewById(R.id.wl_lib_tv_text);
        // The counter is one-based: with five images and position 2 it shows the third of five,
        // formatted by the wl_lib_indicate string.
        mTextView.setText(String.format(getString(R.string.wl_lib_indicate), initPosition + 1, mImages.size()));
        pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Later updates use plain "n/total" text with the adapter's count, e.g. 4/5 after
                // swiping to index 3.
                mTextView.setText((position + 1) + "/" + mAdapter.getCount());
            }
        };

        mViewPager.addOnPageChangeListener(pageListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        if (mViewPager != null) {
            // mViewPager is set only once the view has been created, so it is checked for null
            // before the listener is unregistered.
            mViewPager.removeOnPageChangeListener(pageListener);
        }
        super.onDetach();
    }

}
