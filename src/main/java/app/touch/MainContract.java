/*
 * Contract for the main screen. The model exposes the selected device, its manager and a key-map
 * syncer, along with network fetches wrapped in HjNetData for firmware history, compatible
 * firmware, the package store, the game white list, upgrades and a model strategy. It also runs
 * local app queries and permission requests. The view renders the results as colors, ads, upgrade
 * and confirmation dialogs, the connected device and a mixed data list. Its default getActivity
 * delegates to getHostActivity, so implementers provide only the latter.
 */
package app.touch;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.app.FragmentActivity;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.utman.beans.GameWhiteList;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.beans.MainMultiDataWrapper;
import com.melvivan.utman.beans.ModelStrategy;
import com.melvivan.utman.beans.MultiPkgInfo;
import com.melvivan.utman.beans.Upgrade;
import com.melvivan.utman.beans.ads.AdsBean;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.Observable;

public class MainContract {

    public interface Model extends IModel {
        KeyMapSyncer getKeyMapSyncer();

        HJDevice getDevice();

        HJDeviceManager getDeviceManager();

        /**
         * All three firmware fetches share one signature: a command code, a device string, and
         * whether the target is a UT box.
         */
        Observable<HjNetData<ArrayList<HistoryFwBean>>> fetchFwHistory(int command, String device, boolean isUtBox);

        Observable<HjNetData<ArrayList<HistoryFwBean>>> fetchCompatFw(int command, String device, boolean isUtBox);

        Observable<HjNetData<ArrayList<HistoryFwBean>>> fetchFwHistoryAlt(int command, String device, boolean isUtBox);

        Observable<HjNetData<MultiPkgInfo>> fetchPkgStore();

        Observable<HjNetData<GameWhiteList>> fetchWhiteList();

        /**
         * Unlike the firmware fetches, this one takes a numeric version and no command code.
         */
        Observable<HjNetData<List<Upgrade>>> fetchUpgrade(String device, int version, boolean isUtBox);

        Observable<List<AppInfo>> queryAppList(Context context);

        int getModeId();

        void refresh();

        void clearFlags();

        int getStatus();

        void release();

        /**
         * Takes the whole view rather than an activity; the view can reach its activity through
         * getActivity.
         */
        RxPermissions requestPermissions(View2 view);

        Observable<HjNetData<ModelStrategy>> fetchStrategy();

        List<Long> queryPkgStoreItems(MultiPkgInfo info);
    }

    public interface View2 extends IView {
        FragmentActivity getHostActivity();

        /**
         * The host activity; a fragment view has its own getActivity.
         */
        default FragmentActivity getActivity() {
            return getHostActivity();
        }

        void disableDragMode();

        void dismissFragmentByTag(String tag);

        /**
         * Takes two plain ints, while setTitleBarColor's argument is annotated as a color resource
         * id.
         */
        void setTagColors(int bgColor, int textColor);

        void setTitleBarColor(@ColorRes int colorId);

        void showAds(AdsBean adsBean);

        void showAppUpgradeDialog(Upgrade upgrade);

        void showFirmwareUpgradeDialog(Upgrade upgrade);

        /**
         * The dialog is built from a V2XiaoyaoStrategy, the same type that PhoneTypeParser casts a
         * connection's strategy to.
         */
        void showConfirmDialog(V2XiaoyaoStrategy strategy);

        void showConnectedDevice(HJDevice device);

        void showMultiData(List<MainMultiDataWrapper> list);

        void showToast(String message);
    }
}
