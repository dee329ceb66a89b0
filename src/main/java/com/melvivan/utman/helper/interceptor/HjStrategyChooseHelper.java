/*
 * Resolves which strategy mode to use for the launched package and selected device, either
 * directly or by asking the user in a popup list. resolveMode yields -3, -4 or another value that
 * is used as the mode directly; -3 applies a saved per-app choice when there is one, while -4, and
 * -3 without a saved choice, open the chooser. Picking an item obtains that strategy, saves the
 * choice to the app table on an IO thread when the box is ticked, and proceeds the chain; closing
 * without a pick only refreshes the presenter. The view fields are rebound to a freshly inflated
 * layout each time the chooser opens, and chosen records whether the popup closed through a pick.
 */
package com.melvivan.utman.helper.interceptor;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.codingending.popuplayout.PopupLayout;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.StrategyChoseAdapter;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.helper.MainGameItemHelper;
import com.melvivan.utman.hjdevice.DeviceNameUtils;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.mvp.presenter.MainPresenter2;
import com.melvivan.utman.widget.ChoseItem;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import app.touch.ToastUtil;

public class HjStrategyChooseHelper implements MainGameItemHelper.Interceptor {

    @BindView(R.id.rcv_item_container)
    RecyclerView mRcvContainer;
    @BindView(R.id.btn_cancel)
    Button mBtnCancel;
    @BindView(R.id.cb_not_tips_agin)
    CheckBox mCbNoTips;
    @BindView(R.id.iv_setting)
    ImageView mIvSetting;
    @BindView(R.id.tv_desc)
    TextView mTvDesc;

    private MainActivity activity;
    /**
     * Reset to 0 when a popup opens and set to 1 just before a pick dismisses it, so onDismiss can
     * tell a pick from a cancel.
     */
    private int chosen = 0;

    public HjStrategyChooseHelper(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void intercept(Chain chain) {
        int mode = HjStrategyHelper.getInstance().resolveMode(HJDeviceManager.getInstance().getSelectedHJDevice(), chain.getAppInfo2()
                .getPkgName());
        MelvivanLog.error("HjStrategyChooseHelper" ,"strategy:%s" ,mode);
        ToastUtil.noOpLog("strategy:"+mode);

        if (mode == -3) {
            // -99: no saved choice yet, let the user pick a mode
            if (chain.getAppInfo2().getUserConfirmMode() == -99) {
                List<Integer> models = HjStrategyHelper.getInstance().getAvailableModes();
                showChooser(chain, models, mode);
            } else {
                // A saved choice is applied and the chain proceeds without showing anything.
                HjStrategyHelper.getInstance().obtainStrategy(
                        chain.getAppInfo2().getUserConfirmMode(),
                        activity,
                        HJDeviceManager.getInstance().getSelectedHJDevice(),
                        chain.getAppInfo2().getPkgName());
                chain.proceed(chain.getAppInfo2());
            }
        } else if (mode == -4) {
            // -4 always shows the chooser, with the don't-ask-again checkbox and the settings icon
            // hidden.
            List<Integer> models = HjStrategyHelper.getInstance().getAvailableModes();
            showChooser(chain, models, mode);
        } else {
            ToastUtil.noOpLog("final strategy:"+mode);
            MelvivanLog.error("HjStrategyChooseHelper" ,"final strategy:%s" ,mode);
            HjStrategyHelper.getInstance().obtainStrategy(mode,
                    activity,
                    HJDeviceManager.getInstance().getSelectedHJDevice(),
                    chain.getAppInfo2().getPkgName());
            chain.proceed(chain.getAppInfo2());
        }
    }

    private void showChooser(Chain chain, List<Integer> models, int mode) {
        // With no available modes the launch proceeds without obtaining any strategy.
        if (models == null || models.isEmpty()) {
            MelvivanLog.info("HjStrategyChooseHelper", "models %s", models);
            chain.proceed(chain.getAppInfo2());
            return;
        }

        chosen = 0;
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_strategy_choose, null);
        // Binding on each inflate points the fields at the new view, so earlier popups' views are
        // no longer referenced by them.
        ButterKnife.bind(this, dialogView);
        boolean freezeGame = HjStrategyHelper.getInstance().isFreezeGame(chain.getAppInfo2().getPkgName());
        if (mode == -4) {
            mCbNoTips.setVisibility(View.GONE);
            mIvSetting.setVisibility(View.GONE);
            mTvDesc.setText(R.string.strategy_no_support_desc);
        } else if (freezeGame && !DeviceNameUtils.isCurrentTmax()) {
            mTvDesc.setText(R.string.strategy_choose_desc);
        } else {
            mTvDesc.setText(R.string.strategy_choose_short_desc);
        }
        StrategyChoseAdapter adapter = new StrategyChoseAdapter(models, mode, freezeGame);
        mRcvContainer.setAdapter(adapter);
        mRcvContainer.setLayoutManager(new LinearLayoutManager(activity));
        PopupLayout popupLayout = PopupLayout.init(activity, dialogView);
        // The dismiss listener runs on every close, including the pick path, which is why chosen
        // is checked there.
        popupLayout.setDismissListener(this::onDismiss);
        adapter.setOnItemClickListener((BaseQuickAdapter, view, position) -> onChoose(models, chain, popupLayout, BaseQuickAdapter, view, position));
        mBtnCancel.setOnClickListener(v -> dismissPopup(popupLayout, v));
        mIvSetting.setOnClickListener(v -> openSettings(popupLayout, v));
        popupLayout.show();
    }

