/*
 * Describes a typed, keyed setting with an optional default value and a hook that folds a value
 * into a MessageDigest for a cache key. Instances come only from the static of factories. The two
 * shorter factories attach a shared no-op updater cast to the needed type. Identity is the key
 * string alone, so options are matched in maps by key. update hands the lazily encoded key bytes
 * and a caller-supplied value to the updater.
 */
package com.bumptech.glide.load;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

/**
 *键值对
 */
public final class Option<T> {

    /**
     * Leaves the digest untouched, so an option built without its own updater adds nothing to a
     * disk cache key.
     */
    private static final CacheKeyUpdater<Object> DEFAULT_UPDATER = new CacheKeyUpdater<Object>() {
        @Override
        public void update(
                @NonNull byte[] keyBytes,
                @NonNull Object value,
                @NonNull MessageDigest messageDigest) {

        }
    };

    @NonNull
    public static <T> Option<T> of(@NonNull String key) {
        return new Option<T>(key, null, Option.<T>getDefaultUpdater());
    }

    @NonNull
    public static <T> Option<T> of(@NonNull String key, @NonNull T defaultValue) {
        return new Option<T>(key, defaultValue, Option.<T>getDefaultUpdater());
    }

    /**
     * The only factory that takes a custom updater, and the only one whose default may be null
     * while an updater is given.
     */
    @NonNull
    public static <T> Option<T> of(@NonNull String key, @Nullable T defaultValue,
                                   @NonNull CacheKeyUpdater<T> cacheKeyUpdater) {
        return new Option<>(key, defaultValue, cacheKeyUpdater);
    }

    private final String key;

    private final T value;

    private final CacheKeyUpdater<T> updater;

    /**
     * Encoded key, filled on first use by getKeyBytes; volatile so other threads see the finished
     * array.
     */
    private volatile byte[] cachedKeyBytes;

    private Option(@NonNull String key,@Nullable T value,@NonNull CacheKeyUpdater<T> updater) {
        this.key = Preconditions.checkNotNull(key);
        this.value = value;
        this.updater = Preconditions.checkNotNull(updater);
    }

    @Nullable
    public T getValue() {
        return value;
    }


    /**
     * Does not use the stored default: the value to hash comes from the caller, and the key bytes
     * are passed alongside it.
     */
    public void update(
            @NonNull T value, @NonNull MessageDigest messageDigest) {

        updater.update(getKeyBytes(), value, messageDigest);
    }
    @NonNull
    private byte[] getKeyBytes() {
        // Two threads may both see null and encode the key; each writes an array with the same
        // bytes, so either result serves.
        if (cachedKeyBytes == null) {
            cachedKeyBytes = key.getBytes(Key.CHARSET);
        }
        return cachedKeyBytes;
    }

    @Override
    public boolean equals(Object o) {
        // Only the key is compared, so Option.of("a", 1) and Option.of("a", 2) are equal and share
        // one slot in an Options map; hashCode agrees by hashing the same key.
        if (o instanceof Option) {
            Option<?> other = (Option<?>) o;
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @NonNull
    @SuppressWarnings("unchecked")
    private static <T> CacheKeyUpdater<T> getDefaultUpdater() {
        return (CacheKeyUpdater<T>) DEFAULT_UPDATER;
    }

    /**
     * An interface for updating a cache key with a given object.
     *
     * @param <T> The type of object that will be used to update the key.
     */
    public interface CacheKeyUpdater<T> {
        void update(
                @NonNull byte[] keyBytes, @NonNull T value, @NonNull MessageDigest messageDigest);
    }

    @Override
    public String toString() {
        return "Option{"
                + "key='" + key + '\''
                + '}';
    }
}
