/*
 * A particle that draws a rotating, fluttering sprite frame instead of a circle. On each draw,
 * radius, velocity and angular velocity decay by 3%, and the new position and angle are pushed
 * into the Sprite. The sprite's scale is set to the remaining fraction of the original radius,
 * with a sine term on the y axis that makes the sprite flip. The particle expires the same way as
 * the circle particle. Particles built with the same DesktopAnimation all advance that shared
 * instance.
 */
package com.galmevia.dailypixel.AppUtil.MyExtension;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class DesktopSpriteParticle implements Particle{
    private float r;
    private float x;
    private float y;
    private float max;

    private float a;
    private float va=0,vx,vy;

    private Sprite sprite;
    private float t=0,dt=0;

    public DesktopSpriteParticle(DesktopAnimation animation, float radius, float _x, float _y, float _vx, float _vy, float _va)
    {
        this.r=(float) Math.random()*radius/2f+radius/2f;
        this.x=_x;
        this.y=_y;
        this.vx=_vx;
        this.vy=_vy;

        int ind = ((int)(Math.random()*100))% DesktopColorUlti.colors.length;
        int ind2 = ((int)(Math.random()*100))% DesktopColorUlti.colors.length;
        this.va=_va;
        // max is the requested radius, so r/max starts between 0.5 and 1 and then decays toward 0.
        this.max=radius;

        this.a=(float)Math.random()*360f;
        sprite=new Sprite(animation,_x,_y,a);

        // t gives each particle a random phase, and dt a random step in [0.01, 0.31), so different
        // particles flutter out of sync.
        t=(float)Math.random()*100;
        dt=(float)Math.random()*0.3f+0.01f;
    }
    private boolean update()
    {
        if(this.r>0.1f)
        {
            this.r*=0.97f;
            this.vx*=0.97f;
            this.vy*=0.97f;
            this.va*=0.97f;
            this.x+=this.vx;
            this.y+=this.vy;
            this.a+=this.va;
            this.t+=this.dt;


            this.sprite.setTranform(this.x,this.y,this.a);
            float s=r/max;
            // sin(t) swings between -1 and 1, so the y scale passes through zero and turns
            // negative, which mirrors the frame vertically.
            this.sprite.setScale(s, (float)Math.sin(t)*s);
            // Advances the animation by a fixed 1/60 second per draw, whatever the actual frame
            // time is.
            this.sprite.update(1f/60f);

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
            sprite.draw(c,m,p);
            return true;
        }
        else return false;
    }
}
