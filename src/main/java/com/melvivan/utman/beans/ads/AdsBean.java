package com.melvivan.utman.beans.ads;

import java.util.List;

/**
 * The data of the ads answer: {"ads": [...]}.
 */
public class AdsBean {
    private List<Ads> ads;

    public List<Ads> getAds() {
        return ads;
    }
}
