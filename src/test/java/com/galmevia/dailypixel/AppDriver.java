package com.galmevia.dailypixel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

import com.galmevia.dailypixel.AppActivity.DesktopLoadingActivity;
import com.galmevia.dailypixel.AppUtil.MyExtension.DesktopApplication;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopTool;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The host's part of running the app under Robolectric: what a device and a user would do.
 */
public final class AppDriver {
    public static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private AppDriver() {
    }

    /** A fresh process: sounds can be opened, and no picture is loaded yet. */
    public static Application freshProcess() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        DesktopTool.resetStatus();
        Application app = RuntimeEnvironment.getApplication();
        DesktopApplication.getInstance(app).desktopPixerImgs.clear();
        DesktopApplication.getInstance(app).imagesPath.clear();
        return app;
    }

    /** Runs the main looper, with background threads working, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Moves the main looper's clock on, as time passing on a device does. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Starts the app from the manifest's launcher intent. */
    public static ActivityController<DesktopLoadingActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(DesktopLoadingActivity.class, launch).setup();
    }

    /** The user taps Allow (or Deny) on the storage permission request the activity made. */
    public static void answerStorage(Activity activity, boolean allow) throws Exception {
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        int answer = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        }
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                STORAGE, new int[]{answer, answer});
    }

    /** Waits for the activity to start another one, and returns that intent. */
    public static Intent nextStarted(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Copies a window's pixels as its screen shows them into a PNG. */
    public static File screenshot(Window window, String name) throws Exception {
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
        pass(100);
        View view = window.getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        PixelCopy.request(window, bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        pass(100);
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
