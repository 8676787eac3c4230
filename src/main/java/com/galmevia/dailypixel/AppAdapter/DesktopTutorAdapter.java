/*
 * Feeds a ViewPager from a fixed list of ready-made views: the page count is the list size, and
 * each page object is the view itself, added to the container on instantiate and removed on
 * destroy.
 */
package com.galmevia.dailypixel.AppAdapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of the tutorial dialog, one prepared layout a page.
 */
public class DesktopTutorAdapter extends PagerAdapter {
    private ArrayList<? extends View> mPages;

    public DesktopTutorAdapter(ArrayList<? extends View> pages) {
        this.mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Because instantiateItem returns the page view itself, identity is enough to match a page
        // to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mPages.get(position));
        return mPages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
