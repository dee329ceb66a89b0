/*
 * Turns the user's screen-capture consent into a MediaProjection as an Observable.
 * requestProjection gets the system projection manager and launches its capture intent through
 * ActivityResultHelper. It keeps only an OK result that carries data, then hands that result back
 * to the manager to obtain the projection. A missing manager or a declined request yields no item.
 */
package com.norlario.screenop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.support.v4.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import com.norlario.acresult.ActivityResultHelper;
import com.norlario.acresult.ResultEvent;

public class ScreenCaptureHelper  {

    @SuppressLint("NewApi")
    public static Intent createCaptureIntent(MediaProjectionManager manager) {
        // Returns null for a missing manager so callers can test the intent instead.
        if (manager == null) { return null; }

        return manager.createScreenCaptureIntent();
    }

    @SuppressLint("NewApi")
    private static MediaProjectionManager getProjectionManager(Context context) {
        MediaProjectionManager manager = (MediaProjectionManager)
                context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        return manager;
    }

    @SuppressLint("NewApi")
    public static Observable<MediaProjection> requestProjection(final FragmentActivity activity) {
        final MediaProjectionManager manager = getProjectionManager(activity);
        // Completes at once with no item when the service is not available.
        if (manager == null) { return Observable.empty(); }

        // manager is non-null here, so the intent comes straight from createScreenCaptureIntent;
        // the whole chain runs once per subscription.
        return Observable.just(createCaptureIntent(manager))
                //检查是否存在
                .filter(intent -> isIntentValid(intent))
                //通过结果分发fragment启动intent
                .flatMap(intent -> startCaptureRequest(activity, intent))
                //检查结果
                .filter(result -> isResultOk(result))
                //创建一个projection
                .map(result -> getMediaProjection(manager, result));

    }


    private static ObservableSource<ResultEvent> startCaptureRequest(FragmentActivity activity,
                                                                 Intent intent) {
        return ActivityResultHelper.requestActivityResult(activity, intent);
    }

    /**
     *判断是否发生一个有Data 的结果
     */
    private static boolean isResultOk(ResultEvent result) {
        // Activity.RESULT_OK is -1; a cancel gives RESULT_CANCELED, which is 0, and is filtered
        // out, as is an OK result without data.
        boolean resultOk = (result.resultCode == Activity.RESULT_OK) && (result.data != null);
        return resultOk;
    }

    /**
     * 从结果的Data中获取MediaProjection
     */
    private static MediaProjection getMediaProjection(MediaProjectionManager manager,
                                                      ResultEvent result) {
        // The code and the data Intent are taken from the same result and passed together.
        return manager.getMediaProjection(result.resultCode, result.data);
    }

    private static boolean isIntentValid(Intent intent) {return intent != null;}
}
