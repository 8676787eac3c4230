/*
 * Robolectric tests of the level chooser, opened through LevelGrids after AppDriver.freshProcess.
 * They check four titled tabs of two-column grids, each holding the pictures whose path starts
 * with that level's digit. They also check progress badges computed from stored paintings, opening
 * a picture, unlocking a locked picture through a rewarded ad online and offline, the drawer
 * links, and that progress shows after returning and after a restart.
 */
package com.galmevia.dailypixel.AppActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevia.dailypixel.AppDriver;
import com.galmevia.dailypixel.AppUtil.MyExtension.DesktopApplication;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopColorMapIO;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopLevel;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopPixerImg;
import com.galmevia.dailypixel.GamingDriver;
import com.galmevia.dailypixel.LevelGrids;
import com.galmevia.dailypixel.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopLevelChooseActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = AppDriver.freshProcess();
    }

    /**
     * Picture path of a level, looked up by the level's position in the app-wide picture list.
     */
    private String path(DesktopLevel level) {
        return DesktopApplication.getInstance(app).desktopPixerImgs.get(level.getPositionInList()).getPath();
    }

    /** Stores a painting of the picture, with its first rows left blank. */
    private void storePainting(String path, int blankRows) throws Exception {
        // The decoded asset bitmap is immutable, so a mutable ARGB copy is made before setPixel.
        // Blank rows are set to 0, the value an unpainted cell has.
        Bitmap picture = BitmapFactory.decodeStream(app.getAssets().open(path))
                .copy(Bitmap.Config.ARGB_8888, true);
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < blankRows; y++) {
                picture.setPixel(x, y, 0);
            }
        }
        new DesktopColorMapIO(app);
        DesktopColorMapIO.saveBitmapToColorMap(picture, path);
    }

    @Test
    public void fourTabsOfTwoColumnGridsWithBadgesAndTapOpensThePicture() throws Exception {
        // 1000.png gets a painting with 8 blank rows and 1002.png a full one; these give the
        // partial and the 100% badges on the second tab.
        storePainting("1000.png", 8);
        storePainting("1002.png", 0);
        DesktopLevelChooseActivity chooser = LevelGrids.open().get();

        SmartTabLayout tabs = chooser.findViewById(R.id.viewpagertab);
        String[] titles = {"Easy", "Normal", "Hard", "Very Hard"};
        for (int level = 0; level < 4; level++) {
            assertEquals(titles[level], ((TextView) tabs.getTabAt(level)).getText().toString());
            assertEquals(2, ((GridLayoutManager) LevelGrids.grid(chooser, level).getLayoutManager()).getSpanCount());
            List<DesktopLevel> levels = LevelGrids.levels(chooser, level);
            // The first tab holds four pictures and each other tab three, and every path starts
            // with the tab's level digit.
            assertEquals(level == 0 ? 4 : 3, levels.size());
            for (DesktopLevel item : levels) {
                assertTrue(path(item).startsWith(String.valueOf(level)));
            }
        }
        // The title of the current page uses tab_selected and every other title uses
        // tab_unselected, following the pager when it moves.
        int selected = app.getResources().getColor(R.color.tab_selected);
        assertEquals(selected, ((TextView) tabs.getTabAt(0)).getCurrentTextColor());
        ((ViewPager) chooser.findViewById(R.id.viewpager)).setCurrentItem(2);
        assertEquals(selected, ((TextView) tabs.getTabAt(2)).getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.tab_unselected),
                ((TextView) tabs.getTabAt(0)).getCurrentTextColor());

        // The first cell shows the level's colour map, checked at pixel (2, 2), which must not be
        // transparent.
        DesktopLevel first = LevelGrids.levels(chooser, 0).get(0);
        ImageView picture = LevelGrids.cell(chooser, 0, 0).findViewById(R.id.image_content);
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertEquals(first.getColorMap().getPixel(2, 2), shown.getPixel(2, 2));
        assertTrue(shown.getPixel(2, 2) != 0);

        // An unpainted picture says new, the locked third picture has an empty text but a
        // background, a partly painted one shows its progress as a percent, and a full one shows
        // 100%.
        assertEquals(app.getString(R.string.level_new_txt), LevelGrids.badge(chooser, 0, 0));
        assertEquals("", LevelGrids.badge(chooser, 0, 2));
        assertNotNull(LevelGrids.cell(chooser, 0, 2).findViewById(R.id.progress_text).getBackground());
        int partly = LevelGrids.levels(chooser, 1).get(0).getProgress();
        assertTrue(partly > 0 && partly < 100);
        assertEquals(partly + "%", LevelGrids.badge(chooser, 1, 0));
        assertEquals("100%", LevelGrids.badge(chooser, 1, 2));

        // Tapping the picture starts the painting screen with the level's list position as the int
        // extra path.
        picture.performClick();
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(DesktopGamingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first.getPositionInList(), next.getIntExtra("path", -1));
    }

    /**
     * Taps the locked third picture of the first tab, checks the watch-ads prompt, accepts it, and
     * lets 100 ms pass for the reward flow.
     */
    private void tapLockedPicture(DesktopLevelChooseActivity chooser) throws Exception {
        LevelGrids.cell(chooser, 0, 2).findViewById(R.id.image_content).performClick();
        AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.require_watch_ads_unlock),
                shadowOf(unlock).getMessage().toString());
        unlock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.pass(100);
    }

    @Test
    public void lockedPictureOpensOnlineWhenNoVideoFills() throws Exception {
        DesktopLevelChooseActivity chooser = LevelGrids.open().get();
        DesktopLevel locked = LevelGrids.levels(chooser, 0).get(2);
        assertEquals("0002.png", path(locked));

        // With the default network and no video to show, the locked picture opens anyway and is
        // marked as no longer needing ads.
        tapLockedPicture(chooser);

        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(locked.getPositionInList(), next.getIntExtra("path", -1));
        assertFalse(locked.isRequireWatchAds());
    }

    @Test
    public void lockedPictureStaysLockedOffline() throws Exception {
        DesktopLevelChooseActivity chooser = LevelGrids.open().get();
        // Removing the active network makes the reward fail with the no-internet message; nothing
        // starts and the picture stays locked.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        tapLockedPicture(chooser);

        assertEquals(app.getString(R.string.fail_reward_no_internet),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(chooser).getNextStartedActivity());
        assertTrue(LevelGrids.levels(chooser, 0).get(2).isRequireWatchAds());
    }

    @Test
    public void drawerOpensTheStorePagesAndTheWebPageWithoutAStore() throws Exception {
        DesktopLevelChooseActivity chooser = LevelGrids.open().get();
        ListView drawer = chooser.findViewById(R.id.navList);

        // Row 0 opens the developer page with a market URI. Row 1 opens the app's web store page
        // once an activity resolving that intent is registered and activity checks are on.
        drawer.performItemClick(null, 0, 0);
        Intent moreGames = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, moreGames.getAction());
        assertEquals("market://developer?id=Desktop.ini", moreGames.getDataString());

        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        drawer.performItemClick(null, 1, 1);
        assertEquals(web.getDataString(), shadowOf(chooser).getNextStartedActivity().getDataString());
    }

    @Test
    public void paintedPictureShowsItsPercentageOnReturnAndAfterARestart() throws Exception {
        ActivityController<DesktopLevelChooseActivity> controller = LevelGrids.open();
        DesktopLevelChooseActivity chooser = controller.get();
        // Opening the first picture, painting one of its cells from the same path extra and
        // pausing the game records a progress above zero.
        LevelGrids.cell(chooser, 0, 0).findViewById(R.id.image_content).performClick();
        Intent open = shadowOf(chooser).getNextStartedActivity();
        controller.pause();

        int path = open.getIntExtra("path", -1);
        ActivityController<DesktopGamingActivity> game = GamingDriver.open(path);
        GamingDriver.tap(game.get(), GamingDriver.cells(game.get(), 0).get(0));
        game.pause();
        DesktopPixerImg picture = DesktopApplication.getInstance(app).desktopPixerImgs.get(path);
        String percent = picture.getProcess() + "%";
        assertTrue(picture.getProcess() > 0);

        // Resuming the chooser must refresh the badge to that percent, and a fresh process must
        // read the same value back from storage.
        controller.resume();
        AppDriver.waitFor(() -> percent.equals(LevelGrids.badge(chooser, 0, 0)));

        AppDriver.freshProcess();
        assertEquals(percent, LevelGrids.badge(LevelGrids.open().get(), 0, 0));
    }
}
