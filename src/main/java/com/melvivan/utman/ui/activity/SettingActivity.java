/*
 * Settings screen in which each switch mirrors a stored preference. The initial state is read from
 * PrefsManager, and the switch's listener writes any change back. Some listeners also push the new
 * value into live state (HjApp's ready flag, UdpTouchInputClient.useSequencedUdp,
 * FloatTipsManager), and some open an explanatory dialog through showSettingDesc when the option
 * is turned on. The tips switch controls the visibility of the alpha label and seek bar, and the
 * seek bar stores its value when a drag ends. onResume relabels the game model item from the
 * stored strategy. onViewClick opens other routed screens, starts the ADB guide off the main
 * thread, or confirms deleting the app's external-storage folder and exiting.
 */
package com.melvivan.utman.ui.activity;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melvivan.base.utils.FileUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.R;
import com.melvivan.utman.app.ActivityLifecycleTracker;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.base.HjBaseActivity;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.drag.floattips.FloatTipsManager;
import com.melvivan.utman.touchservice.adb.AdbLauncher;
import com.melvivan.utman.widget.SettingItemView;

import me.jessyan.autosize.AutoSize;

import app.touch.PrefsManager;
import app.touch.UdpTouchInputClient;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@Route(path = "/ui/activity/setting")
public class SettingActivity extends HjBaseActivity {
    private static final String TAG = "SettingActivity";
    @BindView(R.id.common_tool_bar)
    Toolbar mToolbar;
    @BindView(R.id.key_touch_force)
    SettingItemView mSivForce;
    @BindView(R.id.key_float_view_show_all)
    SettingItemView mSivFloatViewShowAll;
    @BindView(R.id.stiv_not_check_top)
    SettingItemView stiv_not_check_top;

    @BindView(R.id.stiv_com_udp)
    SettingItemView stiv_com_udp;
    @BindView(R.id.stiv_show_float_tips)
    SettingItemView stiv_show_float_tips;
    @BindView(R.id.stiv_float_tips_alpha)
    SettingItemView stiv_float_tips_alpha;
    @BindView(R.id.stiv_useai)
    SettingItemView stiv_useai;

    @BindView(R.id.fix_active)
    SettingItemView mSivFixActive;
    @BindView(R.id.delete_all_data)
    SettingItemView mDeleteData;
    @BindView(R.id.game_strategy)
    SettingItemView mSivGameModel;
    @BindView(R.id.seekbar_tips_alpha)
    SeekBar seekbar_tips_alpha;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int setContentViewRes() {
        return R.layout.activity_setting;
    }

    @Override
    public void initContentView() {
        // Back navigation goes through onBackPressedSupport, so the toolbar arrow behaves like the
        // system back key.
        mToolbar.setNavigationOnClickListener(view -> onBackPressedSupport());
        mToolbar.setTitle(R.string.setting_title);


    }

