/*
 * For one fixed game package on a K5 device, asks the API for foursup.json data newer than the
 * locally recorded version before the launch continues. The request runs on the io scheduler and
 * returns on the main thread to updateFourSupData. That method proceeds at once when no entries
 * come back. Otherwise it downloads the first entry's file and proceeds only from the
 * download-finished listener, after saving that entry's version under sp_smzh_supversion. A failed
 * request still proceeds, and other packages or non-K5 devices skip all of this.
 */
package com.melvivan.utman.helper.interceptor;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.utils.FileUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.beans.FourSupBean;
import com.melvivan.utman.helper.MainGameItemHelper;
import com.melvivan.utman.hjdevice.HJDevice;

import java.io.File;
import java.util.ArrayList;

import app.touch.ApiClient;
import app.touch.DownloadFinishListener;
import app.touch.DownloadInfo;
import app.touch.PrefsManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 检查多段压枪数据是否需要更新，需要时先下载再继续
 */
public class FourSupInterceptor implements MainGameItemHelper.Interceptor {
    private MainActivity activity;

    public FourSupInterceptor(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void intercept(MainGameItemHelper.Interceptor.Chain chain) {
        // Only this one package name, matched exactly, goes through the data check.
        if (!chain.getAppInfo2().getPkgName().equals("com.tencent.tmgp.cod")) {
            chain.proceed(chain.getAppInfo2());
            return;
        }
        HJDevice hjDevice = activity.getPresenter().getModel().getDevice();
        if (hjDevice.isK5()) {
            // Without the data file (never downloaded, or deleted with the app's data) version 0
            // is sent, so the server offers it again.
            int localSupVersion = new File(FileUtils.buildPath(ServerConfig.storageRoot, "utman/touchdata/",
                    "com.tencent.tmgp.cod", "foursup.json")).exists()
                    ? (int) PrefsManager.getInstance().getValue("sp_smzh_supversion", 0) : 0;
            ApiClient.getInstance().getApiService().getFourSupData(localSupVersion, chain.getAppInfo2().getPkgName()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> updateFourSupData(chain, data), e -> {
                        // A failed request does not stop the launch; the chain goes on with
                        // whatever data file is already on disk.
                        onError(e);
                        chain.proceed(chain.getAppInfo2());
                    });
        } else {
            chain.proceed(chain.getAppInfo2());
        }
    }

    private void updateFourSupData(MainGameItemHelper.Interceptor.Chain chain, HjNetData data) {
        // The payload is cast unchecked to a list of FourSupBean; null or empty is taken to mean
        // the local version is current.
        ArrayList<FourSupBean> beans = (ArrayList<FourSupBean>) data.getData();
        if (beans == null || beans.isEmpty()) {
            MelvivanLog.info("FourSupDlInterceptor", "多段压枪数据无需更新");
            chain.proceed(chain.getAppInfo2());
            return;
        }
        MelvivanLog.info("FourSupDlInterceptor", "多段压枪数据需要更新");
        // Only the first entry is downloaded, even if the server returns several.
        FourSupBean fourSupBean = beans.get(0);

        ApiClient.Downloader downloader = ApiClient.getInstance().getDownloader();
        downloader.setFinishListener(new DownloadFinishListener() {
            @Override
            public void onDownloadFinished(DownloadInfo di) {
                MelvivanLog.info("FourSupDlInterceptor", "多段压枪数据已经更新");
                // The new version is saved only once its file is written.
                PrefsManager.getInstance().putValue("sp_smzh_supversion", fourSupBean.ver);
                chain.proceed(chain.getAppInfo2());
                // The listener is cleared after proceeding, so a later download on this downloader
                // does not continue this chain a second time.
                downloader.setFinishListener(null);
            }
        });
        downloader.downloadTo(fourSupBean.url, FileUtils.buildPath(
                ServerConfig.storageRoot, "utman/touchdata/", "com.tencent.tmgp.cod", "foursup.json"));
    }

    private static void onError(Throwable e) {
    }
}
