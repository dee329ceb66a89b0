/*
 * Drives the home screen: a game list in a RecyclerView, an ad banner and the connected-device
 * header, acting as the View2 side of a MainPresenter. initViews builds the adapter and hooks
 * MainGameItemHelper in as the child-click listener, the long-click listener and the item
 * animator. initExtras needs that helper, so it must run after initViews; it registers the
 * interceptors and starts the presenter's loads. Results come back through the show* callbacks.
 * EventBus delivery is live from onCreateView to onDestroyView, and onDestroy tears down the
 * helper and drag controller that initExtras set up.
 */
package com.melvivan.utman.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.MainActivityGameAdapter;
import com.melvivan.utman.base.HjMvpFragment;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.beans.MainMultiDataWrapper;
import com.melvivan.utman.beans.Upgrade;
import com.melvivan.utman.beans.ads.Ads;
import com.melvivan.utman.beans.ads.AdsBean;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.drag.DragConfigController;
import com.melvivan.utman.drag.widget.GuideView;
import com.melvivan.utman.helper.MainGameItemHelper;
import com.melvivan.utman.helper.interceptor.ActiveInterceptor;
import com.melvivan.utman.helper.interceptor.DetectInterceptor;
import com.melvivan.utman.helper.interceptor.DeviceVersionInterceptor;
import com.melvivan.utman.helper.interceptor.FirmwareInterceptor;
import com.melvivan.utman.helper.interceptor.FirmwareVersionInterceptor;
import com.melvivan.utman.helper.interceptor.FourSupInterceptor;
import com.melvivan.utman.helper.interceptor.HjStrategyChooseHelper;
import com.melvivan.utman.helper.interceptor.HidCheckInterceptor;
import com.melvivan.utman.helper.interceptor.MultiPkgNameInterceptor;
import com.melvivan.utman.helper.interceptor.PermissionRequestInterceptor;
import com.melvivan.utman.helper.interceptor.StatReportInterceptor;
import com.melvivan.utman.helper.interceptor.TouchMapTipsInterceptor;
import com.melvivan.utman.helper.interceptor.UninstallInterceptor;
import com.melvivan.utman.hjdevice.DeviceTypeInfo;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.mvp.presenter.MainPresenter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.touch.MainContract;
import app.touch.MainModel;
import app.touch.PresenterLifecycle;
import app.touch.ToastUtil;
import app.touch.V2XiaoyaoStrategy;

/**
 * The ServiceConnectionListener callbacks are empty, so device-service connection changes do not
 * touch this screen; device state arrives through showConnectedDevice instead.
 */
public class MainFragment extends HjMvpFragment implements HJDeviceManager.ServiceConnectionListener, MainContract.View2 {

    @BindView(R.id.main_rcv_game_content)
    RecyclerView mRcvGameContent;
    @BindView(R.id.view_tag)
    View mTag;
    @BindView(R.id.tv_mygame_tag)
    TextView mTvTag;
    @BindView(R.id.img_device)
    ImageView imgDevice;
    @BindView(R.id.tv_connected_tag)
    TextView tvConnectedTag;
    @BindView(R.id.tv_device)
    TextView tvDevice;
    @BindView(R.id.img_info)
    ImageView img_info;
    @BindView(R.id.tv_nick)
    TextView tvNick;
    @BindView(R.id.tv_setting_teach)
    TextView tvSettingTeach;
    @BindView(R.id.tv_add_game)
    TextView tvAddGame;
    @BindView(R.id.banner)
    ConvenientBanner<Ads> banner;

    /**
     * Built in initViews from the presenter; its data list is the source that getSpanSize2 and
     * showMultiData read.
     */
    private MainActivityGameAdapter gameAdapter;
    /**
     * One object serves as the adapter's click and long-click listener, the RecyclerView's item
     * animator and the holder of the interceptor lists.
     */
    private MainGameItemHelper itemHelper;
    private LinearLayoutManager layoutManager;
    /**
     * Kept in a field because it is both a loading interceptor and the owner of receivers that
     * onDestroy unregisters; disableDragMode also uses it.
     */
    private DragConfigController dragHelper;

    /**
     * Banner page holder: initView looks up bannerImage once, and updateUI depends on it to load
     * each ad's image URL with Glide, scoped to this fragment.
     */
    class BannerHolder extends Holder<Ads> {

        ImageView bannerImage;

        public BannerHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View itemView) {
            bannerImage = itemView.findViewById(R.id.bannerImage);
        }

