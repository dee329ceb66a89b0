package app.touch;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Tells whether the app may read which app is in front: the usage-access permission, or the
 * user's own confirmation stored by the guide.
 */
public class AppInfoChecker {

    public static final String KEY_READ_APP_INFO = "permission_read_app_info";

    public static boolean checkReadAppInfo(Context context) {
        if ((boolean) PrefsManager.getInstance().getValue(KEY_READ_APP_INFO, false)) {
            return true;
        }
        // Before Lollipop the foreground app is readable without a permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
