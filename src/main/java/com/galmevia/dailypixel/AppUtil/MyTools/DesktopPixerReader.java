/*
 * Converts bitmaps into colour maps and groups a map's pixels by colour. ColorsMapFromBitmap reads
 * a bitmap into a DesktopColorMap, ColorPixelListFromColorMap builds one DesktopColorPixer per
 * distinct colour, and greyMap recolours those groups in place so each becomes a grey with its own
 * alpha.
 */
package com.galmevia.dailypixel.AppUtil.MyTools;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DesktopPixerReader {
    public static DesktopColorMap ColorsMapFromBitmap(Bitmap bitmap) {
        // Copying to a mutable ARGB_8888 bitmap gives getPixels a known format. The pixels are
        // read row by row, the order the flat DesktopColorMap constructor expects.
        Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int[] intArray = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(intArray, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return new DesktopColorMap(intArray, bmp.getWidth(), bmp.getHeight());
    }

    public static List<DesktopColorPixer> ColorPixelListFromColorMap(DesktopColorMap map) {
        List<DesktopColorPixer> list = new ArrayList<>();
        for (int i = 0; i < map.getWidth(); i++) {
            for(int j = 0; j< map.getHeight(); j++){
                // Transparent (0) and white pixels are skipped, so they form no group.
                if(map.getPixel(i,j) != 0 && map.getPixel(i,j) != Color.WHITE) {
                    if (list.size() != 0) {
                        DesktopPixel creativectPixel = new DesktopPixel(map.getPixel(i, j), i, j);
                        for (int k = 0; k < list.size(); k++) {
                            DesktopColorPixer creativectColorPixer = list.get(k);
                            if (creativectColorPixer.addPixel(creativectPixel)) {
                                break;
                            } else if (k == list.size() - 1) {
                                DesktopColorPixer newDesktopColorPixer = new DesktopColorPixer(map.getPixel(i, j));
                                list.add(newDesktopColorPixer);
                                newDesktopColorPixer.addPixel(creativectPixel);
                                break;
                            }
                        }
                    } else {
                        DesktopColorPixer creativectColorPixer = new DesktopColorPixer(map.getPixel(i, j));
                        list.add(creativectColorPixer);
                        creativectColorPixer.addPixel(new DesktopPixel(map.getPixel(i, j), i, j));
                    }
                }
            }
        }
        Collections.sort(list, new Comparator<DesktopColorPixer>() {
            @Override
            public int compare(DesktopColorPixer o1, DesktopColorPixer o2) {
                // Groups are ordered by colour as a signed int, largest first. Colours with alpha
                // 0x80 or above are negative ints, so they sort after lower-alpha ones.
                return o1.getColor() == o2.getColor() ? 0 : o1.getColor() > o2.getColor() ? -1 : 1;
            }
        });
        return list;
    }

    public static void greyMap(List<DesktopColorPixer> creativectColorPixers)
    {
        int nGrey = creativectColorPixers.size();
        for(int i = 0; i < nGrey; i++)
        {
            DesktopColorPixer creativectColorPixer = creativectColorPixers.get(i);
            for(int j = 0; j< creativectColorPixer.getCreativeCTPixels().size(); j++){
                DesktopPixel creativectPixel = creativectColorPixer.getCreativeCTPixels().get(j);
                // Opacity rises with the group's index, always on RGB 88,88,88; with three groups
                // the alphas are 85, 170 and 255.
                creativectPixel.setColor(Color.argb((i+1)*255/nGrey, 88,88,88));
            }
        }

    }
}
