/*
 * Drives one session through the app's screens in order, waiting on or advancing the main looper
 * before reading each next activity or dialog. Each activity is built by hand from the intent the
 * previous one started, since Robolectric records started activities without launching them. Every
 * capture goes through AppDriver.screenshot at the fixed qualifier size.
 */
package com.galmevia.dailypixel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.galmevia.dailypixel.AppActivity.DesktopGamingActivity;
import com.galmevia.dailypixel.AppActivity.DesktopLevelChooseActivity;
import com.galmevia.dailypixel.AppActivity.DesktopLoadingActivity;
import com.galmevia.dailypixel.AppActivity.DesktopSharingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on its host, Robolectric, as a user would: splash, level chooser, colouring a
 * picture to its end, its time-lapse and the sharing screen. Saves each screen it reaches under
 * target/screens/. Run it with: mvn -B test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppRunner {

    /**
     * Prints the PNG path so a run shows where each screen went.
     */
    private static void saved(android.view.Window window, String name) throws Exception {
        System.out.println("Saved " + AppDriver.screenshot(window, name));
    }

    @Test
    public void run() throws Exception {
        AppDriver.freshProcess();
        ActivityController<DesktopLoadingActivity> splash = AppDriver.launch();
        saved(splash.get().getWindow(), "1-splash");
        AppDriver.answerStorage(splash.get(), true);
        // Moves the clock on 2.6 s after storage is granted, before looking for the activity the
        // splash starts.
        AppDriver.pass(2600);
        Intent next = AppDriver.nextStarted(splash.get());

        DesktopLevelChooseActivity chooser =
                Robolectric.buildActivity(DesktopLevelChooseActivity.class, next).setup().get();
        // waitFor gives up after 30 s with an AssertionError.
        AppDriver.waitFor(() -> LevelGrids.allLoaded(chooser));
        AppDriver.pass(1000);
        saved(chooser.getWindow(), "2-level-chooser");

        // Taps the first picture of the first grid; cell lays the grid out first, so the view
        // exists.
        LevelGrids.cell(chooser, 0, 0).findViewById(R.id.image_content).performClick();
        DesktopGamingActivity game = Robolectric.buildActivity(DesktopGamingActivity.class,
                shadowOf(chooser).getNextStartedActivity()).setup().get();
        // dialogWith gives null if no shown dialog holds that view, so a missing tutorial fails
        // here with a NullPointerException.
        Dialog tutorial = GamingDriver.dialogWith(R.id.pageIndicatorView);
        saved(tutorial.getWindow(), "3-tutorial");
        tutorial.findViewById(R.id.done).performClick();
        GamingDriver.tap(game, GamingDriver.cells(game, 0).get(0));
        // Draws one frame of the colouring view by hand before the capture.
        GamingDriver.frame(game);
        saved(game.getWindow(), "4-colouring");

        GamingDriver.paintAll(game);
        // Painting every cell is expected to open the time-lapse dialog; the 2 s pass lets its
        // replay advance before the capture.
        Dialog timeLapse = GamingDriver.dialogWith(R.id.time_lapse);
        AppDriver.pass(2000);
        saved(timeLapse.getWindow(), "5-time-lapse");
        timeLapse.findViewById(R.id.btn_dialog).performClick();

        DesktopSharingActivity sharing = Robolectric.buildActivity(DesktopSharingActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // Both checks are needed: the view may not exist yet, and the share image may get its
        // drawable only later.
        AppDriver.waitFor(() -> sharing.findViewById(R.id.image_share) != null
                && ((android.widget.ImageView) sharing.findViewById(R.id.image_share)).getDrawable() != null);
        saved(sharing.getWindow(), "6-sharing");
    }
}
