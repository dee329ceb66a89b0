package com.melvivan.utman.drag;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvivan.base.utils.FileUtils;
import com.melvivan.utman.GameSession;
import com.melvivan.utman.R;
import com.melvivan.utman.TestSupport;
import com.melvivan.utman.drag.views.DragViewDor;
import com.melvivan.utman.drag.views.DragViewKey;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyRepeat;
import com.melvivan.utman.hjdevice.UsbWire;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.touch.TouchDataStore;
import standin.Gamepad;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J7: "Edit" on a custom map opens the key-map editor through its action; a key placed at a touch point
 * by a controller press and set to repeat in its config panel, a second key and a joystick are kept in that map
 * and shown again when the editor opens next; a panel refuses a key already in use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = standin.UsbCable.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // an editor left with a joystick keeps static state the next key press meets
public class DragViewActivityTest {
    @Rule
    public GameSession game = new GameSession(2, -1);
    private Gamepad pad;

    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View childOf(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Edits the custom map "Mine" as the user does: Edit opens the editor by its action, a touch and a
     * press of key 96 place the key, a tap opens its config panel where type is picked, and Exit goes
     * back to the config list, which stores the map when it closes. Returns the stored map. The keys are pressed on the
     * stand-in K5, plugged in by USB.
     */
    private ParamsBean editKeyAs(String type) throws Exception {
        return closePanelAndExit(placeKeyAs(type));
    }

    /** Opens the editor on "Mine", places key 96 and picks its type in its config panel, which stays open. */
    private ActivityController<DragViewActivity> placeKeyAs(String type) throws Exception {
        FileUtils.writeFile(TouchDataStore.getDataFilePath(GameSession.PKG, true, false), "387/Mine/{}\r\n", 1);
        pad = UsbWire.connectK5();
        ActivityController<DragViewActivity> editor = openEditor();
        DragViewContainer container = (DragViewContainer) ((ViewGroup) editor.get().findViewById(android.R.id.content)).getChildAt(0);
        tap(container, 300, 200);
        pad.press(96);
        UsbWire.await(() -> childOf(container, DragViewKey.class) != null);
        DragViewKey key = (DragViewKey) childOf(container, DragViewKey.class);
        tap(key, key.getOriginX(), key.getOriginY());
        GameSession.clickText(editor.get().findViewById(R.id.drag_config_rcv_items), type);
        return editor;
    }

    /** Closes the open config panel, and Exit goes back to the config list, which stores the map when it closes. */
    private static ParamsBean closePanelAndExit(ActivityController<DragViewActivity> editor) {
        editor.get().findViewById(R.id.drag_config_back).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.get().findViewById(R.id.exit_btn).performClick();
        shadowOf(getMainLooper()).idle();
        Intent back = shadowOf(editor.get()).getNextStartedActivity();
        editor.pause().stop().destroy();
        Robolectric.buildActivity(ConfigSelectActivity.class, back).setup().pause().stop().destroy();
        return new Gson().fromJson(TouchDataStore.getParamsFiles(GameSession.PKG, true).get(0).params, ParamsBean.class);
    }

    /** Edit on the custom map "Mine" opens the editor by its action; returns the editor once the map shows. */
    private static ActivityController<DragViewActivity> openEditor() throws Exception {
        ActivityController<ConfigSelectActivity> select = Robolectric.buildActivity(ConfigSelectActivity.class, new Intent()).setup();
        shadowOf(getMainLooper()).idle();
        select.get().findViewById(R.id.tv_define_title).performClick();
        shadowOf(getMainLooper()).idle();
        ((RecyclerView) select.get().findViewById(R.id.rv_mappings)).getChildAt(0).findViewById(R.id.ll_edit).performClick();
        select.pause().stop().destroy();
        ActivityController<DragViewActivity> editor = Robolectric.buildActivity(DragViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        TextView mapName = editor.get().findViewById(R.id.selected_value);
        TestSupport.settle(() -> "Mine".contentEquals(mapName.getText()));
        return editor;
    }

    private static int count(ViewGroup group, Class<?> type) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            n += type.isInstance(group.getChildAt(i)) ? 1 : 0;
        }
        return n;
    }

