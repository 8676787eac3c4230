/*
 * Robolectric tests that drive the painting screen through GamingDriver on the picture 0000.png,
 * whose palette holds two colours. They check painting by tap, drag and long press, the rules for
 * wrong, transparent and finished cells, and saving and restoring a painting with its time lapse.
 * They also cover the fill tool and its charges, the zoom, effect, sound and tutorial controls,
 * and the time-lapse dialog. Each test starts from AppDriver.freshProcess. Internal state is read
 * by field name through GamingDriver.field, so renaming those fields breaks these tests.
 */
package com.galmevia.dailypixel.AppActivity;

import static com.galmevia.dailypixel.GamingDriver.cells;
import static com.galmevia.dailypixel.GamingDriver.field;
import static com.galmevia.dailypixel.GamingDriver.saved;
import static com.galmevia.dailypixel.GamingDriver.tap;
import static com.galmevia.dailypixel.GamingDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.galmevia.dailypixel.AppDriver;
import com.galmevia.dailypixel.AppUtil.MyCustomView.DesktopChooseColorView;
import com.galmevia.dailypixel.AppUtil.MyCustomView.DesktopGamingView;
import com.galmevia.dailypixel.AppUtil.MyExtension.DesktopApplication;
import com.galmevia.dailypixel.AppUtil.MyExtension.DesktopSpriteParticle;
import com.galmevia.dailypixel.AppUtil.MyExtension.Particle;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopPixel;
import com.galmevia.dailypixel.GamingDriver;
import com.galmevia.dailypixel.R;
import com.rd.PageIndicatorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopGamingActivityTest {
    private Application app;
    /**
     * The package-named preferences file, which holds the effect choice; the zoom test writes the
     * effect here before the screen opens.
     */
    private SharedPreferences settings;

    @Before
    public void setUp() {
        app = AppDriver.freshProcess();
        settings = app.getSharedPreferences("com.galmevia.dailypixel", Context.MODE_PRIVATE);
    }

    /**
     * Colour at this index of the view's pixel list, which matches the palette entry at the same
     * position: clicking palette entry 1 selects colour(game, 1).
     */
    private int colour(DesktopGamingActivity game, int index) {
        return view(game).getListPixel().get(index).getColor();
    }

    /**
     * Sends one raw touch event at the screen point of a cell. Every event of one gesture shares
     * downAt, so the view sees a single gesture, while the event time is always the current
     * uptime.
     */
    private void touch(DesktopGamingView view, int action, long downAt, DesktopGamingActivity game, DesktopPixel cell) {
        float[] at = GamingDriver.onScreen(game, cell.getX(), cell.getY());
        view.dispatchTouchEvent(MotionEvent.obtain(downAt, SystemClock.uptimeMillis(), action, at[0], at[1], 0));
    }

    @Test
    public void paletteSelectsAndTapsDragsAndLongPressesPaint() throws Exception {
        DesktopGamingActivity game = GamingDriver.open("0000.png").get();
        RecyclerView palette = game.findViewById(R.id.draw_tool);
        assertEquals(2, palette.getAdapter().getItemCount());
        palette.getChildAt(1).performClick();
        assertEquals(colour(game, 1), view(game).getSelectedColor());

        // right needs colour 1, the selected one, and wrong needs colour 0; left is how many
        // colour-1 cells are still unpainted.
        DesktopPixel right = cells(game, 1).get(0);
        DesktopPixel wrong = cells(game, 0).get(0);
        int left = cells(game, 1).size();
        tap(game, right);
        assertEquals(colour(game, 1), saved(game, right));
        // pixelAvaible holds the unpainted count for each colour, so one right tap lowers entry 1
        // by exactly one.
        assertEquals(left - 1, ((int[]) field(view(game), "pixelAvaible"))[1]);
        tap(game, wrong);
        // A wrong tap stores a faint mark with alpha 50 rather than the colour, and tapping the
        // same cell again clears it back to 0.
        assertEquals(50, Color.alpha(saved(game, wrong)));
        tap(game, wrong);
        assertEquals(0, saved(game, wrong));

        DesktopGamingView view = view(game);
        List<DesktopPixel> cells = cells(game, 1);
        // The drag starts with a down on cell 1 and waits 150 ms. It then moves over cells 1 to 3,
        // drawing a frame after each move, and ends with an up on cell 3, so all three cells get
        // colour 1.
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, game, cells.get(1));
        Thread.sleep(150);
        for (int i = 1; i < 4; i++) {
            touch(view, MotionEvent.ACTION_MOVE, down, game, cells.get(i));
            GamingDriver.frame(game);
        }
        touch(view, MotionEvent.ACTION_UP, down, game, cells.get(3));
        for (int i = 1; i < 4; i++) {
            assertEquals(colour(game, 1), saved(game, cells.get(i)));
        }

        // A new down on cell 4 held for a simulated second paints it before any up arrives, which
        // is long-press painting.
        down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, game, cells.get(4));
        AppDriver.pass(1000);
        assertEquals(colour(game, 1), saved(game, cells.get(4)));
        touch(view, MotionEvent.ACTION_UP, down, game, cells.get(4));

        // Tapping every colour-1 cell finishes that colour. After a short pass its palette entry
        // is COMPLETE and the selection moves on to colour 0.
        for (DesktopPixel cell : cells) {
            tap(game, cell);
        }
        AppDriver.pass(20);
        DesktopChooseColorView entry = palette.getChildAt(1).findViewById(R.id.backgroundColor);
        assertEquals(DesktopChooseColorView.COMPLETE, field(entry, "mState"));
        assertEquals(colour(game, 0), view.getSelectedColor());
    }

    @Test
    public void paintingRulesLeaveTransparentAndFinishedCellsAlone() throws Exception {
        DesktopGamingActivity game = GamingDriver.open("0000.png").get();
        // A colour-0 cell at the origin stands for a transparent pixel, and tapping it stores
        // nothing.
        DesktopPixel empty = new DesktopPixel(0, 0, 0);
        DesktopPixel done = cells(game, 0).get(0);
        tap(game, empty);
        assertEquals(0, saved(game, empty));
        // done is painted with its right colour 0 first. Then colour 1 is selected through
        // onItemClick and done is tapped again, but it keeps colour 0 instead of taking a wrong
        // mark.
        tap(game, done);
        game.onItemClick(null, 1);
        tap(game, done);
        assertEquals(colour(game, 0), saved(game, done));
    }

    @Test
    public void leavingSavesThePaintingAndReopeningRestoresItWithItsTimeLapse() throws Exception {
        ActivityController<DesktopGamingActivity> first = GamingDriver.open("0000.png");
        List<DesktopPixel> cells = cells(first.get(), 0);
        // Paints every colour-0 cell. Tearing the activity down must then save the painting and
        // move all three sound players to END.
        for (DesktopPixel cell : cells) {
            tap(first.get(), cell);
        }
        first.pause().stop().destroy();
        for (String sound : new String[]{"mDropSoundMedia", "mColorCompMedia", "mCompleteMedia"}) {
            MediaPlayer player = (MediaPlayer) field(view(first.get()), sound);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }

        // In a fresh process with the time-lapse list emptied, reopening must rebuild the list
        // from the saved painting, one entry per painted cell. It must also restore the painted
        // colour and select colour 1, since colour 0 is done.
        AppDriver.freshProcess();
        DesktopApplication.getInstance(app).sTimeLapseArr.clear();
        DesktopGamingActivity again = GamingDriver.open("0000.png").get();
        assertEquals(cells.size(), DesktopApplication.getInstance(app).sTimeLapseArr.size());
        assertEquals(colour(again, 0), saved(again, cells.get(0)));
        assertEquals(colour(again, 1), view(again).getSelectedColor());
    }

    @Test
    public void fillToolFillsACellAFrameUntilItsTwoChargesAreSpent() throws Exception {
        DesktopGamingActivity game = GamingDriver.open("0000.png").get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        List<DesktopPixel> cells = cells(game, 0);
        // One click spends a charge, so the stored fill_count and the control's own counter both
        // read 1.
        game.findViewById(R.id.fill_tool_control).performClick();
        assertEquals(1, prefs.getInt("fill_count", -1));
        assertEquals(1, field(game.findViewById(R.id.fill_tool_control), "mCountFillTool"));
        // The fill paints one cell per frame in list order: after one frame only the first cell
        // has colour 0 and the second is still 0.
        GamingDriver.frame(game);
        assertEquals(colour(game, 0), saved(game, cells.get(0)));
        assertEquals(0, saved(game, cells.get(1)));
        // The remaining frames, one per cell, fill the rest of colour 0 through the last cell.
        for (int i = 1; i < cells.size(); i++) {
            GamingDriver.frame(game);
        }
        assertEquals(colour(game, 0), saved(game, cells.get(cells.size() - 1)));

        // Two more clicks end with a dialog offering more charges through a rewarded ad. After it
        // is accepted and time passes, fill_count reads 0.
        game.findViewById(R.id.fill_tool_control).performClick();
        game.findViewById(R.id.fill_tool_control).performClick();
        AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.add_more_fill_rewarded), shadowOf(more).getMessage().toString());
        more.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.pass(100);
        assertEquals(0, prefs.getInt("fill_count", -1));
    }

    @Test
    public void fillToolWithNothingLeftToFillShowsTheError() throws Exception {
        DesktopGamingActivity game = GamingDriver.open("0000.png").get();
        // With every cell painted the fill tool has nothing left to fill, so it shows its error.
        // The finished picture also opened the time-lapse dialog, which is closed at the end.
        GamingDriver.paintAll(game);
        game.findViewById(R.id.fill_tool_control).performClick();
        assertEquals(app.getString(R.string.fill_tool_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        GamingDriver.closeTimeLapse();
    }

    /**
     * Resource id that the control's current drawable was created from, used to check that an icon
     * has swapped.
     */
    private int image(DesktopGamingActivity game, int id) {
        return shadowOf(((ImageView) game.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void zoomEffectSoundAndTutorialControls() throws Exception {
        // Stores the effect before the screen opens, so the particles of a tap and the checked row
        // of the effect dialog both follow it.
        settings.edit().putString("effect", new StringBuilder("gra").append("ss").toString()).commit();
        ActivityController<DesktopGamingActivity> first = GamingDriver.open("0000.png");
        DesktopGamingActivity game = first.get();

        // The tutorial shows on this first open with two pages in both the pager and the
        // indicator, and done closes it.
        Dialog tutorial = GamingDriver.dialogWith(R.id.pageIndicatorView);
        assertEquals(2, ((ViewPager) tutorial.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(2, ((PageIndicatorView) tutorial.findViewById(R.id.pageIndicatorView)).getCount());
        tutorial.findViewById(R.id.done).performClick();
        assertFalse(tutorial.isShowing());

        // With the stored effect, a right tap emits particles, and every one of them is a sprite
        // particle.
        tap(game, cells(game, 0).get(0));
        List<Particle> particles = (List<Particle>) field(view(game), "tparticles");
        assertFalse(particles.isEmpty());
        for (Particle particle : particles) {
            assertTrue(particle instanceof DesktopSpriteParticle);
        }

        // mScaleFactor right after opening is the fitted scale. The first zoom click animates to
        // mMaxScale within about a second and shows the zoom-out icon. A second click returns at
        // once to the fitted scale and the zoom icon.
        float fitted = (float) field(view(game), "mScaleFactor");
        game.findViewById(R.id.zoom_control).performClick();
        AppDriver.pass(1100);
        assertEquals(R.drawable.ic_zoom_out, image(game, R.id.zoom_control));
        assertEquals((float) field(view(game), "mMaxScale"), (float) field(view(game), "mScaleFactor"), 0.001f);
        game.findViewById(R.id.zoom_control).performClick();
        assertEquals(R.drawable.ic_zoom, image(game, R.id.zoom_control));
        assertEquals(fitted, (float) field(view(game), "mScaleFactor"), 0.001f);

        // The effect dialog lists four effects with the stored one checked at position 2. Choosing
        // row 3 stores no_effect and closes the dialog.
        game.findViewById(R.id.effect_center_control).performClick();
        Dialog effects = GamingDriver.dialogWith(R.id.effect_list);
        ListView list = effects.findViewById(R.id.effect_list);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(2, list.getCheckedItemPosition());
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        assertEquals("no_effect", settings.getString("effect", null));
        assertFalse(effects.isShowing());

        // Sound starts on, and one click of the volume control turns it off and shows the
        // volume-off icon.
        assertTrue(view(game).isEnableSound());
        game.findViewById(R.id.volume_view_control).performClick();
        assertFalse(view(game).isEnableSound());
        assertEquals(R.drawable.ic_volume_off, image(game, R.id.volume_view_control));
        first.pause().stop().destroy();

        // Reopening keeps the sound off along with its icon, and the tutorial is not shown a
        // second time.
        DesktopGamingActivity again = GamingDriver.open("0000.png").get();
        assertFalse(view(again).isEnableSound());
        assertEquals(R.drawable.ic_volume_off, image(again, R.id.volume_view_control));
        assertNull(GamingDriver.dialogWith(R.id.pageIndicatorView));
    }

    @Test
    public void lastCellShowsTheTimeLapseReplayAndFinishShowsItAnyTime() throws Exception {
        DesktopGamingActivity game = GamingDriver.open("0000.png").get();
        // The finish checkbox opens the time-lapse dialog even when nothing has been painted.
        game.findViewById(R.id.checkbox).performClick();
        assertNotNull(GamingDriver.dialogWith(R.id.time_lapse));
        GamingDriver.closeTimeLapse();

        // Painting the last cell opens the dialog by itself. Once the replay drawable is built,
        // the time-lapse list holds 50 entries for this picture.
        GamingDriver.paintAll(game);
        Dialog timeLapse = GamingDriver.dialogWith(R.id.time_lapse);
        ImageView replay = timeLapse.findViewById(R.id.time_lapse);
        AppDriver.waitFor(() -> replay.getDrawable() != null);
        assertEquals(50, DesktopApplication.getInstance(app).sTimeLapseArr.size());
        GamingDriver.closeTimeLapse();
    }
}
