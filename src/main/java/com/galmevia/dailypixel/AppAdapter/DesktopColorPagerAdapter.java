package com.galmevia.dailypixel.AppAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Level pages of the chooser: one picture grid a page, titled by its level set.
 */
public class DesktopColorPagerAdapter extends DesktopTutorAdapter {
    private static final String[] TITLES = {"Easy", "Normal", "Hard", "Very Hard"};

    public DesktopColorPagerAdapter(Context context, ArrayList<RecyclerView> views) {
        super(views);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
