package com.melvivan.gamehouse;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjBaseActivity;
import com.melvivan.utman.ui.fragment.SimulateClickFragment;

import me.yokeyword.fragmentation.SupportHelper;

/**
 * Device activation screen. It starts with SimulateClickFragment, which checks that injected
 * touches work and posts BusEvent(4) on success; otherwise the activation guide
 * (GuideActOrConnFragment, then ActiveFragment) takes over.
 */
@Route(path = "/ui/activity/housebegin")
public class GameHouseBegin extends HjBaseActivity {

    @Override
    public int setContentViewRes() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void initContentView() {
    }

    @Override
    public void initOthers() {
        // A recreated activity keeps its fragments, so the root one is added only once.
        if (SupportHelper.findFragment(getSupportFragmentManager(), SimulateClickFragment.class) == null) {
            loadRootFragment(R.id.fragment_container, SimulateClickFragment.newInstance());
        }
    }
}
