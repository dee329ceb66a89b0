/*
 * Shows the guide fragment chosen for the selected device and the package given in pkgName.
 * initOthers injects pkgName, shows the floating tips window if it is not already up, and asks
 * PermissionUtils.findGuideFragment for a fragment. If there is none it posts BusEvent(2) and
 * closes; otherwise it loads the fragment as root unless one of the same class already exists.
 */
package com.melvivan.utman.ui.activity;

import android.support.v7.widget.Toolbar;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjBaseActivity;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.hjdevice.HJDeviceManager;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportHelper;

import app.touch.PermissionUtils;

@Route(path = "/ui/activity/tutorial")
public class TutorialActivity extends HjBaseActivity {
    @Autowired(name = "tutorial_pkg") String pkgName;
    @BindView(R.id.common_tool_bar) Toolbar mToolbar;

    @Override
    public int setContentViewRes() {
        return R.layout.activity_tutorial;
    }

    @Override
    public void initContentView() {
        setSupportActionBar(mToolbar);
        mToolbar.setTitle(R.string.tutorial_title);
        mToolbar.setNavigationOnClickListener(view -> {
            onBackPressedSupport();
        });
    }

    @Override
    public void initOthers() {
        // Injection must happen before pkgName is read for the guide lookup below.
        ARouter.getInstance().inject(this);
        if(!PermissionUtils.FloatTipsWindow.getInstance().isShowing())
            PermissionUtils.FloatTipsWindow.getInstance()
                    .initView(this);
        ISupportFragment target = PermissionUtils.findGuideFragment(this, HJDeviceManager.getInstance().getSelectedHJDevice(), pkgName);
        if(target == null){
            RxBus.getInstance().post(new BusEvent(2));
            finish();
            return;
        }
        // Matching by class keeps a second copy from being added when the fragment manager already
        // holds one, for example after the activity is recreated.
        ISupportFragment support = SupportHelper.findFragment(getSupportFragmentManager(), target.getClass());
        if (support == null) {
            loadRootFragment(R.id.tutorial_fl_container, target);
        }
    }

}
