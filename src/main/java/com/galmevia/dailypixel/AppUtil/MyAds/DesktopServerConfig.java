/*
 * Fetches a JSON config for house ads, decides from it whether ads are on, and rotates through the
 * listed apps that are not installed, pushing the current one to a listener on a timer. The
 * constructor replaces any previous instance and cancels its timer, clears the static app list and
 * starts a Volley GET whose response fills that list; the timer loop starts at once and finds the
 * list empty until the response arrives. Static methods act on the latest instance:
 * setOnAdsUpdateListener attaches the receiver of updates, onPause and onResume stop and restart
 * delivery, and onResume also drops apps installed since.
 */
package com.galmevia.dailypixel.AppUtil.MyAds;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DesktopServerConfig {
    private String json = "configs.json";
    private Context context;
    private String base_url = "https://houseads.example/config/";
    /**
     * Position in houseAdsApps of the app being shown; read modulo the list size because onResume
     * can shrink the list.
     */
    private int index = 0;
    private long update_time = 5000; // 5sec
    /**
     * Turns left for the current app; 1 until the response sets it from the first app's times.
     */
    private int t = 1;
    AdsUpdateListener listener = null;
    private boolean isPause = false;
    private Handler handler = new Handler();
    private RequestQueue requestQueue;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;


    /**
     * Static and shared by all instances; cleared by each constructor and filled only by the
     * response handler.
     */
    private static List<DesktopAds> houseAdsApps = new ArrayList<>();
    private static DesktopServerConfig instance = null;
    public DesktopServerConfig(Context context) {
        if (instance != null) {
            // Stops the old instance's self-posting loop so only one loop delivers updates.
            instance.handler.removeCallbacksAndMessages(null);
        }
        instance = this;
        this.context = context;
        pref =  PreferenceManager.getDefaultSharedPreferences(context);
        editor = pref.edit();
        houseAdsApps.clear();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, base_url + json, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int current_version = -1;

                        try {
                            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                            current_version = packageInfo.versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        boolean isOnAds = true;
                        try {
                            // The config is keyed by this app's package name; if that key or its
                            // "updating" int is missing, the exception leaves isOnAds true and the
                            // stored preference unchanged.
                            JSONObject themeData = response.getJSONObject(context.getPackageName());
                            int mod = themeData.getInt("updating");
                            isOnAds = mod != current_version; // ads are off only when the installed version equals the server's "updating" version
                            System.out.println("abcde:" + isOnAds + "-" + mod + "-" + current_version);

                            // Persisted, so getConfigsIsOnAds reports the last fetched value
                            // across launches, even before this run's response arrives.
                            editor.putBoolean("ads", isOnAds);
                            editor.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (isOnAds) {
                            try {
                                JSONArray ad_apps = response.getJSONArray("ad_apps");
                                // A malformed entry throws out of the loop, keeping the apps added
                                // before it.
                                for (int i = 0; i < ad_apps.length(); i++){
                                    JSONObject ad_app = ad_apps.getJSONObject(i);
                                    // Icon paths in the config are relative and joined to
                                    // base_url.
                                    DesktopAds desktopAds = new DesktopAds(ad_app.getString("package"), base_url + ad_app.getString("ic_drawing"), ad_app.getInt("times"));
                                    if (!DesktopServerConfig.isPackageInstalled(desktopAds.getCreativeCT_package_name(), context.getPackageManager())) {
                                        houseAdsApps.add(desktopAds);
                                    }
                                }
                                // Restarts the turn count from the first app; index itself is not
                                // reset.
                                if (houseAdsApps.size() > 0) {
                                    t = houseAdsApps.get(0).getTimes();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        getRequestQueue().add(jsObjRequest);

        // Starts the timer loop now; with no listener yet, each tick only reschedules and leaves
        // the rotation untouched.
        updateAds();
    }

    public static boolean getConfigsIsOnAds() {
        if (instance != null && instance.pref != null) {
            System.out.println("abcdssdsdsde:" + instance.pref.getBoolean("ads", true));
            // True when nothing has been stored yet.
            return instance.pref.getBoolean("ads", true);
        }
        return true;
    }

    public RequestQueue getRequestQueue() {
        if (context == null) {
            return null;
        }

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        return requestQueue;
    }
    public static  boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            // An installed but disabled app counts as not installed and stays in the rotation.
            return packageManager.getApplicationInfo(packagename, 0).enabled;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Requires a non-empty list; getCurrentApp, its only caller, checks that first.
     */
    private static void updateIndex() {
        instance.index = (instance.index+1)%houseAdsApps.size();
        instance.t = houseAdsApps.get(instance.index).getTimes();
    }
    private static DesktopAds getCurrentApp() {
        if (instance == null || houseAdsApps.size() == 0) {
            return null;
        }
        // Trace with apps A (times 2) and B (times 1), t starting at 2: calls return A, A, A (the
        // third sees t 0 and advances to B with t 1), then B, B (the second advances back to A
        // with t 2), so each app is returned times + 1 times in a row.
        int current_index = instance.index % houseAdsApps.size();
        if (instance.t == 0) {
            updateIndex();
        } else {
            instance.t--;
        }
        return houseAdsApps.get(current_index);
    }
    /**
     * Reschedules itself every update_time ms until a newer instance takes over. Pausing only
     * stops delivery, and the rotation still advances because getCurrentApp runs first.
     */
    private void updateAds() {
        if (listener != null) {
            DesktopAds d = getCurrentApp();
            if (d != null && !isPause) {
                listener.onUpdated(d);
            }
        }
        // Each tick posts a fresh runnable, so a new update_time applies from the next scheduled
        // delay onward.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateAds();
            }
        }, update_time);
    }
    public static void setOnAdsUpdateListener(AdsUpdateListener l) {
        if (instance != null) {
            instance.listener = l;
            // Delivers at once and, like a tick, uses up one turn of the rotation.
            DesktopAds d = getCurrentApp();
            if (l != null && d != null) {
                l.onUpdated(d);
            }
        }
    }

    public static void onResume() {
        if (instance == null) return;
        instance.isPause = false;
        if (instance.context != null) {
            PackageManager pm = instance.context.getPackageManager();
            List<DesktopAds> removelist = new ArrayList<>();
            for (DesktopAds d : houseAdsApps) {
                if (DesktopServerConfig.isPackageInstalled(d.getCreativeCT_package_name(), pm)) {
                    removelist.add(d);
                }
            }
            // Drops apps installed while paused; the modulo in getCurrentApp keeps the old index
            // in range of the shorter list.
            houseAdsApps.removeAll(removelist);
            if (instance.listener != null) {
                DesktopAds d = getCurrentApp();
                if (d != null) {
                    instance.listener.onUpdated(d);
                }
            }
        }
    }
    public static void onPause() {
        if (instance == null) return;
        instance.isPause = true;
    }

    public static List<DesktopAds> getHouseAdsApps() {
        // Returns the shared list itself, so changes made by callers affect the rotation.
        return houseAdsApps;
    }

    public static void setAdsRefreshTime(int second)  {
        // Seconds to milliseconds with the sign dropped: -3 gives 3000. Needs an instance to
        // exist.
        DesktopServerConfig.instance.update_time = Math.abs(second) * 1000;
    }

    public interface AdsUpdateListener {
        public void onUpdated(DesktopAds d);
    }
}
