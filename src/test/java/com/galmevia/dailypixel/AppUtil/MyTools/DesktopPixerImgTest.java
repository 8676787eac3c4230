/*
 * Checks how a picture's progress percentage follows its painting: 0 when fresh, 1 after one
 * correct cell, 100 when every cell matches, and 0 for a picture with no coloured cells.
 */
package com.galmevia.dailypixel.AppUtil.MyTools;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;

import com.galmevia.dailypixel.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopPixerImgTest {

    @Test
    public void progressIsExactColourCellsOverColouredCells() throws Exception {
        Application app = AppDriver.freshProcess();
        new DesktopColorMapIO(app);
        DesktopPixerImg picture = new DesktopPixerImg(app, "2000.png");
        DesktopColorMap colours = picture.getDesktopColorMap();
        DesktopColorMap painting = picture.getProcessMap();
        assertEquals(0, picture.getProcess());

        // The first cell of the first colour group, so its colour is one a user could paint.
        DesktopPixel first = DesktopPixerReader.ColorPixelListFromColorMap(colours).get(0)
                .getCreativeCTPixels().get(0);
        painting.setPixel(colours.getPixel(first.getX(), first.getY()), first.getX(), first.getY());
        // A black cell at the corner must leave the result at 1.
        painting.setPixel(Color.BLACK, 0, 0);
        picture.updateProcess();
        assertEquals(1, picture.getProcess());

        for (int x = 0; x < colours.getWidth(); x++) {
            for (int y = 0; y < colours.getHeight(); y++) {
                painting.setPixel(colours.getPixel(x, y), x, y);
            }
        }
        picture.updateProcess();
        assertEquals(100, picture.getProcess());

        Field colorMap = DesktopPixerImg.class.getDeclaredField("colorMap");
        colorMap.setAccessible(true);
        // Swaps in a 16 by 16 all-zero map through reflection. With no coloured cells, the
        // percentage is expected to be 0.
        colorMap.set(picture, new DesktopColorMap(new int[16][16], 16, 16));
        picture.updateProcess();
        assertEquals(0, picture.getProcess());
    }
}
