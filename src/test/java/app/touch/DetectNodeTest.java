package app.touch;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvivan.cvdetect.CvDetector;
import com.melvivan.cvdetect.CvDetectorTest;
import com.melvivan.cvdetect.ShadowOpenCvUtils;
import com.melvivan.detect.hpjy.GunForceStore;
import com.melvivan.utman.R;
import com.melvivan.utman.TestSupport;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Rect;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOpenCvUtils.class)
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
