/*
 * Downloads firmware image files for the selected device into a per-device-version folder, and
 * stores or prunes the list of server history versions. The static start helpers only pack flags
 * and beans into an Intent. onHandleIntent then takes one of three paths. A history list is saved
 * to the database and a version file, and old image files are deleted. A single history bean is
 * downloaded. Otherwise the cached Upgrade is downloaded, or it is fetched from the server first
 * when no Upgrade is cached. Each queued file raises pendingCount, and each success or failure
 * lowers it through decrementPending; the callback that brings it to zero posts the final status
 * on EventBus.
 */
package com.melvivan.utman.firmware;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.utils.DateUtils;
import com.melvivan.base.utils.FileUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.beans.EventMessage;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.beans.Upgrade;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.db.TimeTuple;
import com.melvivan.utman.db.entity.FwInfo;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.touch.ApiClient;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import com.lzy.okhttputils.callback.FileCallback;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import app.touch.SettingStore;
import app.touch.PrefsManager;
import io.reactivex.ObservableSource;
import app.touch.UpgradeCache;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 固件下载
 */
public class HjFwDownloadService extends IntentService {

    private static final String TAG = "HjFwDownloadService";

    /**
     * Carries no bean, so onHandleIntent takes the cached or fetched Upgrade path; override true
     * re-downloads images that already exist on disk.
     */
    public static void startDownloadOverride(Context context, boolean override) {
        Intent intent = new Intent(context, HjFwDownloadService.class);
        intent.putExtra("com.melvivan.fw_download_override", override);
        context.startService(intent);
    }

    /**
     * A single history bean is downloaded from its A and B URLs only, because onHandleIntent
     * passes null for the C URL.
     */
    public static void startHistoryDownload(Context context, HistoryFwBean fwBean, boolean isCompat, boolean override) {
        Intent intent = new Intent(context, HjFwDownloadService.class);
        intent.putExtra("com.melvivan.fw_history_bean", fwBean);
        intent.putExtra("com.melvivan.fw_is_compat", isCompat);
        intent.putExtra("com.melvivan.fw_download_override", override);
        context.startService(intent);
    }

    /**
     * Same as startHistoryDownload, except that a true isTest makes ServerConfig.firmwareTestDir
     * the save root.
     */
    public static void startHistoryDownloadTest(Context context, boolean isTest,
                                                HistoryFwBean fwBean, boolean isCompat, boolean override) {
        Intent intent = new Intent(context, HjFwDownloadService.class);
        intent.putExtra("com.melvivan.fw_history_bean", fwBean);
        intent.putExtra("com.melvivan.fw_is_compat", isCompat);
        intent.putExtra("com.melvivan.fw_download_override", override);
        intent.putExtra("com.melvivan.fw_is_test", isTest);
        context.startService(intent);
    }

    /**
     * The list path downloads nothing: it stores the versions, writes a version file and prunes
     * image files, so no override extra is needed.
     */
    public static void startHistoryListDownload(Context context,
                                                ArrayList<HistoryFwBean> fwBeans, boolean isCompat) {
        Intent intent = new Intent(context, HjFwDownloadService.class);
        intent.putParcelableArrayListExtra("com.melvivan.fw_history_bean_array", fwBeans);
        intent.putExtra("com.melvivan.fw_is_compat", isCompat);
        context.startService(intent);
    }

    public static void startHistoryListDownloadTest(Context context, boolean isTest,
                                                    ArrayList<HistoryFwBean> fwBeans, boolean isCompat) {
        Intent intent = new Intent(context, HjFwDownloadService.class);
        intent.putParcelableArrayListExtra("com.melvivan.fw_history_bean_array", fwBeans);
        intent.putExtra("com.melvivan.fw_is_compat", isCompat);
        // 固件测试模式
        intent.putExtra("com.melvivan.fw_is_test", isTest);
        context.startService(intent);
    }

