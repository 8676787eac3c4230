/*
 * Contract for a particle: each draw call advances one step and renders it. In both
 * implementations, it returns false once the particle has expired and nothing was drawn.
 */
package com.galmevia.dailypixel.AppUtil.MyExtension;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public interface Particle {
     boolean draw(Canvas c, Matrix m, Paint p);
}
