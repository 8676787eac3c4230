/*
 * Loads a PNG from the app's assets and derives four same-sized colour maps from it. These are the
 * original colours; a grey template where each colour group becomes a grey of its own opacity; the
 * saved fill progress, read from preferences under the asset path; and a combined view showing
 * progress where a pixel is filled and the template elsewhere. It also computes a completion
 * percentage by comparing progress against the original. A failure while loading leaves notNull
 * false and the maps null, so callers check notNULL before using the maps.
 */
package com.galmevia.dailypixel.AppUtil.MyTools;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.galmevia.dailypixel.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DesktopPixerImg {
    String path = "";
    private DesktopColorMap colorMap;
    private DesktopColorMap grayMap;
    private DesktopColorMap processMap;
    private DesktopColorMap combineMap;
    private int process= 0;
    private boolean isWatchAds = false;
    private boolean notNull = true;

    public DesktopPixerImg(Context context, String path) {
        // Only paths containing "png" are attempted; a null or empty path marks the image unusable
        // without touching the assets.
        if(path == null || path.equals("") ||!path.contains("png")) {
            notNull = false;
            return;
        }
        this.path = path;
        AssetManager assetManager = context.getAssets();
        Bitmap bm;
        try {
            InputStream istr = assetManager.open(path);
            bm = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            notNull = false;
            return;
        }
        colorMap = DesktopPixerReader.ColorsMapFromBitmap(bm);
        // The colour map holds its own pixel array, built from a copy of the bitmap, so the
        // decoded bitmap is released here.
        bm.recycle();
        if(colorMap == null) {
            notNull = false;
            return;
        }
        int w = colorMap.getWidth();
        int h = colorMap.getHeight();

        // large images are not supported below API 21
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && (w > 130 || h > 130)) {
            notNull = false;
            return;
        }
        int[][] map = new int[w][h];
        clearMap(map, w, h);

        List<DesktopColorPixer> creativectColorPixers = DesktopPixerReader.ColorPixelListFromColorMap(colorMap);
        // The image named by ad_image_path_two keeps its original colours in the grey map instead
        // of being turned grey.
        if(!path.equals(context.getResources().getString(R.string.ad_image_path_two)))
            DesktopPixerReader.greyMap(creativectColorPixers);
        for(int i =0; i< creativectColorPixers.size(); i++) {
            DesktopColorPixer creativectColorPixer = creativectColorPixers.get(i);
            for(int j = 0; j< creativectColorPixer.getCreativeCTPixels().size(); j++) {
                DesktopPixel creativectPixel = creativectColorPixer.getCreativeCTPixels().get(j);
                // Transparent and white pixels belong to no group, so they stay 0 in the grey map.
                map[creativectPixel.getX()][creativectPixel.getY()] = creativectPixel.getColor();
            }
        }
        grayMap =new DesktopColorMap(map, w, h);

        // Saved progress is keyed by the asset path, matching what DesktopColorMapIO.saveBitmap
        // writes; when nothing is saved, progress starts as an all-zero map.
        processMap = DesktopColorMapIO.loadColorMap(path);
        if(processMap == null) {
            map = new int[w][h];
            clearMap(map, w, h);
            processMap = new DesktopColorMap(map, w, h);
        }

        updateProcess();

        //combine map

        map = new int[w][h];
        clearMap(map, w, h);

        for (int i = 0; i< w; i++)
            for(int j = 0; j< h; j++) {
                if(processMap.getPixel(i,j) == 0)
                    map[i][j] = grayMap.getPixel(i,j);
                else
                    map[i][j] = processMap.getPixel(i,j);
            }

        combineMap = new DesktopColorMap(map, w, h);
    }

    public int getProcess()
    {
        return this.process;
    }

    public void updateProcess()
    {
        if(processMap == null || colorMap == null)
            return;
        int w = colorMap.getWidth();
        int h = colorMap.getHeight();
        float p = 0;
        float total = 0;
        for (int i =0;i < w; i++)
            for(int j = 0; j< h; j++) {
                // A pixel counts as done when its progress colour is non-zero and equals the
                // original. The total counts every non-transparent original pixel, white included.
                if(processMap.getPixel(i,j)!=0 && processMap.getPixel(i,j) == colorMap.getPixel(i,j))
                    p++;
                if(colorMap.getPixel(i,j)!=0)
                    total++;

            }
        // Truncation alone would show 0% after the first correct pixel (1 of 200 gives 0.5), so
        // any progress at all is shown as at least 1.
        process = (int)(p*100/total);
        if(process == 0 && p > 0)
            process = 1;
    }

    public void enableWatchAds(boolean value)
    {
        isWatchAds = value;
    }

    public boolean isWatchAds()
    {
        return isWatchAds;
    }

    public void stopWatchAds(){
        isWatchAds = false;
        // Ending an ad watch forces progress to 1 without recomputing it from the maps.
        this.process = 1;
    }


    private void clearMap(int[][] map, int w, int h)
    {
        for(int i = 0; i < w; i++)
            for(int j = 0; j< h; j++) {
                map[i][j] = 0;
            }
    }

    public String getPath()
    {
        return this.path;
    }

    public DesktopColorMap getDesktopColorMap()
    {
        return this.colorMap;
    }

    public DesktopColorMap getGrayMap()
    {
        return grayMap;
    }

    public DesktopColorMap getProcessMap()
    {
        return processMap;
    }

    public DesktopColorMap getCombineMap()
    {
        return combineMap;
    }

    public boolean notNULL()
    {
        return notNull;
    }
}
