/*
 * Opens the level chooser and reads its four picture grids by page. Every reader goes through
 * grid, which takes the pager's child at the level index. It then reads that grid's adapter items
 * or its laid-out cell views. allLoaded combines these reads to tell when loading has finished.
 */
package com.galmevia.dailypixel;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmevia.dailypixel.AppActivity.DesktopLevelChooseActivity;
import com.galmevia.dailypixel.AppAdapter.DesktopImageAdapter;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopLevel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Reads the level chooser's four grids. */
public final class LevelGrids {
    private LevelGrids() {
    }

    /** Opens the chooser with storage granted and waits for every grid's pictures. */
    public static ActivityController<DesktopLevelChooseActivity> open() throws Exception {
        // Granted before setup, so the chooser starts with storage already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppDriver.STORAGE);
        ActivityController<DesktopLevelChooseActivity> controller =
                Robolectric.buildActivity(DesktopLevelChooseActivity.class).setup();
        AppDriver.waitFor(() -> allLoaded(controller.get()));
        return controller;
    }

    /** The grid cell of one picture, laid out on the chooser's screen. */
    public static View cell(DesktopLevelChooseActivity chooser, int level, int position) {
        RecyclerView grid = grid(chooser, level);
        // The grid is measured and laid out by hand at 1080 by 4000 px so the RecyclerView binds
        // cells. findViewByPosition returns null for any position not laid out within that area.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        return grid.getLayoutManager().findViewByPosition(position);
    }

    public static String badge(DesktopLevelChooseActivity chooser, int level, int position) {
        // Throws a NullPointerException if the cell is not laid out.
        return ((TextView) cell(chooser, level, position).findViewById(R.id.progress_text)).getText().toString();
    }

    public static RecyclerView grid(DesktopLevelChooseActivity chooser, int level) {
        // Every page stays attached (offscreen limit 4), added in page order.
        android.support.v4.view.ViewPager pager = chooser.findViewById(R.id.viewpager);
        // The level index is the child index, so level 0 is the first page.
        return (RecyclerView) pager.getChildAt(level);
    }

    public static List<DesktopLevel> levels(DesktopLevelChooseActivity chooser, int level) {
        return ((DesktopImageAdapter) grid(chooser, level).getAdapter()).getListItem();
    }

    /**
     * A grid with no items counts as not loaded; otherwise only its last item is checked. Levels 0
     * to 3 are hard-wired as the four grids.
     */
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
