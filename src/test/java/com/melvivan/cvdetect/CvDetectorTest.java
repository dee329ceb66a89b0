package com.melvivan.cvdetect;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOpenCvUtils.class)
public class CvDetectorTest {

    @Before
    public void init() {
        CvDetector.initialize(RuntimeEnvironment.getApplication());
    }

    /** A 1080 x 720 dark screenshot with a rect of one colour. */
    public static Bitmap screenshot(int color, int x0, int y0, int size) {
        Bitmap shot = Bitmap.createBitmap(1080, 720, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.DKGRAY);
        for (int y = y0; y < y0 + size; y++) {
            for (int x = x0; x < x0 + size; x++) {
                shot.setPixel(x, y, color);
            }
        }
        return shot;
    }

    /** A 48 x 48 texture of grey 6-pixel blocks. */
    public static Bitmap texture(long seed) {
        Random random = new Random(seed);
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        for (int by = 0; by < 48; by += 6) {
            for (int bx = 0; bx < 48; bx += 6) {
                int g = random.nextInt(256);
                for (int y = by; y < by + 6; y++) {
                    for (int x = bx; x < bx + 6; x++) {
                        bitmap.setPixel(x, y, Color.rgb(g, g, g));
                    }
                }
            }
        }
        return bitmap;
    }

    @Test
    public void assetTemplatesLoadAndTheGamingColourIsSeenInItsRegion() {
        assertEquals(24, ResourceLoader.crosshairMat.width());
        assertEquals(43, ResourceLoader.weaponTemplates.size());

        MatBundle bundle = ImageFinder.createImageBundle(screenshot(Color.rgb(230, 190, 30), 30, 30, 30), 0f);
        // the screenshot is scaled by 720 / 1080 before the search
        assertEquals(720, bundle.grayMat.width());
        assertTrue(CvDetector.isGaming(bundle, 0f, new Rect(10, 10, 40, 40)));
        assertFalse(CvDetector.isGaming(bundle, 0f, new Rect(100, 100, 40, 40)));
    }

    @Test
    public void templateIsFoundInTheScaledScreenshotAndOthersAreNot() {
        Bitmap shot = screenshot(Color.DKGRAY, 0, 0, 0);
        Bitmap template = texture(1);
        int[] pixels = new int[48 * 48];
        template.getPixels(pixels, 0, 48, 0, 0, 48, 48);
        shot.setPixels(pixels, 0, 48, 300, 150, 48, 48);
        MatBundle bundle = ImageFinder.createImageBundle(shot, 0f);
        Mat found = new Mat();
        Utils.bitmapToMat(template, found);
        Mat other = new Mat();
        Utils.bitmapToMat(texture(2), other);

        MatchResult result = ImageFinder.findInScene("t", bundle, found, 0f, null, 0.9, false);
        assertEquals(new Rect(200, 100, 32, 32), result.getLocation());
        // a search area gives a location inside it, and marking widens it by 15 on each side
        result = ImageFinder.findInScene("t", bundle, found, 0f, new Rect(150, 50, 200, 200), 0.9, true);
        assertEquals(new Rect(35, 35, 62, 62), result.getLocation());
        assertNull(ImageFinder.findInScene("t", bundle, other, 0f, null, 0.9, false));
    }

    @Test
    public void templateMatcherRejectsMissesAndOversizedTemplates() {
        Mat scene = new Mat();
        Utils.bitmapToMat(texture(3), scene);
        Mat template = new Mat();
        Utils.bitmapToMat(texture(4), template);
        try {
            TemplateMatcher.findTemplateDefault("t", scene.submat(new Rect(0, 0, 40, 40)), template);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            TemplateMatcher.findTemplateDefault("t", scene, template.submat(new Rect(0, 0, 24, 24)));
            fail();
        } catch (ImageNotFoundException expected) {
        }
    }

    /**
     * A 16 x 16 pattern of dark and light 6-pixel blocks, found on a screenshot where pairs of its blocks are swapped:
     * m swapped blocks score 1 - 2m / 256, under each matcher's threshold (gaming 0.6, fire button 0.65, sight 0.7,
     * gun 0.8) or over it.
     */
    @Test
    public void eachMatcherTakesAMatchFromItsThresholdUp() {
        Bitmap pattern = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        int[] blocks = new int[256];
        for (int i = 0; i < 256; i++) {
            blocks[i] = (i * 7 + i / 16) % 2 == 0 ? Color.rgb(60, 60, 60) : Color.rgb(220, 220, 220);
        }
        paint(pattern, blocks);
        Mat template = new Mat();
        Utils.bitmapToMat(pattern, template);
        Mat[] loaded = {ResourceLoader.crosshairMat, ResourceLoader.fireButtonMat, ResourceLoader.hudMat};
        ResourceLoader.crosshairMat = template;
        ResourceLoader.fireButtonMat = template;
        ResourceLoader.hudMat = template;
        // swapped blocks: gaming, fire button, sight, gun found
        int[][] cases = {{54, 0, 0, 0, 0}, {48, 1, 0, 0, 0}, {42, 1, 1, 0, 0}, {32, 1, 1, 1, 0}, {20, 1, 1, 1, 1}};
        for (int[] c : cases) {
            int[] swapped = blocks.clone();
            for (int i = 0; i < c[0]; i++) { // as many light blocks made dark as dark made light
                swapped[i * 5 % 256] = blocks[i * 5 % 256] == blocks[0] ? blocks[1] : blocks[0];
            }
            Bitmap shot = screenshot(Color.DKGRAY, 0, 0, 0);
            Bitmap patch = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            paint(patch, swapped);
            int[] pixels = new int[96 * 96];
            patch.getPixels(pixels, 0, 96, 0, 0, 96, 96);
            shot.setPixels(pixels, 0, 96, 300, 150, 96, 96);
            MatBundle bundle = ImageFinder.createImageBundle(shot, 0f);
            String found = (CvDetector.findGaming(bundle, 0f, null) != null ? 1 : 0) + ","
                    + (CvDetector.findFastSight(bundle, 0f, null) != null ? 1 : 0) + ","
                    + (CvDetector.findSight(bundle, 0f, null) != null ? 1 : 0) + ","
                    + (CvDetector.matchGun(bundle.grayMat, template, null, "t") != null ? 1 : 0);
            assertEquals(c[0] + " swapped", c[1] + "," + c[2] + "," + c[3] + "," + c[4], found);
        }
        ResourceLoader.crosshairMat = loaded[0];
        ResourceLoader.fireButtonMat = loaded[1];
        ResourceLoader.hudMat = loaded[2];
    }

    private static void paint(Bitmap bitmap, int[] blocks) {
        for (int i = 0; i < blocks.length; i++) {
            for (int p = 0; p < 36; p++) {
                bitmap.setPixel(i % 16 * 6 + p % 6, i / 16 * 6 + p / 6, blocks[i]);
            }
        }
    }

    @Test
    public void inflatedRectIsShiftedBackIntoTheImage() {
        assertEquals(new Rect(0, 5, 130, 80), ImageFinder.inflateRectWithin(new Rect(10, 20, 100, 50), 200, 200, 15));
        assertEquals(new Rect(70, 120, 130, 80), ImageFinder.inflateRectWithin(new Rect(90, 140, 100, 50), 200, 200, 15));
    }
}
