/*
 * Shows a screen with a side drawer, an optional banner ad and four swipeable two-column grids of
 * pixel images, one grid per level, and re-registers three daily wake-up alarms on each creation.
 * onCreate builds the drawer, ad and pager. initViews then creates one RecyclerView per level,
 * prepareData fills each grid's list with blank bitmaps for images whose path starts with that
 * level's digit, and LazyLoad tasks paint those bitmaps from their color maps in the background.
 * Level 0 is prepared and painted first; its task's completion triggers finishLoad for levels 1 to
 * 3. A tapped item's position is remembered, and onResume repaints only that item from the shared
 * image list on a worker thread.
 */
package com.galmevia.dailypixel.AppActivity;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevia.dailypixel.AppAdapter.DesktopColorPagerAdapter;
import com.galmevia.dailypixel.AppAdapter.DesktopImageAdapter;
import com.galmevia.dailypixel.AppUtil.MyAds.DesktopRewardedManager;
import com.galmevia.dailypixel.AppUtil.MyAds.DesktopServerConfig;
import com.galmevia.dailypixel.AppUtil.MyExtension.DesktopApplication;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopColorMap;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopLevel;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopPixerImg;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopPixerReader;
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopTool;
import com.galmevia.dailypixel.R;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DesktopLevelChooseActivity extends AppCompatActivity {


    private AdView mAdView;
    private SmartTabLayout mViewPagerTab;

    /**
     * One grid per level, added in level order by initViews, so the index equals the level number;
     * the pager adapter and every get(level) call depend on that order.
     */
    private ArrayList<RecyclerView> mRecyclerListView = new ArrayList<>();
    /**
     * Also used as the pager's offscreen limit, so all four grids stay attached instead of being
     * recreated while swiping.
     */
    private static final int NUM_OF_LEVEL = 4;
    private DesktopColorPagerAdapter mAdapter;
    private ViewPager mViewpager;
    /**
     * Position of the last tapped item on the current page, or -1 before any tap; onResume
     * refreshes only this item.
     */
    private int mCurrentSelected = -1;

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;

    private ArrayAdapter<String> mAdapterDrawer;
    private ListView mDrawerList;
    /**
     * Updated by onPageSelected; starts at 0 to match the first tab highlighted in initViews.
     */
    private int mPageSelected = 0;
    public static final int ID_NOTIFI = 702;
    private NotificationManager mNoMan;
    /**
     * Hours of day for the three alarms; setAlarm fires each one at that hour, 30 minutes and 5
     * seconds.
     */
    public static final int MORNING = 8;
    public static final int AFTERNOON = 12;
    public static final int NIGHT = 21;
    /**
     * Holds the color map of the image most recently converted in prepareData.
     */
    private DesktopColorMap mColorMap;


    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.desktop_level_activity_layout);

        setupConsentInformation();

        // Clears the shown notification, then schedules three alarms with request codes 0, 1 and
        // 2; distinct codes keep three separate PendingIntents, so one slot does not replace
        // another.
        cancelAlarm();
        setAlarm(MORNING, 0);
        setAlarm(AFTERNOON, 1);
        setAlarm(NIGHT, 2);
        // Constructed only for its side effects; the instance is not kept.
        new DesktopRewardedManager(this);


        mDrawerLayout = findViewById(R.id.drawer_layout);
        setupDrawer();
        mDrawerList = findViewById(R.id.navList);
        addDrawerItems();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 opens a channel page and position 1 opens this package's page,
                // matching the first two strings in addDrawerItems.
                switch (position) {
                    case 0: {
                        DesktopTool.gotoChannel(DesktopLevelChooseActivity.this, "Desktop.ini");
                        break;
                    }
                    case 1: {
                        DesktopTool.gotoApp(DesktopLevelChooseActivity.this, getPackageName());
                        break;
                    }
                }
            }
        });

        // The AdView exists even when ads are off, so the null checks in onResume, onPause and
        // onDestroy pass either way. It is added to the layout only after a successful load, and
        // the parent check stops a later successful load from adding it a second time.
        mAdView = new AdView(this);
        final LinearLayout layout = findViewById(R.id.ad_container);
        if (layout != null) {
            if (DesktopServerConfig.getConfigsIsOnAds()) {
                mAdView.setAdUnitId(getString(R.string.admob_banner_id_list));
                mAdView.setAdSize(AdSize.SMART_BANNER);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (mAdView.getParent() == null) {
                            layout.addView(mAdView);
                        }
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        }

        mViewpager = findViewById(R.id.viewpager);
        mViewpager.setOffscreenPageLimit(NUM_OF_LEVEL);
        mAdapter = new DesktopColorPagerAdapter(this, mRecyclerListView);
        mViewpager.setAdapter(mAdapter);
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Recolors all four tabs as unselected, then the chosen one as selected;
                // mPageSelected tells onResume which grid to refresh.
                mPageSelected = i;
                TextView tv;
                for (int idx = 0; idx < NUM_OF_LEVEL; idx++) {
                    tv = (TextView) mViewPagerTab.getTabAt(idx);
                    tv.setTextColor(getResources().getColor(R.color.tab_unselected));
                }
                tv = (TextView) mViewPagerTab.getTabAt(i);
                tv.setTextColor(getResources().getColor(R.color.tab_selected));

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // initViews must run first because it creates the adapters that prepareData fills. Level
        // 0's list is built here on the main thread, then LazyLoad(0) paints its bitmaps off it.
        initViews();
        prepareData(0, ((DesktopImageAdapter) mRecyclerListView.get(0).getAdapter()).getListItem());
        new LazyLoad(0).execute();
    }

    private void setupConsentInformation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConsentInformation consentInformation = ConsentInformation.getInstance(this);
            String[] publisherIds = {"pub-0000000000000000"};
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    // User's consent status successfully updated.
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    // User's consent status failed to update.
                }
            });
        }
    }

    private void cancelAlarm() {
        mNoMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNoMan.cancel(ID_NOTIFI);
    }

    /**
     * Schedules one exact RTC_WAKEUP broadcast for today at time:30:05, or a day later when the
     * current hour is not below time. Example with time 12: at 11:59 the alarm is today at
     * 12:30:05; at 12:10 the hour 12 is not below 12, so it is tomorrow at 12:30:05. Below KitKat
     * the old alarm is cancelled and nothing new is set.
     */
    private void setAlarm(int time, int requestCode) {
        Intent i;
        PendingIntent pendingIntent;
        AlarmManager alarmManager;
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, time);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 5);
        i = new Intent("android.intent.com.com.galmevia.dailypixel.ACTION_WAKEUP");
        pendingIntent = PendingIntent.getBroadcast(this, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancels any alarm already registered with this action and request code, so repeated
        // launches leave one pending alarm per slot.
        alarmManager.cancel(pendingIntent);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        // Date.getHours gives the local hour, 0 to 23, which is compared with the target hour.
        int hour = c.getTime().getHours();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (hour < time) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pendingIntent);
            }
        }
    }

    /**
     * The toggle rebuilds the options menu whenever the drawer opens or closes; onPostCreate syncs
     * its indicator, and onOptionsItemSelected lets it handle the home button.
     */
    private void setupDrawer() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.studio_name) {
            public void onDrawerOpened(View v) {
                super.onDrawerOpened(v);
                invalidateOptionsMenu();
            }

            public void onDrawerClosed(View v) {
                super.onDrawerClosed(v);
                invalidateOptionsMenu();
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggle);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True means the toggle used the home tap to open or close the drawer, so normal menu
        // handling is skipped.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void addDrawerItems() {
        String[] drawerItems = {"More Game", "Rate this app", "Privacy Policy"};
        mAdapterDrawer = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, drawerItems);
        mDrawerList.setAdapter(mAdapterDrawer);
    }

    /**
     * For each level, inflates a RecyclerView with a two-column grid and an adapter over an empty
     * list that prepareData fills later. A tap stores the position and disables clicks on that
     * grid until onResume re-enables the current page's grid.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initViews() {
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < NUM_OF_LEVEL; i++) {
            final RecyclerView view = (RecyclerView) inflater.inflate(R.layout.desktop_image_layout, null);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            view.setLayoutManager(gridLayoutManager);
            ArrayList<DesktopLevel> creativectLevels = new ArrayList<>();
            final DesktopImageAdapter recyclerAdapter = new DesktopImageAdapter(this, creativectLevels);
            view.setItemViewCacheSize(10);
            view.setDrawingCacheEnabled(true);
            view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            recyclerAdapter.setOnItemClickListenner(new DesktopImageAdapter.OnClickItemListener() {
                @Override
                public void OnItemClick(int pos) {
                    mCurrentSelected = pos;
                    // Blocks further taps on this grid; onResume makes the grid of mPageSelected
                    // clickable again.
                    view.setClickable(false);
                }
            });
            view.setAdapter(recyclerAdapter);
            mRecyclerListView.add(view);
        }
        // Must follow the loop, because the pager adapter was given this same list of views and
        // needs to see the four new pages.
        mAdapter.notifyDataSetChanged();
        mViewPagerTab = findViewById(R.id.viewpagertab);
        mViewPagerTab.setBackgroundResource(R.color.colorPrimary);
        mViewPagerTab.setViewPager(mViewpager);
        // The cast relies on each tab of the strip being a TextView, as in onPageSelected.
        TextView tv = (TextView) mViewPagerTab.getTabAt(0);
        tv.setTextColor(getResources().getColor(R.color.tab_selected));
    }

    /**
     * Background task for one level. For level 0 it first loads all images, then paints that
     * level's bitmaps. Only level 0's completion calls finishLoad, so levels 1 to 3 start after
     * level 0 is done.
     */
    private class LazyLoad extends AsyncTask<Object, Void, Void> {
        private int level;

        public LazyLoad(int level) {
            this.level = level;
        }

        @Override
        protected Void doInBackground(Object... objects) {

            if (level == 0) {
                init();

            }
            loadData(((DesktopImageAdapter) mRecyclerListView.get(level).getAdapter()).getListItem());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (level == 0) {
                finishLoad();
            }
        }
    }

    /**
     * Copies each pixel of every level's color map into its bitmap. A 16x16 map takes 256 setPixel
     * calls. The bitmaps were created by prepareData with the map's width and height, so
     * coordinates stay in range.
     */
    private void loadData(ArrayList<DesktopLevel> creativectLevels) {
        int w, h;
        for (int i = 0; i < creativectLevels.size(); i++) {
            for (w = 0; w < creativectLevels.get(i).getColorMap().getWidth(); w++) {
                for (h = 0; h < creativectLevels.get(i).getColorMap().getHeight(); h++) {
                    creativectLevels.get(i).getmBimap().setPixel(w, h, creativectLevels.get(i).getColorMap().getPixel(w, h));
                    creativectLevels.get(i).setIsLoaded(true);
                }
            }
        }

    }

    /**
     * Repaints one item and refreshes its progress and ads flag from the shared image list,
     * indexed by getPositionInList. An empty list is first rebuilt with prepareData for the
     * current page. This runs on a worker thread, so the adapter notification is posted to the UI
     * thread.
     */
    private void loadDataAtPosition(final int pos, final DesktopImageAdapter recyclerAdapter, ArrayList<DesktopLevel> creativectLevels) {
        int w, h;
        if (creativectLevels.size() == 0 || creativectLevels == null) {
            creativectLevels = prepareData(mPageSelected, creativectLevels);
        }
        //read data at current position
        for (w = 0; w < creativectLevels.get(pos).getColorMap().getWidth(); w++) {
            for (h = 0; h < creativectLevels.get(pos).getColorMap().getHeight(); h++) {
                creativectLevels.get(pos).getmBimap().setPixel(w, h, creativectLevels.get(pos).getColorMap().getPixel(w, h));
                creativectLevels.get(pos).setProgress(DesktopApplication.getInstance(this).desktopPixerImgs.get(creativectLevels.get(pos).getPositionInList()).getProcess());
                creativectLevels.get(pos).setRequireWatchAds(DesktopApplication.getInstance(this).desktopPixerImgs.get(creativectLevels.get(pos).getPositionInList()).isWatchAds());
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerAdapter.notifyItemChanged(pos);
            }
        });
    }

    /**
     * Appends one DesktopLevel for each shared image whose path starts with the digit lv; for lv
     * 2, "2a" matches and "12" does not. x counts matches from 1, so the stored level number is
     * 1-based while posUpdate, the adapter position, is x - 1. The shared-list index i is stored
     * so loadDataAtPosition can find the image again.
     */
    private ArrayList<DesktopLevel> prepareData(final int lv, ArrayList<DesktopLevel> creativectLevels) {
        //read level from image list

        List<DesktopPixerImg> pixerImgs = DesktopApplication.getInstance(this).desktopPixerImgs;

        //if list is empty
        if (DesktopApplication.getInstance(this).desktopPixerImgs == null || DesktopApplication.getInstance(this).desktopPixerImgs.size() == 0) {
            // When the shared list is null or empty, the status is reset and all images are loaded
            // again.
            DesktopTool.resetStatus();
            DesktopTool.loadImages(this, DesktopTool.ALL);
        }
        //convert to Level Object
        int x = 0;

        for (int i = 0; i < pixerImgs.size(); i++) {
            if (pixerImgs.get(i).getPath().substring(0, 1).equals(String.valueOf(lv))) {
                x++;

                mColorMap = pixerImgs.get(i).getCombineMap();
                DesktopPixerReader.ColorPixelListFromColorMap(mColorMap);
                // The bitmap starts blank, with the map's size; loadData or loadDataAtPosition
                // fills in its pixels later.
                Bitmap bitmap = Bitmap.createBitmap(mColorMap.getWidth(), mColorMap.getHeight(), Bitmap.Config.ARGB_8888);
                DesktopLevel level = new DesktopLevel(x,bitmap, i, mColorMap, pixerImgs.get(i).getProcess(), false, pixerImgs.get(i).isWatchAds());
                creativectLevels.add(level);
                final int posUpdate = x -1;
                // Each new item gets its own notification posted to the UI thread, because this
                // method is also called from a worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((DesktopImageAdapter) mRecyclerListView.get(lv).getAdapter()).notifyItemChanged(posUpdate);
                    }
                });
            }

        }

        return creativectLevels;
    }

    private void init() {
        DesktopTool.loadImages(this, DesktopTool.ALL);
    }

    /**
     * Runs before super.onResume. It re-enables clicks on the visible grid after a tap disabled
     * them, and refreshes the tapped item off the main thread because repainting it means a
     * per-pixel loop.
     */
    @Override
    protected void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
        mRecyclerListView.get(mPageSelected).setClickable(true);
        if (mCurrentSelected != -1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadDataAtPosition(mCurrentSelected, ((DesktopImageAdapter) mRecyclerListView.get(mPageSelected).getAdapter()), ((DesktopImageAdapter) mRecyclerListView.get(mPageSelected).getAdapter()).getListItem());
                }
            }).start();


        }
        super.onResume();
    }

    /**
     * Called from LazyLoad(0).onPostExecute on the UI thread. It builds the lists for levels 1 to
     * 3, then starts their paint tasks, which execute() queues on AsyncTask's default serial
     * executor.
     */
    public void finishLoad() {
        prepareData(1, ((DesktopImageAdapter) mRecyclerListView.get(1).getAdapter()).getListItem());
        prepareData(2, ((DesktopImageAdapter) mRecyclerListView.get(2).getAdapter()).getListItem());
        prepareData(3, ((DesktopImageAdapter) mRecyclerListView.get(3).getAdapter()).getListItem());
        new LazyLoad(1).execute();
        new LazyLoad(2).execute();
        new LazyLoad(3).execute();
    }

    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Done after state restore, so the drawer indicator matches whether the drawer is open or
        // closed.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
