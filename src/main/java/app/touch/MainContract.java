package app.touch;

import android.content.Context;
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

/**
 * Contract for the main screen: device state, upgrade and history lookups, app lists, ads and
 * permissions.
 */
public class MainContract {

    public interface Model extends IModel {
        KeyMapSyncer getKeyMapSyncer();

        HJDevice getDevice();

        HJDeviceManager getDeviceManager();

        /**
         * The three history queries share one argument list: command, device string and the
         * isUtBox flag.
         */
        Observable<HjNetData<ArrayList<HistoryFwBean>>> loadUpgradeHistory(int command, String device, boolean isUtBox);

        Observable<HjNetData<ArrayList<HistoryFwBean>>> loadUpgradeHistoryDev(int command, String device, boolean isUtBox);

        Observable<HjNetData<ArrayList<HistoryFwBean>>> loadUpgradeHistoryAlt(int command, String device, boolean isUtBox);

        Observable<HjNetData<MultiPkgInfo>> loadMultiPkgInfo();

        Observable<HjNetData<GameWhiteList>> loadWhiteList();

        /**
         * Unlike the history queries, upgrades take an int version instead of a command.
         */
        Observable<HjNetData<List<Upgrade>>> loadUpgrades(String device, int version, boolean isUtBox);

        Observable<List<AppInfo>> loadInstalledApps(Context context);

        int getSelectedIndex();

        void checkUpdate();

        void release();

        RxPermissions requestPermissions(View2 view);

        Observable<HjNetData<ModelStrategy>> loadModelStrategy();

        List<Long> getPackageIds(MultiPkgInfo info);
    }

    public interface View2 extends IView {
        void onDeviceChanged(HJDevice device);

        /**
         * The strategy arrives already typed as V2XiaoyaoStrategy, so views need no cast.
         */
        void onStrategyReady(V2XiaoyaoStrategy strategy);

        void onModelChanged(String model);

        void onAdsLoaded(AdsBean ads);

        void onMessage(String message);

        void onTabChanged(int type);

        void onUpgradeAvailable(Upgrade upgrade);

        void onUpgradeSelected(Upgrade upgrade);

        void onProgress(int key, int progress);

        FragmentActivity getActivity();

        void onMultiDataLoaded(List<MainMultiDataWrapper> list);

        void onDataRefreshed();
    }
}
