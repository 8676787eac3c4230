package com.galmevia.dailypixel.AppUtil.MyCustomView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Grid cell picture of a level. The small pixel picture is scaled up without smoothing, so each
 * cell stays a sharp square.
 */
public class DesktopGridImageView extends AppCompatImageView {

    public DesktopGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setFilterBitmap(false);
        setImageDrawable(drawable);
    }
}
