package com.galmevia.dailypixel;

import android.content.Intent;

import com.galmevia.dailypixel.AppActivity.DesktopLevelChooseActivity;
import com.galmevia.dailypixel.AppActivity.DesktopLoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on its host, Robolectric, as a user would, and saves each screen it reaches
 * under target/screens/. Run it with: mvn -B test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppRunner {

    @Test
    public void run() throws Exception {
        AppDriver.freshProcess();
        ActivityController<DesktopLoadingActivity> splash = AppDriver.launch();
        AppDriver.pass(1000);
        System.out.println("Saved " + AppDriver.screenshot(splash.get(), "1-splash"));
        AppDriver.answerStorage(splash.get(), true);
        AppDriver.pass(2600);
        Intent next = AppDriver.nextStarted(splash.get());

        DesktopLevelChooseActivity chooser =
                Robolectric.buildActivity(DesktopLevelChooseActivity.class, next).setup().get();
        AppDriver.waitFor(() -> LevelGrids.allLoaded(chooser));
        AppDriver.pass(1000);
        System.out.println("Saved " + AppDriver.screenshot(chooser, "2-level-chooser"));
    }
}
