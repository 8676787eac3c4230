/*
 * Robolectric tests of the sharing screen, which reads the finished picture cachePixel.png from a
 * studio folder on external storage and writes four tiled images beside it: normal, lego, heart
 * and circle. The tests reach it either from a finished painting or by writing cachePixel.png
 * themselves. They then check tile size and colours, the preview, sharing to a chosen app through
 * a content URI, and the scaling of large pictures.
 */
package com.galmevia.dailypixel.AppActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.galmevia.dailypixel.AppDriver;
import com.galmevia.dailypixel.GamingDriver;
import com.galmevia.dailypixel.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopSharingActivityTest {
    /**
     * The studio folder where the screen reads its input and writes its four outputs.
     */
    private final File studio =
            new File(Environment.getExternalStorageDirectory(), DesktopSharingActivity.STUDIO_NAME);

    @Before
    public void setUp() {
        AppDriver.freshProcess();
    }

    private Bitmap shared(String name) {
        return BitmapFactory.decodeFile(new File(studio, name).getPath());
    }

    /** Opens the sharing screen as the time-lapse button does, and waits for the four files. */
    private DesktopSharingActivity open(Intent intent) throws Exception {
        DesktopSharingActivity sharing =
                Robolectric.buildActivity(DesktopSharingActivity.class, intent).setup().get();
        AppDriver.waitFor(() -> shared("share_circle_img.png") != null);
        return sharing;
    }

    /** Opens the sharing screen for a picture saved as the finished one. */
    private DesktopSharingActivity openWith(Bitmap picture) throws Exception {
        studio.mkdirs();
        // Written as lossless PNG at quality 100, so the screen reads back exactly these pixels.
        try (FileOutputStream out = new FileOutputStream(new File(studio, "cachePixel.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return open(new Intent());
    }

    @Test
    public void finishedPictureIsDrawnInTilesOfEachShape() throws Exception {
        // Painting every cell opens the time-lapse dialog, and its button starts the sharing
        // screen.
        ActivityController<DesktopGamingActivity> game = GamingDriver.open("0000.png");
        GamingDriver.paintAll(game.get());
        GamingDriver.dialogWith(R.id.btn_dialog).findViewById(R.id.btn_dialog).performClick();
        Intent next = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(DesktopSharingActivity.class.getName(), next.getComponent().getClassName());

        DesktopSharingActivity sharing = open(next);
        Bitmap picture = shared("cachePixel.png");
        Bitmap normal = shared("share_normal_img.png");
        // Each picture pixel becomes a 32 px tile; a 10-pixel-wide picture gives a 320 px image.
        // Sampling tile centres at x*32+16 gives each pixel's colour, with transparent pixels
        // drawn white.
        assertEquals(picture.getWidth() * 32, normal.getWidth());
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                int expected = picture.getPixel(x, y) == 0 ? Color.WHITE : picture.getPixel(x, y);
                assertEquals(expected, normal.getPixel(x * 32 + 16, y * 32 + 16));
            }
        }
        // The other shapes keep the same size but must differ from the plain tiles.
        for (String name : new String[]{"share_lego_img.png", "share_heart_img.png", "share_circle_img.png"}) {
            assertEquals(normal.getWidth(), shared(name).getWidth());
            assertFalse(normal.sameAs(shared(name)));
        }
        // The preview starts as the normal image.
        AppDriver.waitFor(() -> ((ImageView) sharing.findViewById(R.id.image_share)).getDrawable() != null);
        Bitmap preview = ((BitmapDrawable) ((ImageView) sharing.findViewById(R.id.image_share)).getDrawable()).getBitmap();
        assertTrue(preview.sameAs(normal));
    }

    @Test
    public void chosenShapeIsShownAndSharedToTheChosenApp() throws Exception {
        Bitmap picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        DesktopSharingActivity sharing = openWith(picture);
        RecyclerView shapes = sharing.findViewById(R.id.shape_choose);
        // There are four shape entries, and entry 1 switches the preview to the lego image.
        assertEquals(4, shapes.getAdapter().getItemCount());

        shapes.getChildAt(1).performClick();
        AppDriver.pass(10);
        Bitmap preview = ((BitmapDrawable) ((ImageView) sharing.findViewById(R.id.image_share)).getDrawable()).getBitmap();
        assertTrue(preview.sameAs(shared("share_lego_img.png")));

        // Each button starts a chooser around a send intent. The intent is limited to that app's
        // package, or to none for share_more, and carries the lego image as a content URI that can
        // be opened.
        String[][] targets = {{"facebook", "com.facebook.katana"}, {"instagram", "com.instagram.android"},
                {"twitter", "com.twitter.android"}, {"share_more", null}};
        for (String[] target : targets) {
            int id = sharing.getResources().getIdentifier(target[0], "id", sharing.getPackageName());
            sharing.findViewById(id).performClick();
            Intent chooser = shadowOf(sharing).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(target[1], share.getPackage());
            Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content://com.galmevia.dailypixel.provider/external/"
                    + DesktopSharingActivity.STUDIO_NAME + "/share_lego_img.png", stream.toString());
            assertTrue(sharing.getContentResolver().openInputStream(stream).read() >= 0);
        }

        // Android 7.0 refuses to hand a file:// URI to another app, so it gets the content URI too.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is restored in finally, so later code sees the real level even if the click
        // throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        try {
            sharing.findViewById(R.id.share_more).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent share = shadowOf(sharing).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // back_close finishes the screen.
        sharing.findViewById(R.id.back_close).performClick();
        assertTrue(sharing.isFinishing());
    }

    @Test
    public void largePictureIsScaledTo1280OnItsLongerSideAndASmallOneKeepsItsSize() throws Exception {
        // 48 x 40 pixels at 32 px would be 1536 px wide, over 1280. The image is scaled to 1280 x
        // 1066 (51200 / 48 in integer maths), so each tile shrinks to about 26 px.
        Bitmap large = Bitmap.createBitmap(48, 40, Bitmap.Config.ARGB_8888);
        large.eraseColor(Color.RED);
        openWith(large);
        assertEquals(1280, shared("share_normal_img.png").getWidth());
        assertEquals(1280 * 40 / 48, shared("share_normal_img.png").getHeight());
        // Each circle shrinks with its 26 px tile: red in the middle, white in the corners.
        Bitmap circles = shared("share_circle_img.png");
        assertEquals(Color.RED, circles.getPixel(26 + 13, 26 + 13));
        assertEquals(Color.WHITE, circles.getPixel(26 + 25, 26 + 25));

        // The old files are deleted so that waiting for the circle image waits for the new run,
        // not for the previous picture's output.
        for (File file : studio.listFiles()) {
            file.delete();
        }
        // 12 x 10 pixels at 32 px give 384 x 320, under 1280, so this picture keeps full-size
        // tiles.
        openWith(Bitmap.createBitmap(12, 10, Bitmap.Config.ARGB_8888));
        assertEquals(12 * 32, shared("share_normal_img.png").getWidth());
        assertEquals(10 * 32, shared("share_normal_img.png").getHeight());
    }
}
