/*
 * Holds one house ad: the package it promotes, its icon URL and how many rotation turns it keeps;
 * null strings become empty strings.
 */
package com.galmevia.dailypixel.AppUtil.MyAds;

public class DesktopAds {
    String creativect_package_name="";
    int times = 1;
    String icon_url = "";

    public DesktopAds(String pn, String icon_url, int times) {
        if (pn != null) {
            this.creativect_package_name = pn;
        }
        if (icon_url != null) {
            this.icon_url = icon_url;
        }
        this.times = times;
    }

    public String getCreativeCT_package_name() {
        return creativect_package_name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public int getTimes() {
        return times;
    }
}
