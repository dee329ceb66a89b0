package com.melvivan.gamehouse;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.R;
import com.melvivan.utman.TestSupport;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.ui.fragment.ActiveFragment;
import com.melvivan.utman.ui.fragment.GuideActOrConnFragment;
import com.melvivan.utman.ui.fragment.SimulateClickFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.touch.StatusReceiver;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static android.os.Looper.getMainLooper;
import static com.melvivan.utman.TestSupport.click;
import static com.melvivan.utman.TestSupport.fragment;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J18: the activation screen injects a tap through the touch server; the tap arriving activates
 * the device (BusEvent 4), a lost tap leads to the activation guide.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHouseBeginTest {
    private TestScheduler clock;

    @Before
    public void setUp() throws Exception {
        // the wait for the touch server runs on the test thread, the tap timeout on a test clock
        clock = TestSupport.setUp();
        touchServerReports("TOUCHSERVER_CONNECTED");
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void injectedTapArrivingActivatesTheDevice() {
        List<Integer> events = new ArrayList<>();
        Disposable bus = RxBus.getInstance().observe(BusEvent.class).subscribe(event -> events.add(event.getType()));
        GameHouseBegin house = open();
        View root = ((SimulateClickFragment) fragment(house, SimulateClickFragment.class)).getRootView();
        float x = house.getResources().getDisplayMetrics().widthPixels / 2;
        float y = house.getResources().getDisplayMetrics().heightPixels / 2;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x + 20, y, 0));
        assertFalse(house.isFinishing());
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(getMainLooper()).idle();
        bus.dispose();
        assertEquals(singletonList(4), events);
        assertTrue(house.isFinishing());
        assertEquals(house.getString(R.string.active_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lostTapLeadsToTheActivationGuideForThePickedModel() {
        GameHouseBegin house = open();
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        View guide = fragment(house, GuideActOrConnFragment.class).getView();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.tv_net_active_help).getVisibility());
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.to_the_next).getVisibility());

        click(guide.findViewById(R.id.tv_other_device_active));
        View models = fragment(house, ActiveFragment.class).getView();
        click(models.findViewById(R.id.kmax_radio_relative));
        click(models.findViewById(R.id.to_the_next));
        View kmax = fragment(house, GuideActOrConnFragment.class).getView();
        assertEquals(View.INVISIBLE, kmax.findViewById(R.id.tv_net_active_help).getVisibility());
        TextView next = kmax.findViewById(R.id.to_the_next);
        assertEquals(View.VISIBLE, next.getVisibility());
        click(next);
        assertEquals(house.getString(R.string.guide_fragment_to_active), next.getText().toString());
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertFalse(house.isFinishing());
    }

    /** The screen as ActiveInterceptor opens it, with the tap injected. */
    private static GameHouseBegin open() {
        ARouter.getInstance().build("/ui/activity/housebegin").navigation(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GameHouseBegin house = Robolectric.buildActivity(GameHouseBegin.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return house;
    }

    /** The touch server reports its state to the app's status port on this machine. */
    private static void touchServerReports(String status) throws Exception {
        StatusReceiver receiver = StatusReceiver.getInstance();
        byte[] data = status.getBytes("UTF-8");
        try (DatagramSocket socket = new DatagramSocket()) {
            for (int i = 0; i < 100 && receiver.getSenderStatus() != 2; i++) {
                socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 16730));
                Thread.sleep(20);
            }
        }
        assertEquals(2, receiver.getSenderStatus());
    }
}
