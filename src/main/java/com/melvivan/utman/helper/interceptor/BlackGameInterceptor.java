/*
 * Intercepts launches of packages listed in the black package store. For such a package, if the
 * download store has an entry, it either offers to open that entry's app when installed, or,
 * unless the user opted out, warns and offers an upgrade download built from the entry's URL or
 * launching anyway. Every other case calls chain.proceed directly. Each dialog button calls
 * notifyRingUpdated on the presenter, and only the warning's neutral button also proceeds the
 * chain. The opt-out is kept in PrefsManager under a per-package key from getShowAgainTag.
 */
package com.melvivan.utman.helper.interceptor;

import android.annotation.SuppressLint;
import android.text.Html;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.SystemUtils;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.Upgrade;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.db.entity.PkgStore;
import com.melvivan.utman.helper.MainGameItemHelper;
import com.melvivan.utman.mvp.presenter.MainPresenter2;
import com.melvivan.utman.ui.fragment.UpgradeDialog;

import java.util.Collections;
import java.util.List;

import app.touch.PrefsManager;

public class BlackGameInterceptor implements MainGameItemHelper.Interceptor {
    /**
     * Supplies strings, the fragment manager and the presenter; set once by the constructor.
     */
    private MainActivity activity;

    @Override
    @SuppressLint("RestrictedApi")
    public void intercept(Chain chain) {
        // A package counts as black only on an exact package-name match against the list, which is
        // queried from the database on every call on the caller's thread.
        boolean isBlack = isBlackGame(chain.getAppInfo2().getPkgName());
        if (isBlack) {
            // Only the first row of the download store is used; with no row the launch proceeds
            // without any prompt.
            PkgStore pkgStore = findDownloadingPkg();
            if (pkgStore != null) {
                //check installed
                boolean installed = SystemUtils.isPackageInstalled(pkgStore.getPkgName(), activity);
                // The installed check is on the download entry's package, not on the package being
                // launched.
                if (installed) {
                    // Dismissing by the same tag first prevents a second copy if intercept runs
                    // again while this dialog is showing.
                    activity.dismissFragmentByTag(Integer.toString(0x1212));
                    SimpleDialogFragment openDialog = SimpleDialogFragment.newInstance(0x1212, activity.getString(R.string.setting_activity_float_dialog_title),
                            activity.getString(R.string.black_game_not_support_tip), activity.getString(R.string.to_open_game), activity.getString(R.string.close));
                    openDialog.setListener(new SimpleDialogFragment.DialogCallback() {
                                @Override
                                public void onConfirm(int dialogId) {
                                    // This dialog never proceeds the chain: confirm launches the
                                    // download entry's package instead, and both buttons only
                                    // refresh the presenter.
                                    SystemUtils.launchApp(activity, pkgStore.getPkgName());
                                    MainPresenter2 presenter = (MainPresenter2) activity.getPresenter();
                                    presenter.notifyRingUpdated();
                                }

                                @Override
                                public void onCancel(int dialogId) {
                                    MainPresenter2 presenter = (MainPresenter2) activity.getPresenter();
                                    presenter.notifyRingUpdated();
                                }

                                @Override
                                public void onChecked(int dialogId, boolean checked) {

                                }
                            });
                    openDialog.show(activity.getSupportFragmentManager(), Integer.toString(0x1212));

                } else {
                    //check show again
                    String spTag = getShowAgainTag(chain.getAppInfo2().getPkgName());
                    MelvivanLog.info("BlackGameStartHelper", "spTag:%s", spTag);
                    // Defaults to true, so the warning shows until the user ticks the box; the
                    // cast requires the stored value to be a Boolean.
                    boolean needShow = (boolean) PrefsManager.getInstance().getValue(spTag, true);
                    if (needShow) {
                        activity.dismissFragmentByTag(Integer.toString(0x121));
                        // Confirm opens the upgrade download, cancel just closes, and neutral
                        // launches the originally chosen game through the chain.
                        SimpleDialogFragment dialog = SimpleDialogFragment.newInstanceWithMsgImage(0x121,
                                activity.getString(R.string.setting_activity_float_dialog_title),
                                Html.fromHtml(activity.getString(R.string.cjzcm_warning_tips)),
                                activity.getString(R.string.to_install_new_version),
                                activity.getString(R.string.close),
                                activity.getString(R.string.launch_game), null, -1);
                        dialog.setListener(new SimpleDialogFragment.DefaultCallback() {
                            @Override
                            public void onConfirm(int dialogId) {
                                super.onConfirm(dialogId);
                                // The upgrade dialog is built from the same pkgStore found above,
                                // and an existing one with the tag is removed first.
                                activity.dismissFragmentByTag("upgrade_multi_pkg");
                                UpgradeDialog.newInstance(buildUpgrade(pkgStore))
                                        .show(activity.getSupportFragmentManager(), "upgrade_multi_pkg");
                                MainPresenter2 presenter = (MainPresenter2) activity.getPresenter();
                                presenter.notifyRingUpdated();
                            }

                            @Override
                            public void onCancel(int dialogId) {
                                super.onCancel(dialogId);
                                MainPresenter2 presenter = (MainPresenter2) activity.getPresenter();
                                presenter.notifyRingUpdated();
                            }

                            @Override
                            public void onNeutral(int dialogId) {
                                chain.proceed(chain.getAppInfo2());
                                MainPresenter2 presenter = (MainPresenter2) activity.getPresenter();
                                presenter.notifyRingUpdated();
                            }

                            @Override
                            public void onChecked(int dialogId, boolean checked) {
                                super.onChecked(dialogId, checked);
                                // Ticked means do not show again, so the stored show flag is the
                                // negation; it is written on each toggle, not when the dialog
                                // closes.
                                PrefsManager.getInstance().putValue(spTag, !checked);
                            }
                        });
                        dialog.show(activity.getSupportFragmentManager(), Integer.toString(0x121));
                    } else {
                        chain.proceed(chain.getAppInfo2());
                    }
                }
            } else {
                chain.proceed(chain.getAppInfo2());
            }
        } else {
            chain.proceed(chain.getAppInfo2());
        }
    }

