/*
 * Groups pixels that share one exact colour. addPixel accepts a pixel only when its colour equals
 * the group's and returns false otherwise, so the caller can try another group.
 */
package com.galmevia.dailypixel.AppUtil.MyTools;

import java.util.ArrayList;
import java.util.List;

public class DesktopColorPixer {
    List<DesktopPixel> creativectPixels = new ArrayList<>();
    private int color = 0;
    public DesktopColorPixer(int color)
    {
        this.color = color;
    }

    public boolean addPixel(DesktopPixel creativectPixel)
    {
        if(this.color == creativectPixel.getColor()) {
            creativectPixels.add(creativectPixel);
            return true;
        } else
            return false;
    }

    public int getColor(){
        return color;
    }

    public List<DesktopPixel> getCreativeCTPixels(){
        return creativectPixels;
    }
}
