package com.melvivan.utman.touchservice.adb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;

import app.touch.PermissionUtils;

public class AdbGuideActivity extends Activity {

    @BindView(R.id.usb_debug_adb_enable)
    SuperTextView mStvAdbEnable;
    @BindView(R.id.usb_debug_image)
    ImageView mIvImageDesc;
    @BindView(R.id.usb_debug_web_guide)
    TextView mTvWebGuide;

    @BindView(R.id.btn_to_open)
    Button mBtnToOpen;

    @BindView(R.id.common_tool_bar)
    Toolbar mToolbar;

    private static Boolean adbNotOpen = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_fix_active);
        ButterKnife.bind(this);

        mTvWebGuide.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mToolbar.setNavigationOnClickListener((view)-> {
            onNavigationClick(view);
        });
        mToolbar.setTitle(R.string.fix_active_bar_title);

        int id = PermissionUtils.GuideResources.getUsbRebootGuideImage(this);
        mIvImageDesc.setImageResource(id);
    }

    private void onNavigationClick(View view){
        PermissionUtils.SettingsJumper.openGameHouse(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkAdbStatusAsync();
    }

    @OnClick({R.id.btn_to_open, R.id.usb_debug_web_guide})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_to_open:
                if (adbNotOpen) {
                    try {
                        //执行Intent跳转
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));

                        //如果浮窗未显示，先初始化浮窗
                        if (!PermissionUtils.FloatTipsWindow.getInstance().isShowing())
                            PermissionUtils.FloatTipsWindow.getInstance().initView(this);
                        //延时显示提示窗口
                        view.postDelayed(() -> showFloatTips(), 500);
                    } catch (Exception e) {
                        finish();
                    }
                } else {
                    AdbLauncher.runAdbScriptAsync();
                    finish();
                }
                break;
            case R.id.usb_debug_web_guide:
                ARouter.getInstance()
                        .build("/ui/activity/web")
                        .withString("web_extra_url", "http://forum.example/forum.php?mod=viewthread&tid=778&extra=")
                        .navigation();
                break;
            default:
                break;
        }
    }

    private void showFloatTips() {
        showFloatWindow(getString(R.string.fix_active_float_tips));
    }

    /**
     * 隐藏浮窗提示消息
     */
    private void hideFloatWindow() {
        PermissionUtils.FloatTipsWindow.getInstance().dismiss();
    }

    private void showFloatWindow(String str) {
        if (PermissionUtils.AdbPermission.isFloatPermissionGranted(this)) {
            PermissionUtils.FloatTipsWindow.getInstance().show2(str, this::onFloatWindowClicked);
        } else
            MelvivanLog.info("AdbGuideActivity", "no float permission");
    }

    private void onFloatWindowClicked(View v) {
        //隐藏浮窗提示
        hideFloatWindow();
        //关闭页面
        finish();
        new Thread(this::launchAdbActivation).start();
    }

    private void launchAdbActivation() {
        AdbLauncher.launchAdbGuide(this);
    }

    private void checkAdbStatusAsync() {
        new Thread(this::checkAdbStatus).start();
    }

    private void checkAdbStatus() {
        Boolean openStatus = AdbConnector.isSocketOpen();
        adbNotOpen = !openStatus;
        if (openStatus) {
            AdbLauncher.launchAdbGuide(this);
        }
    }

}
