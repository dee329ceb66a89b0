package com.melvivan.utman.devcdkey.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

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
}
