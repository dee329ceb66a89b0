package com.melvivan.utman.beans.ads;

/**
 * One banner ad: the image to show and the page it opens.
 */
public class Ads {
    private String imageurl;
    private String jumpurl;

    public String getImageurl() {
        return imageurl;
    }

    public String getJumpurl() {
        return jumpurl;
    }
}
