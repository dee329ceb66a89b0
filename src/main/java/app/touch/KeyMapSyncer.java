/*
 * Keeps a local copy of each package's key map data in step with a server. For a name, it reads
 * the remote version file and compares its first line, as an integer, with the local default.v. It
 * downloads default.d and default.v into touchDataDir/name when the remote version is newer or
 * there is no local copy. Every outcome appends the name to updatedNames or failedNames; these
 * lists are shared across calls and never cleared here. In single mode, syncKeyMap reports each
 * result to the SyncCallback at once; updateApps sets batchMode, so syncKeyMap stays silent and
 * the subscriber reports the full lists after each package instead.
 */
package app.touch;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.exception.TouchDataException;
import com.melvivan.utman.helper.GlobalExceptionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 键位图数据下载工具类
 */
public class KeyMapSyncer {
    public interface SyncCallback {
        void onUpdated(List<String> updatedList);

        void onFailed(List<String> failedList);
    }

    public enum DeviceType {
        PHONE,
        TV;
    }

    private String baseUrl = ServerConfig.mapDataUrl;
    private SyncCallback callback;

    private boolean debugLogs = false;
    private String logTag = "DataHandle";

    private DeviceType deviceType = DeviceType.PHONE;
    /**
     * Only ever set to true, by updateApps; once set, it also silences the per-item callbacks for
     * later startUpdate calls on the same instance.
     */
    private boolean batchMode = false;
    private String touchDataDir = ServerConfig.appDir + "touchdata/";
    /**
     * Accumulated results are handed to the callback as the live lists, not copies, so a receiver
     * also sees later additions.
     */
    private final List<String> failedNames = new ArrayList<>();
    private final List<String> updatedNames = new ArrayList<>();
    private CompositeDisposable disposables;

    public KeyMapSyncer() {
        disposables = new CompositeDisposable();
    }

    public void updateApps(List<AppInfo> appInfoList) {
        batchMode = true;
        // Items are processed one after another on a single io worker; after each one, the
        // callback gets both full lists, so earlier names are reported again with every later
        // package.
        disposables.add(Observable.fromIterable(appInfoList)
                .subscribeOn(Schedulers.io())
                .subscribe(appInfo -> {
                    syncKeyMap(appInfo.getPkgName());
                    if (failedNames.size() > 0 && callback != null) {
                        callback.onFailed(failedNames);
                    }
                    if (updatedNames.size() > 0 && callback != null) {
                        callback.onUpdated(updatedNames);
                    }
                }));
    }

    public void startUpdate(final String name) {
        disposables.add(Observable.just(name)
                .subscribeOn(Schedulers.io())
                .map(n -> {
                    // syncKeyMap runs inside map, so it happens on the io thread; the subscriber
                    // then reports the lists, which with batchMode false repeats the callback
                    // already made inside syncKeyMap.
                    syncKeyMap(name);
                    return name;
                })
                .subscribe(n -> {
                    if (failedNames.size() > 0 && callback != null) {
                        callback.onFailed(failedNames);
                    }
                    if (updatedNames.size() > 0 && callback != null) {
                        callback.onUpdated(updatedNames);
                    }
                }, GlobalExceptionHelper.getInstance()));
    }

