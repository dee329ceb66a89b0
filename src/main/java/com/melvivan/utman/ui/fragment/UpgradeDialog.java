/*
 * Shows an upgrade prompt for either the app or the device firmware, depending on the Upgrade
 * passed in through newInstance's arguments. initViews hides both view groups, then fills and
 * reveals only the group that matches isAppUpgrade, and tags that group's button with the Upgrade
 * so onViewClick can read it back. A forced upgrade makes the dialog non-cancelable and swallows
 * the back key. The app button downloads the first URL through a downloader created on first use,
 * whose progress and finish callbacks drive the progress bar and launch the installer. The
 * firmware button routes to the device info screen and dismisses, and onDestroy detaches the
 * download callbacks.
 */
package com.melvivan.utman.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.FileUtils;
import com.melvivan.base.utils.LogUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjBaseDialogFragment;
import com.melvivan.utman.beans.Upgrade;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.touch.ApiClient;
import app.touch.DownloadInfo;
import app.touch.ToastUtil;

@Route(path = "/ui/fragment/upgrade")
public class UpgradeDialog extends HjBaseDialogFragment{

    @BindView(R.id.upgrade_header_title)
    AppCompatTextView mTvAppTitle;
    @BindView(R.id.upgrade_body_content)
    AppCompatTextView mTvAppContent;

    @BindView(R.id.upgrade_fw_header_title)
    AppCompatTextView mTvFwTitle;
    @BindView(R.id.upgrade_fw_body_content)
    AppCompatTextView mTvFwContent;
    @BindView(R.id.pb_upgrade_download)
    ProgressBar     mPbDownloadProgress;
    @BindView(R.id.superTextView)
    SuperTextView   mAppDownload;
    @BindView(R.id.stv_upgrade_fw_upgrade)
    SuperTextView   mFwDownload;
    /**
     * Created on the first app-download click and reused for later clicks, so its listeners are
     * set only once; it stays null until then, which onDestroy checks.
     */
    private ApiClient.Downloader downloader;

    /**
     * Read from the arguments in initViews; onCreateDialog applies the force-upgrade settings only
     * if this is already set when it runs.
     */
    private Upgrade upgradeInfo;
    /**
     * Each list holds the title, content and button of one upgrade kind, so a kind can be shown or
     * hidden as a unit.
     */
    private List<View> appViews, fwViews;

    /**
     * Stores the Upgrade as a Parcelable under the key that initViews reads back; a null upgrade
     * leaves both view groups hidden.
     */
    public static UpgradeDialog newInstance(Upgrade upgrade) {
        UpgradeDialog fragment = new UpgradeDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("UpgradeDialog_info", upgrade);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.upgrade_dialog;
    }

