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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbWire.class)
public class FlashLogTest {
    private static final byte[] LOG = "boot ok; fire mode 2; battery 80%; ".repeat(9).substring(0, 300).getBytes(StandardCharsets.US_ASCII);

    @After
    public void tearDown() {
        DeviceLink.release();
    }

    /** Opens the screen on a K5 whose log is length bytes long; the screen then asks for frame 0. */
    private static FlashLogActivity open(int length) throws InterruptedException {
        UsbWire.connectK5();
        FlashLogActivity activity = Robolectric.buildActivity(FlashLogActivity.class).setup().get();
        UsbWire.awaitSent(2, 81);
        UsbWire.reply(2, 0x51, new byte[]{(byte) length, (byte) (length >> 8), 0, 0});
        return activity;
    }

    @Test
    public void readsTheLogFrameByFrameAndSharesIt() throws Exception {
        FlashLogActivity activity = open(300);
        assertArrayEquals(new byte[]{0, 0, 0, 0, 44, 1, 0, 0}, UsbWire.awaitSent(2, 82));
        UsbWire.reply(2, 0x52, Arrays.copyOfRange(LOG, 0, 194));
        assertArrayEquals(new byte[]{(byte) 194, 0, 0, 0, 44, 1, 0, 0}, UsbWire.awaitSent(2, 82));
        UsbWire.reply(2, 0x52, Arrays.copyOfRange(LOG, 194, 300));
        TextView text = activity.findViewById(R.id.mLogTv);
        TestSupport.settle(() -> text.length() == LOG.length);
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
    public void resendsAMissingFrameThreeTimes() throws Exception {
        open(300);
        UsbWire.awaitSent(2, 82);
        UsbWire.reply(2, 0x52, Arrays.copyOfRange(LOG, 0, 194));
        for (int i = 0; i < 4; i++) {
            assertEquals((byte) 194, UsbWire.awaitSent(2, 82)[0]);
        }
    }

    @Test
    public void anEmptyLogAsksForNoFrame() throws Exception {
        FlashLogActivity activity = open(0);
        TextView text = activity.findViewById(R.id.mLogTv);
        TestSupport.settle(() -> text.length() > 0);
        assertEquals(activity.getString(R.string.noLog), text.getText().toString());
    }
}
