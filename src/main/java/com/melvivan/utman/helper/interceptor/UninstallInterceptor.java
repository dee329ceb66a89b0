/*
 * Collects the packages from the PkgStore uninstall list that AppInfoUtils can resolve. If any are
 * found, it shows an UninstallAppDialog listing them instead of continuing. The chain goes on only
 * from the dialog's onEmpty callback, which then closes the dialog; onDismiss closes it and calls
 * notifyRingUpdated without continuing. With no resolvable package the launch proceeds at once.
 */
package com.melvivan.utman.helper.interceptor;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.db.entity.PkgStore;
import com.melvivan.utman.helper.MainGameItemHelper;
import com.melvivan.utman.ui.fragment.UninstallAppDialog;

import java.util.ArrayList;
import java.util.List;

import app.touch.AppInfoUtils;

public class UninstallInterceptor implements MainGameItemHelper.Interceptor {
    private MainActivity activity;

    public UninstallInterceptor(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void intercept(MainGameItemHelper.Interceptor.Chain chain) {
        ArrayList<AppInfo> uninstallAppInfos = new ArrayList<>();
        List<PkgStore> blackPkgStore = HjDbManager.get().db().pkgStore().getUninstallPkgStore();
        MelvivanLog.info("UninstallHelper", "PkgStore>>>getUninstallPkgStore:%s", blackPkgStore);
        for (PkgStore black : blackPkgStore) {
            // Entries for which getAppInfoByPackage returns null are left out, so a listed package
            // blocks the launch only when it resolves.
            AppInfo appInfo = AppInfoUtils.getAppInfoByPackage(activity, black.getPkgName());
            if (appInfo != null) {
                uninstallAppInfos.add(appInfo);
            }
        }
        if (!uninstallAppInfos.isEmpty()) {
            // Any dialog under the same tag is removed first, so only one list is on screen.
            activity.dismissFragmentByTag("uninstall_package_names");
            UninstallAppDialog dialog = UninstallAppDialog.newInstance("",
                    activity.getString(R.string.uninstall_xiaoy_goplay_tips),
                    uninstallAppInfos, "");
            dialog.setCallback(new UninstallAppDialog.DialogCallback() {
                @Override
                public void onEmpty() {
                    chain.proceed(chain.getAppInfo2());
                    // dismissAllowingStateLoss lets the dialog close even after the activity has
                    // saved its state.
                    dialog.dismissAllowingStateLoss();
                }


                @Override
                public void onDismiss() {
                    MelvivanLog.info("UninstallHelper", "onCancel");
                    dialog.dismissAllowingStateLoss();
                    activity.getPresenter().notifyRingUpdated();
                }
            });
            dialog.show(activity.getSupportFragmentManager(), "uninstall_package_names");
        } else {
            chain.proceed(chain.getAppInfo2());
        }
    }
}
