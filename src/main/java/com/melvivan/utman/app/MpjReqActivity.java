package com.melvivan.utman.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import com.melvivan.utman.drag.service.CaptureService;

/**
 * A see-through activity that asks for the screen-capture (MediaProjection) grant from the
 * foreground, stores it on HjApp, starts CaptureService and closes.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MpjReqActivity extends Activity {
    private static final int REQUEST_MEDIA_PROJECTION = 1;

    /** extras, when given, go into the starting intent. */
    public static void start(Context context, Bundle extras) {
        Intent intent = new Intent(context, MpjReqActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (manager == null) {
            finish();
            return;
        }
        HjApp.getInstance().setProjectionManager(manager);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MEDIA_PROJECTION && resultCode == RESULT_OK && data != null) {
            HjApp.getInstance().setResultCode(resultCode);
            HjApp.getInstance().setResultIntent(data);
            startService(new Intent(getApplicationContext(), CaptureService.class));
        }
        finish();
    }
}
