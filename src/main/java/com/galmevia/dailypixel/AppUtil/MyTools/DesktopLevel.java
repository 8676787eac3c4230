/*
 * Holds one level's number, bitmap, colour map, list position, progress and flags for loading and
 * for watching ads. loadData paints the colour map onto the bitmap pixel by pixel, guarded by the
 * loaded flag so later calls do not redraw.
 */
package com.galmevia.dailypixel.AppUtil.MyTools;

import android.graphics.Bitmap;

public class DesktopLevel {
    private int mLevel;
    private Bitmap mBimap;
    private DesktopColorMap mColorMap;
    private int mPosInList;
    private int mCurrentProgress = 0;
    private boolean mIsRequireWatchAds = false;
    /**
     * True once the colour map has been drawn into the bitmap, or when the constructor was told
     * so.
     */
    private boolean mIsLoaded;

    public DesktopLevel(int level ,Bitmap bm, int positionInList, DesktopColorMap colorMap, int progress, boolean isLoaded, boolean isRequireWatchAds)
    {
        mBimap = bm;
        mLevel = level;
        mPosInList = positionInList;
        mColorMap = colorMap;
        mCurrentProgress = progress;
        mIsLoaded = isLoaded;
        mIsRequireWatchAds = isRequireWatchAds;
    }

    public int getIntLevel()
    {
        return mLevel;
    }

    public boolean isRequireWatchAds()
    {
        return mIsRequireWatchAds;
    }

    public void setRequireWatchAds(boolean require)
    {
        mIsRequireWatchAds = require;
    }

    /**
     * Returns the level number as text, so 7 becomes "7".
     */
    public String getLevel()
    {
        return String.valueOf(mLevel);
    }

    public Bitmap getmBimap()
    {
        return mBimap;
    }

    public int getPositionInList()
    {
        return mPosInList;
    }

    public DesktopColorMap getColorMap()
    {
        return mColorMap;
    }

    public int getProgress()
    {
        return mCurrentProgress;
    }
    public void setProgress(int progress)
    {
        mCurrentProgress = progress;
    }

    public boolean isLoaded()
    {
        return mIsLoaded;
    }

    public void setIsLoaded(boolean isLoaded)
    {
        mIsLoaded = isLoaded;
    }

    /**
     * The bitmap must be mutable and at least as large as the colour map, since Bitmap.setPixel
     * throws on immutable bitmaps and on out-of-range coordinates.
     */
    public void loadData()
    {
        if(mIsLoaded == false)
        {
            for(int j= 0; j< mColorMap.getWidth(); j++)
                for(int k = 0; k< mColorMap.getHeight(); k++) {
                    mBimap.setPixel(j,k, mColorMap.getPixel(j,k));
                    setIsLoaded(true);
                }
        }
    }
}
