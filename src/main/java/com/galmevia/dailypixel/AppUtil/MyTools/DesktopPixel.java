package com.galmevia.dailypixel.AppUtil.MyTools;

/**
 * One picture cell: its colour and its column and row in the map.
 */
public class DesktopPixel {
    private int color;
    private int x;
    private int y;

    public DesktopPixel(int color, int x, int y) {
        this.color = color;
        this.x = x;
        this.y = y;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
