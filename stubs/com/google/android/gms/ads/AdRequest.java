// Stand-in for the ad SDK's AdRequest (an ad service, not rebuilt here): it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    /** The code an ad load reports when no ad fills it. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
