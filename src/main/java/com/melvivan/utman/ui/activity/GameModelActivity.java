/*
 * Shows four selectable game model rows and keeps the chosen model in PrefsManager. On start,
 * initOthers reads the stored value, and initViewsByModel marks exactly one row with the focus
 * drawable. Each click in onViewClick maps the clicked id to a model value, saves it, then
 * repaints the rows the same way, so the stored value and the marked row stay in step.
 */
package com.melvivan.utman.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjBaseActivity;
import com.melvivan.utman.widget.SettingItemView;

import app.touch.PrefsManager;

@Route(path = "/ui/activity/setting_game_model")
public class GameModelActivity extends HjBaseActivity {

    @BindView(R.id.common_tool_bar)
    Toolbar mToolBar;

    @BindView(R.id.game_model_auto)
    SettingItemView mSIVAuto;

    @BindView(R.id.game_model_utman)
    SettingItemView mSIVUtman;

    @BindView(R.id.game_model_xiaoy)
    SettingItemView mSIVXiaoY;

    @BindView(R.id.game_model_goplay)
    SettingItemView mSIVGoPlay;

    @Override
    public int setContentViewRes() {
        return R.layout.activity_game_model;
    }

    @Override
    public void initContentView() {
        mToolBar.setTitle(R.string.activity_game_model_title);
        mToolBar.setNavigationOnClickListener(v -> onBackPressedSupport());
    }

    @Override
    public void initOthers() {
        initViewsByModel(PrefsManager.getInstance().getGameModelStrategy());
    }

    // Model values: -2 auto, 0 Utman, 1 XiaoY, 2 GoPlay
    @OnClick({R.id.game_model_auto,R.id.game_model_utman,
            R.id.game_model_xiaoy, R.id.game_model_goplay, R.id.btn_reset})
    void onViewClick(View view) {
        int id = view.getId();
        // Starts from the stored value, so an id that matches no case writes the same value back
        // unchanged.
        int newModel = PrefsManager.getInstance().getGameModelStrategy();
        switch (id) {
            case R.id.game_model_auto:
                newModel = -2;
                break;
            case R.id.game_model_utman:
                newModel = 0;
                break;
            case R.id.game_model_xiaoy:
                newModel = 1;
                break;
            case R.id.game_model_goplay:
                newModel = 2;
                break;
            // Reset gives the same value as the auto row, -2.
            case R.id.btn_reset:
                newModel = -2;
                break;
            default: break;
        }

        PrefsManager.getInstance().setGameModelStrategy(newModel);
        initViewsByModel(newModel);
    }


    public void resetAllViews() {
        mSIVAuto.setEndDrawable(null);
        mSIVUtman.setEndDrawable(null);
        mSIVXiaoY.setEndDrawable(null);
        mSIVGoPlay.setEndDrawable(null);
    }


    public void focus(SettingItemView view) {
        view.setEndDrawable(getResources().getDrawable(R.drawable.drag_config_item_foc));
    }

    private void initViewsByModel(int strategyModel) {

        // Clearing every row first leaves only one end drawable. For example, moving from 1 to 2
        // removes the XiaoY mark before GoPlay gets one.
        resetAllViews();

        switch (strategyModel) {
            case 0:
                focus(mSIVUtman);
                break;
            case 1:
                focus(mSIVXiaoY);
                break;
            case 2:
                focus(mSIVGoPlay);
                break;
            // Any value other than 0, 1 or 2 marks the auto row, including -2 and an unexpected
            // stored value such as 5. The stored value itself is not changed here.
            default:
                focus(mSIVAuto);
                break;
        }

    }
}