    public void syncKeyMap(final String name) {
        String dirPath = touchDataDir + "/" + name;
        // The current time as a query string makes every version and data URL distinct, so no
        // cached copy is returned; the TV branch below swaps in t.v and t.d without it.
        String remoteVerPath = baseUrl + "/" + name + "/default.v?v=" + System.currentTimeMillis();
        String remoteDataPath = baseUrl + "/" + name + "/default.d?v=" + System.currentTimeMillis();
        if (deviceType == DeviceType.TV) {
            remoteVerPath = baseUrl + "/" + name + "/t.v";
        }

        // Local names stay default.v and default.d for both device types, so a TV download lands
        // in the same files.
        String localVersionFilename = touchDataDir + "/" + name + "/default.v";
        if (deviceType == DeviceType.TV) {
            remoteDataPath = baseUrl + "/" + name + "/t.d";
        }

        String originPath = touchDataDir + "/" + name + "/default.d";
        String remoteTempVerPath = touchDataDir + "/" + name + "/default.v.tmp";
        String remoteTempDataPath = touchDataDir + "/" + name + "/default.d.tmp";
        MelvivanLog.info(logTag, "update key map data, v:%s; d:%s.", remoteVerPath, remoteDataPath);
        File packnameDir = new File(dirPath);
        // An empty result sends the name to the last branch, where it is recorded as a failure.
        List<String> remoteVersions = FileIoUtils.readUrlLines(remoteVerPath);
        if (remoteVersions.size() > 0) {
            if (!packnameDir.exists()) {
                // If mkdirs fails, the code tries mkdir only when storage is writable, and in both
                // cases it logs and carries on.
                boolean result = packnameDir.mkdirs();
                if (!result) {
                    if (FileIoUtils.isStorageWritable()) {
                        result = packnameDir.mkdir();
                        if (!result) {
                            MelvivanLog.error(logTag, "创建文件夹" + dirPath + "失败");
                        }
                    } else {
                        MelvivanLog.error(logTag, "创建文件夹" + touchDataDir + "失败");
                    }
                }
            }
            List<String> localVersionList = FileIoUtils.readLines(localVersionFilename);
            if (localVersionList.size() > 0) {
                // 有本地文件
                try {
                    // Only the first line of each version file counts, trimmed; remote "7" against
                    // local "5" downloads, while equal versions such as "5" and "5" fall to the
                    // else branch and are recorded as failed.
                    int remoteVersion = Integer.parseInt(remoteVersions.get(0).trim());
                    int localVersion = Integer.parseInt(localVersionList.get(0).trim());
                    // 本地和网络数据都有: 下载最新文件
                    if (remoteVersion > localVersion) {
                        // New files go to .tmp names first, so the current data stays in place
                        // until the downloaded data passes isValidPathList.
                        FileIoUtils.downloadFile(remoteDataPath, remoteTempDataPath);
                        FileIoUtils.downloadFile(remoteVerPath, remoteTempVerPath);
                        if (FileIoUtils.isValidPathList(remoteTempDataPath)) {
                            // Data is moved first; the version file is moved only after that
                            // rename succeeds, and the result of its own rename is not checked.
                            if (FileIoUtils.renameFile(remoteTempDataPath, originPath)) {
                                FileIoUtils.renameFile(remoteTempVerPath, localVersionFilename);
                                synchronized (updatedNames) {
                                    updatedNames.add(name);
                                }
                                if (!batchMode && callback != null) {
                                    callback.onUpdated(updatedNames);
                                }
                            } else {
                                // Both temp files are passed to deleteFileOnExit, and the existing
                                // default.d and default.v are not touched.
                                FileIoUtils.deleteFileOnExit(remoteTempDataPath);
                                FileIoUtils.deleteFileOnExit(remoteTempVerPath);
                                synchronized (failedNames) {
                                    failedNames.add(name);
                                }
                                if (debugLogs) {
                                    MelvivanLog.error(logTag, "重命名失败" + name);
                                }
                                if (!batchMode && callback != null) {
                                    callback.onFailed(failedNames);
                                }
                            }
                        } else {
                            FileIoUtils.deleteFileOnExit(remoteTempDataPath);
                            FileIoUtils.deleteFileOnExit(remoteTempVerPath);
                            synchronized (failedNames) {
                                failedNames.add(name);
                            }
                            if (debugLogs) {
                                MelvivanLog.error(logTag, "数据校验失败" + name);
                            }
                            if (!batchMode && callback != null) {
                                callback.onFailed(failedNames);
                            }
                        }
                    } else {
                        // 本地和网络数据都有:但是本地最新文件
                        synchronized (failedNames) {
                            failedNames.add(name);
                        }
                        if (!batchMode && callback != null) {
                            callback.onFailed(failedNames);
                        }
                    }
                } catch (NumberFormatException e) {
                    try {
                        // Reached when either version line is not an int. The old files are
                        // deleted and fresh copies are written straight over the final
                        // paths, with no temp files or validation.
                        new File(localVersionFilename).delete();
                        new File(originPath).delete();

                        FileIoUtils.downloadFile(remoteDataPath, originPath);
                        FileIoUtils.downloadFile(remoteVerPath, localVersionFilename);
                    } catch (Exception ex) {
                        GlobalExceptionHelper.getInstance().handleThrowable(new TouchDataException(ex, "本地有文件,但是文件格式错误,保存网络文件时，抛异常"));
                        synchronized (failedNames) {
                            failedNames.add(name);
                        }
                        if (!batchMode && callback != null) {
                            callback.onFailed(failedNames);
                        }
                        return;
                    }
                    // Reached only when both replacement downloads returned without throwing.
                    synchronized (updatedNames) {
                        updatedNames.add(name);
                    }
                    if (!batchMode && callback != null) {
                        callback.onUpdated(updatedNames);
                    }
                } catch (Exception e) {
                    GlobalExceptionHelper.getInstance().handleThrowable(new TouchDataException(e, "未知异常"));
                    synchronized (failedNames) {
                        failedNames.add(name);
                    }
                    if (!batchMode && callback != null) {
                        callback.onFailed(failedNames);
                    }
                    return;
                }
            } else {
                // 本地没有文件,网络有文件: 下载文件
                try {
                    // The first download writes straight to the final paths, data before version,
                    // without temp files or isValidPathList.
                    FileIoUtils.downloadFile(remoteDataPath, originPath);
                    FileIoUtils.downloadFile(remoteVerPath, localVersionFilename);
                } catch (Exception ex) {
                    GlobalExceptionHelper.getInstance().handleThrowable(new TouchDataException(ex, "未知异常"));
                    if (debugLogs) {
                        MelvivanLog.error(logTag, "本地没有文件,保存网络文件时，抛异常");
                    }
                    synchronized (failedNames) {
                        failedNames.add(name);
                    }
                    if (!batchMode && callback != null) {
                        callback.onFailed(failedNames);
                    }
                    return;
                }
                synchronized (updatedNames) {
                    updatedNames.add(name);
                }
                if (!batchMode && callback != null) {
                    callback.onUpdated(updatedNames);
                }
            }
        } else {
            // 网络没有文件
            if (debugLogs) {
                MelvivanLog.error(logTag, "网络  没有文件" + name);
            }
            synchronized (failedNames) {
                failedNames.add(name);
            }
            if (!batchMode && callback != null) {
                callback.onFailed(failedNames);
            }
        }
    }

    /**
     * Cancels every pending subscription; anything added to a disposed CompositeDisposable is
     * disposed at once, so this instance takes no new work afterwards.
     */
    public void dispose() {
        if (disposables != null) {
            disposables.dispose();
        }
    }
}
