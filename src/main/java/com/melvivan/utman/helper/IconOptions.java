package com.melvivan.utman.helper;

import com.bumptech.glide.request.RequestOptions;

/**
 * Glide options for the app icons of the game lists: corners rounded by IconTransformation.
 */
public class IconOptions extends RequestOptions {

    public IconOptions() {
        transform(new IconTransformation());
    }
}
