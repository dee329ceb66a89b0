/*
 * Runs a runtime-permission round through a singleton and a static pendingPermissions list that
 * both steps share. requestPermissions fills the list with a fixed set on first use and narrows it
 * to what is not yet granted. It then either reports success at once or asks the system, using
 * whichOne as the request code. handlePermissionResult rebuilds the list from the denied entries
 * and reports one outcome: fail, reject with a message, or success.
 */
package app.touch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.melvivan.base.utils.MelvivanLog;
import com.sta.mz.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    private static final String TAG = "aiy";
    private static PermissionManager instance;
    private static List<String> pendingPermissions;

    /**
     * This default set is used only while the list is still null. Later requests reuse whatever
     * the last result left in the list.
     */
    private void addPermissions(List<String> list) {
        list.add("android.permission.WRITE_EXTERNAL_STORAGE");
        list.add("android.permission.ACCESS_FINE_LOCATION");
        list.add("android.permission.READ_EXTERNAL_STORAGE");
        list.add("android.permission.ACCESS_COARSE_LOCATION");
        list.add("android.permission.MOUNT_UNMOUNT_FILESYSTEMS");
        list.add("android.permission.INTERNET");
        list.add("android.permission.GET_TASKS");
    }

    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= 23;
    }

    @TargetApi(23)
    public List<String> filterUngranted(Activity activity, List<String> list) {
        ArrayList arrayList = new ArrayList();
        for (String str : list) {
            if (activity.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                arrayList.add(str);
            }
        }
        MelvivanLog.info(TAG, "没有授权的：" + arrayList.toString());
        return arrayList;
    }

    @TargetApi(23)
    public void requestPermissions(Activity activity, int whichOne, PermissionCallback permissionCallback) {
        if (pendingPermissions == null) {
            pendingPermissions = new ArrayList();
            addPermissions(pendingPermissions);
        }
        // Below API 23 nothing in this block runs, and permissionCallback is never invoked.
        if (needsRuntimePermission()) {
            // Replacing the shared list means later calls re-check only these permissions. An
            // empty list, such as one left by an all-granted result, goes straight to
            // onPermissionSuccess.
            pendingPermissions = filterUngranted(activity, pendingPermissions);
            if (pendingPermissions == null || pendingPermissions.size() <= 0) {
                permissionCallback.onPermissionSuccess();
            } else {
                // The system answers asynchronously. handlePermissionResult then takes the
                // permissions and grant arrays from that answer, matched by index.
                activity.requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]), whichOne);
            }
        }
    }

    public void handlePermissionResult(Activity activity, String[] permissions, int[] grantResults, PermissionCallback permissionCallback) {
        // The list is reset before the loop, so afterwards it holds only the permissions denied in
        // this result.
        pendingPermissions = new ArrayList();
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && needsRuntimePermission()) {
                // True puts the denial in the retryable list, and false puts it in the list
                // handled as final below.
                boolean shouldShowRequestPermissionRationale = activity.shouldShowRequestPermissionRationale(permissions[i]);
                pendingPermissions.add(permissions[i]);
                if (shouldShowRequestPermissionRationale) {
                    arrayList.add(permissions[i]);
                } else {
                    arrayList2.add(permissions[i]);
                }
            }
        }
        // A retryable denial takes priority: if even one exists, onPermissionFail is called and
        // final denials are not reported.
        if (arrayList.size() > 0) {
            permissionCallback.onPermissionFail();
        } else if (arrayList2.size() > 0) {
            ArrayList arrayList3 = new ArrayList();
            for (int i = 0; i < arrayList2.size(); i++) {
                MelvivanLog.info(TAG, "需要授权" + arrayList2.toString());
                String str = (String) arrayList2.get(i);
                // Only five of the seven default permissions have a label, so a final denial of
                // the other two adds no text.
                if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(str)) {
                    arrayList3.add(activity.getString(R.string.permission_storage));
                } else if ("android.permission.ACCESS_FINE_LOCATION".equals(str)) {
                    arrayList3.add(activity.getString(R.string.permission_location));
                } else if ("android.permission.READ_EXTERNAL_STORAGE".equals(str)) {
                    arrayList3.add(activity.getString(R.string.permission_storage_access));
                } else if ("android.permission.ACCESS_COARSE_LOCATION".equals(str)) {
                    arrayList3.add(activity.getString(R.string.permission_wifi_connect));
                } else if ("android.permission.INTERNET".equals(str)) {
                    arrayList3.add(activity.getString(R.string.permission_internet_connect));
                }
            }
            // The label list's toString gives "[a, b]". Stripping the brackets and turning commas
            // into "、" yields "a、 b". This is placed after the prompt and app name and closed with
            // a quote character.
            permissionCallback.onPermissionReject(activity.getString(R.string.permision_requesting_prompt) + activity.getString(R.string.app_name) + arrayList3.toString().replace("[", "").replace("]", "").replace(",", "、") + "\"");
        } else {
            permissionCallback.onPermissionSuccess();
        }
    }

    /**
     * Exactly one of these runs per handlePermissionResult call. onPermissionSuccess is the only
     * one requestPermissions can call.
     */
    public interface PermissionCallback {
        void onPermissionFail();

        void onPermissionReject(String str);

        void onPermissionSuccess();
    }
}
