/*
 * Runs the colouring screen for one picture, chosen by the "path" intent extra, around a
 * DesktopGamingView canvas, a horizontal colour palette, a fill tool, zoom, sound and effect
 * buttons, and optional banner, interstitial and rewarded ads. The activity registers itself with
 * the view through init(index, this) and receives its callbacks: selected colour, completed
 * colours, fill count and overlay alpha. It mirrors these into the palette adapter and toolbar,
 * while palette taps go back to the view through selectColor. Effect, sound and tutorial settings
 * live in one private SharedPreferences file that onCreate and both inner dialog classes read and
 * write. onCreate reloads the picture's time-lapse list and configures the view before building
 * the palette from the view's listPixel; onPause saves through the same view and onDestroy
 * releases its sounds.
 */
package com.galmevia.dailypixel.AppActivity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.galmevia.dailypixel.AppAdapter.DesktopColorAdapter
import com.galmevia.dailypixel.AppAdapter.DesktopTutorAdapter
import com.galmevia.dailypixel.AppUtil.MyAds.DesktopAdmobPopup
import com.galmevia.dailypixel.AppUtil.MyAds.DesktopServerConfig
import com.galmevia.dailypixel.AppUtil.MyCustomView.DesktopFillToolView
import com.galmevia.dailypixel.AppUtil.MyCustomView.DesktopGamingView
import com.galmevia.dailypixel.AppUtil.MyExtension.DesktopApplication
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopColorMapIO
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopColorPixer
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopTool
import com.galmevia.dailypixel.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.rd.PageIndicatorView

import hotchemi.android.rate.AppRate

class DesktopGamingActivity : AppCompatActivity(), DesktopGamingView.OnDropperCallBack, DesktopColorAdapter.ItemClickListener {
    private lateinit var mPrefs: SharedPreferences
    private lateinit var listPixerLazyDogs: List<DesktopColorPixer>
    private lateinit var adapterLazydogs: DesktopColorAdapter
    private lateinit var adView: AdView
    /**
     * Decides what the zoom button does next: it is set by the button itself and also by
     * onUpdateAlpha, so a zoom the view reports through alpha also flips the button's next action.
     */
    private var isZoom: Boolean = false
    private var detaTime: Long = 0

