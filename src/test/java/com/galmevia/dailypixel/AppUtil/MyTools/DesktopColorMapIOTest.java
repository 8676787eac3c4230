/*
 * Tests the painting store. A bitmap saved under a picture name must load back pixel for pixel,
 * and saving an empty time-lapse must leave the stored steps in place. Both tests start from
 * AppDriver.freshProcess and construct DesktopColorMapIO before calling its static methods.
 */
package com.galmevia.dailypixel.AppUtil.MyTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.galmevia.dailypixel.AppDriver;
import com.galmevia.dailypixel.AppUtil.MyExtension.DesktopApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopColorMapIOTest {

    @Test
    public void paintingRoundTripsAndAMissingOneIsNull() {
        Application app = AppDriver.freshProcess();
        // The instance is discarded; it is built only for what its constructor sets up.
        new DesktopColorMapIO(app);
        Bitmap painting = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        painting.setPixel(0, 0, Color.RED);
        // Unset pixels stay 0, so transparent pixels are compared too.
        painting.setPixel(2, 1, Color.BLUE);

        DesktopColorMapIO.saveBitmapToColorMap(painting, "0000.png");
        DesktopColorMap map = DesktopColorMapIO.loadColorMap("0000.png");

        assertEquals(3, map.getWidth());
        assertEquals(2, map.getHeight());
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 2; y++) {
                assertEquals(painting.getPixel(x, y), map.getPixel(x, y));
            }
        }
        // A name that was never saved is expected to load as null.
        assertNull(DesktopColorMapIO.loadColorMap("0001.png"));
    }

    @Test
    public void anEmptyTimeLapseKeepsTheStoredOne() {
        Application app = AppDriver.freshProcess();
        new DesktopColorMapIO(app);
        // The list lives on the application object, so it is cleared before the steps are
        // recorded.
        List<DesktopColorMapIO.Position> steps = DesktopApplication.getInstance(app).sTimeLapseArr;
        steps.clear();
        DesktopColorMapIO.saveCurrentTimeLapse(app, 1, 2);
        DesktopColorMapIO.saveCurrentTimeLapse(app, 3, 4);
        DesktopColorMapIO.saveTimeLapseToPref(app, "0000.png");

        steps.clear();
        // Saving the now empty list under the same name is expected not to overwrite the stored
        // steps. The load then restores both steps, with (3, 4) second.
        DesktopColorMapIO.saveTimeLapseToPref(app, "0000.png");
        DesktopColorMapIO.loadTimelapseArr(app, "0000.png");

        assertEquals(2, steps.size());
        assertEquals(3, steps.get(1).getX());
        assertEquals(4, steps.get(1).getY());
    }
}
