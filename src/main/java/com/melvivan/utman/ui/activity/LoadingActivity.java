/*
 * Shows a loading screen with an eating-beans animation while a game is prepared, then launches
 * it. initContentView reads the game name and package from the intent. For a package that
 * CaptureService targets, on Android 5.0 or later, initOthers first asks the user for screen
 * capture consent, and the flow resumes in onActivityResult. Both routes call exeInitOthers, which
 * hands the package to LoadingPresenter. The presenter answers through the View2 callbacks: icon
 * and colour updates, an install notice, a write-failure dialog, or onGameDataWriteFinished, which
 * sets shared state and starts the game.
 */
package com.melvivan.utman.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.SystemUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.base.HjMvpActivity;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.drag.floattips.FloatTipsManager;
import com.melvivan.utman.drag.service.CaptureService;
import com.melvivan.utman.helper.GlideProvider;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.helper.IconTransformation;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.mvp.presenter.LoadingPresenter;
import com.melvivan.utman.touchservice.service.ServiceConstants;
import com.melvivan.utman.widget.EatBeansView;
import com.sdsmdg.tastytoast.TastyToast;

import me.jessyan.autosize.internal.CancelAdapt;

import app.touch.AppResourceModel;
import app.touch.EatBeanContract;
import app.touch.PrefsManager;

/**
 * 点击应用，跳转动画界面并启动对应应用
 */
