/*
 * Hosts the main screen: a toolbar, a three-page ViewPager tied to a TabLayout, and a strip
 * showing the connected device, with the views bound into the @BindView fields by
 * MainActivity_ViewBinding. initContentView builds the pages and tabs, and initOthers creates the
 * DragConfigController that onDestroy and disableDragMode later dereference, so it must run before
 * either. MainPresenter2, made by newPresenter, drives the view through the MainContract.View2
 * callbacks such as showConnectedDevice and the upgrade dialogs, and it also receives service
 * connection events and activity results. Back press either pops a fragment or asks before
 * exiting, and finish also stops TouchService.
 */
package com.melvivan.utman;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.app.ActivityLifecycleTracker;
import com.melvivan.utman.base.HjMvpActivity;
import com.melvivan.utman.beans.MainMultiDataWrapper;
import com.melvivan.utman.beans.Upgrade;
import com.melvivan.utman.beans.ads.AdsBean;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.drag.DragConfigController;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.DeviceTypeInfo;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.mvp.presenter.MainPresenter2;
import com.melvivan.utman.touchservice.service.TouchService;
import com.melvivan.utman.ui.fragment.AboutFragment;
import com.melvivan.utman.ui.fragment.BannerFragment;
import com.melvivan.utman.ui.fragment.MainDeleteGameDialog;
import com.melvivan.utman.ui.fragment.MainFragment;
import com.melvivan.utman.ui.fragment.UpgradeDialog;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.List;

import app.touch.DialogContract;
import app.touch.MainContract;
import app.touch.MainModel;
import app.touch.PresenterLifecycle;
import app.touch.ScreenEventReader;
import app.touch.ToastUtil;
import app.touch.V2XiaoyaoStrategy;

