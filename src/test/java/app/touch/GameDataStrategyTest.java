package app.touch;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;

import com.melvivan.utman.ui.fragment.TutorialFloatFragment;
import com.melvivan.utman.ui.fragment.TutorialReadAppInfoFragment;
import com.melvivan.utman.ui.fragment.TutorialUsbDebugFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.melvivan.utman.TestSupport.grant;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The permission guide of the XiaoY mode: one guide per missing permission, in order, and none
 * once the strategy is ready.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDataStrategyTest {

    @Test
    public void guidesFollowTheFirstMissingPermissionUntilReady() {
        Context context = RuntimeEnvironment.getApplication();
        grant("permission_float", false);
        grant(AppInfoChecker.KEY_READ_APP_INFO, false);
        // as on a new phone, usage access has not been given
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_DEFAULT);
        GameDataStrategy strategy = new GameDataStrategy(context, null, "com.game");
        assertTrue(strategy.getFragmentDelegate() instanceof TutorialFloatFragment);

        grant("permission_float", true);
        assertTrue(strategy.getFragmentDelegate() instanceof TutorialUsbDebugFragment);

        Settings.Secure.putInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        assertTrue(strategy.getFragmentDelegate() instanceof TutorialReadAppInfoFragment);
        assertFalse(strategy.isReady());

        grant(AppInfoChecker.KEY_READ_APP_INFO, true);
        assertNull(strategy.getFragmentDelegate());
        assertTrue(strategy.isReady());
    }
}
