/*
 * Cuts a sprite sheet into a grid of numX columns by numY rows and walks through its first numImgs
 * frames in row-major order. update advances a fractional frame counter by speed (60 by default)
 * times the elapsed time, and getCurrentFrameRect turns the counter's integer part, wrapped by
 * numImgs, into the source rectangle of that frame's cell.
 */
package com.galmevia.dailypixel.AppUtil.MyExtension;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;

public class DesktopAnimation {
    private Bitmap bitmap=null;
    private int numX=1;
    private int numY=1;
    private float speed=60;
    private float t = 0;
    private int w,h,numImgs;
    /**
     * A single Rect is reused and overwritten on each lookup, so callers must not keep the
     * returned instance across frames.
     */
    private Rect rect;
    public DesktopAnimation(@NonNull Bitmap bitmap, int numx, int numy, int numImgs, int start_img_index)
    {
        this.bitmap=bitmap;
        this.numX=numx;
        this.numY=numy;
        this.numImgs=numImgs;

        w = bitmap.getWidth()/numx;
        h = bitmap.getHeight()/numy;

        // The int modulo throws ArithmeticException if numImgs is 0. The call to getImage below
        // fills rect before any update.
        t = start_img_index%numImgs;
        rect = new Rect(0,0,0,0);
        getImage((int)t);

    }
    private Rect getImage(int img)
    {
        int cx = img%numX;
        // For example, with numX=4, frame 6 maps to column 2 and row 1, giving the rect (2w, h,
        // 3w, 2h).
        int cy = img/numX;
        int x1 = cx*w;
        int y1 = cy*h;
        int x2 = x1+w;
        int y2 = y1+h;

        rect.set(x1,y1,x2,y2);
        return rect;
    }
    public void update(float deltaTime)
    {
        // t grows without bound. With deltaTime in seconds and speed 60, an update of 1/60
        // advances exactly one frame.
        t+=speed*deltaTime;
    }
    public Rect getCurrentFrameRect()
    {
        int img=((int)t)%numImgs;
        return getImage(img);
    }
    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public void setSpeed(float speed) {
        this.speed=speed;
    }

    public int getW() {
        return  w;
    }
    public int getH() {
        return h;
    }
}
