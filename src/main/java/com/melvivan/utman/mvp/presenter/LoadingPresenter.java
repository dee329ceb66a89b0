package com.melvivan.utman.mvp.presenter;

import android.app.Activity;

import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.base.utils.SystemUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.beans.MappingItemBean;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;

import app.touch.BasePresenter;
import app.touch.CursorManager;
import app.touch.EatBeanContract;
import app.touch.TouchDataStore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Presenter of the loading screen: it shows the game's icon and colour, hands the game's touch
 * data to the current strategy, which reports back through the view, and launches the game.
 */
public class LoadingPresenter extends BasePresenter<EatBeanContract.View2, EatBeanContract.Model> {

    public LoadingPresenter(EatBeanContract.View2 view, EatBeanContract.Model model) {
        super(view, model);
    }

    public void loadAppIcon(Activity activity, String pkg) {
        addDisposable(getModel().loadIcon(activity, pkg)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(icon -> getView().onIconReady(icon), GlobalExceptionHelper.getInstance()));
    }

    /**
     * The strategy chosen on the launch chain writes the game's data and then calls the view's
     * onGameDataWriteFinished or onGameDataWriteFailure.
     */
    public void writeConfig(String pkg) {
        HjStrategyHelper.getInstance().currentOrDefaultStrategy(getView().getContext(),
                HJDeviceManager.getInstance().getSelectedHJDevice(), pkg).attachPresenter(this);
    }

    /**
     * Makes the game's stored mapping the current one, so the key-map editor opens on it.
     */
    public void preloadParams(String pkg) {
        ParamsFileBean bean = getModel().getParams(getView().getContext(), pkg);
        HjApp.getInstance().getRuntimeState().setMapping(new MappingItemBean(false, true, bean));
        HjApp.getInstance().getRuntimeState().setLastUse(TouchDataStore.loadLastUse(pkg));
    }

    /**
     * The animation takes the colour of the strategy mode, as the mode ring does.
     */
    public void applyEatBeanColor(String pkg) {
        int mode = HjStrategyHelper.getInstance().currentOrDefaultStrategy(getView().getContext(),
                HJDeviceManager.getInstance().getSelectedHJDevice(), pkg).getMode();
        getView().onEatBeanColorReady(HjStrategyHelper.getModeColorRes(mode));
    }

    /**
     * The K5 cursor is drawn over the game, so it takes the landscape screen size.
     */
    public void initScreenSize(Activity activity) {
        CursorManager.getInstance().setScreenSize(ScreenUtils2.getWidthWithOrientation(activity, true),
                ScreenUtils2.getHeightWithOrientation(activity, true));
    }

    /**
     * A game that is not installed is reported as a write failure with code 1.
     */
    public void launchAppWithCheck(String pkg) {
        if (!SystemUtils.isPackageInstalled(pkg, getView().getContext())) {
            getView().onGameDataWriteFailure(1);
            return;
        }
        SystemUtils.launchApp(getView().getContext(), pkg);
    }

    /**
     * Confirm writes the game's data again; cancel closes the loading screen.
     */
    public SimpleDialogFragment createWriteErrorDialog(int code, String pkg) {
        SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(code,
                getView().getContext().getString(R.string.setting_activity_float_dialog_title),
                getView().getContext().getString(R.string.touch_data_exception_tips) + " (" + code + ")",
                getView().getContext().getString(R.string.confirm),
                getView().getContext().getString(R.string.cancel));
        dialog.setListener(new SimpleDialogFragment.DialogCallback() {
            @Override
            public void onConfirm(int requestCode) {
                writeConfig(pkg);
            }

            @Override
            public void onCancel(int requestCode) {
                getView().getContext().finish();
            }

            @Override
            public void onChecked(int requestCode, boolean checked) {
            }
        });
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getModel().release();
    }
}