    @Override
    protected void initViews() {
        appViews = new ArrayList<>();
        appViews.add(mTvAppTitle);
        appViews.add(mTvAppContent);
        appViews.add(mAppDownload);

        fwViews = new ArrayList<>();
        fwViews.add(mTvFwTitle);
        fwViews.add(mTvFwContent);
        fwViews.add(mFwDownload);
        // Lets long descriptions scroll inside their own text views instead of stretching the
        // dialog.
        mTvFwContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        mTvAppContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        //初始化不可见
        setFwViewsVisibility(View.GONE);
        setAppViewsVisibility(View.GONE);

        Bundle bundle = getArguments();
        if (null != bundle) {
            upgradeInfo = bundle.getParcelable("UpgradeDialog_info");

            // Without a config nothing is revealed, so both groups stay GONE.
            if (upgradeInfo != null && upgradeInfo.getConfig() != null) {
                if (upgradeInfo.isAppUpgrade()) {
                    setAppViewsVisibility(View.VISIBLE);
                    mTvAppTitle.setText(upgradeInfo.getConfig().getTitle());
                    mTvAppContent.setText(upgradeInfo.getConfig().getDesc() + "\n");
                    // The tag carries the Upgrade to onViewClick; only the visible kind's button
                    // gets one, so the other button would take the error branch there.
                    mAppDownload.setTag(upgradeInfo);
                } else {//fw upgrade
                    setFwViewsVisibility(View.VISIBLE);
                    mTvFwTitle.setText(upgradeInfo.getConfig().getTitle());
                    mTvFwContent.setText(upgradeInfo.getConfig().getDesc() + "\n");
                    mFwDownload.setTag(upgradeInfo);
                }
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        // For forced upgrades, outside taps, cancel and the back key are all blocked, so the user
        // cannot close the dialog that way.
        if (upgradeInfo != null && upgradeInfo.getConfig() != null) {
            if (upgradeInfo.getConfig().isForceUpgrade()) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setOnKeyListener((di, i, event) -> isBackKey(di, i, event));
            }
        }
        return dialog;
    }

    /**
     * Returning true consumes the event, so both the down and up events of the back key are
     * swallowed; every other key returns false and is handled normally.
     */
    private static boolean isBackKey(DialogInterface di, int i, KeyEvent event) {
        if (i == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    @SuppressWarnings("ConstantConditions")
    @OnClick({R.id.superTextView, R.id.stv_upgrade_fw_upgrade})
    void onViewClick(View v) {
        Upgrade upgrade = (Upgrade) v.getTag();

        // Missing data shows an error toast and closes the dialog rather than starting a download
        // or navigation.
        if (null == upgrade || null == upgrade.getConfig()) {
            ToastUtil.showToast(getContext(), R.string.upgrade_data_error, Toast.LENGTH_SHORT);
            dismissAllowingStateLoss();
            return;
        }

        switch (v.getId()) {
            case R.id.superTextView:
                // The listeners are method references to this dialog; repeated clicks reuse the
                // same downloader and restart the bar at 0.
                if (null == downloader) {
                    downloader = ApiClient.getInstance().getDownloader();
                    downloader.setFinishListener(this::onDownloadFinished);
                    downloader.setProgressListener(this::onDownloadProgress);
                }
                mPbDownloadProgress.setVisibility(View.VISIBLE);
                mPbDownloadProgress.setProgress(0);
                // An empty list leaves the bar visible at 0 with no download started.
                List<String> urls = upgrade.getConfig().getUrl();
                if(!urls.isEmpty()){
                    // 只是使用了第一个
                    downloader.downloadUrl(upgrade.getConfig().getUrl().get(0));
                }

                break;
            case R.id.stv_upgrade_fw_upgrade:
                // Passes the firmware version and force flag to the device info screen, with both
                // the update type and the target mode set to 4, then closes this dialog.
                ARouter.getInstance().build("/ui/activity/device_info")
                        .withString("extra_fw_latest_ver", upgrade.getConfig().getVersion())
                        .withInt("extra_fw_update_type", 4)
                        .withBoolean("extra_fw_update_force", upgrade.getConfig().isForceUpgrade())
                        .withInt("com.melvivan.fw_target_mode", 4)
                        .withBoolean("extra_pop_fw_dialog", true)
                        .navigation();
                dismissAllowingStateLoss();
                break;
            default:
        }
    }

    /**
     * Called by the downloader once a file is saved: it fills the bar, builds an install intent
     * for the saved file through FileUtils with the given file-provider authority, and restores
     * the button label. Every view is null-checked because the bindings may already be cleared
     * when the callback arrives.
     */
    private void onDownloadFinished(final DownloadInfo downloadInfo){
        LogUtils.info("UpgradeDialog", "downloadInfo:%s", downloadInfo);
        if (null != mPbDownloadProgress) {
            mPbDownloadProgress.setProgress(100);
        }
        // getActivity is null once the dialog is detached, and then the installer is not started.
        if (null != getActivity()) {
            Intent intent = FileUtils.createInstallIntent(getActivity(), new File(downloadInfo.getSavePath()), "com.sta.mz.fileprovider");
            startActivity(intent);
        }
        if (null != mAppDownload) {
            mAppDownload.setText(R.string.upgrade);
        }
    }

    private void onDownloadProgress(long readLength, long totalLength, boolean done) {
        // Computed in float so the ratio does not truncate to 0: 512 of 2048 bytes gives 0.25 *
        // 100 = 25, shown on the button as 25%. The done flag is not read here; completion is
        // handled by onDownloadFinished.
        int progress = (int) ((readLength / (float) totalLength) * 100);
        if (null != mPbDownloadProgress) {
            mPbDownloadProgress.setProgress(progress);
        }
        if (null != mAppDownload) {
            mAppDownload.setText(String.format("%s%%", progress));
        }
    }

    /**
     * 装载了App更新的view，在获取到更新数据时，才有必要可见
     */
    private void setAppViewsVisibility(int visibility) {
        for (View v : appViews) {
            v.setVisibility(visibility);
        }
    }

    /**
     * 装载了固件更新的view，在获取到更新数据时，才有必要可见
     */
    private void setFwViewsVisibility(int visibility) {
        for (View v : fwViews) {
            v.setVisibility(visibility);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The downloader exists only if a download was requested.
        if (null != downloader) {
            //避免内存泄露
            downloader.setFinishListener(null);
            downloader.setProgressListener(null);
        }
    }
}
