package app.touch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvivan.cvdetect.CvDetector;
import com.melvivan.cvdetect.CvDetectorTest;
import com.melvivan.cvdetect.ImageFinder;
import com.melvivan.cvdetect.ResourceLoader;
import com.melvivan.cvdetect.ScoredMat;
import com.melvivan.cvdetect.ShadowOpenCvUtils;
import com.melvivan.detect.hpjy.GunForceStore;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.DetectGunConfigBean;
import com.melvivan.utman.beans.DetectGunConfigKeyBean;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.helper.MainGameItemHelper;
import com.melvivan.utman.helper.interceptor.DetectInterceptor;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.TestSupport;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import standin.Gamepad;
import standin.ScreenProjection;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // one sandbox for all: OpenCV's natives load in one class loader only
@Config(shadows = {ShadowOpenCvUtils.class, standin.UsbCable.class, ScreenProjection.class,
        ScreenProjection.Projection.class, ScreenProjection.Reader.class})
public class DetectNodeTest {

    @Test
    public void frameWithTheGamingMarkAtTheSavedLocationIsInGame() {
        CvDetector.initialize(RuntimeEnvironment.getApplication());
        // a location found in an earlier session
        LocationMap saved = new LocationMap();
        saved.initLocations();
        saved.setPackageName("com.tencent.tmgp.pubgmhd");
        saved.putRect("gaming", new Rect(10, 10, 40, 40));
        saved.saveLocations();

        // as DetectRunner.detect runs each captured frame
        LocationMap locations = new LocationMap();
        locations.initLocations();
        locations.setPackageName("com.tencent.tmgp.pubgmhd");
        GamingRootNode detector = new GamingRootNode();
        detector.bindScene(locations);
        HpjyDetectResult inGame = new HpjyDetectResult();
        detector.runFrame(CvDetectorTest.screenshot(Color.rgb(230, 190, 30), 30, 30, 30), inGame);
        assertNotNull(inGame.gamingResult);
        HpjyDetectResult menu = new HpjyDetectResult();
        detector.runFrame(CvDetectorTest.screenshot(Color.BLUE, 30, 30, 30), menu);
        assertNull(menu.gamingResult);
    }

    /** A K5 (the USB stand-in, firmware 31.8.478) in the AI-detect game: capture starts and the gun seen on a frame gets its saved force. */
    @Test
    public void capturedFrameWithTheGunSendsItsSavedForceToTheK5() throws Exception {
        Gamepad pad = Gamepad.attachUsb();
        pad.hardware = 31;
        pad.software = 8;
        pad.patch = 478;
        Gamepad.hostDeviceService().onStartCommand(new Intent("com.melvivan.goplay.connecton_usb"), 0, 1);
        await(() -> HJDeviceManager.getInstance().getSelectedHJDevice() != null
                && HJDeviceManager.getInstance().getSelectedHJDevice().isUsbDevice());
        RuntimeEnvironment.setQualifiers("w1620dp-h1080dp-land-mdpi"); // the phone, turned for the game
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainGameItemHelper.Interceptor.Chain chain = new MainGameItemHelper.Interceptor.Chain() {
            final AppInfo game = new AppInfo("Game", "com.tencent.tmgp.pubgmhd");

            public AppInfo getAppInfo2() {
                return game;
            }

            public void proceed(AppInfo appInfo) {
            }
        };
        new DetectInterceptor(activity).intercept(chain);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        while (!String.valueOf(asked.intent.getComponent()).contains("mediaprojection")) { // the screen-capture prompt
            asked = shadowOf(activity).getNextStartedActivityForResult();
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        DetectManager2.getInstance(activity).showFloat(); // as the float ball shows it in game
        DetectGunConfigBean saved = new DetectGunConfigBean();
        saved.key = new DetectGunConfigKeyBean();
        saved.key.gun = "M416突击步枪";
        saved.force = 42;
        GunForceStore.saveConfigForce(saved, 1);

        // the templates the app loads, given texture (the placeholders are one colour, which no match takes)
        Bitmap crosshair = CvDetectorTest.texture(1), hud = CvDetectorTest.texture(2), gun = CvDetectorTest.texture(3);
        for (int i = 0; i < 144; i++) { // the gaming mark's colour in a corner
            crosshair.setPixel(i % 12, i / 12, Color.rgb(230, 190, 30));
        }
        ResourceLoader.crosshairMat = mat(crosshair);
        ResourceLoader.hudMat = mat(hud);
        ResourceLoader.weaponTemplates.put("M416突击步枪", new ScoredMat(mat(gun)));
        ResourceLoader.weaponEntries = ImageFinder.sortByScore(ResourceLoader.weaponTemplates);
        Bitmap game = Bitmap.createBitmap(1620, 1080, Bitmap.Config.ARGB_8888);
        game.eraseColor(Color.DKGRAY);
        ScreenProjection.show(game);
        Thread.sleep(2500);
        assertNull(pad.force);

        Canvas frame = new Canvas(game);
        frame.drawBitmap(crosshair, 90, 90, null);
        frame.drawBitmap(hud, 900, 450, null);
        frame.drawBitmap(gun, 750, 900, null);
        ScreenProjection.show(game);
        await(() -> pad.force != null);
        assertEquals(42, (int) pad.force);
        DetectManager.getInstance(activity).stop();
        Gamepad.detachUsb();
    }

    /** Moves the clock on until done holds, for work on other threads; fails after 10 s. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Mat mat(Bitmap bitmap) {
        Mat mat = new Mat();
        Utils.bitmapToMat(bitmap, mat);
        return mat;
    }

    @Test
    public void overlayShowsTheDetectedGunAndStoresTheKnobForceForIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DetectManager2 manager = DetectManager2.getInstance(app);
        manager.startDetect("u1");
        manager.showFloat();
        HpjyDetectResult result = new HpjyDetectResult();
        result.gamingResult = new GamingResult();
        result.gamingResult.zbqResult = new ZbqResult();
        result.latestResult.curGunResult = new GunModel();
        result.latestResult.curGunResult.name = "M416突击步枪";
        EventBus.getDefault().post(result);
        ViewGroup info = manager.getFloatManager().getDetectContainer();
        TextView gun = (TextView) ((ViewGroup) info.findViewById(R.id.mInfoLine1)).getChildAt(0);
        TestSupport.settle(() -> "M416突击步枪".contentEquals(gun.getText()));

        ValueHolder2 knob = new ValueHolder2();
        knob.value = 35;
        EventBus.getDefault().post(knob);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        TestSupport.settle(() -> GunForceStore.queryGunForce("M416突击步枪", 0, 0, "无", "无", "无") == 35);
        assertEquals("35", ((TextView) info.findViewById(R.id.mTvForce)).getText().toString());
    }
}
