/*
 * Palette of twelve hex color strings, parsed with Color.parseColor by the particle classes when
 * they pick a random color.
 */
package com.galmevia.dailypixel.AppUtil.MyExtension;

public class DesktopColorUlti {
    public static String[] colors = new String[]{
            "#D500F9","#FF4081","#FF1744","#3D5AFE","#651FFF",
            "#1DE9B6","#0091EA","#64DD17","#2E7D32","#FF6D00",
            "#FFFF00","#8D6E63"};
}
