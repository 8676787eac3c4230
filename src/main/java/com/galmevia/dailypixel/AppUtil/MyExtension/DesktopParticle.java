/*
 * A circular particle that moves by its velocity each time it is drawn. Its radius and speed
 * shrink by 3% per draw until the radius reaches 0.1, after which draw returns false and paints
 * nothing, so the owner can drop it.
 */
package com.galmevia.dailypixel.AppUtil.MyExtension;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class DesktopParticle implements Particle
{
    private float r;
    private float x;
    private float y;
    private float vx;
    private float vy;
    private int color;
    public DesktopParticle(float radius, float _x,float _y, float _vx, float _vy, int rc)
    {
        // The starting radius is random in [radius/2, radius).
        this.r=(float) Math.random()*radius/2f+radius/2f;
        this.x=_x;
        this.y=_y;
        this.vx=_vx;
        this.vy=_vy;

        // A random 0..99 index wrapped by the palette size. An rc of -1 means the color is chosen
        // at random, and any other value is used as the color directly.
        int ind = ((int)(Math.random()*100))% DesktopColorUlti.colors.length;
        if(rc==-1)
            this.color= Color.parseColor(DesktopColorUlti.colors[ind]);
        else this.color=rc;
    }
    private boolean update()
    {
        if(this.r>0.1f)
        {
            // At 3% decay, a radius of 10 takes about 151 draws to fall to 0.1.
            this.r*=0.97f;
            this.vx*=0.97f;
            this.vy*=0.97f;
            this.x+=this.vx;
            this.y+=this.vy;
            return true;
        }
        else return false;
    }
    @Override
    public boolean draw(Canvas c, Matrix m, Paint p)
    {
        boolean result= update();
        if(result)
        {
            // Overwrites the color of the caller's shared Paint. The Matrix argument is ignored.
            p.setColor(this.color);
            c.drawCircle(this.x,this.y,this.r,p);
            return true;
        }
        else return false;
    }
}
