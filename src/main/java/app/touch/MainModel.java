package app.touch;

import android.content.Context;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.GameWhiteList;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.beans.ModelStrategy;
import com.melvivan.utman.beans.MultiPkgInfo;
import com.melvivan.utman.beans.Upgrade;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.db.entity.PkgStore;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * Data of the main screen: the selected device, the installed games, the server's upgrade,
 * firmware history, white list, package store and strategy answers, and the key-map sync of the
 * listed games.
 */
public class MainModel extends BaseModel implements MainContract.Model {
    private final KeyMapSyncer keyMapSyncer = new KeyMapSyncer();

    @Override
    public KeyMapSyncer getKeyMapSyncer() {
        return keyMapSyncer;
    }

    @Override
    public HJDevice getDevice() {
        return getDeviceManager().getSelectedHJDevice();
    }

    @Override
    public HJDeviceManager getDeviceManager() {
        return HJDeviceManager.getInstance();
    }

    @Override
    public Observable<HjNetData<ArrayList<HistoryFwBean>>> fetchFwHistory(int ic, String version, boolean debug) {
        return getApi().getFwHistory(ic, version, debug);
    }

    @Override
    public Observable<HjNetData<ArrayList<HistoryFwBean>>> fetchCompatFw(int ic, String version, boolean debug) {
        return getApi().getCompatFwHistory(ic, version, debug);
    }

    @Override
    public Observable<HjNetData<ArrayList<HistoryFwBean>>> fetchFwHistoryAlt(int ic, String version, boolean debug) {
        return getApi().getFwTestHistory(ic, version, debug);
    }

    @Override
    public Observable<HjNetData<MultiPkgInfo>> fetchPkgStore() {
        return getApi().getMultiPkgInfo();
    }

    @Override
    public Observable<HjNetData<GameWhiteList>> fetchWhiteList() {
        return getApi().getGameWhiteList("utman-new");
    }

    /**
     * debug asks the test channel, as HjFwDownloadService does when firmware debugging is on.
     */
    @Override
    public Observable<HjNetData<List<Upgrade>>> fetchUpgrade(String version, int ic, boolean debug) {
        return debug ? getApi().getDebugFwInfo(version, ic, 1, 4) : getApi().getFwInfo(version, ic, 1, 4);
    }

    @Override
    public Observable<List<AppInfo>> queryAppList(Context context) {
        return Observable.fromCallable(() -> AppInfoUtils.getSortedLaunchableApps(context));
    }

    /**
     * The colour of the chosen game mode; the main screen tints its title with it.
     */
    @Override
    public int getModeId() {
        switch (PrefsManager.getInstance().getGameModelStrategy()) {
            case 0:
                return R.color.color_game_model_utman;
            case 1:
                return R.color.color_game_model_xiaoy;
            case 2:
                return R.color.color_game_model_goplay;
            case -2:
                return R.color.color_game_model_auto;
            default:
                return R.color.colorPrimary;
        }
    }

    /**
     * Fetches newer key-map data for every listed game.
     */
    @Override
    public void refresh() {
        keyMapSyncer.updateApps(getDb().appInfoDao().getNotDeleteAppInfo());
    }

    /**
     * Forgets the mode each game's user confirmed.
     */
    @Override
    public void clearFlags() {
        getDb().appInfoDao().resetConfirmMode();
    }

    @Override
    public int getStatus() {
        return StatusReceiver.getInstance().getSenderStatus();
    }

    @Override
    public void release() {
        keyMapSyncer.dispose();
    }

    @Override
    public RxPermissions requestPermissions(MainContract.View2 view) {
        return new RxPermissions(view.getActivity());
    }

    @Override
    public Observable<HjNetData<ModelStrategy>> fetchStrategy() {
        return getApi().getModelStrategy();
    }

    /**
     * Replaces the stored package lists with the server's: the uninstall list, the black list
     * and the package offered for download.
     */
    @Override
    public List<Long> queryPkgStoreItems(MultiPkgInfo info) {
        List<PkgStore> stores = new ArrayList<>();
        if (info.getUninstallList() != null) {
            for (String pkg : info.getUninstallList()) {
                stores.add(PkgStore.createUnIninstallStore(pkg));
            }
        }
        if (info.getGameBlackList() != null) {
            for (String pkg : info.getGameBlackList()) {
                stores.add(PkgStore.createBlackStore(pkg));
            }
        }
        if (info.getDownloadUrl() != null) {
            stores.add(PkgStore.createDownloadStore(info.getDownloadUrl().getPackageName(), info.getDownloadUrl().getUrl()));
        }
        getDb().pkgStore().delete();
        return getDb().pkgStore().addPkgStore(stores);
    }
}
