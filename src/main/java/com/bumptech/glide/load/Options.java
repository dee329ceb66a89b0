/*
 * Holds chosen values for Option keys and acts as a Key: equality and hash come from the map of
 * values, and updateDiskCacheKey feeds each stored entry to its option's updater. Options missing
 * from the map fall back to their defaults on get but add nothing to the digest.
 */
package com.bumptech.glide.load;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

public final class Options implements Key {
    private final ArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

    public void putAll(@NonNull Options options) {
        // The cast selects the SimpleArrayMap overload of putAll; entries from options replace
        // entries here with an equal key.
        values.putAll((SimpleArrayMap<? extends Option<?>, ?>) options.values);
    }
    @NonNull
    public <T> Options put(@NonNull Option<T> option, @NonNull T value) {
        values.put(option, value);
        return this;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(@NonNull Option<T> option) {
        // Falls back to option.getValue() when absent; for an option made with Option.of(key)
        // alone that is null.
        return values.containsKey(option) ? (T) values.get(option) : option.getValue();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Walks the map by index, so the digest bytes depend on this order as well as on each
        // updater.
        for (int i = 0; i < values.size(); i++) {
            Option<?> key = values.keyAt(i);
            Object value = values.valueAt(i);

            updateEntry(key, value, messageDigest);
        }
    }

    @Override
    public String toString() {
        return "Options{"
                + "values=" + values
                + '}';
    }

    @SuppressWarnings("unchecked")
    private static <T> void updateEntry(
            @NonNull Option<T> key, @NonNull Object value, @NonNull MessageDigest messageDigest) {

        // The cast is unchecked; put's signature is what ties each stored value's type to its
        // option.
        key.update((T) value, messageDigest);
    }
}
