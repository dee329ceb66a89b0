package com.melvivan.utman.helper;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point of the generated Glide API: hands out {@link GlideRequests} in place of
 * {@link Glide#with(Context)}'s plain request manager.
 */
public final class GlideProvider {
    private GlideProvider() {
    }

    /**
     * The cast holds because GeneratedAppGlideModuleImpl makes Glide build every request manager
     * as a GlideRequests.
     */
    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
