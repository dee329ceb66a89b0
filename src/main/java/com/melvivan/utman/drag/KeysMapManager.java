/*
 * Loads, holds, saves and applies the key-mapping parameter sets of one game package. loadPackage
 * reads the stored lists off the calling path through a DeferredHolder promise, then
 * onParamsLoaded parses the chosen file's JSON, notifies the ReadyListener and, when autoApply is
 * set, pushes the result to the device strategy. save turns a ParamsBean into a titled
 * ParamsFileBean, and enqueueSave swaps it into the cached list and schedules saveAll. saveAll
 * writes the whole cached list, records the last title, reports through the callback and, in
 * production, fetches an upload token that leads to uploadToOss. buildParamsBean separately
 * converts a map of on-screen drag views into a ParamsBean, and the iterating flag makes new saves
 * fail while a write runs.
 */
package com.melvivan.utman.drag;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.google.gson.Gson;
import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.beans.KeysMapUploadOssTokenBean;
import com.melvivan.base.utils.FileUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.drag.adapter.DragItemManager;
import com.melvivan.utman.drag.views.DragViewKey;
import com.melvivan.utman.drag.views.DragViewKeyDivide;
import com.melvivan.utman.drag.views.DragViewTouch;
import com.melvivan.utman.drag.views.DragViewWheel;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.touchservice.entity.DirectionBean;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.MotionBean;
import com.melvivan.utman.touchservice.entity.MouseBean;
import com.melvivan.utman.touchservice.entity.MouseWheelBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.touch.ApiClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import app.touch.DeferredHolder;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import app.touch.SettingStore;
import app.touch.TouchDataStore;
import app.touch.ToastUtil;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class KeysMapManager {

    private static final String TAG = "b";
    private Context context;
    /**
     * Called once at the end of every onParamsLoaded, before any auto-apply.
     */
    private com.melvivan.utman.drag.KeysMapManager.ReadyListener readyListener;
    /**
     * Constructed with no Looper argument, so the thread that builds this manager must have a
     * Looper.
     */
    private Handler handler = new Handler();
    /**
     * Set only by loadPackage and used as the store key by saveAll, removeParams, uploadToOss and
     * sendToDevice, so those need loadPackage to have run first.
     */
    private String gamePkg;
    private List<ParamsFileBean> paramsFiles;
    /**
     * A copy-on-write list, so the for-each loops in enqueueSave and saveAll can remove entries
     * while iterating without ConcurrentModificationException, even while another thread adds
     * entries.
     */
    private CopyOnWriteArrayList<ParamsFileBean> cachedParams;
    private ParamsFileBean currentFile;
    /**
     * Parsed from currentFile.params; it can outlive a change of currentFile, which is why
     * getCurrentParams checks the file before returning it.
     */
    private ParamsBean currentParams;
    /**
     * Set for the length of a saveAll store write; enqueueSave returns false while it is true, so
     * a save requested during a write is dropped rather than queued.
     */
    private AtomicBoolean iterating = new AtomicBoolean(false);
    /**
     * Collects the upload-token subscriptions started in saveAll.
     */
    private CompositeDisposable subscriptions;

    /**
     * When true, onParamsLoaded sends the loaded params to the device through sendToDevice.
     */
    private boolean autoApply;

    public KeysMapManager(Context context, boolean autoApply) {
        this.context = context;
        this.autoApply = autoApply;
        subscriptions = new CompositeDisposable();
    }

    public List<ParamsFileBean> getParamsFiles() {
        return paramsFiles;
    }

    public CopyOnWriteArrayList<ParamsFileBean> getCachedParams() {
        return cachedParams;
    }

    public ParamsFileBean getCurrentFile() {
        return currentFile;
    }

    /**
     * A null argument is ignored. If the new file has no params, the old currentParams stays in
     * memory but getCurrentParams hides it. Unlike onParamsLoaded, a JSON parse error here is not
     * caught and reaches the caller.
     */
    public void setCurrentFile(ParamsFileBean paramsFileBean) {
        if (paramsFileBean == null) return;
        currentFile = paramsFileBean;
        if (currentFile.params != null) {
            currentParams = new Gson().fromJson(currentFile.params, ParamsBean.class);
        }
    }

    /**
     * Returns null when there is no file, or the file has no params, even though currentParams may
     * still hold an older parse.
     */
    public ParamsBean getCurrentParams() {
        if (currentFile == null || currentFile.params == null) return null;
        return currentParams;
    }

    public KeysMapManager setReadyListener(com.melvivan.utman.drag.KeysMapManager.ReadyListener readyListener) {
        this.readyListener = readyListener;
        return this;
    }

    /**
     * The synchronized lock covers only storing gamePkg and scheduling the read; the read and
     * onParamsLoaded run later through the promise's when/done chain.
     */
    public synchronized void loadPackage(String pkg, final String mode, final int version) {
        gamePkg = pkg;
        final KeysMapManager self = this;
        DeferredHolder.getPromises().when(() -> {
            return self.readParamsFile(pkg);
        }).done((bean) -> self.onParamsLoaded(bean));
    }

    /**
     * Fills paramsFiles by ratio and rebuilds cachedParams from the store. The returned bean comes
     * from the app's runtime mapping state, not from either list read here.
     */
    private ParamsFileBean readParamsFile(final String sPackage) {
        paramsFiles = TouchDataStore.getParamsByRatio(context,sPackage);
        cachedParams = new CopyOnWriteArrayList<>(TouchDataStore.getParamsFiles(sPackage, true));
        return HjApp.getInstance().getRuntimeState().getMapping().getFileBean();
    }

    /**
     * A parse failure is swallowed and clears currentParams. The listener runs before
     * auto-apply, and a null bean sends null to sendToDevice.
     */
    private void onParamsLoaded(ParamsFileBean bean) {
        // currentFile is replaced even by null; currentParams then keeps its old value, but
        // getCurrentParams returns null for it.
        currentFile = bean;
        if (bean != null && bean.params != null) {
            try {
                currentParams = new Gson().fromJson(bean.params, ParamsBean.class);
            } catch (Exception err) {
                currentParams = null;
            }
        }
        if (readyListener != null) readyListener.onReady(this);
        // Goes through getCurrentParams, so a file without params applies null.
        if (autoApply) sendToDevice(context, getCurrentParams());
    }

    public interface ReadyListener {
        void onReady(com.melvivan.utman.drag.KeysMapManager manager);
    }

    /**
     * success is true only when saveAll both wrote the list and recorded the last title.
     */
    public interface SaveCallback {
        void onSaved(boolean success);
    }

    /**
     * Returns false at once for a null bean. true only means the entry was queued; the real
     * outcome arrives through SaveCallback. A non-empty des is written into paramsBean itself
     * before it is serialized.
     */
    public synchronized boolean save(ParamsBean paramsBean, String title, String des, int device, com.melvivan.utman.drag.KeysMapManager.SaveCallback callback) {
        if (paramsBean == null) return false;
        // An empty title, or the literal text "null", is replaced by the current local time in the
        // pattern yyyy-MM-dd HH:mm:ss.
        if (TextUtils.isEmpty(title) || title.equals("null")) {
            title = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    .format(new Date(System.currentTimeMillis()));
        }
        if (!TextUtils.isEmpty(des)) paramsBean.setDescribe(des);
        String paramsData = new Gson().toJson(paramsBean);
        ParamsFileBean bean = new ParamsFileBean();
        bean.params = paramsData;
        bean.title = title;
        bean.device = device;
        return enqueueSave(bean, title, callback);
    }

    /**
     * Rejects null or empty params, the JSON text "{}" and a null title. It also rejects any call
     * while a save is being written. Otherwise it updates cachedParams at once, so readers see the
     * new entry before it reaches the store.
     */
    private synchronized boolean enqueueSave(final ParamsFileBean one, final String title, com.melvivan.utman.drag.KeysMapManager.SaveCallback callback) {
        if (one == null || one.params == null || one.params.equals("") || one.params.equals("{}") || title == null) {
            return false;
        }
        if (iterating.get()) {
            MelvivanLog.warn(TAG, "iterating in process, (%s)dismissed", title);
            return false;
        }
        // A list that exists but is empty takes neither branch and just receives the new entry.
        if (cachedParams != null && cachedParams.size() > 0) {
            for (ParamsFileBean bean : cachedParams) {
                if (bean.title.equals(title)) {
                    cachedParams.remove(bean);
                    // Stops after the first match, so only one older entry with this title is
                    // replaced.
                    break;
                }
            }
        } else if (cachedParams == null) {
            cachedParams = new CopyOnWriteArrayList<>();
        }
        cachedParams.add(one);
        // saveAll runs later, so release or another save can change cachedParams in between.
        DeferredHolder.getPromises().when(() -> saveAll(one, title, callback));
        return true;
    }

    private void saveAll(ParamsFileBean one, String lastText, com.melvivan.utman.drag.KeysMapManager.SaveCallback callback) {
        // Set before the store write so concurrent enqueueSave calls are turned away, and cleared
        // only after the callback has run.
        iterating.set(true);
        // The cache may have been emptied by release() after queuing. In that case it is reloaded
        // from the store so the write does not wipe the saved list, and this entry replaces a
        // stored entry with the same title.
        if (cachedParams == null || cachedParams.size() == 0) {
            MelvivanLog.warn(TAG, "saveAll, data cleared and dismiss this request.");
            cachedParams = new CopyOnWriteArrayList<>(TouchDataStore.getParamsFiles(gamePkg, true));
            for (ParamsFileBean bean : cachedParams) {
                if (bean.title.equals(lastText)) {
                    cachedParams.remove(bean);
                    break;
                }
            }
            cachedParams.add(one);
        }
        // Writes the entire cached list, not just the one entry, so the store ends up matching the
        // cache.
        boolean saveSuccess = TouchDataStore.saveParams(gamePkg, true, cachedParams);
        // lastText is the non-null title from enqueueSave, so removeParams records it as the
        // latest title, or deletes the record when it is empty.
        boolean presSuccess = removeParams(lastText);
        MelvivanLog.info(TAG, "saveAll > game pkg(%s), data saved:%s; recent title(%s), saved:%s"
                , gamePkg, saveSuccess, lastText, presSuccess);
        // Success needs both steps; for example, a stored list with a failed title record reports
        // false.
        if (callback != null)
            callback.onSaved(saveSuccess && presSuccess);
        iterating.set(false);
        // The token request and upload happen only in the production environment and only after
        // the local write, and they do not affect the callback result.
        if (ServerConfig.environment == ServerConfig.EnvType.envProd) {
            SettingStore settings = SettingStore.getInstance(context);
            // The setting defaults to "", and an empty id skips the upload.
            String uid = (String) settings.get("user_sign_in_id", "");
            MelvivanLog.info(TAG, "upload keys map data, user:%s.", uid);
            if (!TextUtils.isEmpty(uid)) {
                final KeysMapManager self = this;
                // The token request runs on the io scheduler and its result is handled on the
                // Android main thread. A successful response goes to onTokenResponse, and an error
                // is only logged.
                subscriptions.add(ApiClient.getInstance().getApiService().getUploadToken(uid, "android", "games")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(data -> self.onTokenResponse(data),
                                throwable -> logUploadError(throwable)));
            }
        }
    }

    /**
     * Only an OK response leads to uploadToOss; its payload is cast to KeysMapUploadOssTokenBean,
     * and any other response is only logged.
     */
    private void onTokenResponse(HjNetData data) {
        MelvivanLog.info(TAG, "request token, subscribe:%s.", data);
        if (data.isOK()) {
            uploadToOss((KeysMapUploadOssTokenBean) data.getData());
        }
    }

    private static void logUploadError(Throwable throwable) {
        MelvivanLog.debug(TAG, "upload keys map.", throwable);
    }

    /**
     * Builds the object key from the region directory, the package and the fixed name custom.d, so
     * one region and package always map to the same key and each upload overwrites the last.
     */
    private String buildOssKey(String region, String pkg) {
        return FileUtils.joinPath(new String[]{region, pkg, "custom.d"});
    }

    /**
     * Uploads the package's data file as it stands on disk, so it sends whatever the most recent
     * saveAll wrote. A missing file, or a path that is not a regular file, ends the upload with a
     * log line and a short toast.
     */
    public void uploadToOss(KeysMapUploadOssTokenBean bean) {
        File file = new File(TouchDataStore.getDataFilePath(gamePkg, true, true));
        if (!file.exists() || !file.isFile()) {
            MelvivanLog.warn(TAG, "uploadData, file(%s) invalid.", file.getAbsolutePath());
            ToastUtil.showToast(context, "def file not exists.", Toast.LENGTH_SHORT);
            return;
        }
        KeysMapUploadOssTokenBean.CredentialsBean credentialsBean = bean.getCredentials();
        KeysMapUploadOssTokenBean.OssConfigBean ossConfigBean = bean.getOssConfig();
        // Hands the OSS client the temporary credentials from the token response each time it
        // asks; nothing here fetches a fresh token once they expire.
        OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {

            @Override
            public OSSFederationToken getFederationToken() {
                return new OSSFederationToken(
                        credentialsBean.getAccessKeyId(),
                        credentialsBean.getAccessKeySecret(),
                        credentialsBean.getSecurityToken(),
                        credentialsBean.getExpiration());
            }
        };
        com.alibaba.sdk.android.oss.ClientConfiguration conf = new com.alibaba.sdk.android.oss.ClientConfiguration();
        // Both timeouts are 15 * 1000 ms, that is 15 seconds. The client allows up to 5 concurrent
        // requests and retries a failed one at most 2 times.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        com.alibaba.sdk.android.oss.OSS client = new com.alibaba.sdk.android.oss.OSSClient(context, ossConfigBean.getDomain(), credentialProvider, conf);
        final String key = buildOssKey(ossConfigBean.getDirName(), gamePkg);

        PutObjectRequest request = new PutObjectRequest(ossConfigBean.getBucket(), key, file.getAbsolutePath());
        // The put runs asynchronously and both outcomes are only logged; neither toasts nor calls
        // back into the manager.
        client.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                MelvivanLog.info(TAG, "uploadData onSuccess:%s -> %s.", file.getName(), key);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException error, ServiceException serviceError) {
                MelvivanLog.info(TAG, "uploadData onFailure:%s, %s.", error, serviceError);
            }
        });
    }

    /**
     * Empties both lists in place rather than setting them to null; currentFile, currentParams and
     * gamePkg are kept.
     */
    public void release() {
        if (paramsFiles != null) {
            paramsFiles.clear();
        }
        if (cachedParams != null) {
            MelvivanLog.info(TAG, "devuser, release ... clear ...");
            cachedParams.clear();
        }
    }

    /**
     * Records the latest title for the package rather than removing parameter sets. An empty
     * string deletes the record, a non-null title stores it, and null falls back to
     * currentFile.title.
     */
    public boolean removeParams(String currTitle) {
        if (currTitle != null && currTitle.length() == 0) {
            return TouchDataStore.deleteLastText(gamePkg);
        } else if (currTitle != null) {
            return TouchDataStore.saveLastText(gamePkg, currTitle);
        } else {
            return TouchDataStore.saveLastText(gamePkg, currentFile.title);
        }
    }

    /**
     * Walks every view once and sorts its data by the view's key code into keys, motions, a single
     * mouse, a single direction and a single wheel. One running counter gives ids 1, 2, 3 and so
     * on in visiting order, and the views' data objects are changed in place by these setters.
     */
    public ParamsBean buildParamsBean(Map<String, DragViewItem> dragViews, int pointType) {
        MelvivanLog.info(TAG, "getParamsBeanByViews views:%s", dragViews);
        // A null map is treated as empty, so the result still carries the point type, an empty key
        // list and the special items.
        if (dragViews == null) {
            dragViews = new ConcurrentHashMap<>();
        }
        ParamsBean paramsBean = new ParamsBean();
        paramsBean.setPointType(pointType);
        ArrayList<KeyBean> keys = new ArrayList<>();
        ArrayList<MotionBean> motions = new ArrayList<>();
        // One wheel bean is shared by the 10007 and 10008 branches, each filling its own pair of
        // coordinates.
        MouseWheelBean wheelBean = new MouseWheelBean();
        // Both maps merge several tagged views that share a key code into one KeyBean, keyed by
        // that code plus 24000 when shift is active.
        Map<Integer, KeyBean> dividings = new HashMap<>();
        Map<Integer, KeyBean> autos = new HashMap<>();
        int count = 0;
        for (DragViewItem view : dragViews.values()) {
            int keyCode = view.getKey();
            switch (keyCode) {
                // 10001 and 10002 both become motions that keep their own view key code; data of
                // any other class is ignored.
                case 10001:
                case 10002:
                    if (view.getData() instanceof MotionBean) {
                        MotionBean motion = (MotionBean) view.getData();
                        motion.setViewKeyCode(keyCode);
                        motion.setDevType(view.getDevType());
                        motion.setId(++count);
                        motions.add(motion);
                    }
                    break;
                // Only one mouse is kept, so when several 10003 views exist, the one visited last
                // wins.
                case 10003:
                    if (view.getData() instanceof MouseBean) {
                        try {
                            MouseBean mouseBean = (MouseBean) view.getData();
                            mouseBean.setDevType(view.getDevType());
                            mouseBean.setId(++count);
                            paramsBean.setMouse(mouseBean);
                        } catch (Exception err) {
                            MelvivanLog.debug(TAG, "getParamsBeanByViews, get KeyBean failed."
                                    + keyCode + " " + view.getData(), err);
                        }
                    }
                    break;
                // A touch view with abs type 1 adds a motion, one with abs type 2 sets the mouse,
                // and any other abs type or view class adds nothing.
                case 10004:
                    MelvivanLog.error(TAG, view.getData().toString());
                    if (view instanceof DragViewTouch) {
                        DragViewTouch touch = (DragViewTouch) view;
                        if (touch.getAbsType() == 1
                                && view.getData() instanceof MotionBean) {
                            MotionBean motionBean = (MotionBean) view.getData();
                            motionBean.setViewKeyCode(keyCode);
                            motionBean.setDevType(view.getDevType());
                            motionBean.setId(++count);
                            motions.add(motionBean);
                        } else if (touch.getAbsType() == 2
                                && view.getData() instanceof MouseBean) {
                            MouseBean mouseBean = (MouseBean) view.getData();
                            mouseBean.setDevType(view.getDevType());
                            mouseBean.setId(++count);
                            paramsBean.setMouse(mouseBean);
                        }
                    }
                    break;
                // As with the mouse, the direction set by the last visited 10005 or 10006 view
                // wins.
                case 10005:
                case 10006:
                    if (view.getData() instanceof DirectionBean) {
                        try {
                            DirectionBean directionBean = (DirectionBean) view.getData();
                            directionBean.setViewKeyCode(keyCode);
                            directionBean.setDevType(view.getDevType());
                            directionBean.setId(++count);
                            paramsBean.setDirection(directionBean);
                            MelvivanLog.info(TAG, "paramsBean:%s", paramsBean);
                        } catch (Exception err) {
                            MelvivanLog.debug(TAG, "getParamsBeanByViews, get KeyBean failed."
                                    + keyCode + " " + view.getData(), err);
                        }
                    } else {
                        MelvivanLog.warn(TAG, "getParamsBeanByView, keycode:%d; data:%s."
                                , keyCode, view.getData());
                    }
                    break;
                // The up coordinates are copied only when both are non-zero, yet the view key code
                // is set even when they are not; it ends as 10007 or 10008, whichever of the two
                // was visited last.
                case 10007:
                    wheelBean.setViewKeyCode(keyCode);
                    if (view.getData() instanceof MouseWheelBean) {
                        MouseWheelBean p = (MouseWheelBean) view.getData();
                        if (p.getUpy() != 0 && p.getUpx() != 0) {
                            wheelBean.setUpy(p.getUpy());
                            wheelBean.setUpx(p.getUpx());
                            wheelBean.setDevType(view.getDevType());
                        }
                    }
                    break;
                case 10008:
                    wheelBean.setViewKeyCode(keyCode);
                    if (view.getData() instanceof MouseWheelBean) {
                        MouseWheelBean p = (MouseWheelBean) view.getData();
                        if (p.getDowny() != 0 && p.getDownx() != 0) {
                            wheelBean.setDowny(p.getDowny());
                            wheelBean.setDownx(p.getDownx());
                            wheelBean.setDevType(view.getDevType());
                        }
                    }
                    break;
                // Every other key code is treated as a key; divide views are skipped completely.
                default: {
                    MelvivanLog.info(TAG, "data :%s,key:%s", view.getData(), view.getKey());
                    if (view instanceof DragViewKeyDivide) {
                        break;
                    }
                    KeyBean keyBean = null;
                    try {
                        // A ClassCastException is logged and only this view is skipped.
                        keyBean = (KeyBean) view.getData();
                    } catch (Exception err) {
                        MelvivanLog.debug(TAG, "getParamsBeanByViews, get KeyBean failed."
                                + keyCode + " " + view.getData(), err);
                        break;
                    }
                    String bindTag = (String) view.getTag();
                    if (bindTag != null) {
                        // Each tag has its own offset, which is taken off the view's key code; for
                        // example, key 21030 with TAG_DIVIDE_TWO becomes 30.
                        if (bindTag.equals("TAG_DIVIDE_ONE")) {
                            keyCode -= 20000;
                        } else if (bindTag.equals("TAG_DIVIDE_TWO")) {
                            keyCode -= 21000;
                        } else if (bindTag.equals("TAG_DIVIDE_THREE")) {
                            keyCode -= 22000;
                        } else if (bindTag.equals("TAG_DOUBLE_ONE")) {
                            keyCode -= 23000;
                        } else if (bindTag.equals("TAG_DOUBLE_TWO")) {
                            keyCode -= 24000;
                        } else if (bindTag.equals("TAG_DOUBLE_AUTO_START")) {
                            keyCode -= 25000;
                        } else if (bindTag.equals("TAG_DOUBLE_AUTO_END")) {
                            keyCode -= 26000;
                        } else {
                            // Any other tag sets the code to 0, and TAG_BINDED_STARAFE also drops
                            // the bean, so that view adds nothing.
                            if (bindTag.equals("TAG_BINDED_STARAFE")) {
                                keyBean = null;
                            }
                            keyCode = 0;
                        }

                        if (keyBean == null) {
                            break;
                        }

                        boolean isCurrentShift;
                        // Type 10 views with the same resulting code are merged into one pair. The
                        // first view seen creates the pair and copies its settings; TAG_DOUBLE_TWO
                        // supplies the end point and every other tag the start point.
                        if (keyBean.getType() == 10) {
                            int operate = keyCode;
                            // This cast requires every tagged type 10 or type 19 view to be a
                            // DragViewKey.
                            isCurrentShift = ((DragViewKey) view).shiftActive;
                            // shifted keys are grouped under an offset key code
                            if (isCurrentShift) {
                                operate += 24000;
                            }
                            // For example, code 30 with shift active is grouped under 24030, so it
                            // never merges with the unshifted pair under 30.
                            KeyBean pairBean = dividings.get(operate);
                            if (pairBean == null) {
                                pairBean = new KeyBean();
                                pairBean.setDevType(view.getDevType());
                                pairBean.setShiftkey(keyBean.getShiftkey());
                                pairBean.setKeycode(keyCode);
                                pairBean.setType(10);
                                pairBean.setUpmouse(keyBean.getUpmouse());
                                pairBean.setGlobalctrl(keyBean.getGlobalctrl());
                                pairBean.setDownupDelay(keyBean.getDownupDelay());
                                pairBean.getAttribute().setDetectTrigger(
                                        keyBean.getAttribute().getDetectTrigger());
                                pairBean.setResetMotion(keyBean.getResetMotion());
                                dividings.put(operate, pairBean);
                            }
                            if (bindTag.equals("TAG_DOUBLE_TWO")) {
                                pairBean.setEndX(keyBean.getX());
                                pairBean.setEndY(keyBean.getY());
                            } else {
                                pairBean.setX(keyBean.getX());
                                pairBean.setY(keyBean.getY());
                            }
                            // Each contributing view overwrites the id, so a pair ends with the id
                            // of its last view while the counter still advances once per view.
                            pairBean.setId(++count);
                        } else if (keyBean.getType() == 19) {
                            int operate = keyCode;
                            isCurrentShift = ((DragViewKey) view).shiftActive;
                            if (isCurrentShift) {
                                operate += 24000;
                            }
                            KeyBean autoBean = autos.get(operate);
                            if (autoBean == null) {
                                autoBean = new KeyBean();
                                autoBean.setFreq(keyBean.getFreq());
                                autoBean.setDevType(view.getDevType());
                                autoBean.setShiftkey(keyBean.getShiftkey());
                                autoBean.setKeycode(keyCode);
                                autoBean.setType(19);
                                autos.put(operate, autoBean);
                            }
                            if (bindTag.equals("TAG_DOUBLE_AUTO_END")) {
                                autoBean.setEndX(keyBean.getX());
                                autoBean.setEndY(keyBean.getY());
                            } else {
                                autoBean.setX(keyBean.getX());
                                autoBean.setY(keyBean.getY());
                            }
                            autoBean.setId(++count);
                        }
                    } else {
                        // Untagged keys are added as they are. A shift key, taken from
                        // getFirstKey, is set only for a DragViewKey whose shift is active; for
                        // other view classes it stays unchanged.
                        int shift = 0;
                        boolean shiftEnable = false;
                        if (view instanceof DragViewKey) {
                            DragViewKey key = (DragViewKey) view;
                            shiftEnable = key.shiftActive;
                            shift = key.getFirstKey();
                        }
                        if (shiftEnable) {
                            keyBean.setShiftkey(shift);
                        }
                        keyBean.setDevType(view.getDevType());
                        keyBean.setId(++count);
                        keys.add(keyBean);
                    }
                }
            }
        }
        // Special items from DragItemManager are added after the views: keys of type 14, 24, 15 or
        // 18 join the key list with fresh ids. A wheel of type 2 copies its speed, type and
        // orientation into the shared wheel bean.
        Map<String, DragViewItem> special = DragItemManager.getInstance().getSpecialItems();
        if (special != null) {
            for (DragViewItem item : special.values()) {
                if (item instanceof DragViewKey) {
                    if (item.getData() instanceof KeyBean) {
                        if (((KeyBean) item.getData()).getType() == 14
                                || ((KeyBean) item.getData()).getType() == 24
                                || ((KeyBean) item.getData()).getType() == 15
                                || ((KeyBean) item.getData()).getType() == 18) {
                            KeyBean bean = (KeyBean) item.getData();
                            bean.setId(++count);
                            keys.add((KeyBean) item.getData());
                        }
                    }
                } else if (item instanceof DragViewWheel) {
                    if (item.getData() instanceof MouseWheelBean) {
                        MouseWheelBean bean = (MouseWheelBean) item.getData();
                        if (bean.getType() == 2) {
                            wheelBean.setSpeed(bean.getSpeed());
                            wheelBean.setType(bean.getType());
                            wheelBean.setOri(bean.getOri());
                        }
                    }
                }
            }
        }
        // Merged pairs and auto keys come after plain and special keys; their order among
        // themselves follows HashMap iteration and is not fixed.
        List<KeyBean> listDividing = new ArrayList<>(dividings.values());
        if (listDividing.size() > 0) {
            keys.addAll(listDividing);
        }
        List<KeyBean> listAuto = new ArrayList<>(autos.values());
        if (listAuto.size() > 0) {
            keys.addAll(listAuto);
        }
        paramsBean.setKeys(keys);
        // Motions are set only when at least one exists, while the wheel bean is always set, even
        // when no wheel view was found.
        if (motions.size() > 0) {
            paramsBean.setMotions(motions);
        }
        paramsBean.setWheel(wheelBean);
        return paramsBean;
    }

    /**
     * Looks up the strategy for the selected device and the current gamePkg, and applies p only
     * when that strategy's mode is not 0.
     */
    public void sendToDevice(Context context, ParamsBean p) {
        HjStrategyHelper.Strategy strategy = HjStrategyHelper.getInstance()
                .currentOrDefaultStrategy(context
                        , HJDeviceManager.getInstance().getSelectedHJDevice()
                        , gamePkg);
        if (strategy.getMode() != 0) {
            strategy.apply(p);
        }
    }

}
