package com.galmevia.dailypixel.AppActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.galmevia.dailypixel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopLoadingActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherIntentOpensTheSplashLayout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(type, launch).setup().get();

        assertEquals(DesktopLoadingActivity.class, activity.getClass());
        assertNotNull(activity.findViewById(R.id.iv));
        assertEquals(app.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.tv)).getText().toString());
    }
}