    public BlackGameInterceptor(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Public and static so other code can build the same preference key; for package p the key is
     * the fixed prefix followed directly by p.
     */
    public static String getShowAgainTag(String pkgName) {
        return "is_needs_show_again_" + pkgName;
    }

    private boolean isBlackGame(String pkgName) {
        // The query result is iterated without a null check, and an entry with a null package name
        // would throw at equals.
        List<PkgStore> list = HjDbManager.get().db().pkgStore().getBlackPkgStore();
        MelvivanLog.info("BlackGameStartHelper", "PkgStore>>>getBlackPkgStore:%s", list);
        for (PkgStore store : list) {
            if (store.getPkgName().equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    private PkgStore findDownloadingPkg() {
        List<PkgStore> list = HjDbManager.get().db().pkgStore().getDownloadPkgStore();
        MelvivanLog.info("BlackGameStartHelper", "PkgStore>>>getDownloadPkgStore:%s", list);
        // A null list and an empty list both yield null; otherwise the first entry is returned.
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Builds an upgrade description carrying a single download URL, with both model and type set
     * to 0.
     */
    private Upgrade buildUpgrade(PkgStore pkgStore) {
        Upgrade upgrade2 = new Upgrade();
        Upgrade.ConfigBean bean = new Upgrade.ConfigBean();
        bean.setTitle(activity.getString(R.string.new_version_download_title));
        bean.setDesc(activity.getString(R.string.new_version_download_desc));
        bean.setUrl(Collections.singletonList(pkgStore.getDownlaodUrl()));
        bean.setModel(0);
        upgrade2.setType(0);
        upgrade2.setConfig(bean);
        return upgrade2;
    }
}
