/*
 * Draws the current frame of a DesktopAnimation at a position, angle and scale. update rebuilds
 * the transform matrix from the latest setter values and advances the animation, then draw applies
 * that matrix to the canvas. Setter changes only take effect after the next update.
 */
package com.galmevia.dailypixel.AppUtil.MyExtension;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

public class Sprite {
    DesktopAnimation animation=null;
    private float x=0,y=0,angle=0;
    private float scaleX=1,scaleY=1;
    private Matrix matrix;
    private float cenX=0.5f, cenY=0.5f;
    private RectF rectF;
    public Sprite(@NonNull DesktopAnimation anim, float _x, float _y, float _a)
    {
        this.animation=anim;
        x=_x;
        y=_y;
        angle=_a;
        matrix = new Matrix();
        // The destination rect is centered on the origin, so the frame is drawn around the point
        // that the matrix moves to (x,y).
        rectF = new RectF(-anim.getW()/58,-anim.getH()/58,anim.getW()/58,anim.getH()/58);
    }
    public void update(float deltaTime)
    {
        matrix.reset();
        matrix.postTranslate(-cenX*animation.getW(),-cenY*animation.getH());
        matrix.setScale(scaleX,scaleY);
        matrix.postTranslate(x,y);
        // The rotation is taken about (x,y), the point the frame was just translated to, so the
        // sprite spins in place.
        matrix.postRotate(angle,x,y);
        animation.update(deltaTime);
    }
    public void draw(Canvas canvas, Matrix defaultMatrix,Paint p)
    {
        canvas.concat(matrix);
        canvas.drawBitmap(animation.getBitmap(),animation.getCurrentFrameRect(),rectF,p);
        // Resets the canvas to the caller's matrix so that later drawing is not affected by this
        // sprite's transform. defaultMatrix must be the matrix the canvas had before this call.
        canvas.setMatrix(defaultMatrix);
    }
    public void setX(float x)
    {
        this.x=x;
    }
    public void setY(float y) {this.y=y;}
    public void setPos(float x, float y)
    {
        this.x=x;
        this.y=y;
    }
    public void setTranform(float x, float y,float a)
    {
        this.x=x;
        this.y=y;
        this.angle=a;
    }
    public void setScale(float sX , float sY)
    {
        this.scaleX=sX;
        this.scaleY=sY;
    }
}
