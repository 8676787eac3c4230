/*
 * Draws a tool icon with a red badge circle in its top-right corner showing a count. The icon is
 * decoded once at construction and scaled to 80x80. If decoding returns null, only the badge is
 * drawn. setFillCount stores a new count and requests a redraw.
 */
package com.galmevia.dailypixel.AppUtil.MyCustomView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.galmevia.dailypixel.R;

public class DesktopFillToolView extends AppCompatImageView {
    private Bitmap mIcon;

    private Paint mColorPaint = new Paint();
    private Paint mNumPaint = new Paint();
    private Context mContext;

    private int mCountFillTool=0;    // count fill tool

    public DesktopFillToolView(Context context) { this(context, null);}    // nhảy xuống dưới 2 tham số
    public DesktopFillToolView(Context context, AttributeSet attrs) {this(context, attrs, 0);}// nhảy xuống dưới 3 tham số đằng dưới
    public DesktopFillToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        initIcon();
        mColorPaint.setColor(Color.RED);
        mColorPaint.setStyle(Paint.Style.FILL);

        mNumPaint.setStyle(Paint.Style.FILL);
        mNumPaint.setTextAlign(Paint.Align.CENTER);
        mNumPaint.setColor(Color.WHITE);
        // The text size is a fixed 30px and does not change with the view's width.
        mNumPaint.setTextSize(30);
    }

    private void initIcon()
    {
        // mContext must already be assigned before this runs, which is why initIcon is called
        // after the assignment in the constructor.
        Bitmap ic = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ad_icon);
        if (ic != null) mIcon = Bitmap.createScaledBitmap(ic,80,80, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int mW = canvas.getWidth();
        if(mIcon != null)
            canvas.drawBitmap(mIcon,new Rect(0,0,mW,mW),new Rect(0,0,mW,mW),mColorPaint);
        // The badge center is (5/6 mW, 1/6 mW) with radius mW/6, so it touches the top and right
        // edges. With mW=96 the center is (80,16) and the radius is 16.
        canvas.drawCircle(mW*5/6,mW/6,mW/6,mColorPaint);
        int x = mW*5/6;
        int y = (int) ((mW/6) - ((mNumPaint.descent() + mNumPaint.ascent()) / 2)) ;
        canvas.drawText(String.valueOf(mCountFillTool), x, y, mNumPaint);
    }

    public void setFillCount(int count)
    {
        this.mCountFillTool = count;
        invalidate();
    }
}
