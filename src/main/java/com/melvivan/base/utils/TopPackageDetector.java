package com.melvivan.base.utils;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds where a package stands among the recently used apps (0 = in the foreground). Below
 * Lollipop the foreground comes from the app's accessibility service, which must be switched on.
 */
public class TopPackageDetector {
    private static final String TAG = "TopPackageDetector";

    /** The accessibility service was found enabled. */
    public static boolean accessibilityOpened = false;
    /** The user was already sent to the accessibility settings once. */
    public static boolean permissionSent = false;

    /**
     * Index of pkg in the apps of the daily usage buckets that the last minute falls in, latest
     * first; -1 when it is not among them or usage access is not granted. A game played for longer
     * than a minute keeps its last-used time from when it came to the front, so it is not left out.
     */
    public static int getTopPackageIndex(Context context, String pkg) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService("usagestats");
        if (usm == null) return -1;
        long now = System.currentTimeMillis();
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 60 * 1000, now);
        if (stats == null) return -1;
        List<UsageStats> sorted = new ArrayList<>(stats);
        Collections.sort(sorted, (a, b) -> Long.compare(b.getLastTimeUsed(), a.getLastTimeUsed()));
        for (int i = 0; i < sorted.size(); i++) {
            if (sorted.get(i).getPackageName().equals(pkg)) return i;
        }
        return -1;
    }

    /**
     * Records whether this app's accessibility service is on; when it is off, opens the
     * accessibility settings once.
     */
    public static void checkAccessibilityPermission(Context context, String pkg) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        accessibilityOpened = !TextUtils.isEmpty(enabled) && enabled.contains(context.getPackageName() + "/");
        MelvivanLog.info(TAG, "checkAccessibility for %s, opened:%b, sent:%b.", pkg, accessibilityOpened, permissionSent);
        if (!accessibilityOpened && !permissionSent) {
            permissionSent = true;
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