        @Override
        public void updateUI(Ads data) {
            com.bumptech.glide.Glide.with(MainFragment.this).load(data.getImageurl()).into(bannerImage);
        }
    }

    /**
     * Opens the web activity route with the jump URL of the ad at the clicked index; position must
     * fall inside the list that showAds handed to the banner.
     */
    private static void openAdsUrl(List<Ads> ads, int position) {
        String jumpurl = ads.get(position).getJumpurl();
        ARouter.getInstance()
                .build("/ui/activity/web")
                .withString("web_extra_url", jumpurl)
                .navigation();
    }

    /**
     * Every cast of getPresenter() to MainPresenter in this class holds only because the presenter
     * is created here.
     */
    @Override
    public PresenterLifecycle createPresenter() {
        return newPresenter();
    }

    /**
     * Each call makes a new presenter with a fresh MainModel, so callers should go through
     * getPresenter() rather than call this again.
     */
    public MainPresenter newPresenter() {
        return new MainPresenter(this, new MainModel());
    }

    @Override
    public void initViews() {
        // Passing null data starts the adapter empty; rows arrive later through showMultiData.
        gameAdapter = new MainActivityGameAdapter((MainPresenter) getPresenter(), null);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        mRcvGameContent.setLayoutManager(layoutManager);
        // Binding happens after the layout manager is set, so the adapter attaches to a list that
        // can already lay out rows.
        gameAdapter.bindToRecyclerView(mRcvGameContent);
        mRcvGameContent.setNestedScrollingEnabled(false);
        mRcvGameContent.setFocusable(false);
        itemHelper = new MainGameItemHelper((MainActivity) getActivity(), gameAdapter);
        // The casts take the helper as the listener types the adapter expects; the same helper
        // also handles long clicks below.
        gameAdapter.setOnItemChildClickListener((BaseQuickAdapter.OnItemChildClickListener) itemHelper);
        mRcvGameContent.setItemAnimator(itemHelper);
        // Each row reports its own span width; see getSpanSize2.
        gameAdapter.setSpanSizeLookup((gme, position) -> getSpanSize2(gme, position));
        gameAdapter.setOnItemChildLongClickListener((BaseQuickAdapter.OnItemChildLongClickListener) itemHelper);
        // The loading view stays until showMultiData replaces it with the empty-state layout.
        gameAdapter.setEmptyView(R.layout.main_add_game_dialog_loading_view);
        if (ServerConfig.environment == ServerConfig.EnvType.envSandbox) {
            tvAddGame.setTextSize(14);
        }
    }

    /**
     * The GridLayoutManager argument is ignored; the span comes from the data item at that adapter
     * position, so position must be within getData().
     */
    private int getSpanSize2(GridLayoutManager gme, int position) {
        return gameAdapter.getData().get(position).getSpanSize();
    }

    /**
     * Interceptors are registered one by one in the order written, and the drag controller is
     * added last among the loading interceptors. MultiPkgNameInterceptor goes into the separate
     * add-interceptor list. The presenter requests fired afterward report back through the show*
     * methods.
     */
    @Override
    public void initExtras() {
        itemHelper.addLoadingInterceptor(new UninstallInterceptor((MainActivity) getActivity()));
        itemHelper.addLoadingInterceptor(new HjStrategyChooseHelper((MainActivity) getActivity()));
        itemHelper.addLoadingInterceptor(new FirmwareInterceptor((MainActivity) getActivity()));
        itemHelper.addLoadingInterceptor(new FirmwareVersionInterceptor((MainActivity) getActivity()));
        itemHelper.addLoadingInterceptor(new HidCheckInterceptor((MainActivity) getActivity()));
        itemHelper.addLoadingInterceptor(new DeviceVersionInterceptor((MainActivity) getActivity()));
        itemHelper.addLoadingInterceptor(new PermissionRequestInterceptor((MainActivity) getActivity()));
        itemHelper.addLoadingInterceptor(new ActiveInterceptor((MainActivity) getActivity()));
        itemHelper.addLoadingInterceptor(new StatReportInterceptor((MainActivity) getActivity()));
        itemHelper.addLoadingInterceptor(new FourSupInterceptor((MainActivity) getActivity()));
        itemHelper.addLoadingInterceptor(new TouchMapTipsInterceptor((MainActivity) getActivity()));
        itemHelper.addLoadingInterceptor(new DetectInterceptor((MainActivity) getActivity()));
        // Stored before being registered so onDestroy and disableDragMode can reach the same
        // instance.
        dragHelper = new DragConfigController((MainActivity) getActivity());
        itemHelper.addLoadingInterceptor(dragHelper);
        itemHelper.addAddInterceptor(new MultiPkgNameInterceptor((MainActivity) getActivity()));
        ((MainPresenter) getPresenter()).loadAppList(getActivity());
        ((MainPresenter) getPresenter()).checkFirmwareUpgrade();
        ((MainPresenter) getPresenter()).fetchFwHistory();
        ((MainPresenter) getPresenter()).fetchFwHistoryAlt();
        ((MainPresenter) getPresenter()).fetchCompatFw();
        ((MainPresenter) getPresenter()).subscribeBusEvents(gameAdapter);
        ((MainPresenter) getPresenter()).fetchMultiPkgInfo();
        ((MainPresenter) getPresenter()).fetchAds();
        // The guide bubble over the info icon appears only when the presenter asks for a USB
        // upgrade prompt.
        if (((MainPresenter) getPresenter()).shouldPromptUsbUpgrade()) {
            showGuide();
        }
    }

    /**
     * Anchors a text guide to img_info with a circular highlight, a transparent background and a
     * 20dp horizontal offset converted to pixels. Tapping the guide closes it and opens the
     * device-info screen with its interval-guide flag set.
     */
    private void showGuide() {
        TextView textView = (TextView) View.inflate(getActivity(), R.layout.tv_guide_interval, null);
        GuideView.Builder.newInstance(getActivity()).setTargetView(img_info).setCustomGuideView(textView).setDirection(GuideView.Direction.LEFT_BOTTOM).setShape(GuideView.Shape.CIRCULAR).setBgColor(getResources().getColor(R.color.transparent)).setOnClickExit(true).setOffset(DensityUtils.dp2px(getActivity(), 20.0f), 0).setOnClickCallback(new GuideView.OnClickCallback() {
            @Override
            public void onClickedGuideView() {
                ARouter.getInstance().build("/ui/activity/device_info").withBoolean("EXTRA_SHOW_INTERVAL_GUIDE", true).navigation(MainFragment.this.getActivity());
            }
        }).build().show();
    }

    @Override
    public void onServiceConnected() {
    }

    @Override
    public void onServiceDisconnected() {
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Interceptors are cleared and drag receivers unregistered before super.onDestroy, while both
     * helpers still exist.
     */
    @Override
    public void onDestroy() {
        MelvivanLog.info("MainActivity", "onDestroy");
        itemHelper.clearInterceptors();
        dragHelper.unregisterReceivers();
        super.onDestroy();
    }

    /**
     * MainFragment_ViewBinding routes img_setting, img_device, tv_device,
     * img_info and tv_nick to this method.
     */
    @OnClick({R.id.img_device, R.id.tv_device, R.id.img_info, R.id.tv_nick, R.id.img_setting})
    void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_setting:
                ARouter.getInstance().build("/ui/activity/setting").navigation();
                break;
            case R.id.img_device:
            case R.id.img_info:
            case R.id.tv_device:
            case R.id.tv_nick:
                ((MainPresenter) getPresenter()).showUpgradeDialog();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 111 the whole activity is recreated, whatever the grant results were.
        if (requestCode == 111) {
            getActivity().recreate();
        }
    }

    /**
     * Any dialog already shown under tag "4627" is removed first, so only one prompt exists at a
     * time. The same number is the dialog's request code and its fragment tag. Only confirm acts,
     * by calling requestPhoneType(1) on the strategy; cancel and the checkbox are ignored.
     */
    @Override
    public void showConfirmDialog(final V2XiaoyaoStrategy strategy) {
        dismissFragmentByTag(Integer.toString(4627));
        final SimpleDialogFragment fragment = SimpleDialogFragment.newInstanceWithCheckbox(4627, getString(R.string.setting_activity_float_dialog_title), getString(R.string.phone_type_tips), null, "", "");
        fragment.setListener(new SimpleDialogFragment.DialogCallback() {
            @Override
            public void onConfirm(int requestCode) {
                strategy.requestPhoneType(1);
            }

            @Override
            public void onCancel(int requestCode) {
            }

            @Override
            public void onChecked(int requestCode, boolean checked) {

            }
        });
        fragment.show(getActivity().getSupportFragmentManager(), Integer.toString(4627));
    }

    @Override
    public void setTitleBarColor(@ColorRes int colorId) {

    }

    /**
     * Takes color values, not resource ids, because they go straight to setBackgroundColor and
     * setTextColor.
     */
    @Override
    public void setTagColors(int bgColor, int textColor) {
        mTag.setBackgroundColor(bgColor);
        mTvTag.setTextColor(textColor);
    }

    /**
     * An empty ad list hides the banner entirely. Otherwise each page uses item_banner_ads through
     * BannerHolder, and a click opens that ad's jump URL.
     */
    @Override
    public void showAds(AdsBean adsBean) {
        List<Ads> ads = adsBean.getAds();
        if (ads.isEmpty()) {
            banner.setVisibility(View.GONE);
        } else {
            banner.setVisibility(View.VISIBLE);
            banner.setPages(new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {
                @Override
                public Holder createHolder(View itemView) {
                    return new BannerHolder(itemView);
                }

                @Override
                public int getLayoutId() {
                    return R.layout.item_banner_ads;
                }
            }, ads);
            banner.setOnItemClickListener(position -> {
                openAdsUrl(ads, position);
            });
        }
    }

    /**
     * An empty result is dropped when rows are already shown, so a blank reload cannot wipe the
     * list; for example, with 3 rows on screen an empty list leaves all 3. When both are empty,
     * the data is set anyway and the empty view switches from the loading layout to the
     * empty-state layout.
     */
    @Override
    public void showMultiData(List<MainMultiDataWrapper> multiDatas) {
        if (multiDatas.isEmpty() && !gameAdapter.getData().isEmpty()) {
            return;
        }
        gameAdapter.setNewData(multiDatas);
        gameAdapter.setEmptyView(R.layout.main_add_game_dialog_emty_view);
    }

    /**
     * With a null device, the nickname, model and connected tag all show the same placeholder
     * string. The icon still comes from a DeviceTypeInfo built from whatever device was passed.
     */
    @Override
    public void showConnectedDevice(HJDevice device) {
        tvNick.setText(device != null ? device.getDeviceName() : getString(R.string.dev_connection_obj_is_null));
        DeviceTypeInfo deviceTypeInfo = new DeviceTypeInfo(device);
        tvDevice.setText(device != null ? deviceTypeInfo.getModelName() : getString(R.string.dev_connection_obj_is_null));
        imgDevice.setImageResource(deviceTypeInfo.getIconRes());
        tvConnectedTag.setText(device != null ? getString(R.string.al_connected) : getString(R.string.dev_connection_obj_is_null));
    }

    /**
     * Runs on the main thread and only while registered (onCreateView to onDestroyView); only
     * events of type 9 scroll the list back to the top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scrollList(BusEvent event) {
        MelvivanLog.debug("scrollList");
        if (event.getType() == 9) {
            mRcvGameContent.smoothScrollToPosition(0);
        }
    }

    @Override
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_main;
    }

    /**
     * Returns the host activity instead of the fragment's own context lookup, matching
     * getHostActivity.
     */
    @Override
    public Context getContext() {
        return getHostActivity();
    }

    /**
     * The old app-upgrade dialog is removed first. The new one is shown only if the fragment
     * manager has not saved state, since showing a DialogFragment after state is saved throws
     * IllegalStateException.
     */
    @Override
    public void showAppUpgradeDialog(Upgrade upgrade) {
        dismissFragmentByTag("MainPresenter_app");
        if (!getActivity().getSupportFragmentManager().isStateSaved()) {
            UpgradeDialog.newInstance(upgrade).show(getActivity().getSupportFragmentManager(), "MainPresenter_app");
        }
    }

    /**
     * Same pattern as the app dialog, but with its own tag, so an app dialog and a firmware dialog
     * can be open together.
     */
    @Override
    public void showFirmwareUpgradeDialog(Upgrade upgrade) {
        dismissFragmentByTag("MainPresenter_firm");
        if (!getActivity().getSupportFragmentManager().isStateSaved()) {
            UpgradeDialog.newInstance(upgrade).show(getActivity().getSupportFragmentManager(), "MainPresenter_firm");
        }
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after the activity has saved its
     * state.
     */
    @Override
    public void dismissFragmentByTag(String tag) {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void showToast(String pText) {
        ToastUtil.showToast(getHostActivity(), pText, Toast.LENGTH_SHORT);
    }

    @Override
    public void disableDragMode() {
        dragHelper.setFloatsVisible(false);
    }


    /**
     * The add button opens the add-game dialog with argument 0. The tutorial button opens the
     * forum page for the current device, or shows a toast and stops when that device type has no
     * URL.
     */
    @OnClick({R.id.tv_add_game, R.id.tv_setting_teach})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_add_game:
                itemHelper.showAddGameDialog(0);
                break;
            case R.id.tv_setting_teach:
                String url = new DeviceTypeInfo(((MainPresenter) getPresenter()).getModel().getDevice()).getForumUrl();
                if (url == null) {
                    com.sdsmdg.tastytoast.TastyToast.makeText(getHostActivity(), getString(R.string.device_no_setting_guide), 0, 6);
                    return;
                }
                ARouter.getInstance()
                        .build("/ui/activity/web")
                        .withString("web_extra_url", url)
                        .navigation();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration comes before the superclass inflates the view, so the @Subscribe handler is
        // live as soon as the view exists.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters after super.onDestroyView, pairing with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
