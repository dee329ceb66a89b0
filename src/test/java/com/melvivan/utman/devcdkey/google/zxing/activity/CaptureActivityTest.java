package com.melvivan.utman.devcdkey.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melvivan.utman.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvivan.utman.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import app.touch.CameraManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void codeInPickedImageIsReturnedToTheCaller() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("share:1234", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        File png = folder.newFile("qr.png");
        ImageIO.write(image, "png", png);

        Intent intent = new Intent().putExtra("CaptureActivity_mode", 2).putExtra("CaptureActivity_toalbum", true);
        intent.setClassName("com.melvivan.utman", CaptureActivity.class.getName());
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        assertTrue(activity.isFinishing());
        assertEquals(200, shadowOf(activity).getResultCode());
        assertEquals("share:1234", shadowOf(activity).getResultIntent().getStringExtra("CaptureActivity_qrstring"));
    }

    @Test
    public void codeInCameraFrameIsDecodedInTheFramingRect() throws Exception {
        Intent intent = new Intent().putExtra("CaptureActivity_mode", 2);
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        SurfaceView preview = activity.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        CameraManager camera = CameraManager.getInstance();
        Rect crop = camera.getFramingRectInPreview();
        int width = camera.getCamera().getParameters().getPreviewSize().width;
        int height = camera.getCamera().getParameters().getPreviewSize().height;
        // the frame turned upright is height wide and width high; the code sits in the framing rect
        BitMatrix matrix = new QRCodeWriter().encode("share:5678", BarcodeFormat.QR_CODE, crop.width(), crop.height());
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int col = height - 1 - y - crop.left, row = x - crop.top;
                boolean dark = col >= 0 && row >= 0 && col < crop.width() && row < crop.height() && matrix.get(col, row);
                frame[x + y * width] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera.getCamera()).invokePreviewCallback(frame);
        TestSupport.settle(activity::isFinishing);
        assertEquals(200, shadowOf(activity).getResultCode());
        assertEquals("share:5678", shadowOf(activity).getResultIntent().getStringExtra("CaptureActivity_qrstring"));
    }
}
