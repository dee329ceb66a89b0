/*
 * Hosts two firmware-list pages, formal and test, in a ViewPager with tabs, under a toolbar whose
 * back arrow finishes the activity. onCreate loads the two tab titles, adds tabs for them, then
 * builds the adapter. The titles and fragments are paired by index, and setupWithViewPager links
 * the tabs to the pages.
 */
package com.melvivan.utman.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.OadFragmentPagerAdapter;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.ui.activity.adapter.FormalOadListFragment;
import com.melvivan.utman.ui.activity.adapter.TestOadListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 固件列表，分为正式版和测试版两个Fragment
 */
@Route(path = "/ui/activity/oad_list")
public class FwListActivity extends AppCompatActivity {

    public static final String EXTRA_FW_LIST = "com.melvivan.dev_fw_list";
    public static final String EXTRA_TEST_FW_LIST = "com.melvivan.dev_fw_list_test";
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private OadFragmentPagerAdapter mAdapter;

    private String[] mTitles;
    private ArrayList<HistoryFwBean> mMenuItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fw_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.common_tool_bar);
        toolbar.setTitle(getString(R.string.action_fw_select));
        toolbar.setNavigationOnClickListener(v -> finish());
        // Index 0 is formal and index 1 is test; this order must match the fragments list in
        // setupWithViewPager.
        mTitles = new String[2];
        mTitles[0] = getString(R.string.oad_list_tab_formal);
        mTitles[1]  = getString(R.string.oad_list_tab_test);
        mTabLayout =  (TabLayout) findViewById(R.id.tl_main);
        mViewPager =  (ViewPager) findViewById(R.id.vp_main);
        // TabLayout.setupWithViewPager removes existing tabs and rebuilds them from the adapter's
        // page titles, so the tabs added here are replaced.
        addTabToTabLayout();
        setupWithViewPager();

    }

    private void addTabToTabLayout() {
        for (int i = 0; i < mTitles.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(mTitles[i]));
        }
    }

    private void setupWithViewPager() {
        // Adapter positions follow this list, so position 0 shows formal firmware and position 1
        // shows test firmware.
        List<Fragment> fragments = new ArrayList<>();
        FormalOadListFragment formalOadListFragment = new FormalOadListFragment();
        TestOadListFragment testOadListFragment = new TestOadListFragment();
        fragments.add(formalOadListFragment);
        fragments.add(testOadListFragment);

        mAdapter = new OadFragmentPagerAdapter(getSupportFragmentManager());
        mAdapter.setData(mTitles, fragments);
        mViewPager.setAdapter(mAdapter);
        //set up viewpager and tablayout
        mTabLayout.setupWithViewPager(mViewPager);
    }
}
