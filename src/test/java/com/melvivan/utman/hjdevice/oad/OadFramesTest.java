package com.melvivan.utman.hjdevice.oad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OadFramesTest {

    @Test
    public void chip559FramesCarryLengthCommandAndChecksum() {
        OadFrames frames = new OadFrames();
        assertArrayEquals(new byte[]{(byte) 0x85, 1, 0x01, (byte) 0x87}, frames.getStartFrame());
        assertArrayEquals(new byte[]{(byte) 0x85, 1, 0x0a, (byte) 0x90}, frames.getIdentifyFrame());
        assertArrayEquals(new byte[]{(byte) 0x85, 1, 0x07, (byte) 0x8d}, frames.getRebootFrame());

        assertTrue(OadFrames.isIapLoader(new byte[]{(byte) 0x85, 2, 0x0a, 0x03, (byte) 0x94}));
        assertFalse(OadFrames.isIapLoader(frames.getIdentifyFrame()));
        assertTrue(OadFrames.isEndFrame(frames.getEndFrame()));
        // a start reply carries the compatible version in two more bytes
        assertTrue(OadFrames.isStartFrame(new byte[]{(byte) 0x85, 3, 0x01, 2, 5, (byte) 0x90}));
        assertFalse(OadFrames.isStartFrame(frames.getStartFrame()));
    }

    @Test
    public void aChip559ImageHasTheFixedLayout() throws Exception {
        OadImage image = new OadImage(new ByteArrayInputStream(new byte[45056]), 1);
        assertEquals(45056, image.getLength());
        assertEquals(8192, image.getPageSize());
        assertEquals(11264, image.getBlockTotal());
        assertArrayEquals(new byte[]{0x41, 0x41, 0x41, 0x41}, image.getImageHeader());
    }
}
