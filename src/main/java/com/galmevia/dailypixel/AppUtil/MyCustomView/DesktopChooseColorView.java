/*
 * Draws a round color swatch whose look depends on one of three states: NONE shows a small filled
 * circle with the 1-based position number, SELECTED adds an outer ring in the same color and a
 * larger number, and COMPLETE replaces the number with a tick mark. setColor picks the number and
 * tick color from the color's perceived darkness, and setPosition stores the number. Neither of
 * them redraws, so their changes appear at the next draw, such as the one updateState requests.
 * Every size is derived from the canvas width, and the circle's center uses that width for both
 * axes.
 */
package com.galmevia.dailypixel.AppUtil.MyCustomView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The three- and four-argument constructors need API 21 because they call the four-argument
 * ImageView constructor.
 */
@SuppressLint("AppCompatCustomView")
public class DesktopChooseColorView extends ImageView {


    public static final int NONE=0;
    public static final int SELECTED = 1;
    public static final int COMPLETE=2;

    private int mState=NONE;
    private int mColor=Color.WHITE;
    private int mPosition=0;

    private Paint mColorPaint = new Paint();
    private Paint mTickPaint = new Paint();
    private Paint mNumPaint = new Paint();
    private Paint mBorderPaint = new Paint();

    private Paint mNumBorderPaint = new Paint();
    private Paint mTickBorderPaint = new Paint();


    private int mWidth=0;
    private int mHeight=0;


    public DesktopChooseColorView(Context context) {
        super(context, null);
        init();
    }
    public DesktopChooseColorView(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs,0);
        init();
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DesktopChooseColorView(Context context,@Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr,0);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DesktopChooseColorView(Context context,@Nullable AttributeSet attrs, int defStyleAttr,int defStyleRes) {
        super(context, attrs, defStyleAttr,defStyleRes);
        init();
    }
    private void init()
    {


        mColorPaint.setColor(mColor);
        mColorPaint.setStyle(Paint.Style.FILL);

        mBorderPaint.setColor(Color.GRAY);
        mBorderPaint.setStyle(Paint.Style.FILL);

        mNumPaint.setStyle(Paint.Style.FILL);
        mNumPaint.setTextAlign(Paint.Align.CENTER);

        mNumBorderPaint.setColor(Color.GRAY);
        mNumBorderPaint.setStyle(Paint.Style.FILL);
        mNumBorderPaint.setTextAlign(Paint.Align.CENTER);

        mTickPaint.setStyle(Paint.Style.STROKE);
        mTickPaint.setStrokeWidth(5);


        mTickBorderPaint.setColor(Color.GRAY);
        mTickBorderPaint.setStyle(Paint.Style.STROKE);
        mTickBorderPaint.setStrokeWidth(9);
    }
    /**
     * Sets the fill color and picks a contrasting color for the number and tick. For example, red
     * (255,0,0) gets white, while yellow (255,255,0) gets black.
     */
    public void setColor(int color)
    {

        this.mColor=color;
        mColorPaint.setColor(mColor);
        if (isColorDark(color)) {
            mNumPaint.setColor(Color.WHITE);
            mTickPaint.setColor(Color.WHITE);



        } else {
            mNumPaint.setColor(Color.BLACK);
            mTickPaint.setColor(Color.BLACK);
        }

    }
    public void setPosition(int pos)
    {
        this.mPosition=pos;
    }

    /**
     * Expects NONE, SELECTED or COMPLETE. Any other value falls through to the NONE drawing.
     */
    public void updateState(int state)
    {

        this.mState=state;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // onDraw sets mNumPaint's text size again in the SELECTED and NONE branches, so the text
        // size used for drawing comes from there.
        mNumPaint.setTextSize(mWidth/4);
        mNumBorderPaint.setTextSize(mWidth/2 + mWidth/10);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        int mW = canvas.getWidth();
        if(mState==COMPLETE)
        {
            // The radius uses integer division. With mW=110 it is 55-10+1=46, compared with 44 for
            // SELECTED and 39 for NONE.
            canvas.drawCircle(mW/2,mW/2,mW/2-mW/11+1,mColorPaint);

            // tick mark: drawn with the wider border paint first, then the tick paint on top
            Path p1 = new Path();
            p1.reset();


            float r = 0.25f;
            // With mW=120 the tick runs from (34,60) down to (60,86) and then up to (86,30). The y
            // axis grows downward, so this forms a check mark.
            p1.moveTo(mW/4+mW/30,mW/2);
            p1.lineTo(mW/2,3*mW*r - mW/30);
            p1.lineTo(3*mW*r - mW/30,mW/4);
            // The 9px gray stroke is 4px wider than the tick stroke, which leaves a 2px gray
            // outline on each side of the tick.
            canvas.drawPath(p1,mTickBorderPaint);
            canvas.drawPath(p1,mTickPaint);
        }
        else if(mState == SELECTED)
        {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(mColor);
            paint.setStrokeWidth(7);

            // The outer ring sits just inside the edge (radius 53 at mW=110). It is stroked with
            // the swatch color, so it shows a gap around the smaller fill circle.
            canvas.drawCircle(mW/2,mW/2,mW/2-mW/50,paint);
            canvas.drawCircle(mW/2,mW/2,mW/2-mW/11-1,mColorPaint);
            mNumPaint.setTextSize(mW/2-6);
            int x = mW/2;
            // ascent is negative, so subtracting half of (descent+ascent) moves the baseline down
            // far enough to center the digits vertically on the circle.
            int y = (int) ((mW/2) - ((mNumPaint.descent() + mNumPaint.ascent()) / 2)) ;
            canvas.drawText(String.valueOf(mPosition+1), x, y, mNumPaint);
        }
        else{

            canvas.drawCircle(mW/2,mW/2,mW/2-mW/7-1,mColorPaint);

            mNumPaint.setTextSize(mW/2 -16);
            int x = mW/2;
            int y = (int) ((mW/2) - ((mNumPaint.descent() + mNumPaint.ascent()) / 2)) ;
            canvas.drawText(String.valueOf(mPosition+1), x, y, mNumPaint);
        }


        // Called last, so the ImageView's own drawable, if any, is painted over the swatch.
        super.onDraw(canvas);
    }
    /**
     * Computes darkness as 1 minus the weighted luma (0.299 R, 0.587 G, 0.114 B) over 255. The
     * color counts as dark at 0.5 or above. For red this is 1-76.2/255≈0.70, which is dark.
     */
    public boolean isColorDark(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return !(darkness < 0.5);
    }
}
