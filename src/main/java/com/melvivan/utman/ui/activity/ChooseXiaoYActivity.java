package com.melvivan.utman.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;

import app.touch.PrefsManager;

/**
 * Chooses the XiaoY game mode (1), as GameModelActivity does for its XiaoY row, and closes.
 */
@Route(path = "/ui/activity/choose_xiaoy")
public class ChooseXiaoYActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefsManager.getInstance().setGameModelStrategy(1);
        finish();
    }
}
