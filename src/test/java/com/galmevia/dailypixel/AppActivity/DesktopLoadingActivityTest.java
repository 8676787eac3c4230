/*
 * Robolectric tests of the splash screen. They check that the launcher intent resolves to it and
 * shows the app name, and that with storage granted it loads the pictures and hands over to the
 * chooser. They also check that a refusal shows the reason and asks again from a new instance.
 */
package com.galmevia.dailypixel.AppActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.galmevia.dailypixel.AppDriver;
import com.galmevia.dailypixel.AppUtil.MyExtension.DesktopApplication;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopPixerImg;
import com.galmevia.dailypixel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopLoadingActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherIntentOpensTheSplashLayout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity is resolved from the manifest rather than named, so the test
        // checks the launch entry itself.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(type, launch).setup().get();

        assertEquals(DesktopLoadingActivity.class, activity.getClass());
        assertNotNull(activity.findViewById(R.id.iv));
        assertEquals(app.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.tv)).getText().toString());
    }

    @Test
    public void withStorageGrantedLoadsThePicturesAndOpensTheChooserAfterTheSplash() throws Exception {
        Application app = AppDriver.freshProcess();
        // Granting storage before launch lets loading start without a permission prompt.
        shadowOf(app).grantPermissions(AppDriver.STORAGE);
        DesktopLoadingActivity splash = AppDriver.launch().get();

        // Starting the activity already runs the 2.1 s splash animation; the loading thread
        // finishes after it and opens the chooser.
        Intent next = AppDriver.nextStarted(splash);
        assertEquals(DesktopLevelChooseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The loaded set holds seven pictures, all with paths starting with 0 or 1.
        assertEquals(7, DesktopApplication.getInstance(app).desktopPixerImgs.size());
        for (DesktopPixerImg picture : DesktopApplication.getInstance(app).desktopPixerImgs) {
            assertTrue(picture.getPath().startsWith("0") || picture.getPath().startsWith("1"));
        }
    }

    @Test
    public void deniedStorageShowsTheReasonAndAsksAgain() throws Exception {
        Application app = AppDriver.freshProcess();
        ActivityController<DesktopLoadingActivity> controller = AppDriver.launch();
        DesktopLoadingActivity first = controller.get();

        // Denying storage shows the fail_permision_txt toast. After 2.6 s the controller holds a
        // new activity instance that requests the permission again, and no pictures have been
        // loaded.
        AppDriver.answerStorage(first, false);
        assertEquals(app.getString(R.string.fail_permision_txt), ShadowToast.getTextOfLatestToast());
        AppDriver.pass(2600);

        DesktopLoadingActivity again = controller.get();
        assertNotSame(first, again);
        AppDriver.waitFor(() -> shadowOf(again).getLastRequestedPermission() != null);
        assertEquals(1110, shadowOf(again).getLastRequestedPermission().requestCode);
        assertTrue(DesktopApplication.getInstance(app).desktopPixerImgs.isEmpty());
    }
}