    @Override
    public void initOthers() {
        // The stored value is applied before the listener is attached, so restoring the initial
        // state does not run this write-back listener.
        mSivForce.setCheck(PrefsManager.getInstance().isSuperTouchMap());
        mSivForce.setOnCheckedChangeListener((compoundButton, aBoolean) -> {
            MelvivanLog.info(TAG, "check super touch  %s", aBoolean);
            PrefsManager.getInstance().setSuperTouchMap(aBoolean);
        });
        // The key defaults to true when unset, and the cast requires the stored value to be a
        // Boolean.
        mSivFloatViewShowAll.setCheck((boolean) PrefsManager.getInstance().getValue("permission_read_app_info", true));
        mSivFloatViewShowAll.setOnCheckedChangeListener((btn, is) -> {
            PrefsManager.getInstance().putValue("permission_read_app_info", is);
            // Besides storing the value, the app-wide ready flag is set at once; the explanatory
            // dialog appears only when the option is switched on.
            HjApp.getInstance().setReady(is);
            if (is)
                showSettingDesc(getString(R.string.dragv_feedback_detect_hint_name), getString(R.string.force_show_float_view_desc));
        });

        stiv_com_udp.setCheck((boolean) PrefsManager.getInstance().getValue("SP_COM_UDP", false));
        stiv_com_udp.setOnCheckedChangeListener((fix, is)->{
            PrefsManager.getInstance().putValue("SP_COM_UDP", is);
            // The static flag is set alongside the preference, so the in-memory setting follows
            // the switch from this point on.
            UdpTouchInputClient.useSequencedUdp = is;
            if(is)
                showSettingDesc(getString(R.string.dragv_feedback_detect_hint_name), getString(R.string.com_udp_desc));
        });

        // Read once and reused below to set the initial visibility of the alpha label and seek
        // bar; the default false hides them.
        boolean _switch = (boolean) PrefsManager.getInstance().getValue("FloatTipsManager_SP_SHOW_TIPS", false);
        stiv_show_float_tips.setCheck(_switch);
        stiv_show_float_tips.setOnCheckedChangeListener((fix, is)->{
            PrefsManager.getInstance().putValue("FloatTipsManager_SP_SHOW_TIPS", is);
            FloatTipsManager.getInstance(SettingActivity.this).setTipsEnabled(is);
            // The alpha controls are shown only while tips are enabled, matching the initial state
            // set from _switch.
            stiv_float_tips_alpha.setVisibility(is? View.VISIBLE : View.GONE);
            seekbar_tips_alpha.setVisibility(is?View.VISIBLE:View.GONE);
        });
        boolean useai = (boolean) PrefsManager.getInstance().getValue("sp_useai_detect", true);
        stiv_useai.setCheck(useai);
        // This option is only stored; nothing else is updated here.
        stiv_useai.setOnCheckedChangeListener((fix, is)->{
            PrefsManager.getInstance().putValue("sp_useai_detect", is);
        });

        // Defaults to 50 and is the same int the seek bar later writes, so the label shows, for
        // example, "50".
        int alpha = (int) PrefsManager.getInstance().getValue("FloatTipsManager_SP_ALPHA_TIPS", 50);
        stiv_float_tips_alpha.setVisibility(_switch ? View.VISIBLE : View.GONE);
        stiv_float_tips_alpha.setItemText(null, null, ""+alpha);
        seekbar_tips_alpha.setVisibility(_switch ? View.VISIBLE : View.GONE);
        seekbar_tips_alpha.setProgress(alpha);
        seekbar_tips_alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PrefsManager.getInstance().putValue("FloatTipsManager_SP_ALPHA_TIPS", seekBar.getProgress());
                stiv_float_tips_alpha.setItemText(null, null, ""+seekBar.getProgress());
            }
        });


        // Defaults to false, meaning the check stays on until the user turns this option on.
        stiv_not_check_top.setCheck((boolean) PrefsManager.getInstance().getValue("sp_not_check_top_aty", false));
        stiv_not_check_top.setOnCheckedChangeListener((compoundButton, aBoolean) -> {
            MelvivanLog.info(TAG, "check show float view all time  %s", aBoolean);
            PrefsManager.getInstance().putValue("sp_not_check_top_aty", aBoolean);
            if (aBoolean)
                showSettingDesc(getString(R.string.dragv_feedback_detect_hint_name), getString(R.string.not_check_top_desc));
        });

        // In the sandbox environment these two items are hidden, yet their stored values were
        // still loaded and their listeners attached above.
        if(ServerConfig.environment == ServerConfig.EnvType.envSandbox){
            stiv_not_check_top.setVisibility(View.GONE);
            stiv_com_udp.setVisibility(View.GONE);
        }


    }

    @Override
    protected void onResume() {
        // Re-read on every resume because the strategy is changed in the game model screen opened
        // from here.
        super.onResume();
        String gameModelName = getString(R.string.game_model_auto);
        int strategy = PrefsManager.getInstance().getGameModelStrategy();
        // -2 is the automatic mode, 0..2 are the fixed game models
        switch (strategy) {
            // Any value outside -2, 0, 1 and 2 falls through with the automatic-mode label set
            // just above.
            case -2:
                gameModelName = getString(R.string.game_model_auto);
                break;
            case 0:
                gameModelName = getString(R.string.game_model_utman);
                break;
            case 1:
                gameModelName = getString(R.string.game_model_xiaoy);
                break;
            case 2:
                gameModelName = getString(R.string.game_model_goplay);
                break;
        }
        mSivGameModel.setItemText(null, null, gameModelName);
    }

    @OnClick({R.id.fix_active, R.id.delete_all_data, R.id.game_strategy, R.id.about})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.about:
                getRouter().build("/ui/activity/about").navigation();
                break;
            case R.id.fix_active:
                // subscribeOn(io) runs launchAdbGuide on an io thread; the emitter sends nothing,
                // so observeOn(main) has no signal to move.
                Observable.create((ObservableOnSubscribe<Object>)
                        emitter -> AdbLauncher.launchAdbGuide(SettingActivity.this))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe();
                break;
            case R.id.game_strategy:
                getRouter().build("/ui/activity/setting_game_model").navigation();
                break;
            case R.id.delete_all_data:
                // Cancels AutoSize's density adaptation for this activity before the dialog is
                // built, so the dialog is measured with the system density.
                AutoSize.cancelAdapt(this);
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_common)
                        .setMessage(R.string.delete_all_data)
                        .setPositiveButton(R.string.confirm, (dialog, which) -> {
                            // Deletes the "utman" directory under external storage, then asks the
                            // lifecycle tracker to exit the app.
                            FileUtils.deleteDir(Environment.getExternalStorageDirectory().getAbsolutePath()
                                    + "/utman", true);
                            ActivityLifecycleTracker.getInstance().exitApp();
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                alertDialog.show();
                // Window attributes are changed after show(); the width is 90% of the screen, so
                // 1080 px gives 1080 * 9 / 10 = 972 px, multiplied before the integer division.
                WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
                layoutParams.width = ScreenUtils2.getScreenWidth(this) * 9 / 10;
                layoutParams.gravity = Gravity.CENTER;
                alertDialog.getWindow().setAttributes(layoutParams);
                break;
            default:
                // Clicks on ids without a case are only logged.
                MelvivanLog.warn(TAG, "onClick : click not deal");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showSettingDesc(String title, String content) {
        // Any earlier explanation dialog under the same tag is removed first, so a new one is not
        // added on top of it.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("show_setting_desc");
        if (fragment != null)
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        SimpleDialogFragment simpleDialogFragment = SimpleDialogFragment.newInstance(0, title, content, getString(R.string.confirm), "");
        // The dialog dismisses itself when SimpleDialogFragment reports onChecked; the other
        // callbacks keep DefaultCallback's behavior.
        simpleDialogFragment.setListener(new SimpleDialogFragment.DefaultCallback() {
            @Override
            public void onChecked(int type, boolean isChecked) {
                simpleDialogFragment.dismissAllowingStateLoss();
            }
        });
        simpleDialogFragment.show(getSupportFragmentManager(), "show_setting_desc");
    }
}
