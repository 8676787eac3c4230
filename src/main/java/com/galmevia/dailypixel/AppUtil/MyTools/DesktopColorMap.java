/*
 * Holds a grid of ARGB colour ints indexed as map[x][y] along with its size. It is built either
 * from a flat row-major pixel array or by wrapping an existing 2D array, and it is read and
 * written in place by coordinate.
 */
package com.galmevia.dailypixel.AppUtil.MyTools;

public class DesktopColorMap {
    private int[][] map;
    private int width = 1;
    private  int height= 1;

    /**
     * arr must hold at least w*h values in row-major order; with w = 3, arr[4] lands in map[1][1].
     */
    public DesktopColorMap(int[] arr,int w, int h)
    {
        width= w;
        height = h;
        map = new int[w][h];
        int k = 0;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                map[i][j] = arr[k++];
            }
        }
    }
    public DesktopColorMap(int[][] arr,int w, int h)
    {
        width = w;
        height = h;
        // The array is kept as given, so later setPixel calls also change the caller's array.
        map = arr;
    }
    public int setPixel(int color,int i,int j){
        map[i][j] = color;
        return color;
    }

    public int getWidth(){
        return width;
    }
    public int getHeight(){
        return height;
    }

    public int[][] getMap()
    {
        return map;
    }

    public int getPixel(int i, int j)
    {
        return map[i][j];
    }
}
