/*
 * Narrows Glide's RequestBuilder so that every chained option call returns GlideRequest, and a
 * chain keeps this type to the end. Most options come in pairs. The base-named override forwards
 * to a differently named method, and only that method calls the super implementation and casts the
 * result, so both names reach the base through one path. The load overloads, error, listener and
 * the other unpaired options cast super's result directly, so each cast relies on super returning
 * a GlideRequest.
 */
package com.melvivan.utman.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.TransitionOptions;

/**
 * Request builder whose chained calls return this type instead of the base builder.
 *
 * @param <TranscodeType> The type of resource that this builder will attempt to decode the source
 *                        to.
 */
public class GlideRequest<TranscodeType>
    extends RequestBuilder<TranscodeType>
    implements Cloneable {
  /**
   * Package-private, so builders come from GlideRequests.as, which passes itself as the request
   * manager and the requested resource class as transcodeClass.
   */
  GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
      @NonNull Class transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Takes a factor from 0.0 to 1.0, as the annotation states; for example, 0.5 makes Glide load at
   * half the target's width and height.
   */
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> sizeMultiplier(
      @FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    // This must stay super.sizeMultiplier: this method overrides it, so an unqualified call would
    // recurse until the stack overflows. The same holds for every typed method below. The cast
    // throws ClassCastException if the base returns a builder of another
    // runtime class.
    return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  /**
   * True bypasses Glide's memory cache for this request only; disk caching is set separately
   * through diskCacheStrategy.
   */
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
    return (GlideRequest<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
    return (GlideRequest<TranscodeType>) super.priority(priority);
  }

  /**
   * Only this method reaches super.placeholder, and placeholder(int) below forwards here, so both
   * names share one path to the base builder.
   */
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> placeholderRes(@DrawableRes int id) {
    return (GlideRequest<TranscodeType>) super.placeholder(id);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> placeholder(@DrawableRes int id) {
    return placeholderRes(id);
  }

  /**
   * Same pairing as placeholderRes: fallback(int) forwards here, and the drawable is the one Glide
   * shows when the model is null.
   */
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> fallbackRes(@DrawableRes int id) {
    return (GlideRequest<TranscodeType>) super.fallback(id);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> fallback(@DrawableRes int id) {
    return fallbackRes(id);
  }

  /**
   * Has no named twin, unlike placeholder and fallback; it sets the drawable Glide shows when the
   * load fails.
   */
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> error(@DrawableRes int id) {
    return (GlideRequest<TranscodeType>) super.error(id);
  }

  /**
   * With true, the load may only be served from caches and fails rather than fetching the source.
   */
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
    return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
  }

  /**
   * Worked path: override(200, 100) forwards to overrideSize(200, 100), which passes both values
   * unchanged to super.override and so fixes the decoded size instead of using the target's size.
   */
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> overrideSize(int width, int height) {
    return (GlideRequest<TranscodeType>) super.override(width, height);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> override(int width, int height) {
    return overrideSize(width, height);
  }

  /**
   * This Key overload calls super.signature, so it sets the cache signature, and signature(Key)
   * below forwards here; overload resolution keeps it apart from transform(Transformation) by its
   * parameter type.
   */
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> transform(@NonNull Key signature) {
    return (GlideRequest<TranscodeType>) super.signature(signature);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> signature(@NonNull Key signature) {
    return transform(signature);
  }

  /**
   * The type parameter ties value to the Option's type. set below takes a raw Option and an Object
   * and forwards here without that check.
   */
  @CheckResult
  @NonNull
  public <Y> GlideRequest<TranscodeType> setOption(@NonNull Option<Y> option,
      @NonNull Y value) {
    return (GlideRequest<TranscodeType>) super.set(option, value);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> set(@NonNull Option option, @NonNull Object value) {
    return setOption(option, value);
  }

  /**
   * decode(Class) below forwards here; only the type to decode into changes, and the transcode
   * type is untouched.
   */
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> decodeAs(@NonNull Class<?> decodeClass) {
    return (GlideRequest<TranscodeType>) super.decode(decodeClass);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> decode(@NonNull Class decodeClass) {
    return decodeAs(decodeClass);
  }

  /**
   * transition below forwards here; the options set the animation that is used when the resource
   * is shown.
   */
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> transitionWith(
      @NonNull TransitionOptions transitionOptions) {
    return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> transition(@NonNull TransitionOptions transitionOptions) {
    return transitionWith(transitionOptions);
  }

  /**
   * The four scaling methods that follow share one pattern: the base-named override forwards to
   * the apply-prefixed method, and only that method calls the matching super method.
   */
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> applyCenterCrop() {
    return (GlideRequest<TranscodeType>) super.centerCrop();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> centerCrop() {
    return applyCenterCrop();
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> applyFitCenter() {
    return (GlideRequest<TranscodeType>) super.fitCenter();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> fitCenter() {
    return applyFitCenter();
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> applyCenterInside() {
    return (GlideRequest<TranscodeType>) super.centerInside();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> centerInside() {
    return applyCenterInside();
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> applyCircleCrop() {
    return (GlideRequest<TranscodeType>) super.circleCrop();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> circleCrop() {
    return applyCircleCrop();
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> applyDontAnimate() {
    return (GlideRequest<TranscodeType>) super.dontAnimate();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> dontAnimate() {
    return applyDontAnimate();
  }

  /**
   * transform(Transformation) below passes a raw Transformation here, so the Bitmap type argument
   * is not checked at that call.
   */
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> transformBitmap(@NonNull Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.transform(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> transform(@NonNull Transformation transformation) {
    return transformBitmap(transformation);
  }

  /**
   * Merges the given options into this builder through super.apply; apply below forwards here.
   */
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> applyOptions(@NonNull BaseRequestOptions<?> options) {
    return (GlideRequest<TranscodeType>) super.apply(options);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions options) {
    return applyOptions(options);
  }

  /**
   * Has no twin; the listener is typed to TranscodeType, so it receives the transcoded resource.
   */
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> listener(
      @Nullable RequestListener<TranscodeType> requestListener) {
    return (GlideRequest<TranscodeType>) super.listener(requestListener);
  }

  /**
   * Sets the model to load. The three overloads below do the same for a Drawable, a resource id
   * and a String, and each only narrows the return type.
   */
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> load(@Nullable Object model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> load(
      @Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.load(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> load(
      @DrawableRes @Nullable @RawRes Integer resourceId) {
    return (GlideRequest<TranscodeType>) super.load(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> load(@Nullable String path) {
    return (GlideRequest<TranscodeType>) super.load(path);
  }

  @CheckResult
  public GlideRequest<TranscodeType> cloneRequest() {
    // This is the single clone path: clone() routes here.
    return (GlideRequest<TranscodeType>) super.clone();
  }

  /**
   * Overrides clone() only to narrow the return type to GlideRequest.
   */
  @Override
  @CheckResult
  public GlideRequest<TranscodeType> clone() {
    return cloneRequest();
  }
}