    /**
     * One shared event instance: every notifyStatus posts this same object with its code and
     * message overwritten, and it also carries the image paths.
     */
    private EventMessage status;
    private CompositeDisposable subscriptions;
    /**
     * Count of queued downloads not yet finished; it is changed inside synchronized methods
     * because completion callbacks run off the worker thread.
     */
    private int pendingCount;
    /**
     * Last code given to notifyStatus, replayed to anyone posting a CHECK_FW_DOWNLOAD_STATUS
     * request.
     */
    private int lastStatus;
    /**
     * Failure code recorded during the current batch; it is reported instead of 2 when the last
     * pending download ends, and it is cleared when a new batch starts at zero.
     */
    private int failedStatus;

    public HjFwDownloadService() {
        super("HjFwDownloadService");
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time; the result is usually posted
     * later by download callbacks, not by this method.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            MelvivanLog.warn(TAG, "null intent dismissed.");
            notifyStatus(3, "");
            return;
        }
        final HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
        if (device == null) {
            MelvivanLog.warn(TAG, "cannot find selected connection.");
            notifyStatus(5, "");
            return;
        }
        final boolean override = intent.getBooleanExtra(
                "com.melvivan.fw_download_override", false);
        final boolean isCompat = intent.getBooleanExtra(
                "com.melvivan.fw_is_compat", false);
        final boolean isTest = intent.getBooleanExtra(
                "com.melvivan.fw_is_test", false);

        final Parcelable fwBean = intent.getParcelableExtra(
                "com.melvivan.fw_history_bean");
        final ArrayList<HistoryFwBean> fwArr = intent.getParcelableArrayListExtra(
                "com.melvivan.fw_history_bean_array");

        // The ternary binds first, so test mode uses the test root with no suffix, and otherwise a
        // true firmware_debug setting appends "P" to firmwareDir.
        final String fwDir = isTest ? ServerConfig.firmwareTestDir :
                ServerConfig.firmwareDir +
                        (((boolean) SettingStore.getInstance(this).
                                get("firmware_debug", false)) ? "P" : "");
        // Images are kept in a subfolder named by the device's hex version, so pruning and
        // existence checks only see that device's files.
        final String saveDir = FileUtils.joinPath(new String[]{fwDir, FirmwareUtils.getHexVersion(device)});
        // When both extras are present, the list wins and the single bean is ignored.
        if (fwArr != null) {
            saveHistoryToDb(fwArr, saveDir, isCompat);
            // Files whose version appears in fwArr are never deleted, so a version the server
            // still lists stays on disk.
            cleanOutdatedFirmware(fwArr, saveDir, isCompat);
            EventBus.getDefault().post(new EventMessage("com.melvivan.fw_list_refresh", 0));
        } else if (fwBean instanceof HistoryFwBean) { // 下载历史版本
            HistoryFwBean his = (HistoryFwBean) fwBean;
            // Passing null for the C URL means history downloads never fetch imgBt.bin.
            downloadFirmwareImages(his.getVersion(), his.getUrla(), his.getUrlb(), null, saveDir,
                    override, isCompat);
            // pendingCount counts only files actually queued; existing files without override, or
            // empty URLs, add nothing.
            MelvivanLog.info(TAG, "parsed history, count:%d; ver:%s.", pendingCount, his.getVersion());
        } else {
            final Upgrade upgrade = UpgradeCache.getInstance().getUpgrade();
            if (upgrade == null) {
                final boolean isDebug = (Boolean) SettingStore.getInstance(this).get("firmware_debug", false);
                final HJDevice hjDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
                MelvivanLog.warn(TAG, "HjUpgrade no data.");
                if (hjDevice != null) {
                    final String version = hjDevice.getDeviceVersion().toString();
                    final int ic = FirmwareUtils.getVersionCode(hjDevice);
                    MelvivanLog.info(TAG, "re-fetch fw info, ic:%d; ver:%s.", ic, version);
                    // The firmware_debug setting selects the debug endpoint; both calls take the
                    // same arguments.
                    Observable observable =
                            isDebug ? ApiClient.getInstance().getApiService()
                                    .getDebugFwInfo(version, ic, 1, 4) :
                                    ApiClient.getInstance().getApiService()
                                            .getFwInfo(version, ic, 1, 4);
                    // flatMap turns the response list into one item per Upgrade, so
                    // onUpgradeFetched runs once for each item on the main thread; a non-OK
                    // response emits nothing and posts no status.
                    final Disposable disposable =
                            observable.flatMap((Function<HjNetData<List<Upgrade>>, ObservableSource>) hjNetData ->
                                                    flatMapFwInfo(ic, saveDir, override, isCompat, hjNetData)
                                    )
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe((Consumer<Upgrade>) fetched -> onUpgradeFetched(saveDir, override, fetched),
                                            (Consumer<Throwable>) e -> {
                                                logFetchError(e);
                                                notifyStatus(6, e.getMessage());
                                            });
                    subscriptions.add(disposable);

                }
                // Returning skips the zero-count check below because any download starts later
                // from the async fetch; if hjDevice is null, this path posts no status.
                return;
            }
            downloadFromUpgrade(upgrade, saveDir, override);

        }

