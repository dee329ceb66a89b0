/*
 * Guards launches of packages that the PkgStore table lists as black. When the launched package is
 * listed and a download entry exists, it offers to open that entry's package if it is installed,
 * or else to install it through an UpgradeDialog. The second dialog also has a button that leads,
 * through a warning dialog, to continuing the original launch. An unlisted package, or a listed
 * one with no download entry, continues and then posts a BusEvent of type 9 on EventBus. Each
 * dialog here is shown only after any earlier one with the same tag has been dismissed.
 */
package com.melvivan.utman.helper.interceptor;

import android.text.Html;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.SystemUtils;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.beans.Upgrade;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.db.entity.PkgStore;
import com.melvivan.utman.helper.MainGameItemHelper;
import com.melvivan.utman.ui.fragment.UpgradeDialog;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.touch.ByteUtils3;

public class MultiPkgNameInterceptor implements MainGameItemHelper.Interceptor {
    private MainActivity activity;

    public MultiPkgNameInterceptor(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void intercept(MainGameItemHelper.Interceptor.Chain chain) {
        // A listed package never reaches the EventBus post, even when the user later continues
        // from the warning dialog.
        if (isBlackPkg(chain.getAppInfo2().getPkgName())) {
            PkgStore pkgStore = findDownloadPkg();
            // With no download entry there is nothing to offer, so the launch continues as if the
            // package were not listed.
            if (pkgStore != null) {
                boolean installed = ByteUtils3.isPackageInstalled(activity, pkgStore.getPkgName());
                // installed chooses between the two dialogs below; both use request code and tag
                // 4626, so only one of them is on screen at a time.
                if (installed) {
                    activity.dismissFragmentByTag(Integer.toString(4626));
                    SimpleDialogFragment dialogFragment = SimpleDialogFragment.newInstance(4626,
                            activity.getString(R.string.permssion_usb_debug_requested_title),
                            activity.getString(R.string.black_game_not_support_tip),
                            activity.getString(R.string.to_open_game),
                            activity.getString(R.string.close));
                    dialogFragment.setListener(new SimpleDialogFragment.DialogCallback() {
                        @Override
                        public void onConfirm(int requestCode) {
                            // Confirming opens the download entry's package rather than the one
                            // being launched; neither button of this dialog continues the chain.
                            SystemUtils.launchApp(activity, pkgStore.getPkgName());
                            activity.getPresenter().notifyRingUpdated();
                        }

                        @Override
                        public void onCancel(int requestCode) {
                            activity.getPresenter().notifyRingUpdated();
                        }

                        @Override
                        public void onChecked(int requestCode, boolean isChecked) {

                        }
                    });
                    dialogFragment.show(activity.getSupportFragmentManager(), Integer.toString(4626));
                } else {
                    activity.dismissFragmentByTag(Integer.toString(4626));
                    SimpleDialogFragment downloadDialog = SimpleDialogFragment.newInstanceWithMsgImage(4626,
                            activity.getString(R.string.permssion_usb_debug_requested_title),
                            activity.getString(R.string.black_not_support_install_new_tip),
                            activity.getString(R.string.to_install_new_version),
                            activity.getString(R.string.close),
                            activity.getString(R.string.add_still),
                            "",
                            -1);
                    downloadDialog.setListener(new SimpleDialogFragment.DefaultCallback() {
                        @Override
                        public void onConfirm(int requestCode) {
                            // The upgrade is built from the download entry's URL, and the chain is
                            // not continued here.
                            activity.dismissFragmentByTag("upgrade_multi_pkg");
                            UpgradeDialog.newInstance(buildUpgrade(pkgStore))
                                    .show(activity.getSupportFragmentManager(), "upgrade_multi_pkg");
                            activity.getPresenter().notifyRingUpdated();
                        }

                        @Override
                        public void onCancel(int requestCode) {
                            activity.getPresenter().notifyRingUpdated();
                        }

                        @Override
                        public void onNeutral(int requestCode) {
                            // The neutral callback is the only path from this dialog that can
                            // still lead to the original launch, through showSimulatorWarning.
                            super.onNeutral(requestCode);
                            showSimulatorWarning(chain);
                        }

                        @Override
                        public void onChecked(int requestCode, boolean isChecked) {

                        }
                    });
                    downloadDialog.show(activity.getSupportFragmentManager(), Integer.toString(4626));
                }
            } else {
                chain.proceed(chain.getAppInfo2());
                postBusEvent();
            }
        } else {
            chain.proceed(chain.getAppInfo2());
            postBusEvent();
        }
    }

    /**
     * Scans the black list linearly with exact name matching; an empty list returns false.
     */
    private boolean isBlackPkg(String pkgName) {
        List<PkgStore> blackPkgStore = HjDbManager.get().db().pkgStore().getBlackPkgStore();
        MelvivanLog.info("MultiPkgNameGuideInterceptor", "PkgStore>>>getBlackPkgStore:%s", blackPkgStore);
        for (PkgStore pkgStore : blackPkgStore) {
            if (pkgStore.getPkgName().equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first download entry, or null for a null or empty list; later entries are
     * ignored.
     */
    private PkgStore findDownloadPkg() {
        List<PkgStore> downloadPkgStore = HjDbManager.get().db().pkgStore().getDownloadPkgStore();
        MelvivanLog.info("MultiPkgNameGuideInterceptor", "PkgStore>>>getDownloadPkgStore:%s", downloadPkgStore);
        if (downloadPkgStore != null && downloadPkgStore.size() > 0) {
            return downloadPkgStore.get(0);
        }
        return null;
    }

    /**
     * Second step after the neutral button: only its confirm continues the chain with the original
     * app info. Cancel leaves the launch stopped and, unlike the other dialogs here, does not call
     * notifyRingUpdated.
     */
    private void showSimulatorWarning(MainGameItemHelper.Interceptor.Chain chain) {
        activity.dismissFragmentByTag(Integer.toString(4625));
        // The message goes through Html.fromHtml, so markup in the string resource is rendered.
        SimpleDialogFragment dialogFragment = SimpleDialogFragment.newInstanceWithScale(4625,
                activity.getString(R.string.simulator_detect_warning_title),
                Html.fromHtml(this.activity.getString(R.string.cjzcm_warning_tips)), activity.getString(R.string.go_on_add),
                activity.getString(R.string.cancel), "", -2, 0);
        dialogFragment.setListener(new SimpleDialogFragment.DialogCallback() {
            @Override
            public void onConfirm(int requestCode) {
                chain.proceed(chain.getAppInfo2());
            }

            @Override
            public void onCancel(int requestCode) {
            }

            @Override
            public void onChecked(int requestCode, boolean isChecked) {
            }
        });
        dialogFragment.show(activity.getSupportFragmentManager(), Integer.toString(4625));
    }

    /**
     * Builds a minimal Upgrade for UpgradeDialog: title and description from resources, a
     * one-element URL list from getDownlaodUrl, and model and type both set to 0.
     */
    private Upgrade buildUpgrade(PkgStore blackPkgStore) {
        Upgrade upgrade = new Upgrade();
        Upgrade.ConfigBean cfg = new Upgrade.ConfigBean();
        cfg.setTitle(activity.getString(R.string.new_version_download_title));
        cfg.setDesc(activity.getString(R.string.new_version_download_desc));
        cfg.setUrl(Collections.singletonList(blackPkgStore.getDownlaodUrl()));
        cfg.setModel(0);
        upgrade.setType(0);
        upgrade.setConfig(cfg);
        return upgrade;
    }

    /**
     * Called right after chain.proceed returns on both plain paths of intercept, so listeners get
     * type 9 once the rest of the chain has been started.
     */
    private void postBusEvent() {
        EventBus.getDefault().post(new BusEvent(9));
    }
}
