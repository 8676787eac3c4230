/*
 * Checks how pixels are grouped by exact colour and then given grey placeholders ranked by group.
 */
package com.galmevia.dailypixel.AppUtil.MyTools;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DesktopPixerReaderTest {

    @Test
    public void groupsExactColoursSkipsWhiteAndTransparentAndGreysByRank() {
        // One step off pure blue, so it must form its own group.
        int nearBlue = Color.rgb(0, 0, 254);
        int[] pixels = {Color.RED, Color.WHITE, Color.BLUE, 0, Color.RED, nearBlue};
        List<DesktopColorPixer> groups =
                DesktopPixerReader.ColorPixelListFromColorMap(new DesktopColorMap(pixels, 3, 2));

        int[] colours = {Color.RED, Color.BLUE, nearBlue};
        int[] sizes = {2, 1, 1};
        // White and the transparent 0 are expected to form no group. The groups follow first
        // appearance: red with 2 cells, then blue, then near blue.
        assertEquals(3, groups.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(colours[i], groups.get(i).getColor());
            assertEquals(sizes[i], groups.get(i).getCreativeCTPixels().size());
        }

        DesktopPixerReader.greyMap(groups);
        for (int i = 0; i < 3; i++) {
            assertEquals(colours[i], groups.get(i).getColor());
            for (DesktopPixel pixel : groups.get(i).getCreativeCTPixels()) {
                // Each group's cells turn grey 88,88,88 with alpha rising by rank: (i+1)*255/3
                // gives 85, 170 and 255. The group itself keeps its colour.
                assertEquals(Color.argb((i + 1) * 255 / 3, 88, 88, 88), pixel.getColor());
            }
        }
    }
}