@Route(path = "/ui/activity/loading")
public class LoadingActivity extends HjMvpActivity<LoadingPresenter>
        implements CancelAdapt, EatBeanContract.View2 {

    private static final String TAG = "GameStartActivity";
    /**
     * Passed to the animation on every resume, so the animation restarts for 2000 ms each time the
     * screen returns.
     */
    private static final int EAT_BEANS_TIME = 2000; /* 吃豆动画执行时长(毫秒) */
    @BindView(R.id.loading_anim)
    EatBeansView mEatBeansView;

    @BindView(R.id.app_icon)
    AppCompatImageView mAivAppIcon;

    @BindView(R.id.app_name)
    TextView mTvAppName;

    private String packageName = "";
    private String gameName;
    private MediaProjectionManager mMediaProjectionManager;
    /**
     * result and intent hold the consent reply. They start as cancelled and null, and only
     * onActivityResult sets them, after an approved request.
     */
    private int result = Activity.RESULT_CANCELED;
    private Intent intent = null;
    private int REQUEST_MEDIA_PROJECTION = 1;

    @Override
    public int setContentViewRes() {
        return R.layout.activity_game_start;
    }

    @Override
    public LoadingPresenter setPresenter() {
        return new LoadingPresenter(this, new AppResourceModel());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startIntent() {
        // While no approved reply is held, the consent dialog is launched and the method returns;
        // the flow continues in onActivityResult. The projection manager is handed to HjApp at the
        // same moment.
        if (intent == null || result == Activity.RESULT_CANCELED) {
            //弹出授权框
            startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(),
                    REQUEST_MEDIA_PROJECTION);
            ((HjApp) getApplication()).setProjectionManager(mMediaProjectionManager);
            return;
        }
        Log.i(TAG, "user agree the application to capture screen");
        ((HjApp) getApplication()).setResultCode(result);
        ((HjApp) getApplication()).setResultIntent(intent);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replies to any other request code are ignored.
        if (requestCode != REQUEST_MEDIA_PROJECTION) {
            return;
        }

        // A refusal, or a reply without data, still runs exeInitOthers, so the game loads without
        // screen capture.
        if (resultCode != Activity.RESULT_OK) {
            exeInitOthers();
            return;
        }

        if (data == null || resultCode == Activity.RESULT_CANCELED) {
            exeInitOthers();
            return;
        }

        Log.i(TAG, "user agree the application to capture screen");
        result = resultCode;
        intent = data;
        //传递intent
        ((HjApp) getApplication()).setResultCode(resultCode);
        ((HjApp) getApplication()).setResultIntent(data);
        // HjApp has already received the code and intent by the time CaptureService is started.
        startService(new Intent(getApplicationContext(), CaptureService.class));
        Log.i(TAG, "start service Capture");
        exeInitOthers();

    }

    @Override
    public void initContentView() {
        if (getIntent() != null) {
            gameName = getIntent().getStringExtra("loading_game_name");
            packageName = getIntent().getStringExtra("loading_game_pkg_name");
            initOpeningTips();
        }

    }

    private void initOpeningTips() {
        // A null or empty name still fills the placeholder in the opening text, using an empty
        // argument.
        if (!TextUtils.isEmpty(gameName)) {
            mTvAppName.setText(getString(R.string.loading_opening, gameName));
        } else {
            mTvAppName.setText(getString(R.string.loading_opening, ""));
        }
    }

    /**
     * Reached from initOthers directly or, after the consent dialog, from onActivityResult. The
     * presenter steps run in this order, all for the same package.
     */
    private void exeInitOthers() {
        getPresenter().loadAppIcon(this, packageName);
        getPresenter().writeConfig(packageName);
        getPresenter().preloadParams(packageName);
        getPresenter().applyEatBeanColor(packageName);
        getPresenter().initScreenSize(this);
    }

    @Override
    public void initOthers() {


        // isTargetGamePackage decides whether capture consent is asked for at all.
        if (CaptureService.isTargetGamePackage(packageName)) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                //5.0 以上，需要动态申请屏幕捕获权限
                mMediaProjectionManager = (MediaProjectionManager) getApplication().getSystemService(MEDIA_PROJECTION_SERVICE);
                startIntent();
            } else {
                //直接走低版本方案
                exeInitOthers();
            }
        } else {
            exeInitOthers();
        }
    }

    @Override
    public void onGameDataWriteFinished(boolean isOK, String wrIno) {
        if (!isOK) {
            TastyToast.makeText(LoadingActivity.this,
                    wrIno,
                    1, 2).show();
        }
        initOpeningTips();
        // Shared package state is set before either launch path runs.
        ServiceConstants.currentPackage = packageName;
        ServiceConstants.lastPackage = gameName;
        FloatTipsManager.getInstance(getContext()).setGameFocused(true);
        // The stored tips alpha defaults to 50 and is inverted into an opacity fraction. For
        // example, 50 gives (100 - 50 - 1) * 0.01 = 0.49.
        int tipsAlpha = ((Integer) PrefsManager.getInstance().
                getValue("FloatTipsManager_SP_ALPHA_TIPS", Integer.valueOf(50))).intValue();
        FloatTipsManager.getInstance(getContext()).setAlpha((float) (
                100 - tipsAlpha - 1) * 0.01f);
        // Strategy mode 2 hands the launch to the presenter's checked path. Any other mode
        // launches directly and shows a toast if that fails.
        if (HjStrategyHelper.getInstance().currentOrDefaultStrategy(
                getContext(),
                HJDeviceManager.getInstance().getSelectedHJDevice(),
                packageName
        ).getMode() == 2) {
            getPresenter().launchAppWithCheck(packageName);
        } else {
            boolean result = SystemUtils.launchApp(LoadingActivity.this, packageName);
            if (!result) {
                TastyToast.makeText(LoadingActivity.this,
                        getString(R.string.launch_game_fail),
                        0, 3).show();
            }
            MelvivanLog.info(TAG, "launch", result);
        }
    }


    @Override
    public void onIconReady(Drawable iconDrawable) {
        GlideProvider.with(this)
                .load(iconDrawable)
                .transform(new IconTransformation())
                .into(mAivAppIcon);
    }

    @Override
    public void onGameDataWriteFailure(int code) {
        // Any dialog already shown under this tag is removed first, so repeated failures leave
        // only one dialog on screen.
        Fragment f = getSupportFragmentManager().findFragmentByTag("on_write_error");
        if (f != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(f).commitAllowingStateLoss();
        }

        SimpleDialogFragment dialog = getPresenter().createWriteErrorDialog(code, packageName);
        // Exceptions from show, for instance after the activity state was saved, are dropped, and
        // then no dialog appears.
        try {
            dialog.show(getSupportFragmentManager(), "on_write_error");
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onGameInstalling() {
        runOnUiThread(() -> {
            // The update runs on the UI thread and is skipped if the activity was destroyed in the
            // meantime. The tip string is parsed as HTML.
            if (isDestroyed()) {
                return;
            }
            if (mTvAppName != null) {
                mTvAppName.setText(Html.fromHtml(getString(R.string.install_vapp_tips)));
            }
        });
    }

    @Override
    public void onEatBeanColorReady(int colorRes) {
        mEatBeansView.setViewColor(getResources().getColor(colorRes));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mEatBeansView.startAnim(EAT_BEANS_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the user cannot leave this screen while the game loads.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public FragmentActivity getContext() {
        return this;
    }
}