@Route(path = "/ui/main")
public class MainActivity extends HjMvpActivity<MainPresenter2> implements HJDeviceManager.ServiceConnectionListener,
        MainContract.View2, DialogContract.DialogListener {

    @BindView(R.id.vp_connect)
    ViewPager vp;
    @BindView(R.id.tab)
    TabLayout tabLayout;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_device)
    TextView tvDevice;
    @BindView(R.id.img_more)
    ImageView imgMore;
    @BindView(R.id.ll_connected_wrap)
    LinearLayout llConnectedWrap;
    @BindView(R.id.img_menu)
    ImageView imgMenu;
    @BindView(R.id.tv_how_to_set)
    TextView tvHowToSet;
    @BindView(R.id.main_tool_bar)
    Toolbar mToolBar;
    @BindView(R.id.view_tag)
    View mTag;
    @BindView(R.id.tv_mygame_tag)
    TextView mTvTag;
    @BindView(R.id.ll_main_content)
    LinearLayout ll_main_content;


    /**
     * Page fragments and their titles stay index-aligned: position i in fragments, tabTitles and
     * tabIcons describes the same tab, and the adapter reads both lists directly.
     */
    private ArrayList<android.support.v4.app.Fragment> fragments = new ArrayList<>(3);
    private ArrayList<String> tabTitles = new ArrayList<>(3);
    private FragmentPagerAdapter pagerAdapter;
    private DragConfigController dragConfigController;
    /**
     * Tab icons by position; initContentView indexes this array with each tabTitles index, so it
     * needs at least as many entries as there are titles (three here).
     */
    private int[] tabIcons = {
            R.drawable.tarbar_device,
            R.drawable.tarbar_banner,
            R.drawable.tarbar_about
    };


    @Override
    public MainPresenter2 setPresenter() {
        // Delegates to newPresenter, so each presenter is built around this activity and a fresh
        // MainModel.
        return newPresenter();
    }

    @Override
    public int setContentViewRes() {
        return R.layout.activity_main;
    }

    @Override
    public void setTitleBarColor(@ColorRes int colorId) {
    }

    @Override
    public void initContentView() {
        // Installs the bound toolbar as the action bar so the menu_main items inflated in
        // onCreateOptionsMenu appear in it.
        setSupportActionBar(mToolBar);
        mTvTitle.setText(R.string.device_manage);
        // Pages are added in tab order: device management (0), board (1), about (2); each add is
        // paired with its title so both lists keep the same length.
        fragments.add(new MainFragment());
        tabTitles.add(getString(R.string.device_manage));

        fragments.add(new BannerFragment());
        tabTitles.add(getString(R.string.board));

        AboutFragment aboutFragment = new AboutFragment();
        fragments.add(aboutFragment);
        tabTitles.add(getString(R.string.about_title));

        // The adapter hands back the fragment instances already held in the list rather than
        // creating new ones per position.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public android.support.v4.app.Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        };
        vp.setAdapter(pagerAdapter);
        // With only three pages, a limit of 3 keeps every page alive off screen, so switching tabs
        // does not rebuild them.
        vp.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(vp);

        // rebuild the tabs so that each one carries its icon
        tabLayout.removeAllTabs();
        // Tabs are re-added in tabTitles order so tab i still matches page i; for example, i = 1
        // gives the board title with tarbar_banner.
        for (int i = 0; i < tabTitles.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(i)).setIcon(tabIcons[i]));
        }

        // Keeps the toolbar title matched to the selected tab, so choosing the about tab shows the
        // about title; unselecting or reselecting a tab changes nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mTvTitle.setText(tab.getText());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Hides the more icon and shows the connected-device area that holds tvDevice.
        imgMore.setVisibility(View.GONE);
        llConnectedWrap.setVisibility(View.VISIBLE);
    }

    @Override
    public void initOthers() {
        // Created here, not in initContentView; onDestroy and disableDragMode both use this
        // controller and assume it already exists.
        dragConfigController = new DragConfigController(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The base class handles the result first, then the result is passed on to the presenter's
        // connection manager with this activity as context.
        super.onActivityResult(requestCode, resultCode, data);
        ((MainPresenter2) getPresenter()).getConnectionManager().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        MelvivanLog.info("MainActivity", "onDestroy");
        // The controller's receivers are unregistered before the base teardown; this needs
        // initOthers to have created the controller.
        dragConfigController.unregisterReceivers();
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Removes the login/user item every time the menu is prepared, so it does not show even
        // though menu_main defines it.
        if (menu.findItem(R.id.action_login) != null) {
            menu.removeItem(R.id.action_login);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Any permission result for request code 111 recreates the activity whatever the grant
            // results were; other codes are left to the base class.
            case 111:
                //reset mainActivity
                recreate();
                break;
            default:
                break;
        }
    }

    @Override
    public void showConfirmDialog(V2XiaoyaoStrategy strategy) {
        // Removes any earlier dialog with tag 4627 so that repeated calls leave only one on
        // screen; the same number serves as request code and fragment tag.
        dismissFragmentByTag(Integer.toString(4627));
        SimpleDialogFragment sDialog = SimpleDialogFragment.newInstanceWithCheckbox(4627
                , getString(R.string.setting_activity_float_dialog_title)
                , getString(R.string.phone_type_tips)
                , null
                , ""
                , "");
        sDialog.setListener(new SimpleDialogFragment.DialogCallback() {
            @Override
            public void onConfirm(int requestCode) {
                // Confirming asks the given strategy for phone type 1; cancelling or ticking the
                // checkbox does nothing.
                strategy.requestPhoneType(1);
            }

            @Override
            public void onCancel(int requestCode) {
            }

            @Override
            public void onChecked(int requestCode, boolean checked) {
            }
        });

        sDialog.show(getSupportFragmentManager(), Integer.toString(4627));

    }

    @Override
    public void setTagColors(int bgColor, int textColor) {
        mTag.setBackgroundColor(bgColor);
        mTvTag.setTextColor(textColor);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu choice navigates by router path and unknown ids are only logged; every item
        // reports itself handled by returning true.
        switch (item.getItemId()) {
            case R.id.action_setting:
                getRouter().build("/ui/activity/setting").navigation();
                break;
            case R.id.action_login: // login or user
                // If the item's title still reads the login text, the login screen opens;
                // otherwise the user-info screen opens with null data and register type 0.
                if (TextUtils.equals(item.getTitle(), getString(R.string.title_activity_login))) {
                    getRouter().build("/ui/activity/login").navigation();
                } else {
                    getRouter().build("/ui/activity/user_info")
                            .withString("data", null)
                            .withByte("register_type", (byte) 0)
                            .navigation();
                }
                break;
            case R.id.action_a_q:
                // Opens the web screen titled with the repository string, pointed at a fixed forum
                // address.
                getRouter().build("/ui/activity/web")
                        .withString("web_extra_title", getString(R.string.repository))
                        .withString("web_extra_url", "http://bbs.vendor.example/forum.php?mod=forumdisplay&fid=40")
                        .navigation();
                break;

            default:
                MelvivanLog.info("MainActivity", "default:%s", item.getItemId());
                break;
        }

        return true;
    }

    @OnClick({R.id.img_menu, R.id.tv_how_to_set})
    public void onViewClicked(View view) {
        // The menu icon asks the presenter for the upgrade dialog; the how-to-set text looks up a
        // setup guide for the presenter's current device.
        switch (view.getId()) {
            case R.id.img_menu:
                ((MainPresenter2) getPresenter()).showUpgradeDialog();
                break;
            case R.id.tv_how_to_set:
                DeviceTypeInfo deviceTypeInfo = new DeviceTypeInfo(((MainPresenter2) getPresenter()).getModel().getDevice());
                String url = deviceTypeInfo.getForumUrl();
                // A device type with no guide address gets a toast saying so; otherwise the web
                // screen opens that address.
                if (url == null) {
                    TastyToast.makeText(this, getString(R.string.device_no_setting_guide), 0, 6);
                } else {
                    ARouter.getInstance().build("/ui/activity/web")
                            .withString("web_extra_url", url)
                            .navigation();
                }
                break;
            default:
                break;
        }
    }

    public MainPresenter2 newPresenter() {
        return new MainPresenter2(MainActivity.this,
                new MainModel()
        );
    }

    @Override
    public void showConnectedDevice(HJDevice dev) {
        // A null device shows a placeholder message instead of a device name.
        if (dev != null) {
            tvDevice.setText(dev.getDeviceName());
        } else {
            tvDevice.setText(getString(R.string.dev_connection_obj_is_null));
        }
    }

    @Override
    public void showAds(AdsBean adsBean) {
    }

    @Override
    public void showMultiData(List<MainMultiDataWrapper> list) {
    }

    @Override
    public FragmentActivity getHostActivity() {
        return this;
    }

    @Override
    public void showAppUpgradeDialog(Upgrade appUpgrade) {
        // Drops any earlier app-upgrade dialog, then shows the new one only if the fragment
        // manager has not saved state, because showing a dialog after state is saved throws.
        final String DIALOG_TAG_ONE = "MainPresenter_app";
        dismissFragmentByTag(DIALOG_TAG_ONE);
        if (!getSupportFragmentManager().isStateSaved()) {
            UpgradeDialog.newInstance(appUpgrade).show(getSupportFragmentManager(), DIALOG_TAG_ONE);
        }
    }

    @Override
    public void showFirmwareUpgradeDialog(Upgrade upgrade) {
        // Works like the app-upgrade dialog but under its own tag, so an app and a firmware dialog
        // can be open together.
        final String DIALOG_TAG_TWO = "MainPresenter_firm";
        dismissFragmentByTag(DIALOG_TAG_TWO);
        if (!getSupportFragmentManager().isStateSaved()) {
            UpgradeDialog.newInstance(upgrade).show(getSupportFragmentManager(), DIALOG_TAG_TWO);
        }
    }

    @Override
    public void dismissFragmentByTag(String tag) {
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragmentByTag != null) {
            // commitAllowingStateLoss lets removal go ahead even after state was saved, unlike the
            // show calls above, which are guarded instead.
            getSupportFragmentManager().beginTransaction().remove(fragmentByTag).commitAllowingStateLoss();
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.showToast(this, msg, 0);
    }

    @Override
    public void disableDragMode() {
        // Hides the drag controller's floating views.
        dragConfigController.setFloatsVisible(false);
    }


    @Override
    public void onServiceConnected() {
        // Both connection callbacks only forward to the presenter, which owns the connection
        // handling.
        MelvivanLog.log("onServiceConnected");
        ((MainPresenter2) getPresenter()).onServiceConnected();
    }

    @Override
    public void onServiceDisconnected() {
        ((MainPresenter2) getPresenter()).onServiceDisconnected();
    }

    @Override
    public void onBackPressedSupport() {
        // With more than one back-stack entry the top one is popped; at one or none, a confirm
        // dialog tagged close_app replaces any earlier one.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            final String TAG = "close_app";
            dismissFragmentByTag(TAG);
            MainDeleteGameDialog dialog = MainDeleteGameDialog.createWithTexts(getString(R.string.back_to_exit_tips, getString(R.string.app_name)), "",
                    getString(R.string.drag_config_text_confirm));
            // Direction 1 exits the whole app through ActivityLifecycleTracker; every direction
            // dismisses the dialog, allowing state loss.
            dialog.setConfirmListener((dialog1, direction) -> {
                if (direction == 1) {
                    //退出程序
                    ActivityLifecycleTracker.getInstance().exitApp();
                }
                //关闭dialog
                dialog1.dismissAllowingStateLoss();
            });

            dialog.show(getSupportFragmentManager(), TAG);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the activity starts, the screen event reader is sent the flag false.
        ScreenEventReader.getInstance().sendWithFlag(false, "");
    }

    @Override
    public void finish() {
        super.finish();
        // Stopping TouchService here ties the service's end to this activity finishing rather than
        // to onDestroy.
        stopService(new Intent(this, TouchService.class));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
