package app.touch;

import android.content.Context;

import com.melvivan.utman.drag.manager.FloatWindowManager;

/**
 * Keeps the permission flags of the guide in PrefsManager, under the keys that
 * PermissionUtils.AdbPermission and AppInfoChecker read.
 */
public class PermissionModel implements TutorialContract.Model {

    @Override
    public FloatWindowManager getPermissionHelper() {
        return FloatWindowManager.getInstance();
    }

    @Override
    public boolean isPermissionFlag() {
        return (boolean) PrefsManager.getInstance().getValue("permission_float", false);
    }

    @Override
    public void setPermissionFlag(boolean granted) {
        PrefsManager.getInstance().putValue("permission_aty_back", granted);
    }

    @Override
    public void setPermissionState(boolean granted) {
        PrefsManager.getInstance().putValue("permission_float", granted);
    }

    @Override
    public void setReadAppInfoPermission(boolean granted) {
        PrefsManager.getInstance().putValue(AppInfoChecker.KEY_READ_APP_INFO, granted);
    }

    @Override
    public boolean checkServiceEnabled(Context context) {
        return AppInfoChecker.checkReadAppInfo(context);
    }
}
