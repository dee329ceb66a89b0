package com.melvivan.utman.ui.activity;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.melvivan.utman.R;
import com.melvivan.utman.TestSupport;
import com.melvivan.utman.hjdevice.DeviceLink;
import com.melvivan.utman.hjdevice.UsbWire;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Gamepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = standin.UsbCable.class)
public class FlashLogTest {
    private static final byte[] LOG = "boot ok; fire mode 2; battery 80%; ".repeat(9).substring(0, 300).getBytes(StandardCharsets.US_ASCII);

    @After
    public void tearDown() {
        DeviceLink.release();
    }

    /** Opens the screen on a K5 that keeps the given log and misses the given number of requests after each frame. */
    private static FlashLogActivity open(byte[] log, int missed) throws InterruptedException {
        Gamepad pad = UsbWire.connectK5();
        pad.flashLog = log;
        pad.missedLogRequests = missed;
        return Robolectric.buildActivity(FlashLogActivity.class).setup().get();
    }

    @Test
    public void readsTheLogFrameByFrameAskingAgainForAMissedFrameAndSharesIt() throws Exception {
        FlashLogActivity activity = open(LOG, 3);
        TextView text = activity.findViewById(R.id.mLogTv);
        UsbWire.await(() -> text.length() == LOG.length);
        assertEquals(new String(LOG, StandardCharsets.US_ASCII), text.getText().toString());

        // the app's folder on the storage, which its earlier runs have made
        File dir = new File(Environment.getExternalStorageDirectory(), "utman");
        dir.mkdirs();
        activity.findViewById(R.id.mShareBtn).performClick();
        TestSupport.settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
        assertTrue(new String(Files.readAllBytes(new File(dir, "flashlog.txt").toPath())).startsWith(text.getText().toString()));
    }

    @Test
    public void aFrameStillMissingAfterThreeRetriesIsReported() throws Exception {
        FlashLogActivity activity = open(LOG, 4);
        UsbWire.await(() -> "异常：日志未完全显示".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(194, ((TextView) activity.findViewById(R.id.mLogTv)).length());
    }

    @Test
    public void anEmptyLogAsksForNoFrame() throws Exception {
        FlashLogActivity activity = open(new byte[0], 0);
        TextView text = activity.findViewById(R.id.mLogTv);
        UsbWire.await(() -> text.length() > 0);
        assertEquals(activity.getString(R.string.noLog), text.getText().toString());
    }
}
