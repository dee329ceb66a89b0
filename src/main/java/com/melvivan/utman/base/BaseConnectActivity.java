package com.melvivan.utman.base;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.melvivan.utman.R;

/**
 * A screen with a tab bar over a pager; it shows getFirstFragment under the tab getFirstTab.
 */
public abstract class BaseConnectActivity extends HjBaseActivity {
    protected ViewPager vp;
    protected TabLayout tabLayout;

    @Override
    public int setContentViewRes() {
        return R.layout.activity_base_connect;
    }

    @Override
    public void initContentView() {
        vp = findViewById(R.id.vp_connect);
        tabLayout = findViewById(R.id.tab);
        final Fragment first = getFirstFragment();
        final String title = getFirstTab();
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return first;
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return title;
            }
        });
        tabLayout.setupWithViewPager(vp);
    }

    protected abstract Fragment getFirstFragment();

    protected abstract String getFirstTab();
}
