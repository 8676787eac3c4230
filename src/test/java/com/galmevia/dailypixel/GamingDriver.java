package com.galmevia.dailypixel;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galmevia.dailypixel.AppActivity.DesktopGamingActivity;
import com.galmevia.dailypixel.AppUtil.MyCustomView.DesktopGamingView;
import com.galmevia.dailypixel.AppUtil.MyExtension.DesktopApplication;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopColorMap;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopPixel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Plays the colouring screen as a user would: opening a picture and tapping its cells. */
public final class GamingDriver {
    private GamingDriver() {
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
