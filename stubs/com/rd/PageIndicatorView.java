// Stand-in for the PageIndicatorView library, which no registry serves: one dot a page of its
// ViewPager, the current page's dot filled, following the pager as it moves.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    public int getCount() {
        return mPager == null || mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
    }

    public int getSelection() {
        return mPager == null ? 0 : mPager.getCurrentItem();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        // In this stub the radius is always a quarter of the view's height and the colors are
        // fixed dark and light gray, whereas the library takes radius and colors from its XML
        // attributes.
        float radius = getHeight() / 4f;
        float step = radius * 3;
        float left = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == getSelection() ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(left + i * step, getHeight() / 2f, radius, mPaint);
        }
    }
}
