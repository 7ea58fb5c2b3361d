/*
 * Pages through a list of ready-made views supplied by the caller. The adapter holds that list by
 * reference, so the list's current size sets the page count.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MyPagerAdapter extends PagerAdapter {
    private List<View> mViews = new ArrayList<View>();

    public MyPagerAdapter(List<View> mViewList) {
        super();
        mViews = mViewList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViews.get(position));


    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // The view itself is returned as the page key, which is why isViewFromObject can compare
        // by identity.
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public String getPageTitle(int position) {

        // Every page gets this same fixed title, whatever the position.
        return "原创";
    }
}