        // Nothing was queued, because every needed image already existed or had no URL, so success
        // is reported at once.
        if (pendingCount == 0) {
            notifyStatus(2, "");
        }
    }


    /**
     * An OK response with an empty list falls back to the newest database entry for ic, including
     * its C URL, or posts 4 when none is stored; the returned stream is then empty too. A non-OK
     * response gives an empty stream.
     */
    private ObservableSource flatMapFwInfo(int ic, String saveDir, boolean override, boolean isCompat, HjNetData<List<Upgrade>> hisData) {
        List<Upgrade> beans;
        MelvivanLog.info(TAG, "fw info, flatMap:%s.", hisData);
        if (hisData.isOK()) {
            beans = hisData.getData();
            if (beans.isEmpty()) {
                HistoryFwBean maxFw = queryMaxVersionFromDb(ic);
                if (maxFw != null) {
                    downloadFirmwareImages(maxFw.getVersion(), maxFw.getUrla(), maxFw.getUrlb()
                            , maxFw.getUrlc(), saveDir, override, isCompat);
                } else {
                    notifyStatus(4, "");
                }
            }
            return Observable.fromIterable(beans);
        } else {
            return Observable.empty();
        }
    }

    /**
     * App upgrades are skipped with no status. A firmware upgrade is cached first, so later
     * intents need no network fetch, and then downloaded. A null value posts 4.
     */
    private void onUpgradeFetched(String saveDir, boolean override, Upgrade upgrade) {
        MelvivanLog.info(TAG, "fw info, subscribe:%s.", upgrade);
        if (upgrade != null) {
            if (upgrade.isAppUpgrade()) {
                return;
            }
            UpgradeCache.getInstance().setUpgrade(upgrade);
            downloadFromUpgrade(upgrade, saveDir, override);

            return;
        }
        notifyStatus(4, "");
    }

    private static void logFetchError(Throwable throwable) {
        MelvivanLog.debug(TAG, "re-fetch fw info failed.", throwable);
    }

    /**
     * minFw is replaced whenever isNewerVersion reports the row's version newer than the one held,
     * so the newest row for ic wins; null when the query returns no rows.
     */
    private HistoryFwBean queryMaxVersionFromDb(int ic) {
        HistoryFwBean minFw = null;
        for (final FwInfo fwInfoDb : HjDbManager.get().db().accessFwInfo()
                .getDevFwInfoList(ic, 0)) {
            MelvivanLog.info(TAG, "queryMaxVerFromDb:%s.", fwInfoDb);
            if (minFw == null ||
                    FirmwareUtils.isNewerVersion(fwInfoDb.getFwVersion(), minFw.getVersion(), false)) {
                minFw = new HistoryFwBean(fwInfoDb.getFwVersion(),
                        fwInfoDb.getImgAsUrl(), fwInfoDb.getImgBbUrl());
                minFw.setUrlc(fwInfoDb.getImgBtUrl());
            }
        }
        return minFw;
    }

    /**
     * A missing config or URL set posts 4. Otherwise isCompat is forced false, so the A, B and C
     * images are all considered.
     */
    private void downloadFromUpgrade(Upgrade upgrade, String saveDir, boolean override) {
        MelvivanLog.info(TAG, "override:%b; update:%s.", override, upgrade.toString());
        Upgrade.ConfigBean config = upgrade.getConfig();
        if (config == null || config.getUrls() == null) {
            notifyStatus(4, "");
        } else {
            downloadFirmwareImages(
                    config.getVersion(),
                    config.getUrls().getUrla(),
                    config.getUrls().getUrlb(),
                    config.getUrls().getUrlc(),
                    saveDir, override, false);

            MelvivanLog.info(TAG, "parsed, count:%d; ver:%s.", pendingCount, config.getVersion());
        }
    }

    /**
     * Zero-length files are deleted while listing, even when no pruning follows. Pruning starts
     * only above five matching files: six trigger it, five do not.
     */
    private void cleanOutdatedFirmware(ArrayList<HistoryFwBean> fwArr, String saveDir, boolean isCompat) {
        // 清理旧版本固件
        File dir = new File(saveDir);
        if (!dir.exists() || !dir.isDirectory()) {
            return; // 不存在固件目录
        }
        final ArrayList<String> files = listFirmwareFiles(dir, isCompat);
        if (files == null || files.size() <= 5) {
            return;
        }
        // In compat mode no max version is protected; only listed or last-chosen versions survive.
        final String maxVer = isCompat ? null : findLatestImgBbName(files, fwArr);
        MelvivanLog.info(TAG, "delete out of ver info, max:%s.", maxVer);
        deleteStaleFiles(dir, files, maxVer, fwArr);
    }

    /**
     * Deletes every empty file in the folder whatever its name, and returns only names
     * isCompatImgName accepts for the mode; it never returns null and gives an empty list when
     * dir.list() is null.
     */
    private ArrayList<String> listFirmwareFiles(File dir, boolean isCompat) {
        final ArrayList<String> files = new ArrayList<>();
        final String[] fileList = dir.list();
        if (fileList != null && fileList.length > 0) {
            for (String name : fileList) {
                File file = new File(dir, name);
                if (file.exists() && file.length() == 0) {
                    file.delete();
                    MelvivanLog.warn("删除空文件：" + name);
                } else if (FirmwareUtils.isCompatImgName(name, isCompat)) {
                    files.add(name);
                }
            }
        }
        return files;
    }

    /**
     * Versions already in the server list are skipped. The first candidate is taken only if its
     * name starts with the imgBb.bin prefix, and later ones replace it when isNewerVersion says
     * they are newer. The result is a version string.
     */
    private String findLatestImgBbName(ArrayList<String> files, ArrayList<HistoryFwBean> fwArr) {
        String currMaxVer = null;
        for (String name : files) {
            String ver = FirmwareUtils.extractVersion(name, "imgBb.bin");
            if (containsVersion(fwArr, ver)) {
                continue;
            }
            if (currMaxVer == null ?
                    name.startsWith(FileUtils.getNamePrefix("imgBb.bin", true)) :
                    FirmwareUtils.isNewerVersion(ver, currMaxVer, false)) {
                currMaxVer = ver;
            }
        }
        return currMaxVer;
    }

    /**
     * A file survives when its version cannot be extracted, equals maxVer, is in the server list,
     * or equals the last chosen version kept in preferences. Every other listed file is deleted.
     */
    private void deleteStaleFiles(File dir, ArrayList<String> outOfVerList, String maxVer,
                                  ArrayList<HistoryFwBean> fwArr) {
        if (outOfVerList == null) {
            return;
        }
        for (String name : outOfVerList) {
            String ver = FirmwareUtils.extractVersion(name, "imgBb.bin");
            String installedVer = (String) PrefsManager.getInstance().
                    getValue("sp_last_choosed_ver", "");
            if (TextUtils.isEmpty(ver) ||
                    FirmwareUtils.isSameVersion(ver, maxVer) ||
                    containsVersion(fwArr, ver) ||
                    FirmwareUtils.isSameVersion(ver, installedVer)) // 当前最新固件或服务器固件历史
                continue;
            File file = new File(dir, name);
            FileUtils.deleteFile(file, false);
        }
    }

    /**
     * A null list counts as no match.
     */
    private boolean containsVersion(ArrayList<HistoryFwBean> fwArr, String ver) {
        if (fwArr == null) return false;
        for (HistoryFwBean his : fwArr) {
            if (FirmwareUtils.isSameVersion(his.getVersion(), ver)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one FwInfo per bean at the same index, so a null bean leaves a null slot in the
     * array. Matching rows are deleted, then reinserted with fresh timestamps and checksums. The
     * bracketed toString list goes to "compat_ver" or "version" in saveDir.
     */
    private void saveHistoryToDb(ArrayList<HistoryFwBean> fwBeans, String saveDir, boolean isCompat) {
        final StringBuilder sb = new StringBuilder("[");
        final FwInfo[] fwArrayDb = new FwInfo[fwBeans.size()];
        for (int i = 0; i < fwBeans.size(); i++) {
            final HistoryFwBean fwBean = fwBeans.get(i);
            if (fwBean == null) {
                continue;
            }
            sb.append(fwBean.toString()).append(",");
            fwArrayDb[i] = new FwInfo(fwBean.getDevIc(), isCompat ? 1 : 0, fwBean.getVersion());
            fwArrayDb[i].setTimeTuple(new TimeTuple(DateUtils.currentTimeMillis(), 0));
            fwArrayDb[i].setImgAsUrl(fwBean.getUrla());
            fwArrayDb[i].setImgBbUrl(fwBean.getUrlb());
            fwArrayDb[i].setImgBtUrl(fwBean.getUrlc());

            fwArrayDb[i].setImgAsMd5Checksum(parseMd5Checksum(fwBean.getUrla()));
            fwArrayDb[i].setImgBbMd5Checksum(parseMd5Checksum(fwBean.getUrlb()));
            fwArrayDb[i].setImgBtMd5Checksum(parseMd5Checksum(fwBean.getUrlc()));
        }
        HjDbManager.get().db().accessFwInfo().delete(fwArrayDb);
        HjDbManager.get().db().accessFwInfo().insert(fwArrayDb);
        // Replaces the trailing comma: "[a,b," becomes "[a,b]", and a bare "[" becomes "[]".
        if (sb.length() > 1) {
            sb.replace(sb.length() - 1, sb.length(), "]");
        } else {
            sb.append("]");
        }
        final String path = FileUtils.joinPath(new String[]{saveDir, isCompat ? "compat_ver"
                : "version"});
        FileUtils.writeString(path, sb.toString(), false);
    }

    /**
     * Takes the text after '-' as FileUtils.getPartAfter returns it and accepts it only if it is
     * exactly 32 hex digits; a null URL, a 31-character tail or a non-hex tail all give "".
     */
    private String parseMd5Checksum(String urlA) {
        if (urlA == null) {
            return "";
        }
        final String md5 = FileUtils.getPartAfter(urlA, '-');
        Pattern pattern = Pattern.compile("^[\\da-fA-F]{32}$");
        if (pattern.matcher(md5).matches()) {
            return md5;
        }
        return "";
    }

    /**
     * Synchronized with decrementPending so queuing never interleaves with completion counting.
     * Names: compat uses a versioned dataCompatImg.bin; the latest version uses a fixed imgAs.bin
     * and a versioned imgBb.bin; older versions use versioned dataImgA/dataImgB; C is always
     * imgBt.bin. A file is fetched only when its URL is non-empty and it is missing or override is
     * set.
     */
    private synchronized void downloadFirmwareImages(String version, String urlA, String urlB, String urlC,
                                        String dirPath, boolean override, boolean isCompat) {

        MelvivanLog.debug("urlA:" + urlA + ", urlB:" + urlB);
        // A new batch starting from zero must not report a failure left over from an earlier
        // batch.
        if (pendingCount == 0) {
            failedStatus = 0;
        }

        final HJDevice dev = HJDeviceManager.getInstance().getSelectedHJDevice();
        final boolean isLatestVer = FirmwareUtils.isLatestVersion(
                FirmwareUtils.getVersionCode(dev), version);
        final String filenameA = isCompat ? FileUtils.getVersionedName("dataCompatImg.bin", version) : (
                isLatestVer ? "imgAs.bin" :
                        FileUtils.getVersionedName("dataImgA.bin", version)
        );
        File file = new File(dirPath, filenameA);
        // Sets code 8 on the shared event without posting it, and ensures status is non-null
        // before the path setters below.
        updateStatus(8);
        if ((!file.exists() || override) && !TextUtils.isEmpty(urlA)) {
            status.setImgAPath(file.getAbsolutePath());
            pendingCount++;
            downloadBinFile(urlA, dirPath, filenameA);
        }
        if (isCompat) { // 兼容版仅下载固件A
            return;
        }
        if (!TextUtils.isEmpty(urlB)) {
            final String filenameB = FileUtils.getVersionedName(
                    isLatestVer ? "imgBb.bin" : "dataImgB.bin", version);
            file = new File(dirPath, filenameB);
            if ((!file.exists() || override) && !TextUtils.isEmpty(urlB)) {
                status.setImgBPath(file.getAbsolutePath());
                pendingCount++;
                downloadBinFile(urlB, dirPath, filenameB);
            }
        }

        if (!TextUtils.isEmpty(urlC)) {
            final String filenameC = "imgBt.bin";
            file = new File(dirPath, filenameC);
            if ((!file.exists() || override) && !TextUtils.isEmpty(urlC)) {
                status.setImgBPath(file.getAbsolutePath());
                pendingCount++;
                downloadBinFile(urlC, dirPath, filenameC);
            }
        }
    }

    /**
     * Posts 1, then starts an asynchronous GET with a 10-second connect timeout into
     * saveDir/fileName. Success and error both call decrementPending, and whichever brings the
     * count to zero posts the final status.
     */
    private void downloadBinFile(final String url, final String saveDir,
                                 final String fileName) {
        MelvivanLog.debug("downloadFile:url: " + url + " filename:" + fileName);
        notifyStatus(1, "");
        com.lzy.okhttputils.OkHttpUtils.get(url).connTimeOut(10000).execute(new FileCallback(saveDir, fileName) {
            @Override
            public void onSuccess(File file, Call call, Response response) {
                // Size verification and deletion run on the io scheduler rather than on the
                // callback's thread.
                subscriptions.add(
                        Observable.fromCallable((Callable) () -> {
                                                writeBinFile(response, file, saveDir, fileName, url);
                                                return 1;
                                            }
                                )
                                .subscribeOn(Schedulers.io())
                                .subscribe((Consumer<Integer>) integer -> logFinish(integer),
                                        (Consumer<Throwable>) throwable -> logFinishError(throwable)));
            }

            private ObservableSource writeBinFile(Response response, File file,
                                              String saveDir, String fileName, String url) {

                // A file counts as corrupt when it exists and either the body is null or a known
                // content length differs from its size; a length of -1 skips the size check. For
                // example, 2048 bytes announced against 2000 on disk gives corrupt, deletion and
                // failure code 7.
                final ResponseBody body = response.body();
                final int lenOnClient = (int) file.length();
                final boolean corrupt = file.exists() && file.isFile()
                        && (body ==null || (body.contentLength() != -1 && body.contentLength() != lenOnClient));
                // The decrement happens before the log and checks, so remaining already excludes
                // this file.
                final int remaining = decrementPending(corrupt ? 7 : 0);
                MelvivanLog.info(TAG, "bin file written finished, path:%s; file size:%d(%d); res size:%d; count:%d.",
                        FileUtils.joinPath(new String[]{saveDir, fileName}),
                        file.length(), lenOnClient, body != null ? body.contentLength() : -1, remaining);
                if (corrupt) {
                    boolean delete = file.delete();
                    if (remaining == 0) {
                        notifyStatus(7, "");
                    }
                    MelvivanLog.warn(TAG, "bin file check error, and deleted:%s; url:%s.",
                            delete, url);
                } else {
                    // The last healthy file reports any failure recorded earlier in the batch: if
                    // A failed with 6 and B then succeeds last, 6 is posted, not 2.
                    if (remaining == 0) {
                        notifyStatus(failedStatus != 0 ? failedStatus : 2, "");
                    }
                }

                return Observable.just(1);
            }

            private void logFinish(Integer integer) {
                MelvivanLog.info(TAG, "finish dowload:%d.", integer);
            }

            private void logFinishError(Throwable throwable) {
                MelvivanLog.verbose(TAG, "finish download with error", throwable);
            }

            // Records 6 as the failure code, and posts 6 with the exception message only when this
            // was the last pending download.
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                final int remaining = decrementPending(6);
                final String res = response == null ? "nullResponse" : response.toString();
                MelvivanLog.warn(TAG, "fw bin file fetch error:%s; count:%d.", url, remaining);
                MelvivanLog.debug(TAG, "fetch error response:" + res, e);
                if (remaining == 0) {
                    notifyStatus(6, e.getMessage());
                }
            }
        });
    }

    /**
     * Runs on the poster's thread and answers a check request with a new event holding lastStatus;
     * other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onRequestStatus(EventMessage msg){
        if(msg.getAction().equals("com.melvivan.event.CHECK_FW_DOWNLOAD_STATUS")) {
            EventBus.getDefault().post(new EventMessage("com.melvivan.event.NOTIFY_FW_DOWNLOAD_STATUS", lastStatus));
        }
    }

    /**
     * Any nonzero code overwrites an earlier one, so the latest failure wins; 0 leaves it
     * unchanged. The count is returned after the decrement.
     */
    private synchronized int decrementPending(int failStatus) {
        if (failStatus != 0) {
            failedStatus = failStatus;
        }
        return --pendingCount;
    }

    /**
     * Created lazily and then changed in place, so every post carries the same object.
     */
    private void updateStatus(int statusCode) {
        if (status == null) {
            status = new EventMessage("com.melvivan.event.NOTIFY_FW_DOWNLOAD_STATUS", statusCode);
        } else {
            status.setStatus(statusCode);
        }
    }

    /**
     * Synchronized because the worker thread, the main thread and download callbacks all post
     * through here.
     */
    private synchronized void notifyStatus(int statusCode, String errorMsg) {
        updateStatus(statusCode);
        status.setMsg(errorMsg);
        lastStatus = statusCode;
        EventBus.getDefault().post(status);
    }

    /**
     * Code 0 is posted before registering, and subscriptions exists before any intent is handled.
     */
    @Override
    public void onCreate() {
        MelvivanLog.info(TAG, "onCreate");
        notifyStatus(0, "");
        EventBus.getDefault().register(this);
        subscriptions = new CompositeDisposable();
        super.onCreate();
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        MelvivanLog.info(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * IntentService's default returns null, so binding yields no interface.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }
}
