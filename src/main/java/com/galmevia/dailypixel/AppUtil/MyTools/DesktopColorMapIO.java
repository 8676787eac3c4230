/*
 * Persists colour maps and time-lapse positions in the default SharedPreferences. A colour map is
 * stored as one int per pixel under keys built from a base key, plus width and height entries, and
 * loadColorMap rebuilds the grid from the same keys. Time-lapse positions are collected in the
 * application's sTimeLapseArr list, written as a JSON string under "TimeLapse_" plus a key, and
 * read back into that list. The static pref and editor are set only by the constructor, so an
 * instance must be created before any static method is used.
 */
package com.galmevia.dailypixel.AppUtil.MyTools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.galmevia.dailypixel.AppUtil.MyExtension.DesktopApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DesktopColorMapIO {
    private static SharedPreferences pref = null;
    private static SharedPreferences.Editor editor = null;

    public DesktopColorMapIO(Context context)
    {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = pref.edit();
    }

    /**
     * Keys follow the pattern key_width, key_height and key_x_y; for key "a.png" the pixel at
     * (2,5) is stored under "a.png_2_5". All values go out in a single commit.
     */
    public static void saveBitmapToColorMap(Bitmap bitmap, String key){
        DesktopColorMap colorMap = DesktopPixerReader.ColorsMapFromBitmap(bitmap);
        editor.putInt(key + "_width", colorMap.getWidth());
        editor.putInt(key + "_height", colorMap.getHeight());
        for (int i = 0; i < colorMap.getWidth(); i++) {
            for(int j = 0; j< colorMap.getHeight(); j++) {
                editor.putInt(key +"_" + i +"_" + j, colorMap.getPixel(i,j));
            }
        }
        editor.commit();
    }


    /**
     * Uses the image's path as the key, so loadColorMap(path) finds the data later. It also copies
     * each pixel into the image's process map, while only non-zero pixels overwrite the combine
     * map, so transparent pixels keep showing the grey template.
     */
    public static void saveBitmap(Bitmap bitmap, DesktopPixerImg pixerImg)
    {
        DesktopColorMap colorMap = DesktopPixerReader.ColorsMapFromBitmap(bitmap);
        editor.putInt(pixerImg.getPath() + "_width", colorMap.getWidth());
        editor.putInt(pixerImg.getPath() + "_height", colorMap.getHeight());
        for (int i = 0; i < colorMap.getWidth(); i++) {
            for(int j = 0; j< colorMap.getHeight(); j++) {
                editor.putInt(pixerImg.getPath()+"_" + i +"_" + j, colorMap.getPixel(i,j));
                pixerImg.getProcessMap().setPixel(colorMap.getPixel(i,j), i,j);
                if(colorMap.getPixel(i,j)!= 0)
                    pixerImg.getCombineMap().setPixel(colorMap.getPixel(i,j), i, j);
            }
        }
        editor.commit();
    }

    public static DesktopColorMap loadColorMap(String key)
    {
        // -1 marks a missing size entry, in which case null is returned; missing pixel entries
        // read as 0.
        int w = pref.getInt(key+"_width", -1);
        int h = pref.getInt(key+"_height", -1);
        DesktopColorMap map = null;
        if(w != -1 && h != -1) {
            int[][] map1 = new int[w][h];
            for (int i = 0; i < w; i++) {
                for (int j = 0; j < h; j++) {
                    map1[i][j] = pref.getInt(key+"_" + i + "_" + j, 0);
                }
            }

            map = new DesktopColorMap(map1, w, h);
        }
        return map;
    }

    public static class Position {

        private int x;
        private int y;

        public Position(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

    }

    public static void saveCurrentTimeLapse(Context context, int x, int y)
    {
        DesktopColorMapIO.Position pos = new DesktopColorMapIO.Position(x,y);
        DesktopApplication.getInstance(context).sTimeLapseArr.add(pos);
    }

    /**
     * Nothing is written when the list is empty, so an earlier saved entry stays in place.
     */
    public static void saveTimeLapseToPref(Context context, String key)
    {
        if(DesktopApplication.getInstance(context).sTimeLapseArr.size()==0)
            return;
        Gson gson = new Gson();
        String json = gson.toJson(DesktopApplication.getInstance(context).sTimeLapseArr);
        editor.putString("TimeLapse_"+key, json);
        editor.commit();

    }

    public static void loadTimelapseArr(Context context, String key)
    {
        Gson gson = new Gson();
        String json = pref.getString("TimeLapse_"+ key, "");
        Type type = new TypeToken<List<DesktopColorMapIO.Position>>(){}.getType();
        // Gson yields null for the empty default string, and in that case the in-memory list is
        // left untouched.
        ArrayList<DesktopColorMapIO.Position> obj = gson.fromJson(json, type);
        if(obj!=null) {
            DesktopApplication.getInstance(context).sTimeLapseArr.clear();
            DesktopApplication.getInstance(context).sTimeLapseArr.addAll(obj);
        }
    }


}
