package com.melvivan.utman.drag.adapter;

import android.os.RemoteException;
import android.view.KeyEvent;

import com.melvivan.utman.TestSupport;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The rules by which the device's key events reach the key-map editor: ignored and blocked codes, the d-pad
 * folded into two keys, keys pressed under the unite key, start + unite, the device type announced once, and the
 * mouse thinned out.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceEventDispatcherTest {
    private final DeviceEventDispatcher dispatcher = DeviceEventDispatcher.getInstance();
    private final List<String> heard = new ArrayList<>();
    private final DeviceEventDispatcher.ActionListener listener = new Recorder("");

    /** Writes what it hears into heard, each entry after its prefix. */
    private class Recorder implements DeviceEventDispatcher.ActionListener {
        private final String prefix;

        Recorder(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public void onDevTypeChanged(int devType) {
            heard.add(prefix + "type " + devType);
        }

        @Override
        public void onKeyEvent(int key, int action, int devType) {
            heard.add(prefix + "key " + key + "/" + action);
        }

        @Override
        public void onKeyReleaseEvent(int key, int action, int devType) {
            heard.add(prefix + "dpad " + key + "/" + action);
        }

        @Override
        public void onMouseEvent(int action, int x, int y, int devType) {
            heard.add(prefix + "mouse " + x + "," + y);
        }

        @Override
        public void onMouseReleaseEvent(int unite, int key, int action, int devType) {
            heard.add(prefix + "unite " + unite + "+" + key + "/" + action);
        }

        @Override
        public void onComboStart() {
            heard.add(prefix + "combo");
        }
    }
    /** An Xmax: device type 8. */
    private final HJDevice pad = TestSupport.bluetooth("HJ Xmax     ");

    @Before
    public void setUp() {
        TestSupport.forgetStrategy();
        dispatcher.addListener(listener);
    }

    @After
    public void tearDown() {
        dispatcher.removeListener(listener);
    }

    private void keys(int... keyAndAction) throws RemoteException {
        for (int i = 0; i < keyAndAction.length; i += 2) {
            dispatcher.deviceCallback.onKey(pad, new KeyEventArgs(keyAndAction[i], keyAndAction[i + 1]));
        }
        TestSupport.idle();
    }

    @Test
    public void plainKeysPassTheDpadFoldsAndSomeCodesNeverArrive() throws RemoteException {
        dispatcher.setAppliedDevType(2);
        keys(-1, 1, 30, 1, 30, 0, 19, 1, 22, 0, KeyEvent.KEYCODE_ENTER, 1, 27, 1, 31, 1, 31, 0);
        assertEquals(Arrays.asList("type 8", "key 30/1", "key 30/0", "dpad 10001/1", "dpad 10002/0", "key 31/1", "key 31/0"), heard);
        assertEquals(8, dispatcher.getDevType());
    }

    @Test
    public void keysUnderTheUniteKeyPairWithItAndStartWithUniteIsACombo() throws RemoteException {
        dispatcher.setAppliedDevType(8);
        // a key still held when the unite key goes down is released first, to every listener
        DeviceEventDispatcher.ActionListener second = new Recorder("2:");
        dispatcher.addListener(second);
        keys(30, 1, 15, 1, 31, 1, 31, 0, 15, 0, 30, 0);
        dispatcher.removeListener(second);
        assertEquals(Arrays.asList("key 30/1", "2:key 30/1", "key 30/0", "2:key 30/0", "unite 15+31/1", "2:unite 15+31/1",
                "unite 15+31/0", "2:unite 15+31/0", "key 30/0", "2:key 30/0"), heard);

        heard.clear();
        keys(14, 1, 15, 1, 31, 1, 31, 0, 15, 0, 14, 0);
        assertEquals(Arrays.asList("key 14/1", "key 14/0", "combo", "key 31/0", "key 14/0"), heard);
    }

    @Test
    public void mouseMovesAreThinnedToOneInNineteenAndStillnessIsDropped() throws RemoteException {
        dispatcher.setAppliedDevType(8);
        for (int i = 0; i < 38; i++) {
            dispatcher.deviceCallback.onMouse(pad, 3, -2);
            dispatcher.deviceCallback.onMouse(pad, 0, 0);
        }
        TestSupport.idle();
        assertEquals(Arrays.asList("mouse 3,-2", "mouse 3,-2"), heard);
    }
}
