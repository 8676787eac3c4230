package com.galmevia.dailypixel;

import android.support.v7.widget.RecyclerView;

import com.galmevia.dailypixel.AppActivity.DesktopLevelChooseActivity;
import com.galmevia.dailypixel.AppAdapter.DesktopImageAdapter;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopLevel;

import java.util.List;

/** Reads the level chooser's four grids. */
public final class LevelGrids {
    private LevelGrids() {
    }

    public static RecyclerView grid(DesktopLevelChooseActivity chooser, int level) {
        // Every page stays attached (offscreen limit 4), added in page order.
        android.support.v4.view.ViewPager pager = chooser.findViewById(R.id.viewpager);
        return (RecyclerView) pager.getChildAt(level);
    }

    public static List<DesktopLevel> levels(DesktopLevelChooseActivity chooser, int level) {
        return ((DesktopImageAdapter) grid(chooser, level).getAdapter()).getListItem();
    }

    public static boolean allLoaded(DesktopLevelChooseActivity chooser) {
        for (int level = 0; level < 4; level++) {
            List<DesktopLevel> levels = levels(chooser, level);
            if (levels.isEmpty() || !levels.get(levels.size() - 1).isLoaded()) {
                return false;
            }
        }
        return true;
    }
}
