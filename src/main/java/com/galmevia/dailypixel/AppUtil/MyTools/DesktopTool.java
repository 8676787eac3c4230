/*
 * Static helpers for a pixel-colouring app: bitmap and file conversion, JSON colour-map loading,
 * level image registration, rewarded-ad prompts, connectivity checks and store links. The tier
 * loaders build numbered PNG asset names, wrap each in a DesktopPixerImg, and append both the name
 * and the loaded image to shared lists on the DesktopApplication instance. Each tier has a static
 * loaded flag, so loading is idempotent until resetStatus clears every flag. A tier's
 * dash-separated index string marks which images need a watched ad. showDialogRewardedVideoAd
 * installs its own listener on DesktopRewardedManager and shares the static progress dialog with
 * those callbacks.
 */
package com.galmevia.dailypixel.AppUtil.MyTools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.galmevia.dailypixel.AppUtil.MyAds.DesktopRewardedManager;
import com.galmevia.dailypixel.AppUtil.MyExtension.DesktopApplication;
import com.galmevia.dailypixel.R;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import github.cesarferreira.jsonify.JSONify;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DesktopTool {

    public static int POS_ADS_DIRECT2 = 60;
    public static int POS_ADS_DIRECT3 = 121;

    /**
     * ALL is the isFullVersion value that makes loadImages also load the hard and very hard tiers.
     * EASY through EXTREME are how many indices each loader tries, starting at 0; with EASY = 61,
     * loadEasy tries indices 0 to 60.
     */
    public static final int LAZY = 0;
    public static final int ALL = 1;
    public static final int EASY = 61;
    public static final int NORMAL = 61;
    public static final int HARD = 61;
    public static final int VERYHARD = 75;
    public static final int EXTREME = 10;
    /**
     * One flag per tier. It is set after that tier's loop finishes, so a second call skips the
     * loop instead of appending duplicates to the shared lists.
     */
    private static boolean sEasyLoaded = false;
    private static boolean sNormalLoaded = false;
    private static boolean sHardLoaded = false;
    private static boolean sVeryHardLoaded = false;
    private static boolean sExtremeLoaded = false;

    /**
     * Dash-separated image indices that require a rewarded ad. loadExtreme reads spWAds, loadEasy
     * reads ezWAds, loadNormal reads mdWAds, loadHard reads hWAds and loadVeryHard reads exWAds.
     */
    private static final String spWAds = "0-1-2-6-7-9-10-11-12";
    private static final String ezWAds = "2-4-5-9-12-15-17-18-21-22-23-25-27-28-31-32-37-39-40-42-43";
    private static final String mdWAds = "3-5-6-9-10-12-13-15-17-18-21-25-26-29-32-33-35-37-41-42-43";
    private static final String hWAds = "3-4-5-8-10-13-16-19-20-29-33-37-43-44-47-48-49-50";
    private static final String exWAds = "2-4-5-7-9-10-14-16-25-26-28-32-33-35";

    /**
     * The reason picks the dialog text in showDialogRewardedVideoAd. Only REASON_UNLOCK raises
     * alerts when the ad fails to load or the user leaves the app.
     */
    public static final int REASON_UNLOCK = 1;
    public static final int REASON_ADD_MORE_FILL = 2;
    /**
     * Holds the most recently created progress dialog. A new load request overwrites it, so later
     * dismiss calls reach only the latest one.
     */
    private static ProgressDialog pDialog;

    /**
     * Created once when the class loads and shared by every caller.
     */
    public static final Typeface myType = Typeface.create("sans-serif-light", Typeface.NORMAL);

    public static void toast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * A BitmapDrawable with a bitmap is returned directly without drawing. Any other drawable is
     * rendered onto a new ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables such as colour fills report an intrinsic size of -1, so a 1x1 bitmap is used
        // rather than failing on a zero or negative size.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The bounds must cover the whole canvas, or draw paints nothing or only a part.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline. For example, 10 dp at 480 dpi gives 10 * 3 =
     * 30 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Runs pending finalizers, then requests garbage collection. Both gc calls are only hints, and
     * the runtime may ignore them.
     */
    public static void freeMemory(){
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Returns null when the asset cannot be opened, since the IOException is swallowed. It also
     * returns null when BitmapFactory cannot decode the data.
     */
    public static Bitmap getBitmapFromAsset(Context mContext, String strName) {
        AssetManager assetManager = mContext.getAssets();
        InputStream istr = null;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    public static String createFolder(String path){
        // The argument is relative to external storage. The result is the full path, or null when
        // mkdirs fails. A folder that already exists counts as success.
        path = Environment.getExternalStorageDirectory().getPath() + File.separator + path;
        boolean success = true;
        File folder = new File(path);
        if (!folder.exists()) {
            success = folder.mkdirs();
        }
        if (success) {
            System.out.println("folder ok!");
        } else {
            System.out.println("folder failed!");
            path = null;
        }
        return path;
    }

    /**
     * Returns only entries whose absolute path ends in lowercase ".png"; the regex must match the
     * whole path and is case-sensitive, so "A.PNG" is skipped. listFiles returns null when the
     * path is not a readable directory.
     */
    public static File[] getAllPNGinPath(String path){
        File file =  new File(path);

        FileFilter filter = new FileFilter() {

            @Override
            public boolean accept(File file) {
                return file.getAbsolutePath().matches(".*\\.png");
            }
        };
        return file.listFiles(filter);
    }

    /**
     * Overwrites the file using the platform default charset. Failures are only logged, so callers
     * get no signal that nothing was written.
     */
    private static void writeToFile(String path, String data) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(path));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Decodes the PNG, builds its colour map, serialises it with JSONify and writes it next to the
     * source. The returned path is the one written.
     */
    public static String saveBitmapFileToJSON(File file) {
        Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
        DesktopColorMap colorMap = DesktopPixerReader.ColorsMapFromBitmap(bmp);
        String json = JSONify.from(colorMap);
        String newPath = file.getPath();
        // The whole path is lowercased and every "png" becomes "json". For example,
        // "/sdcard/Art/0001.PNG" becomes "/sdcard/art/0001.json".
        newPath = newPath.toLowerCase().replace("png", "json");
        writeToFile(newPath, json);
        return newPath;
    }

    /**
     * Every line, including the last, gets a "\n", so "a\r\nb" comes back as "a\nb\n". Closing the
     * reader also closes the stream passed in.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Errors from opening or reading propagate to the caller. The explicit close after
     * convertStreamToString is a second close of an already closed stream.
     */
    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * Reads a whole asset as text. A missing asset throws from open, and the exception propagates.
     */
    public static String getStringFromAsset(String filePath, Context ct) throws Exception {
        AssetManager assetManager = ct.getAssets();
        InputStream input = assetManager.open(filePath);
        String ret = convertStreamToString(input);
        //Make sure you close all streams.
        input.close();
        return ret;
    }

    /**
     * Expects an object with integer "width" and "height" and a "map" array of arrays. A read
     * failure or JSONException yields null, with the stack trace printed.
     */
    public static DesktopColorMap loadColorsMapFromJSON(String path){
        String str = null;
        try {
            str = getStringFromFile(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DesktopColorMap colorMap = null;
        if(str != null){
            try {
                int width, height;
                JSONObject obj = new JSONObject(str);
                width = obj.getInt("width");
                height = obj.getInt("height");
                // The first index runs over the entries of "map" and the second over each inner
                // array. More than width entries, or more than height values in one entry, throws
                // ArrayIndexOutOfBoundsException, which is not caught. Missing values stay 0.
                int[][] array = new int[width][height];
                JSONArray jmap = obj.getJSONArray("map");
                for (int i = 0; i < jmap.length(); ++i) {
                    JSONArray rows = jmap.getJSONArray(i);
                    for (int j = 0; j < rows.length(); ++j) {
                        array[i][j] = rows.getInt(j);
                    }
                }
                colorMap = new DesktopColorMap(array, width, height);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return colorMap;
    }

    /**
     * Same parsing and the same bounds rule as loadColorsMapFromJSON, but the text is read from
     * the app's assets instead of a file path.
     */
    public static DesktopColorMap loadColorsMapFromJSONFromAssets(Context context, String path){
        String str = null;
        try {
            str = getStringFromAsset(path, context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DesktopColorMap colorMap = null;
        if(str != null){
            try {
                int width, height;
                JSONObject obj = new JSONObject(str);
                width = obj.getInt("width");
                height = obj.getInt("height");
                int[][] array = new int[width][height];
                JSONArray jmap = obj.getJSONArray("map");
                for (int i = 0; i < jmap.length(); ++i) {
                    JSONArray rows = jmap.getJSONArray(i);
                    for (int j = 0; j < rows.length(); ++j) {
                        array[i][j] = rows.getInt(j);
                    }
                }
                colorMap = new DesktopColorMap(array, width, height);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return colorMap;
    }

    /**
     * Easy and normal load on every call. Hard and very hard load only when isFullVersion equals
     * ALL (1), and the extreme tier is never loaded here. Each loader skips work if its tier is
     * already loaded.
     */
    public static void loadImages(Context context, int isFullVersion){
        // An instance is created and not kept. It is created before any tier loads.
        new DesktopColorMapIO(context);
        DesktopTool.loadEasy(context);
        DesktopTool.loadNormal(context);
        if(isFullVersion == DesktopTool.ALL) {
            DesktopTool.loadHard(context);
            DesktopTool.loadVeryHard(context);
        }
    }

    public static void loadEasy(Context context){
        if(!sEasyLoaded) {
            String file = "00";
            // Names are "00" plus a two-digit index plus ".png": index 5 gives "0005.png" and
            // index 42 gives "0042.png".
            for (int i = 0; i < EASY; i++) {

                if (i < 10) {
                    file = file + "0" + i;
                } else if (i < 100) {
                    file = file + i;
                } else {
                    file = "0" + i;
                }
                file = file + ".png";
                // The name is recorded even when the image fails to load, so imagesPath can hold
                // more entries than desktopPixerImgs.
                DesktopApplication.getInstance(context).imagesPath.add(file);
                DesktopPixerImg desktopPixerImg = new DesktopPixerImg(context, file);
                if (desktopPixerImg.notNULL()) {

                    DesktopApplication.getInstance(context).desktopPixerImgs.add(desktopPixerImg);
                }

                // Wrapping both the list and the index in dashes forces whole-number matches.
                // Index 2 matches "-2-", while index 3 does not match even though "23" appears in
                // the list.
                if(("-" + ezWAds + "-").contains("-" + i + "-")){
                    desktopPixerImg.enableWatchAds(true);
                }
                // The prefix is reset because the name was built onto the previous value.
                file = "00";
            }

            sEasyLoaded = true;
        }
    }

    /**
     * The prefix is "10", so index 7 gives "1007.png". Ad-gated indices come from mdWAds.
     */
    public static void loadNormal(Context context){
        if(!sNormalLoaded) {
            String file = "10";
            for (int i = 0; i < NORMAL; i++) {

                if (i < 10)
                    file = file + "0" + i;
                else
                    file = file + i;
                file = file + ".png";
                DesktopApplication.getInstance(context).imagesPath.add(file);
                DesktopPixerImg desktopPixerImg = new DesktopPixerImg(context, file);
                if (desktopPixerImg.notNULL()) {
                    DesktopApplication.getInstance(context).desktopPixerImgs.add(desktopPixerImg);
                }

                if(("-" + mdWAds + "-").contains("-" + i + "-")){
                    desktopPixerImg.enableWatchAds(true);
                }

                file = "10";
            }
            sNormalLoaded = true;
        }
    }

    /**
     * Clears every tier flag so the next load calls run their loops again. Reloading without
     * clearing the shared lists first appends duplicates.
     */
    public static void resetStatus(){
        sEasyLoaded = false;
        sNormalLoaded = false;
        sHardLoaded = false;
        sVeryHardLoaded = false;
        sExtremeLoaded = false;
    }

    /**
     * The prefix is "20", so index 12 gives "2012.png". Ad-gated indices come from hWAds.
     */
    public static void loadHard(Context context){
        if(!sHardLoaded) {
            String file = "20";
            for (int i = 0; i < HARD; i++) {

                if (i < 10)
                    file = file + "0" + i;
                else
                    file = file + i;
                file = file + ".png";
                DesktopApplication.getInstance(context).imagesPath.add(file);
                DesktopPixerImg desktopPixerImg = new DesktopPixerImg(context, file);
                if (desktopPixerImg.notNULL()) {
                    DesktopApplication.getInstance(context).desktopPixerImgs.add(desktopPixerImg);
                }

                if(("-" + hWAds + "-").contains("-" + i + "-")){
                    desktopPixerImg.enableWatchAds(true);
                }

                file = "20";
            }

            sHardLoaded = true;
        }
    }

    /**
     * The prefix is "30", with indices 0 to 74. Ad-gated indices come from the exWAds list.
     */
    public static void loadVeryHard(Context context){
        if(!sVeryHardLoaded) {
            String file = "30";
            for (int i = 0; i < VERYHARD; i++) {

                if (i < 10)
                    file = file + "0" + i;
                else
                    file = file + i;
                file = file + ".png";
                DesktopApplication.getInstance(context).imagesPath.add(file);
                DesktopPixerImg desktopPixerImg = new DesktopPixerImg(context, file);
                if (desktopPixerImg.notNULL()) {
                    DesktopApplication.getInstance(context).desktopPixerImgs.add(desktopPixerImg);
                }

                if(("-" + exWAds + "-").contains("-" + i + "-")){
                    desktopPixerImg.enableWatchAds(true);
                }

                file = "30";
            }

            sVeryHardLoaded = true;
        }
    }

    /**
     * The prefix is "40", with indices 0 to 9. Ad-gated indices come from the spWAds list. Nothing
     * here calls this loader except direct callers.
     */
    public static void loadExtreme(Context context){
        if(!sExtremeLoaded) {
            String file = "40";
            for (int i = 0; i < EXTREME; i++) {

                if (i < 10)
                    file = file + "0" + i;
                else
                    file = file + i;
                file = file + ".png";
                DesktopApplication.getInstance(context).imagesPath.add(file);
                DesktopPixerImg desktopPixerImg = new DesktopPixerImg(context, file);
                if (desktopPixerImg.notNULL()) {
                    DesktopApplication.getInstance(context).desktopPixerImgs.add(desktopPixerImg);
                }

                if(("-" + spWAds + "-").contains("-" + i + "-")){
                    desktopPixerImg.enableWatchAds(true);
                }

                file = "40";
            }

            sExtremeLoaded = true;
        }
    }

    /**
     * Does nothing when listener is null. Otherwise it replaces the manager's ad listener with a
     * wrapper, then asks the user to confirm. The caller's listener receives only onRewarded, plus
     * load failures for REASON_UNLOCK.
     */
    public static void showDialogRewardedVideoAd(final Context context, final int reason, final RewardedVideoAdListener listener){
        if(listener != null) {
            DesktopRewardedManager.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    // pDialog is static and shared by every call. It is dismissed once the ad
                    // arrives or fails to load.
                    if(pDialog != null){
                        pDialog.dismiss();
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {

                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // The reward is forwarded for every reason. The caller decides what to grant.
                    listener.onRewarded(rewardItem);
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    // Leaving the app through the ad shows a requirement alert for unlocks only.
                    if(reason == REASON_UNLOCK){
                        showDialog(context, "Alert!", context.getString(R.string.require_watch_ads_requirement));
                    }
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    if(pDialog != null){
                        pDialog.dismiss();
                    }
                    if(reason == REASON_UNLOCK) {
                        DesktopTool.showDialog(context, "Alert!", context.getString(R.string.require_watch_ads_fail));
                        // Load failures reach the caller only for REASON_UNLOCK. For other reasons
                        // the progress dialog simply closes.
                        listener.onRewardedVideoAdFailedToLoad(i);
                    }
                }
            });

            String sMessage = "";
            String sTitle = "";
            // An unknown reason leaves both title and message empty, but the dialog is still
            // shown.
            switch (reason){
                case REASON_UNLOCK:
                    sMessage = context.getResources().getString(R.string.require_watch_ads_unlock);
                    sTitle = context.getString(R.string.require_watch_ads_unlock_title);
                    break;
                case REASON_ADD_MORE_FILL:
                    sMessage = context.getResources().getString(R.string.add_more_fill_rewarded);
                    sTitle = context.getString(R.string.add_more_fill_rewarded_title);
                    break;
                default:
                    break;
            }

            final AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setMessage(sMessage)
                    .setTitle(sTitle)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // An ad already loaded is shown; otherwise a new one is requested, which
                            // the manager shows once it loads, with a progress dialog meanwhile.
                            if(!DesktopRewardedManager.isRewardedVideoLoaded()) {
                                DesktopRewardedManager.loadRewardedVideoAd();

                                pDialog = new ProgressDialog(context);
                                // Set progressbar message
                                pDialog.setMessage(context.getString(R.string.require_watch_ads_unlock_loading));
                                pDialog.setCancelable(true);
                                // Cancel only hides the progress dialog. The ad request already
                                // started is not withdrawn.
                                pDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(pDialog != null){
                                            pDialog.dismiss();
                                        }
                                    }
                                });
                                // Show progressbar
                                pDialog.show();
                            } else {
                                DesktopRewardedManager.showAd();
                            }
                        }})
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }).create();

            alertDialog.show();
        }

    }

    /**
     * Shows a one-button alert whose OK button cancels it. This is used by the rewarded-ad
     * callbacks.
     */
    public static void showDialog(final Context context, String title, String message){
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }})
                .create();
        alertDialog.show();
    }

    /**
     * Returns true when an active network exists and is connected or connecting. With no active
     * network, for example in airplane mode, netInfo is null and the result is false.
     */
    public static boolean isInternetAvaiable(Context context){
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Tries the store app's market scheme first. When no app handles it, the https store page
     * opens instead. That second start is not guarded, so ActivityNotFoundException can still
     * propagate.
     */
    public static void gotoChannel(Context context, String channel){
        try{
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://developer?id=" + channel)));
        }catch (ActivityNotFoundException e){
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=" + channel)));
        }
    }

    /**
     * Same fallback as gotoChannel, but opening the details page of the given package.
     */
    public static void gotoApp(Context context, String packageName){
        try{
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        }catch (ActivityNotFoundException e){
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

}