    /**
     * The body is empty, so a colour reported by the dropper changes nothing in the activity.
     */
    override fun onColorDropped(newColor: Int) {

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.desktop_menu_activity_drawing, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The palette position is passed straight to the view as its colour index, and invalidate
     * makes the canvas redraw with that selection.
     */
    override fun onItemClick(view: View?, position: Int) {
        findViewById<DesktopGamingView>(R.id.gamingView).selectColor(position)
        findViewById<DesktopGamingView>(R.id.gamingView).invalidate()
    }

    /**
     * The adapter records the colour index as complete.
     */
    override fun onCompleteColor(position: Int) {
        adapterLazydogs.addCompletePosition(position)
    }

    /**
     * Alpha at or below 0.5 counts as zoomed; for example 0.3 sets isZoom true and draws the back
     * and checkbox icons at 30% opacity, while 0.8 sets it false.
     */
    override fun onUpdateAlpha(alpha: Float) {
        isZoom = alpha <= .5f
        findViewById<ImageView>(R.id.back).alpha = alpha
        findViewById<ImageView>(R.id.checkbox).alpha = alpha
    }


    /**
     * The colour index from the view selects the matching palette entry, and the list scrolls so
     * that entry is on screen.
     */
    override fun onColorSelect(color: Int) {
        adapterLazydogs.setSelectedPos(color)
        findViewById<RecyclerView>(R.id.draw_tool).scrollToPosition(color)
    }

    override fun onUpdateFillCount(count: Int) {
        findViewById<DesktopFillToolView>(R.id.fill_tool_control).setFillCount(count)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // "rewarded" defaults to true, so a loaded interstitial is shown unless the caller passes
        // false; when none is shown and the last load failed, a new load is started.
        val showPopup = intent.getBooleanExtra("rewarded", true)
        if (showPopup && DesktopAdmobPopup.isInterstitialAdLoaded()) {
            DesktopAdmobPopup.showInterstitial()
        } else if (DesktopAdmobPopup.isLastFailed()) {
            DesktopAdmobPopup.loadInterstitial()
        }

        setContentView(R.layout.desktop_gaming_activity)
        // Index into the application's desktopPixerImgs list, defaulting to 0; the check below
        // compares it against the list size.
        val index = intent.getIntExtra("path", 0)
        // Without a valid picture to colour, go back to the loading screen
        if (DesktopApplication.getInstance(this).desktopPixerImgs == null
                || DesktopApplication.getInstance(this).desktopPixerImgs.size == 0
                || index >= DesktopApplication.getInstance(this).desktopPixerImgs.size) {
            val intent = Intent(this@DesktopGamingActivity, DesktopLoadingActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            // The time-lapse list is shared through the application object, so it is cleared
            // before this picture's steps are loaded into it.
            DesktopApplication.getInstance(this).sTimeLapseArr.clear()
            DesktopColorMapIO.loadTimelapseArr(this@DesktopGamingActivity, DesktopApplication.getInstance(this).desktopPixerImgs[index].path)
        }
        mPrefs = getSharedPreferences("com.galmevia.dailypixel", Context.MODE_PRIVATE)
        // EFFECT_DEFAULT is the effect used when none has been chosen yet.
        val drawingStyle = mPrefs.getString("effect", DesktopGamingView.EFFECT_DEFAULT)
        // The stored effect is applied to the view before init is called with the picture index
        // and this activity as callback.
        findViewById<DesktopGamingView>(R.id.gamingView).updateEffect(drawingStyle)
        findViewById<DesktopGamingView>(R.id.gamingView).init(index, this)

        // Stays true until the tutorial's Done button stores false.
        val showTutorial = mPrefs.getBoolean("tutorial", true)
        if (showTutorial) {
            TutorialDialog().showDialog(this@DesktopGamingActivity)
        }

        val isSoundOn = mPrefs.getBoolean("sound_config", true)
        findViewById<DesktopGamingView>(R.id.gamingView).setSoundConfig(isSoundOn)

        // Palette entries come from the view's listPixel, so a position in the adapter is the same
        // colour index that selectColor takes and onColorSelect reports.
        listPixerLazyDogs = findViewById<DesktopGamingView>(R.id.gamingView).listPixel
        adapterLazydogs = DesktopColorAdapter(this, listPixerLazyDogs)
        val myLinearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        adapterLazydogs.setClickListener(this@DesktopGamingActivity)
        findViewById<RecyclerView>(R.id.draw_tool).layoutManager = myLinearLayoutManager
        findViewById<RecyclerView>(R.id.draw_tool).adapter = adapterLazydogs

        findViewById<DesktopGamingView>(R.id.gamingView).initPxerInfo()

        // Toggles between zoomIn and zoomOut; while zoomed the icon shows ic_zoom_out, otherwise
        // ic_zoom.
        findViewById<ImageView>(R.id.zoom_control).setOnClickListener {
            if (!isZoom) {
                findViewById<DesktopGamingView>(R.id.gamingView).zoomIn()
                isZoom = true
                findViewById<ImageView>(R.id.zoom_control).setImageResource(R.drawable.ic_zoom_out)
            } else {
                findViewById<DesktopGamingView>(R.id.gamingView).zoomOut()
                isZoom = false
                findViewById<ImageView>(R.id.zoom_control).setImageResource(R.drawable.ic_zoom)
            }
        }
        findViewById<ImageView>(R.id.effect_center_control).setOnClickListener {
            EffectDialog().showDialog(this@DesktopGamingActivity)
        }
        // The icon starts from the stored sound setting, which defaults to on.
        if (isSoundOn) {
            findViewById<ImageView>(R.id.volume_view_control).setImageResource(R.drawable.ic_volume_on)
        } else {
            findViewById<ImageView>(R.id.volume_view_control).setImageResource(R.drawable.ic_volume_off)
        }
        findViewById<ImageView>(R.id.volume_view_control).setOnClickListener {
            // The stored value is read again on each tap rather than using isSoundOn, which was
            // captured once in onCreate, so every tap flips the current setting; commit writes it
            // before the view and icon are updated.
            val isSoundOnTemp = mPrefs.getBoolean("sound_config", true)
            mPrefs.edit().putBoolean("sound_config", !isSoundOnTemp).commit()
            findViewById<DesktopGamingView>(R.id.gamingView).setSoundConfig(!isSoundOnTemp)
            if (isSoundOnTemp) {
                findViewById<ImageView>(R.id.volume_view_control).setImageResource(R.drawable.ic_volume_off)
            } else {
                findViewById<ImageView>(R.id.volume_view_control).setImageResource(R.drawable.ic_volume_on)
            }
        }
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        // Plays back the time-lapse loaded into the application's list earlier in onCreate.
        findViewById<ImageView>(R.id.checkbox).setOnClickListener {
            findViewById<DesktopGamingView>(R.id.gamingView).showTimelapse()
        }
        System.gc()
        // adView is only created when the layout has an ad container, and it is created even when
        // ads are off, so the lifecycle methods have an object to pause, resume and destroy.
        val layoutAds = findViewById<LinearLayout>(R.id.ad_container)
        if (layoutAds != null) {
            adView = AdView(this)
            if (DesktopServerConfig.getConfigsIsOnAds()) {
                adView.setAdUnitId(getString(R.string.admob_banner_id_game))
                adView.setAdSize(AdSize.SMART_BANNER)
                // The banner is only attached once it has loaded
                adView.setAdListener(object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        // The parent check keeps the banner from being added a second time when
                        // onAdLoaded fires again, since a view that already has a parent cannot be
                        // added to another.
                        if (adView.parent == null) {
                            layoutAds.addView(adView)
                        }
                    }
                })
                val adRequest = AdRequest.Builder()
                        .build()
                adView.loadAd(adRequest)
            }
        }

        findViewById<DesktopFillToolView>(R.id.fill_tool_control).setOnClickListener {
            // fill() returns -1 to offer a rewarded video for more fills and 0 to show
            // fill_tool_error; any other result needs nothing from the activity.
            when (findViewById<DesktopGamingView>(R.id.gamingView).fill()) {
                -1 -> {
                    DesktopTool.showDialogRewardedVideoAd(this@DesktopGamingActivity, DesktopTool.REASON_ADD_MORE_FILL, object : RewardedVideoAdListener {
                        override fun onRewardedVideoAdLoaded() {

                        }

                        override fun onRewardedVideoAdOpened() {

                        }

                        override fun onRewardedVideoStarted() {

                        }

                        override fun onRewardedVideoAdClosed() {

                        }

                        // Only the reward callback acts: the view's fill count is raised and an
                        // alert confirms it, while the other listener callbacks are empty.
                        override fun onRewarded(rewardItem: RewardItem) {
                            findViewById<DesktopGamingView>(R.id.gamingView).addMoreFillCount()
                            DesktopTool.showDialog(this@DesktopGamingActivity, "Alert!", getString(R.string.complete_rewarded_add_fill))

                        }

                        override fun onRewardedVideoAdLeftApplication() {
                        }

                        override fun onRewardedVideoAdFailedToLoad(i: Int) {

                        }
                    })
                }
                0 -> {
                    DesktopTool.showDialog(this@DesktopGamingActivity, "Alert!", getString(R.string.fill_tool_error))
                }
            }
        }
    }

