package com.melvivan.utman.ui.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjBaseActivity;
import com.melvivan.utman.ui.fragment.AboutFragment;

import me.yokeyword.fragmentation.SupportHelper;

/**
 * Shows the about page, AboutFragment, on its own screen.
 */
@Route(path = "/ui/activity/about")
public class AboutActivity extends HjBaseActivity {

    @Override
    public int setContentViewRes() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void initContentView() {
    }

    @Override
    public void initOthers() {
        if (SupportHelper.findFragment(getSupportFragmentManager(), AboutFragment.class) == null) {
            loadRootFragment(R.id.fragment_container, new AboutFragment());
        }
    }
}
