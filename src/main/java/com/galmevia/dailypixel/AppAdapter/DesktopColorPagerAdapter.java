package com.galmevia.dailypixel.AppAdapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Level pages of the chooser: one picture grid a page, titled by its level set.
 */
public class DesktopColorPagerAdapter extends PagerAdapter {
    private static final String[] TITLES = {"Easy", "Normal", "Hard", "Very Hard"};
    private ArrayList<RecyclerView> mViews;

    public DesktopColorPagerAdapter(Context context, ArrayList<RecyclerView> views) {
        this.mViews = views;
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
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViews.get(position));
        return mViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
