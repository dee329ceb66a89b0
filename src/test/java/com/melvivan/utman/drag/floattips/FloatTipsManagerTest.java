package com.melvivan.utman.drag.floattips;

import com.melvivan.utman.TestSupport;
import com.melvivan.utman.app.HjApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.melvivan.utman.TestSupport.idle;
import static org.junit.Assert.assertEquals;

/**
 * When the key tips overlay shows: tips switched on, the game focused and not hidden by hand, and,
 * until the app is ready, the game in front.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatTipsManagerTest {

    @Test
    public void tipsShowOnlyWhenOnFocusedAndNotHidden() {
        HjApp app = (HjApp) RuntimeEnvironment.getApplication();
        FloatTipsManager tips = new FloatTipsManager(app);
        tips.setGameFocused(true);
        assertEquals(0, overlays());
        tips.setTipsEnabled(true);
        assertEquals(1, overlays());
        tips.toggleHidden();
        assertEquals(0, overlays());
        tips.setGameFocused(true);
        assertEquals(1, overlays());

        app.setReady(false);
        tips.setGameFocused(true);
        assertEquals(0, overlays());
        tips.setFgFocused(true);
        assertEquals(1, overlays());
    }

    private static int overlays() {
        idle();
        return TestSupport.overlays().size();
    }
}
