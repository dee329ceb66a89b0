package app.touch;

import android.content.Context;

import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.ui.fragment.TutorialFloatFragment;

/**
 * Strategy of mode 2: the game runs inside this app, and the touch service injects its touches
 * straight into the game's window (ViewRootInputProxy) instead of through the touch server, so
 * only the overlay permission is needed.
 */
public class GoPlayStrategy extends GameDataStrategy {

    public GoPlayStrategy(Context context, HJDevice device, String packageName) {
        super(context, device, packageName);
    }

    @Override
    public int getMode() {
        return 2;
    }

    @Override
    public boolean isReady() {
        return PermissionUtils.AdbPermission.isFloatPermissionGranted(HjApp.getInstance());
    }

    @Override
    public me.yokeyword.fragmentation.ISupportFragment getFragmentDelegate() {
        return isReady() ? null : TutorialFloatFragment.newInstance(getPackageName());
    }
}
