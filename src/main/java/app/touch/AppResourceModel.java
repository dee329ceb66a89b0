package app.touch;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.touchservice.entity.LastUseBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;

import io.reactivex.Observable;

/**
 * Reads what a game launch needs: the game's icon and the stored touch params for the selected
 * device.
 */
public class AppResourceModel implements EatBeanContract.Model {

    /**
     * The params last used for the game on this device type, else the best match for the device;
     * an empty bean when none is stored.
     */
    @Override
    public ParamsFileBean getParams(Context context, String pkgName) {
        HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
        LastUseBean lastUse = TouchDataStore.loadLastUse(pkgName);
        return TouchDataStore.findBestParams(context, pkgName, device == null ? -1 : device.getDeviceType(),
                lastUse == null ? "" : lastUse.getTitle());
    }

    @Override
    public Observable<Drawable> loadIcon(Context context, String pkg) {
        return Observable.fromCallable(() -> context.getPackageManager().getApplicationIcon(pkg));
    }

    /**
     * Nothing is held between calls.
     */
    @Override
    public void release() {
    }
}
