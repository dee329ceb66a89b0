/*
 * Encoder of Resource<T> values that also reports its EncodeStrategy for given Options.
 */
package com.bumptech.glide.load;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

public interface ResourceEncoderProvider <T> extends Encoder<Resource<T>> {

    @NonNull
    EncodeStrategy getEncoder(@NonNull Options options);
}
