package com.melvivan.utman.devcdkey.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.devcdkey.google.zxing.view.ViewfinderView;

import java.io.IOException;
import java.io.InputStream;

import app.touch.BitmapLuminanceSource;
import app.touch.CameraManager;
import app.touch.CaptureActivityHandler;
import app.touch.CdKeyApi;
import app.touch.CdKeyCallback;

/**
 * QR code scanner. With "CaptureActivity_mode" 2 it returns the scanned text as
 * "CaptureActivity_qrstring" with result code 200, from the camera or, with
 * "CaptureActivity_toalbum", from a picked image. Otherwise the scanned text is a CD key: it is
 * bound on the server, and the result code is 200 only when the server accepts it.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "CaptureActivity";
    private static final int REQUEST_ALBUM = 1;

    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    private boolean hasSurface;
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        CameraManager.init(getApplication());
        viewfinderView = findViewById(R.id.viewfinder_view);
        mode = getIntent().getIntExtra("CaptureActivity_mode", 1);
        if (getIntent().getBooleanExtra("CaptureActivity_toalbum", false)) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_ALBUM);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.getInstance().closeDriver();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException e) {
            MelvivanLog.warn(TAG, "camera open failed: %s", e);
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, viewfinderView);
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Called by CaptureActivityHandler with a decoded frame.
     */
    public void handleDecode(Result result) {
        onScanned(result.getText());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ALBUM) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finishWith(RESULT_CANCELED, null);
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap))));
            onScanned(result.getText());
        } catch (IOException | NotFoundException | RuntimeException e) {
            MelvivanLog.warn(TAG, "no code in picked image: %s", e);
            finishWith(RESULT_CANCELED, null);
        }
    }

    private void onScanned(String text) {
        if (mode == 2) {
            finishWith(200, text);
            return;
        }
        CdKeyApi.bindCdKey(text, new CdKeyCallback() {
            @Override
            public void onResultCode(int code) {
                finishWith(code == 1 ? 200 : RESULT_CANCELED, null);
            }

            @Override
            public void onError(String msg) {
                finishWith(RESULT_CANCELED, null);
            }
        });
    }

    private void finishWith(int resultCode, String text) {
        Intent data = new Intent();
        if (text != null) {
            data.putExtra("CaptureActivity_qrstring", text);
        }
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
