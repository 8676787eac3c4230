/*
 * Application subclass that holds lists shared by any component reached through the application
 * context.
 */
package com.galmevia.dailypixel.AppUtil.MyExtension;

import android.app.Application;
import android.content.Context;

import com.galmevia.dailypixel.AppUtil.MyTools.DesktopColorMapIO;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopPixerImg;

import java.util.ArrayList;
import java.util.List;

public class DesktopApplication extends Application {

    public List<String> imagesPath = new ArrayList<>();
    public List<DesktopPixerImg> desktopPixerImgs = new ArrayList<>();
    public ArrayList<DesktopColorMapIO.Position> sTimeLapseArr = new ArrayList<>();

    /**
     * The cast throws ClassCastException unless this class is the running Application.
     */
    public static DesktopApplication getInstance(Context context){
        return (DesktopApplication)context.getApplicationContext();
    }
}