    /** The panel's blink loops waiting on the main looper: each loop keeps one run of itself queued. */
    private static int queuedBlinkLoops(Class<?> panel) {
        int n = 0;
        for (Message m = ReflectionHelpers.getField(getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            Class<?> callback = m.getCallback() == null ? null : m.getCallback().getClass();
            n += callback != null && callback.isAnonymousClass() && callback.getEnclosingClass() == panel ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theRepeatPanelBlinksItsKeyInOneLoopHoweverOftenItIsTapped() throws Exception {
        ActivityController<DragViewActivity> editor = placeKeyAs("Repeat");
        editor.get().findViewById(R.id.drag_config_container_center_stv).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        int loops = queuedBlinkLoops(DragViewConfigKeyRepeat.class);
        closePanelAndExit(editor);
        assertEquals(1, loops);
    }

    @Test
    public void theShotAssistPanelShowsTheRepeatSettingsWhenRepeatIsPickedAfterNormal() throws Exception {
        FileUtils.writeFile(TouchDataStore.getDataFilePath(GameSession.PKG, true, false), "387/Mine/{\"keys\":[{\"keyCode\":96,"
                + "\"attribute\":{\"onDown\":{\"type\":1,\"x\":300,\"y\":200},\"onUp\":{},\"support\":{\"fingerSupport\":true}}}]}\r\n", 1);
        UsbWire.connectK5();
        ActivityController<DragViewActivity> editor = openEditor();
        DragViewKey key = (DragViewKey) childOf((ViewGroup) ((ViewGroup) editor.get().findViewById(android.R.id.content)).getChildAt(0), DragViewKey.class);
        tap(key, key.getOriginX(), key.getOriginY());
        editor.get().findViewById(R.id.drag_config_dor_normal).performClick();
        editor.get().findViewById(R.id.drag_config_dor_repeat).performClick();
        int editArea = editor.get().findViewById(R.id.repeat_click_edit_area).getVisibility();
        closePanelAndExit(editor);
        assertEquals(View.VISIBLE, editArea);
    }

    @Test
    public void twoKeysOneSetInItsPanelAndAJoystickAreSavedAndLoadBackAfterARestart() throws Exception {
        ActivityController<DragViewActivity> editor = placeKeyAs("Repeat");
        ViewGroup container = (ViewGroup) ((ViewGroup) editor.get().findViewById(android.R.id.content)).getChildAt(0);
        editor.get().findViewById(R.id.drag_config_back).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // a second key, placed the same way
        tap(container, 600, 400);
        pad.press(97);
        UsbWire.await(() -> count(container, DragViewKey.class) == 2);
        editor.get().findViewById(R.id.add_special_key).performClick();
        shadowOf(getMainLooper()).idle();
        GameSession.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Gamepad direction");
        DragViewDor joystick = (DragViewDor) childOf(container, DragViewDor.class);
        tap(joystick, joystick.getOriginX(), joystick.getOriginY());
        // the joystick's panel refuses a key that a placed item already uses
        pad.press(96);
        UsbWire.await(() -> "This key is already in use".equals(ShadowToast.getTextOfLatestToast()));
        ParamsBean saved = closePanelAndExit(editor);
        assertEquals(2, saved.getKeys().size());
        assertEquals(96, saved.getKeys().get(0).getKeycode());
        assertEquals(7, saved.getKeys().get(0).getType());
        assertEquals(97, saved.getKeys().get(1).getKeycode());
        assertEquals(10005, saved.getDirection().getViewKeyCode());
        editor = openEditor();
        ViewGroup reopened = (ViewGroup) ((ViewGroup) editor.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, count(reopened, DragViewKey.class));
        assertEquals(1, count(reopened, DragViewDor.class));
        editor.pause().stop().destroy();
    }

    @Test
    public void doubleClickHalvesAreStoredAsOneKey() throws Exception {
        ParamsBean saved = editKeyAs("Double click");

        // the two placed halves (codes 23096 and 24096) make one key 96 with a start and an end point
        assertEquals(1, saved.getKeys().size());
        KeyBean key = saved.getKeys().get(0);
        assertEquals(96, key.getKeycode());
        assertEquals(10, key.getType());
        assertTrue(key.getEndX() > 0 && key.getEndY() > 0);
    }
}
