/*
 * Builds AppInfo records for the launcher apps on the device from PackageManager queries and
 * stores their delete flag in the app database. Listing walks every launcher activity, drops
 * system apps and this app itself, and can sort the result by label. deleteApp and restoreApp only
 * flip the flag and then pass the record to saveAppInfo, which writes it on an RxJava IO thread
 * and logs the row list the DAO returns. The icon and APK path lookups read the same
 * ApplicationInfo and throw NameNotFoundException for unknown packages.
 */
package app.touch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.helper.GlobalExceptionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AppInfoUtils {

    /**
     * Collections.sort is stable, so apps whose labels share a first character keep the order
     * PackageManager returned them in.
     */
    public static ArrayList<AppInfo> getSortedLaunchableApps(Context context) {
        ArrayList<AppInfo> apps = AppInfoUtils.getLaunchableApps(context);
        Collections.sort(apps, (appInfo, appInfo2) -> compareByLabel(appInfo, appInfo2));
        return apps;
    }

    //可用于排序
    private static int compareByLabel(AppInfo frontInfo, AppInfo behindInfo) {
        // Only the first char is compared, by its UTF-16 code, so the order is case-sensitive:
        // Alpha, Zoom and apple sort as 65, 90, 97. Every label must be non-empty, since charAt(0)
        // is read.
        return Character.compare(frontInfo.getAppLabel().charAt(0), behindInfo.getAppLabel().charAt(0));
    }

    //获取可启动的App
    public static ArrayList<AppInfo> getLaunchableApps(Context context) {
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        String pkgName;
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // GET_UNINSTALLED_PACKAGES also asks for packages that were removed but kept their data
        // directories.
        List<ResolveInfo> receivers = pm.queryIntentActivities(intent, PackageManager.GET_UNINSTALLED_PACKAGES);
        // One entry is added per launcher activity, so a package with two launcher activities
        // appears twice.
        for (ResolveInfo resolveInfo : receivers) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            ApplicationInfo applicationInfo = activityInfo.applicationInfo;
            pkgName = applicationInfo.packageName;
            // An entry is kept only when FLAG_SYSTEM is not set and the package is not this app
            // itself.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0 && !context.getPackageName().equals(pkgName)) {
                AppInfo appInfo = new AppInfo();
                appInfo.setAppLabel((String) resolveInfo.loadLabel(pm));
                // New records start with the delete flag set, the same state deleteApp writes.
                appInfo.setDelete(true);
                appInfo.setPkgName(pkgName);
                list.add(appInfo);
            }
        }
        return list;
    }

    public static AppInfo getAppInfoByPackage(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, 0);
            AppInfo appInfo = new AppInfo();
            appInfo.setAppLabel((String) applicationInfo.loadLabel(pm));
            appInfo.setDelete(true);
            appInfo.setPkgName(pkgName);
            return appInfo;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Unknown packages yield null, so callers must check the result.
        return null;
    }

    //删除 ，只是标记，不是app卸载的函数
    public static Disposable deleteApp(AppInfo appInfo) {
        appInfo.setDelete(true);
        return saveAppInfo(appInfo);
    }

    //恢复
    public static Disposable restoreApp(AppInfo appInfo) {
        appInfo.setDelete(false);
        return saveAppInfo(appInfo);
    }

    private static List addAppToDb(AppInfo newInfo, AppInfo appInfo) {
        return HjDbManager.get().db().appInfoDao().addApp(newInfo);
    }

    public static Disposable saveAppInfo(AppInfo appInfo) {
        // The DAO insert runs inside map on the io scheduler. The returned Disposable lets the
        // caller cancel before it runs, and any error goes to GlobalExceptionHelper instead of the
        // log line.
        return Observable.just(appInfo).map(result -> {
            return addAppToDb(appInfo, result);
        }).subscribeOn(Schedulers.io()).subscribe((Consumer<List>) result -> {
            onAppInfoUpdated(result);
        }, GlobalExceptionHelper.getInstance());
    }

    private static void onAppInfoUpdated(List appInfo) {
        MelvivanLog.info("GameUtils", "appinfo when updated:%s", appInfo);
    }

    //获取图标
    public static Drawable getAppIcon(Context context, String packageName) throws PackageManager.NameNotFoundException {

        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
        return info.loadIcon(pm);
    }

    //获取apk的绝对路径
    public static String getAppSourcePath(Context context, String packageName) throws PackageManager.NameNotFoundException {
        String sourcePath;
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = pm.getApplicationInfo(packageName, 0);

        // publicSourceDir is preferred, and sourceDir is used when it is null.
        if (info.publicSourceDir != null) {
            sourcePath = info.publicSourceDir;
        } else {
            sourcePath = info.sourceDir;
        }
        return sourcePath;
    }
}
