package com.galmevia.dailypixel;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galmevia.dailypixel.AppActivity.DesktopGamingActivity;
import com.galmevia.dailypixel.AppUtil.MyCustomView.DesktopGamingView;
import com.galmevia.dailypixel.AppUtil.MyExtension.DesktopApplication;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopColorMap;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopPixel;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopPixerImg;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopTool;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Plays the colouring screen as a user would: opening a picture and tapping its cells. */
public final class GamingDriver {
    private GamingDriver() {
    }

    /** Opens a picture by its file name, its pictures loaded as the chooser loads them. */
    public static ActivityController<DesktopGamingActivity> open(String file) {
        Application app = RuntimeEnvironment.getApplication();
        List<DesktopPixerImg> pictures = DesktopApplication.getInstance(app).desktopPixerImgs;
        if (pictures.isEmpty()) {
            DesktopTool.loadImages(app, DesktopTool.ALL);
        }
        for (int i = 0; i < pictures.size(); i++) {
            if (pictures.get(i).getPath().equals(file)) {
                return open(i);
            }
        }
        throw new AssertionError(file);
    }

    public static ActivityController<DesktopGamingActivity> open(int path) {
        Intent intent = new Intent().putExtra("path", path);
        return Robolectric.buildActivity(DesktopGamingActivity.class, intent).setup();
    }

    public static DesktopGamingView view(DesktopGamingActivity activity) {
        return activity.findViewById(R.id.gamingView);
    }

    /** The cells of one palette colour. */
    public static List<DesktopPixel> cells(DesktopGamingActivity activity, int colour) {
        return view(activity).getListPixel().get(colour).getCreativeCTPixels();
    }

    /** Where a cell is on the screen at the view's first zoom, which fits the picture. */
    public static float[] onScreen(DesktopGamingActivity activity, int x, int y) {
        DesktopGamingView view = view(activity);
        DesktopColorMap picture = DesktopApplication.getInstance(activity).desktopPixerImgs
                .get(activity.getIntent().getIntExtra("path", 0)).getDesktopColorMap();
        float cell = 16;
        float scale = Math.min(view.getWidth() * 0.6f / (picture.getWidth() * cell),
                view.getHeight() * 0.6f / (picture.getHeight() * cell));
        return new float[]{view.getWidth() / 2f + scale * cell * (x + 0.5f - picture.getWidth() / 2f),
                view.getHeight() / 2f + scale * cell * (y + 0.5f - picture.getHeight() / 2f)};
    }

    public static void tap(DesktopGamingActivity activity, DesktopPixel cell) {
        float[] at = onScreen(activity, cell.getX(), cell.getY());
        long now = SystemClock.uptimeMillis();
        DesktopGamingView view = view(activity);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
    }

    /** Paints every cell in its colour, choosing each colour from the palette. */
    public static void paintAll(DesktopGamingActivity activity) {
        for (int colour = 0; colour < view(activity).getListPixel().size(); colour++) {
            activity.onItemClick(null, colour);
            for (DesktopPixel cell : cells(activity, colour)) {
                tap(activity, cell);
            }
        }
    }

    /** Draws one frame of the colouring view. */
    public static void frame(DesktopGamingActivity activity) {
        DesktopGamingView view = view(activity);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** What the painting holds once saved, as leaving the screen saves it. */
    public static int saved(DesktopGamingActivity activity, DesktopPixel cell) {
        view(activity).save(true);
        return DesktopApplication.getInstance(activity).desktopPixerImgs
                .get(activity.getIntent().getIntExtra("path", 0)).getProcessMap().getPixel(cell.getX(), cell.getY());
    }

    /** A private field's value, for state the screen only draws. */
    public static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Closes the time-lapse dialog, which stops its replay: the replay loops until then and holds
     * the app's one AsyncTask thread.
     */
    public static void closeTimeLapse() {
        dialogWith(R.id.time_lapse).dismiss();
        AppDriver.pass(10);
    }

    /** The dialog on the screen that holds the view with this id. */
    public static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }
}
