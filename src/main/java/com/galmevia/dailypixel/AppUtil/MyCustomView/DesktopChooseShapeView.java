package com.galmevia.dailypixel.AppUtil.MyCustomView;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * One entry of the tile shape chooser; its type is one of DesktopSharingActivity's TYPE_ values.
 */
public class DesktopChooseShapeView extends AppCompatImageView {
    private int mType = 0;

    public DesktopChooseShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        this.mType = type;
    }
}
