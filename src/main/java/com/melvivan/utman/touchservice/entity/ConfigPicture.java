package com.melvivan.utman.touchservice.entity;

/**
 * A named picture of the support-fire config, a gun or a part, with the url of its image.
 */
public class ConfigPicture {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