    private void onDismiss() {
        if (chosen != 1) {
            MainPresenter2 presenter = (MainPresenter2) activity.getPresenter();
            presenter.notifyRingUpdated();
        }
        MelvivanLog.info("HjStrategyChooseHelper", "setDismissListener");
    }

    private void onChoose(List models, Chain chain, PopupLayout popupLayout, BaseQuickAdapter BaseQuickAdapter, View view, int position) {
        // The raw List element is cast to int, unboxing the Integer mode at the clicked position.
        HjStrategyHelper.getInstance().obtainStrategy((int) models.get(position), activity, HJDeviceManager.getInstance()
                .getSelectedHJDevice(), chain.getAppInfo2().getPkgName());
        if (view instanceof ChoseItem) {
            ((ChoseItem) view).requestSelect();
        }
        // Only when the box is ticked is the choice stored on the AppInfo, the value the -3 branch
        // reads through getUserConfirmMode, and persisted.
        if (mCbNoTips.isChecked()) {
            chain.getAppInfo2().setUserConfirmMode((int) models.get(position));
            MainPresenter2 presenter = (MainPresenter2) activity.getPresenter();//保存自定义方案
            // The insert runs on an IO scheduler and its disposable is held by the presenter;
            // failures go to the global handler, and the chain proceeds without waiting for it.
            presenter.addDisposable(Observable.just(chain)
                    .subscribeOn(Schedulers.io())
                    .map(HjStrategyChooseHelper::addAppToDb)
                    .subscribe(HjStrategyChooseHelper::logInsert, GlobalExceptionHelper.getInstance()));
        }
        // Set before dismiss so onDismiss sees a pick and skips the presenter refresh.
        chosen = 1;
        popupLayout.dismiss();
        chain.proceed(chain.getAppInfo2());
    }

    private static List addAppToDb(HjStrategyChooseHelper.Chain chain) {
        return HjDbManager.get().db().appInfoDao().addApp(chain.getAppInfo2());
    }

    private static void logInsert(List appInfo) {
        MelvivanLog.info("HjStrategyChooseHelper", "insert to db %s", appInfo);
    }


    /**
     * Cancel only dismisses; onDismiss then refreshes the presenter because chosen is still 0, and
     * the chain is not proceeded.
     */
    private static void dismissPopup(PopupLayout popupLayout, View v) {
        popupLayout.dismiss();
    }

    /**
     * Opening the settings screen also abandons this launch without proceeding the chain.
     */
    private static void openSettings(PopupLayout popupLayout, View v) {
        popupLayout.dismiss();
        ARouter.getInstance().build("/ui/activity/setting_game_model").navigation();
    }
}
