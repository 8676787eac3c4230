/*
 * Covers three DesktopTool paths: turning a level PNG into a JSON colour map beside it and reading
 * it back, rejecting a file that is not JSON, and loading the easy picture set into the
 * application's lists. The file tests work in a TemporaryFolder. The last test starts from
 * AppDriver.freshProcess, so only loadEasy fills the lists.
 */
package com.galmevia.dailypixel.AppUtil.MyTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.galmevia.dailypixel.AppDriver;
import com.galmevia.dailypixel.AppUtil.MyExtension.DesktopApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopToolTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void levelPngSavedAsJsonReadsBackTheSamePixels() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(1, 0, Color.BLUE);
        bitmap.setPixel(2, 1, Color.GREEN);
        File png = folder.newFile("level.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The JSON is expected beside the PNG with the same base name, so level.png gives
        // level.json.
        String jsonPath = DesktopTool.saveBitmapFileToJSON(png);
        DesktopColorMap map = DesktopTool.loadColorsMapFromJSON(jsonPath);

        assertEquals(new File(folder.getRoot(), "level.json").getPath(), jsonPath);
        assertEquals(3, map.getWidth());
        assertEquals(2, map.getHeight());
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 2; y++) {
                // Unset pixels stay transparent 0, so they must round-trip too.
                assertEquals(bitmap.getPixel(x, y), map.getPixel(x, y));
            }
        }
    }

    @Test
    public void fileThatIsNotJsonGivesNull() throws Exception {
        File text = folder.newFile("notes.json");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not a level");
        }
        // Text that does not parse is expected to give null rather than throw.
        assertNull(DesktopTool.loadColorsMapFromJSON(text.getPath()));
    }

    @Test
    public void easySetSkipsMissingPicturesAndLocksWholeListedIndexesOnly() {
        Application app = AppDriver.freshProcess();
        new DesktopColorMapIO(app);
        DesktopTool.loadEasy(app);

        // imagesPath is expected to hold all EASY entries while the picture list holds only four,
        // since absent pictures are skipped.
        assertEquals(DesktopTool.EASY, DesktopApplication.getInstance(app).imagesPath.size());
        List<DesktopPixerImg> pictures = DesktopApplication.getInstance(app).desktopPixerImgs;
        String[] paths = {"0000.png", "0001.png", "0002.png", "0043.png"};
        // The expected lock flag for each path, checked through isWatchAds with the path as the
        // failure message.
        boolean[] locked = {false, false, true, true};
        assertEquals(paths.length, pictures.size());
        for (int i = 0; i < paths.length; i++) {
            assertEquals(paths[i], pictures.get(i).getPath());
            assertEquals(paths[i], locked[i], pictures.get(i).isWatchAds());
        }
    }
}
