package app.touch;

import android.content.Context;

import com.melvivan.utman.drag.FloatViewManager;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.mvp.presenter.LoadingPresenter;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.ui.fragment.TutorialFloatFragment;

/**
 * Strategy (mode -1) while no mode is decided: nothing is written anywhere. It needs only the
 * overlay permission, for the floating ball and the key-map window.
 */
public class DefaultGameStrategy implements HjStrategyHelper.Strategy {
    protected final Context context;
    private final HJDevice device;
    private final String packageName;

    public DefaultGameStrategy(Context context, HJDevice device, String packageName) {
        this.context = context.getApplicationContext();
        this.device = device;
        this.packageName = packageName;
    }

    @Override
    public me.yokeyword.fragmentation.ISupportFragment getFragmentDelegate() {
        return isReady() ? null : TutorialFloatFragment.newInstance(getPackageName());
    }

    /**
     * There is no data to write, so the game starts at once.
     */
    @Override
    public void attachPresenter(LoadingPresenter presenter) {
        presenter.getView().onGameDataWriteFinished(true, "");
    }

    @Override
    public void apply(ParamsBean config, Object... objects) {
    }

    /**
     * Opens the key-map window of the game on the mapping just chosen.
     */
    @Override
    public void release() {
        FloatViewManager.getInstance().showDragViewContainer(context, getPackageName());
    }

    @Override
    public int getMode() {
        return -1;
    }

    @Override
    public HJDevice getDevice() {
        return device;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean isReady() {
        return PermissionUtils.AdbPermission.isFloatPermissionGranted(context);
    }
}
