package com.bumptech.glide;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.Set;

/**
 * The app's generated Glide module, as Glide's annotation processor writes it: Glide loads it by
 * name and takes its factory, so that every request manager is a
 * {@link com.melvivan.utman.helper.GlideRequests}.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    GeneratedAppGlideModuleImpl() {
    }

    @Override
    @NonNull
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    @NonNull
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
