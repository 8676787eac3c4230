// Stand-in for the ad SDK's banner view (an ad service, not rebuilt here): every load reports
// that no ad filled it, so the banner is never attached.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener mListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdListener.reportNoFill(mListener);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
