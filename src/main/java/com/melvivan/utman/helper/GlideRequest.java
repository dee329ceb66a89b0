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
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.touch.BaseRequestOptions;
import app.touch.RequestListener;
import app.touch.TransitionOptions;

/**
 * Request builder whose chained calls return this type instead of the base builder.
 *
 * @param <TranscodeType> The type of resource that this builder will attempt to decode the source
 *                        to.
 */
public class GlideRequest<TranscodeType>
    extends RequestBuilder
    implements Cloneable {
  /**
   * Package-private. In this package, GlideRequests.as creates it and passes the manager itself as
   * the request manager.
   */
  GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
      @NonNull Class transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> sizeMultiplier(
      @FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    // This must stay super.a: this class overrides a(float) to call back into sizeMultiplier, so
    // an unqualified call would recurse until the stack overflows. The same holds for every typed
    // method below. The cast throws ClassCastException if the base returns a builder of another
    // runtime class.
    return (GlideRequest<TranscodeType>) super.a(sizeMultiplier);
  }

  @Override
  @CheckResult
  @NonNull
  public BaseRequestOptions a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    // Sends base-typed chained calls back through the typed method, so both entry points take one
    // path.
    return sizeMultiplier(sizeMultiplier);
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
    return (GlideRequest<TranscodeType>) super.a(skipMemoryCache);
  }

  @Override
  @CheckResult
  @NonNull
  public BaseRequestOptions a(boolean skipMemoryCache) {
    return skipMemoryCache(skipMemoryCache);
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    return (GlideRequest<TranscodeType>) super.a(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public BaseRequestOptions a(@NonNull DiskCacheStrategy strategy) {
    return diskCacheStrategy(strategy);
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
    return (GlideRequest<TranscodeType>) super.a(priority);
  }

  @Override
  @CheckResult
  @NonNull
  public BaseRequestOptions a(@NonNull Priority priority) {
    return priority(priority);
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> placeholderRes(@DrawableRes int id) {
    return (GlideRequest<TranscodeType>) super.a(id);
  }

  @Override
  @CheckResult
  @NonNull
  public BaseRequestOptions a(@DrawableRes int id) {
    return placeholderRes(id);
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> fallbackRes(@DrawableRes int id) {
    // placeholderRes maps to a(int) and fallbackRes to b(int). Both take an int, so only the
    // letter tells them apart, and swapping them swaps the two settings without any compile error.
    return (GlideRequest<TranscodeType>) super.b(id);
  }

  @Override
  @CheckResult
  @NonNull
  public BaseRequestOptions b(@DrawableRes int id) {
    return fallbackRes(id);
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
    // The boolean overloads work the same way: a(boolean) is skipMemoryCache and b(boolean) is
    // onlyRetrieveFromCache.
    return (GlideRequest<TranscodeType>) super.b(onlyRetrieveFromCache);
  }

  @Override
  @CheckResult
  @NonNull
  public BaseRequestOptions b(boolean onlyRetrieveFromCache) {
    return onlyRetrieveFromCache(onlyRetrieveFromCache);
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> overrideSize(int width, int height) {
    return (GlideRequest<TranscodeType>) super.a(width, height);
  }

  @Override
  @CheckResult
  @NonNull
  public BaseRequestOptions a(int width, int height) {
    return overrideSize(width, height);
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> transform(@NonNull com.bumptech.glide.load.f signature) {
    return (GlideRequest<TranscodeType>) super.a(signature);
  }

  @Override
  @CheckResult
  @NonNull
  public BaseRequestOptions a(@NonNull com.bumptech.glide.load.f signature) {
    return transform(signature);
  }

  @CheckResult
  @NonNull
  public <Y> GlideRequest<TranscodeType> setOption(@NonNull Option<Y> option,
      @NonNull Y value) {
    // The typed form ties the value to the option's type parameter. The untyped override passes
    // any Object through unchecked.
    return (GlideRequest<TranscodeType>) super.a(option, value);
  }

  @Override
  @CheckResult
  @NonNull
  public BaseRequestOptions a(@NonNull Option option, @NonNull Object value) {
    return setOption(option, value);
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> decodeAs(@NonNull Class<?> decodeClass) {
    return (GlideRequest<TranscodeType>) super.a(decodeClass);
  }

  @Override
  @CheckResult
  @NonNull
  public BaseRequestOptions a(@NonNull Class decodeClass) {
    return decodeAs(decodeClass);
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> transitionWith(
      @NonNull TransitionOptions transitionOptions) {
    return (GlideRequest<TranscodeType>) super.a(transitionOptions);
  }

  @Override
  @CheckResult
  @NonNull
  public BaseRequestOptions a(@NonNull TransitionOptions transitionOptions) {
    return transitionWith(transitionOptions);
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> applyCenterCrop() {
    return (GlideRequest<TranscodeType>) super.e();
  }

  @Override
  @CheckResult
  @NonNull
  public BaseRequestOptions e() {
    return applyCenterCrop();
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> applyFitCenter() {
    return (GlideRequest<TranscodeType>) super.f();
  }

  @Override
  @CheckResult
  @NonNull
  public BaseRequestOptions f() {
    return applyFitCenter();
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> applyCenterInside() {
    return (GlideRequest<TranscodeType>) super.g();
  }

  @Override
  @CheckResult
  @NonNull
  public BaseRequestOptions g() {
    return applyCenterInside();
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> applyCircleCrop() {
    return (GlideRequest<TranscodeType>) super.h();
  }

  @Override
  @CheckResult
  @NonNull
  public BaseRequestOptions h() {
    return applyCircleCrop();
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> applyDontAnimate() {
    return (GlideRequest<TranscodeType>) super.i();
  }

  @Override
  @CheckResult
  @NonNull
  public BaseRequestOptions i() {
    return applyDontAnimate();
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> transformBitmap(@NonNull Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.a(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public BaseRequestOptions a(@NonNull Transformation transformation) {
    return transformBitmap(transformation);
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> applyOptions(@NonNull BaseRequestOptions<?> options) {
    return (GlideRequest<TranscodeType>) super.a(options);
  }

  @Override
  @CheckResult
  @NonNull
  public RequestBuilder a(@NonNull BaseRequestOptions options) {
    // Both this override and b(BaseRequestOptions), which return different base types, end in
    // applyOptions.
    return applyOptions(options);
  }

  @Override
  @CheckResult
  @NonNull
  public BaseRequestOptions b(@NonNull BaseRequestOptions options) {
    return applyOptions(options);
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> listener(
      @Nullable RequestListener<TranscodeType> requestListener) {
    return (GlideRequest<TranscodeType>) super.a(requestListener);
  }

  @Override
  @CheckResult
  @NonNull
  public RequestBuilder a(@Nullable RequestListener requestListener) {
    // A null listener is passed through unchanged.
    return listener(requestListener);
  }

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
    // A null resource id is passed on as is, not unboxed here.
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
    // This is the single clone path: a(), b() and clone() all route here, so super.clone() is
    // never called from this class.
    return (GlideRequest<TranscodeType>) super.a();
  }

  @Override
  @CheckResult
  public RequestBuilder a() {
    return cloneRequest();
  }

  @Override
  @CheckResult
  public BaseRequestOptions b() {
    return cloneRequest();
  }

  @Override
  @CheckResult
  public Object clone() {
    // It returns the typed builder, so callers of clone() may cast the result to GlideRequest.
    return cloneRequest();
  }
}
