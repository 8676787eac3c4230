/*
 * Shows a splash screen that animates a logo and caption, then opens the level chooser once both
 * the caption animation and a background image load have finished. Two flags are shared between
 * the animation-end callback and the worker thread's UI callback, and whichever finishes second
 * opens the next screen and resets both. If storage permission is missing, the worker requests it
 * and onRequestPermissionsResult takes over the rest of the flow.
 */
package com.galmevia.dailypixel.AppActivity

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import com.galmevia.dailypixel.AppUtil.MyAds.DesktopAdmobPopup
import com.galmevia.dailypixel.AppUtil.MyAds.DesktopServerConfig
import com.galmevia.dailypixel.AppUtil.MyTools.DesktopTool
import com.galmevia.dailypixel.R
import com.google.android.gms.ads.MobileAds

import hotchemi.android.rate.AppRate

class DesktopLoadingActivity : AppCompatActivity() {

    private var mDuration = 2100L
    private var isLoadDone = false
    private var isAnimationDone = false
    /**
     * The animation length plus 500 ms, 2600 ms by default, used as the delay before acting on a
     * permission result.
     */
    private var mTimeAnimation = mDuration + 500
    private var handler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created on the main thread, so the delayed callbacks in onRequestPermissionsResult also
        // run there.
        handler = Handler()
        setContentView(R.layout.desktop_activity_loading_layout)

        val view = findViewById<View>(R.id.iv)
        view.animate().apply {
            alpha(1f)
            scaleY(1.1f)
            scaleX(1.1f)
            duration = mDuration
            interpolator = AccelerateDecelerateInterpolator()
        }

        val view1 = findViewById<View>(R.id.tv)
        view1.animate().apply {
            alpha(1f)
            scaleY(1.5f)
            scaleX(1.5f)
            duration = mDuration
            interpolator = AccelerateDecelerateInterpolator()
        }

        // The level screen opens once both the intro animation and the image loading have finished
        // The listener goes on the same animator that runs the text animation started above, so it
        // fires when that 2100 ms animation ends.
        view1.animate().setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                isAnimationDone = true
                if (isLoadDone && isAnimationDone) {
                    isLoadDone = false
                    isAnimationDone = false
                    startActivity(Intent(this@DesktopLoadingActivity, DesktopLevelChooseActivity::class.java))
                    finish()
                }
            }
        })

        DesktopServerConfig(this)
        MobileAds.initialize(this, this.getString(R.string.app_id))
        DesktopAdmobPopup(this)
        DesktopAdmobPopup.loadInterstitial()

        Thread(Runnable {
            if (ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED) {
                DesktopTool.loadImages(this, DesktopTool.LAZY)
                // The flags are read and cleared on the main thread, where the animation end
                // runs too, so exactly one of the two paths opens the level screen.
                runOnUiThread {
                    isLoadDone = true
                    if (isAnimationDone) {
                        isLoadDone = false
                        isAnimationDone = false
                        startActivity(Intent(this, DesktopLevelChooseActivity::class.java))
                        finish()
                    }
                }
            }else{
                // On this path isLoadDone is never set, so the animation end alone cannot open the
                // level screen. The request code 1110 must match the check in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(
                        this,
                        arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        1110
                )
            }
        }).start()

        // With zero install days, launch times and remind interval, no waiting period is set for
        // the rating prompt; button clicks are only logged.
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(0)
                .setRemindInterval(0)
                .setShowLaterButton(true)
                .setShowNeverButton(false)
                .setDebug(false)
                .setOnClickButtonListener { which -> Log.d("rate", "$which") }
                .monitor()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        if (requestCode == 1110) {
            // A single denied entry, even for the write permission, shows a toast and then
            // recreates the activity after 2600 ms, which restarts the splash flow and asks again.
            for (result: Int in grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    DesktopTool.toast(this, this.getString(R.string.fail_permision_txt))
                    handler!!.postDelayed({ recreate() }, mTimeAnimation)
                    return
                }
            }
            // Once every permission is granted, images load on the main thread after the delay,
            // and the level screen opens without checking the animation flags.
            handler!!.postDelayed({
                DesktopTool.loadImages(this, DesktopTool.LAZY)
                startActivity(Intent(this, DesktopLevelChooseActivity::class.java))
                finish()
            }, mTimeAnimation)
        }
        // Reached for other request codes and after the granted branch; the denied branch returns
        // before this call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