    override fun onDestroy() {
        adView.destroy()
        findViewById<DesktopGamingView>(R.id.gamingView).releaseSounds()
        super.onDestroy()
    }

    override fun onPause() {
        adView.pause()
        // Progress is saved through the view each time the activity leaves the foreground.
        findViewById<DesktopGamingView>(R.id.gamingView).save(true)
        DesktopServerConfig.onPause()
        super.onPause()
    }

    override fun onResume() {
        adView.resume()
        DesktopServerConfig.onResume()
        // A detaTime stamp less than 6500 ms old clears AppRate's agree-to-show flag, and the
        // stamp is then reset to 0 so this happens once.
        if (detaTime > 0 && System.currentTimeMillis() - detaTime < 6500) {
            AppRate.with(this).clearAgreeShowDialog()
            detaTime = 0
        }
        // The view is looked up with a null check before its onResume is forwarded.
        if (findViewById<DesktopGamingView>(R.id.gamingView) != null) {
            findViewById<DesktopGamingView>(R.id.gamingView).onResume()
        }
        super.onResume()
    }

    /**
     * Lets the player choose one of four effects, each tied by list position to an effect
     * constant; the stored choice is shown checked and a tap replaces it.
     */
    inner class EffectDialog {
        private var mEffectAdapter: ArrayAdapter<String>? = null
        var mEffectList: ListView? = null
        fun showDialog(context: Context) {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.desktop_effect_layout)
            mEffectList = dialog.findViewById(R.id.effect_list)
            val effectNames = arrayOf("Effect 1", "Effect 2", "Leaf effect", "No effect")
            val drawingStyle = mPrefs.getString("effect", DesktopGamingView.EFFECT_DEFAULT)
            mEffectAdapter = ArrayAdapter(this@DesktopGamingActivity, android.R.layout.simple_list_item_single_choice, effectNames)
            mEffectList!!.setAdapter(mEffectAdapter)
            mEffectList!!.setChoiceMode(ListView.CHOICE_MODE_SINGLE)
            // A stored value matching none of the four constants leaves no row checked.
            if (drawingStyle == DesktopGamingView.EFFECT_DEFAULT) {
                mEffectList!!.setItemChecked(0, true)
                mEffectList!!.setSelection(0)
            } else if (drawingStyle == DesktopGamingView.EFFECT_RAINBOW) {
                mEffectList!!.setItemChecked(1, true)
            } else if (drawingStyle == DesktopGamingView.EFFECT_GRASS) {
                mEffectList!!.setItemChecked(2, true)
            } else if (drawingStyle == DesktopGamingView.EFFECT_NO) {
                mEffectList!!.setItemChecked(3, true)
            }
            mEffectList!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    // A position outside 0 to 3 falls back to EFFECT_DEFAULT.
                    var style = DesktopGamingView.EFFECT_DEFAULT
                    when (position) {
                        0 -> style = DesktopGamingView.EFFECT_DEFAULT
                        1 -> style = DesktopGamingView.EFFECT_RAINBOW
                        2 -> style = DesktopGamingView.EFFECT_GRASS
                        3 -> style = DesktopGamingView.EFFECT_NO
                    }
                    mPrefs.edit().putString("effect", style).commit()
                    mEffectList!!.setItemChecked(position, true)
                    findViewById<DesktopGamingView>(R.id.gamingView).updateEffect(style)
                    dialog.cancel()
                }
            })
            dialog.setCancelable(true)
            dialog.show()
        }
    }

    /**
     * Shows a two-page tutorial, zoom then slide, in a ViewPager with a page indicator; the pages
     * are built from the same item layout with different image and text.
     */
    inner class TutorialDialog {
        internal lateinit var adapterDesktop: DesktopTutorAdapter
        internal lateinit var pager: ViewPager
        fun showDialog(context: Context) {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.desktop_dlog_tutorial)

            pager = dialog.findViewById(R.id.viewpager)
            val button = dialog.findViewById<TextView>(R.id.done)
            button.setOnClickListener {
                // Done is the only place the tutorial flag is cleared, so the dialog keeps
                // appearing in onCreate until it is pressed.
                mPrefs.edit().putBoolean("tutorial", false).commit()
                dialog.dismiss()
            }
            val layout1 = LayoutInflater.from(this@DesktopGamingActivity).inflate(R.layout.desktop_item_layout, null) as LinearLayout
            val img1 = layout1.findViewById<ImageView>(R.id.tutorial_image)
            val txt1 = layout1.findViewById<TextView>(R.id.tutorial_text)
            img1.setImageDrawable(resources.getDrawable(R.drawable.tutorial_zoom))
            txt1.setText(R.string.tutorial_zoom_txt)

            val layout2 = LayoutInflater.from(this@DesktopGamingActivity).inflate(R.layout.desktop_item_layout, null) as LinearLayout
            val img2 = layout2.findViewById<ImageView>(R.id.tutorial_image)
            val txt2 = layout2.findViewById<TextView>(R.id.tutorial_text)
            img2.setImageDrawable(resources.getDrawable(R.drawable.tutorial_slide))
            txt2.setText(R.string.tutorial_slide_txt)

            val list = ArrayList<LinearLayout>()
            list.add(layout1)
            list.add(layout2)

            adapterDesktop = DesktopTutorAdapter(list)
            pager.setAdapter(adapterDesktop)

            val pageIndicatorView = dialog.findViewById<PageIndicatorView>(R.id.pageIndicatorView)
            pageIndicatorView.setViewPager(pager)

            // This overrides the setCancelable(true) made earlier, so back presses and outside
            // taps cannot close the dialog and Done is the only way out.
            dialog.setCancelable(false)
            dialog.show()
        }
    }
}
