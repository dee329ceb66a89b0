/*
 * Backs the screen where the user picks, edits and shares key-mapping configurations for the
 * current game. onCreate starts two background jobs: one fetches a whitelist to choose a preview
 * image, and one loads the mappings and restores the last-used selection, then merges any params
 * handed over in the launching intent. The public edit methods change the model's custom mapping
 * list in place and call markDirty; onDestroy checks that flag and writes every item back in one
 * batch. Import, upload and exchange paths read and rewrite the per-package macro file, giving
 * macros new ids so they don't collide with macros already stored. Network and file work runs on
 * the io scheduler, and its results are delivered to the view on the main thread.
 */
package com.melvivan.utman.mvp.presenter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.utils.FileHelper;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.beans.ExchangeCodeBean;
import com.melvivan.utman.beans.ExchangeDataResultBean;
import com.melvivan.utman.beans.GameWhiteList;
import com.melvivan.utman.beans.MappingItemBean;
import com.melvivan.utman.beans.QrcodeUrlBean;
import com.melvivan.utman.beans.RegisterUserBean;
import com.melvivan.utman.drag.FloatViewManager;
import com.melvivan.utman.drag.floattips.FloatTipsManager;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.DeviceNameUtils;
import com.melvivan.utman.hjdevice.DeviceTypeInfo;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.LastUseBean;
import com.melvivan.utman.touchservice.entity.MacroUtmanBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;
import com.melvivan.utman.touchservice.service.ServiceConstants;
import com.melvivan.utman.ui.activity.LoginActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.touch.ApiClient;
import app.touch.BasePresenter;
import app.touch.FileUtils;
import app.touch.FloatBallManager;
import app.touch.JsonUtils;
import app.touch.MappingContract;
import app.touch.TouchDataStore;
import app.touch.ToastUtil;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ConfigSelectPresenter extends BasePresenter<MappingContract.View2, MappingContract.Model> {

    // 跟踪是否有修改
    private boolean modified;

    public ConfigSelectPresenter(MappingContract.View2 view, MappingContract.Model model) {
        super(view, model);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadGameImages();
        checkLastUseOnStart();
    }

    /**
     * Puts params passed from the drag screen into the first custom mapping whose title equals the
     * last-use title, and marks the list dirty. showGuide is called even when no title
     * matches.
     */
    private void applyExtraParams() {
        Intent intent = getView().getActivity().getIntent();
        // The activity can be started without extras, so each missing piece ends the method
        // quietly.
        if (intent == null) {
            return;
        }
        LastUseBean lastUseBean = intent.getParcelableExtra("config_select_last_use");
        String dragParamFileText = intent.getStringExtra("config_select_params");
        MelvivanLog.error("TAG_NO_EXTRA_DEBUG", "params from dragActivity?" + dragParamFileText);
        // Both the last-use bean and the params text must be present; one without the other is
        // treated as no extra.
        if (lastUseBean != null && dragParamFileText != null) {
            MelvivanLog.info(lastUseBean.toString());
            MelvivanLog.info(dragParamFileText);
            List<MappingItemBean> mappingList = getModel().getCustomMappings();
            MelvivanLog.error("TAG_NO_EXTRA_DEBUG", "customMapping size:" +mappingList.size());
            for (int i = 0; i < mappingList.size(); i++) {
                // Matches by title against the custom list only, since refreshTab is passed false;
                // break keeps the first match when titles repeat.
                if (mappingList.get(i).getFileBean().title.equals(lastUseBean.getTitle())) {
                    mappingList.get(i).getFileBean().params = dragParamFileText;
                    getView().refreshTab(false, i);
                    markDirty();
                    break;
                }
            }
            getView().showGuide();
        }else{
            MelvivanLog.error("TAG_NO_EXTRA_DEBUG", "null extra");
        }
    }

    /**
     * 从网络加载用于展示场景的图片
     */
    private void loadGameImages() {
        // The ratio string picks which image to show: "16:9" gives 0, "18:9" gives 1, "19.5:9"
        // gives 2, and any other ratio falls back to 0.
        String ratio = TouchDataStore.getScreenRatio(getView().getActivity());
        MelvivanLog.info("");
        final int mapIndex;
        switch (ratio) {
            case "16:9":
                mapIndex = 0;
                break;
            case "18:9":
                mapIndex = 1;
                break;
            case "19.5:9":
                mapIndex = 2;
                break;
            default:
                mapIndex = 0;
                break;
        }
        // Whitelist entries are flattened and filtered by package, and loadPreview is called once
        // for each entry that matches; errors at any step go to the global exception handler.
        addDisposable(getModel().fetchWhiteList()
                .map(ConfigSelectPresenter::extractWhiteList)
                .flatMap(Observable::fromIterable)
                .filter(this::isPackageMatch)
                .map(gameMap -> getMapImage(mapIndex, gameMap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showImage, GlobalExceptionHelper.getInstance()));
    }

    private static List<GameWhiteList.WhiteListMergeBean> extractWhiteList(HjNetData data) {
        MelvivanLog.logFormat("ConfigSelectPresenter", "GameWhiteList:%s", data);
        // The payload is cast to GameWhiteList; a different payload type fails with a cast
        // exception, which reaches the subscriber's error handler.
        return ((GameWhiteList) data.getData()).getWhiteListMerge();
    }

    private boolean isPackageMatch(GameWhiteList.WhiteListMergeBean item) {
        // A substring test, not equality, so an entry whose package name merely contains the store
        // name also matches.
        return item.getPackageName().contains(getModel().getStoreName());
    }

    private static String getMapImage(int mapIndex, GameWhiteList.WhiteListMergeBean item) {
        // Falls back to the first image when the list is too short for the ratio index. For
        // example, two images and ratio 19.5:9 (index 2) give image 0. An empty list makes the
        // fallback throw, which ends the stream with an error.
        try {
            return item.getMapImages().get(mapIndex);
        } catch (Exception ignored) {
        }
        return item.getMapImages().get(0);
    }

    private void showImage(String imgUrl) {
        getView().loadPreview(imgUrl);
    }

    private void checkLastUseOnStart() {
        // 查询手柄是否插入
        addDisposable(Observable.just(0)
                .map((cur) -> queryLastUseState(cur))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::restoreLastUse));
    }

    private Boolean queryLastUseState(Integer i) {
        // The Boolean returned here is what restoreLastUse treats as whether the device is
        // connected.
        return getModel().loadData(getView().getActivity());
    }

    private void restoreLastUse(Boolean isHjDeviceConnected) {
        // Three outcomes when connected: no last use, last use found in its list, or last use not
        // found. Each one ends with applyExtraParams, so intent params are merged only after the
        // list has been shown. When disconnected, no extras are applied.
        if (isHjDeviceConnected) {
            LastUseBean lastUse = getModel().getLastUse();
            if (lastUse == null) {
                getView().onMappingsLoaded();
                // 从运行时恢复数据
                applyExtraParams();
                return;
            }
            // getOffical chooses whether to search the official or the custom list, and the same
            // flag is passed to refreshTab so the right tab is selected.
            List<MappingItemBean> list = getModel().getItems(lastUse.getOffical());
            MelvivanLog.error("TAG_NO_EXTRA_DEBUG", "mappingList.size:" + list.size());
            for (int i = 0; i < list.size(); i++) {
                if (lastUse.getTitle().equals(list.get(i).getFileBean().title)) {
                    getView().refreshTab(lastUse.getOffical(), i);
                    MelvivanLog.error("TAG_NO_EXTRA_DEBUG", "ensure lastuse:" + lastUse);
                    // 从运行时恢复数据
                    applyExtraParams();
                    return;
                }
            }
            // 没找到
            getView().onMappingsLoaded();
            // 从运行时恢复数据
            applyExtraParams();
        } else {
            getView().showDisconnectedView();
        }
    }

    /**
     * 标记内容被修改，需要保存
     */
    public void markDirty() {
        modified = true;
    }

    public void deleteMapping(int pos) {
        // Removes by position and clears the params panel. A last-use record that pointed at this
        // mapping is left unchanged.
        getModel().getCustomMappings().remove(pos);
        getView().onParamsLoaded((ParamsFileBean) null);
        getView().selectTab(false);
        markDirty();
    }

    public void duplicateMapping(int pos) {
        MappingItemBean item = getModel().getCustomMappings().get(pos);
        // The copy is rebuilt from the original's file-string form, then given a fresh title and
        // inserted directly after the original at pos + 1.
        MappingItemBean baseItem = new MappingItemBean(
                false, false, ParamsFileBean.fromFileString(item.getFileBean().toFileString(), true));
        baseItem.getFileBean().title = makeUniqueTitle(baseItem.getFileBean().title);
        getModel().getCustomMappings().add(pos + 1, baseItem);
        getView().refreshTab(false, pos + 1);
        markDirty();
    }

    public String makeUniqueTitle(String titleBase) {
        // Always adds a numeric suffix, starting at (1) and counting up until no custom title
        // matches. For example, with "A(1)" and "A(2)" taken, base "A" gives "A(3)". A base that
        // already ends in a suffix gains another one, so "A(1)" becomes "A(1)(1)".
        String title = titleBase.concat("(1)");
        int num = 1;
        while (titleExists(title)) {
            num++;
            title = titleBase + "(" + num + ")";
        }
        return title;
    }

    public void renameMapping(int pos, String title) {
        MappingItemBean baseItem = getModel().getCustomMappings().get(pos);
        LastUseBean lastUse = getModel().getLastUse();
        // The check uses the old title, so it must run before the title is overwritten below.
        // Keeping the stored last use in step means it still finds this mapping after the rename.
        // The new title is not checked for uniqueness here.
        if (lastUse != null && !lastUse.getOffical() && lastUse.getTitle().equals(baseItem.getFileBean().title)) {
            lastUse.setTitle(title);
            saveLastUse(lastUse);
        }
        baseItem.getFileBean().title = title;
        getView().selectTab(false);
        markDirty();
    }

    public boolean titleExists(@NonNull String title) {
        // Case-sensitive exact comparison over custom mappings only; official titles are never
        // checked.
        for (MappingItemBean item : getModel().getCustomMappings()) {
            if (title.equals(item.getFileBean().title)) {
                return true;
            }
        }
        return false;
    }

    public void addMapping(String title) {
        ParamsFileBean fileBean = new ParamsFileBean();
        fileBean.device = getModel().getDevice().getDeviceType();
        fileBean.title = title;
        fileBean.ratio = TouchDataStore.getScreenRatio(getView().getActivity());
        // A new mapping starts with empty params and takes the current device type and screen
        // ratio. It is appended at the end, and that last index is the one refreshed.
        fileBean.params = "";
        MappingItemBean item = new MappingItemBean(false, false, fileBean);
        getModel().getCustomMappings().add(getModel().getCustomMappings().size(), item);
        getView().refreshTab(false, getModel().getCustomMappings().size() - 1);
        markDirty();
    }


    public void importOfficialMapping(int officalIndex) {
        MappingItemBean item = getModel().getOfficialMappings().get(officalIndex);
        // The official item is copied and retitled on the calling thread. syncMacros then moves
        // its embedded macros into the local macro file on io, and only after that is the copy
        // inserted on the main thread. On error the copy is logged and never inserted.
        MappingItemBean baseItem = new MappingItemBean(
                false, false, ParamsFileBean.fromFileString(item.getFileBean().toFileString(), true));
        baseItem.getFileBean().title = makeUniqueTitle(baseItem.getFileBean().title);

        addDisposable(Observable.fromCallable(()->syncMacros(baseItem))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((res)->insertAtTop(baseItem, res),
                        ConfigSelectPresenter::logError));
    }

    /**
     * Gives every macro embedded in the item's params a local id. The largest existing id in the
     * macro file is found, and each embedded bean gets the next number, is appended to the file
     * list and is removed from the params. For example, existing ids 1, 4 and 2 give maxId 4, so
     * two embedded macros become 5 and 6. The item's params and the macro file are rewritten only
     * when the params have keys. The returned 1 is a fixed value.
     */
    private static Integer syncMacros(MappingItemBean mappingItemBean) {
        String officalMacroContent = FileHelper.readFile(
                String.format(ServerConfig.baseDir.concat("touchdata/%s/macro/macro_touch.d"), ServiceConstants.currentPackage));
        MelvivanLog.debug("threadCur:"+Thread.currentThread().getName());
        List<MacroUtmanBean> officalMacros = JsonUtils.parseList(officalMacroContent, MacroUtmanBean.class);
        // 获取macro-id
        int maxId = 0;
        for(MacroUtmanBean bean : officalMacros){
            maxId = Math.max(maxId, bean.getId());
        }
        // 获取宏
        ParamsBean paramsBean = new Gson().fromJson(mappingItemBean.getFileBean().params, ParamsBean.class);

        if(paramsBean.getKeys() != null){
            for(KeyBean keyBean : paramsBean.getKeys()){
                // Only type-23 keys are walked for macro attributes; other key types are left as
                // they are.
                if(keyBean.getType() == 23){
                    for(KeyBean.KeyAttribute.MacroAttribute ma : keyBean.getAttribute().getMacroAttributes()){
                        MacroUtmanBean officalMacro = ma.getOfficalBean();
                        if(officalMacro != null){
                            // 更新 ma id 和 macroutman id
                            int newMacroId = (++maxId);
                            ma.setMacroId(newMacroId);
                            officalMacro.setId(newMacroId);
                            officalMacros.add(officalMacro);
                            // Clearing the embedded bean means the saved params keep only the
                            // macro id, and the macro body lives in the macro file.
                            ma.setOfficalBean(null);
                        }
                    }

                }
            }
            mappingItemBean.getFileBean().params = new Gson().toJson(paramsBean);
            String json = JsonUtils.toJson(officalMacros);
            FileHelper.writeFile(String.format("utman/touchdata/%s/macro/macro_touch.d",
                    ServiceConstants.currentPackage),
                    json, 3);
        }

        return 1;
    }

    /**
     * The Integer from syncMacros is not used. The item goes to index 0, so an imported official
     * mapping appears first in the custom list.
     */
    private void insertAtTop(MappingItemBean item, Integer macroJsonAppended) {
        getModel().getCustomMappings().add(0, item);
        getView().refreshTab(false, 0);
        markDirty();
    }

    private static void logError(Throwable throwable) {
        GlobalExceptionHelper.getInstance().handleThrowable(throwable);
    }

    public void applySelected(boolean isOffical) {
        // 获取选中项
        MappingItemBean selectedItem = null;
        List<MappingItemBean> list;
        if (isOffical) {
            list = getModel().getOfficialMappings();
        } else {
            list = getModel().getCustomMappings();
        }

        // The loop does not stop at the first selected item, so if several are flagged the last
        // one wins.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSelected()) {
                selectedItem = list.get(i);
            }
        }
        if (selectedItem == null) {
            getView().showNeedSelectTip();
        } else {
            // 保存最后使用的参数名
            LastUseBean lastUse = new LastUseBean(isOffical, selectedItem.getFileBean().title);
            // Params are applied through the config manager before the screen finishes. The
            // last-use write is asynchronous, so it may complete after finish is called.
            getModel().getConfigManager().apply(selectedItem.getParams());
            saveLastUse(lastUse);
            getView().onApplySuccess();
            getView().getActivity().finish();
            refreshFloatView();
        }
    }

    private void saveLastUse(LastUseBean lastUse) {
        // This chain is not passed to addDisposable and has no error callback; its result is
        // discarded.
        Observable.just(0)
                .map(i -> writeLastUse(lastUse, i))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    private Boolean writeLastUse(LastUseBean lastUse, Integer i) {
        return TouchDataStore.saveLastUse(getModel().getStoreName(), lastUse);
    }

    @Override
    public void onDestroy() {
        // The write chain is built after super.onDestroy and is not passed to addDisposable, so it
        // does not depend on the presenter's disposables.
        super.onDestroy();
        // 有修改则写入
        if (modified) {
            // Every item returned by getAllItems is reduced to its file bean and saved as one list
            // in a single saveParams call.
            Observable.fromIterable(getModel().getAllItems())
                    .map(MappingItemBean::getFileBean)
                    .toList()
                    .map(this::writeParamsList)
                    .map(ConfigSelectPresenter::logWriteResult)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        }
    }

    private Boolean writeParamsList(List<ParamsFileBean> filteredList) {
        return TouchDataStore.saveParams(getModel().getStoreName(), true, filteredList);
    }

    private static Boolean logWriteResult(Boolean result) {
        // Logs the write result and passes it through unchanged.
        MelvivanLog.error("TAG_NO_EXTRA_DEBUG", "writeParams2SD result:"+ result);
        return result;
    }

    /**
     * 刷新悬浮窗。
     */
    public void refreshFloatView() {
        // The float views get the application context, so they do not hold a reference to this
        // activity.
        FloatViewManager.getInstance().showFloatsWithTips(getView().getActivity().getApplicationContext());
        FloatTipsManager.getInstance(getView().getActivity()).setGameFocused(true);
    }

    public void loadSelectedParams(boolean fromOffical) {
        // An index of -1 and a null item at a valid index are both shown as "nothing selected" by
        // passing null to the view.
        int selectedIndex = getModel().indexOfSelected(fromOffical);
        if (selectedIndex == -1) {
            getView().onParamsLoaded((ParamsFileBean) null);
        } else {
            MappingItemBean selectedItem = getModel().getItems(fromOffical).get(selectedIndex);
            if (selectedItem != null) {
                getView().onParamsLoaded(selectedItem.getFileBean());
            } else {
                getView().onParamsLoaded((ParamsFileBean) null);
            }
        }
    }

    /**
     * 当绑定了xmax/tmax，并且模式匹配，则可以生效。
     */
    public boolean canShowFloat() {
        // The single & evaluates both sides. Floats need strategy mode 1 and a Tmax or Xmax device
        // as reported by DeviceNameUtils.
        return HjStrategyHelper.getInstance().getCurrentStrategy().getMode() == 1 &
                DeviceNameUtils.isCurrentTmaxOrXmax();
    }

    /**
     * 仅当连接K5且固件版本不低于 30.7.467，且当前游戏是 cod mobile 时可用。
     */
    public boolean isK5CodSupported() {
        HJDevice hjDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
        // Checks run cheapest first: a K5 device must be selected, then the package must match,
        // and only then are firmware versions compared.
        if (hjDevice == null || !hjDevice.isK5()) {
            return false;
        }
        if (!"com.tencent.tmgp.cod".equals(ServiceConstants.currentPackage)) {
            return false;
        }
        DeviceVersionBean sufficientVersion = new DeviceVersionBean(30, 7, 467);
        // Passes when the device version compares equal to or greater than 30.7.467 under
        // DeviceVersionBean's ordering.
        return hjDevice.getDeviceVersion().compareTo(sufficientVersion) >= 0;
    }

    public void applyAndFinish(int position) {
        // Unlike applySelected, this stores the mapping and last use in the app's runtime state
        // instead of applying and saving them. It always records the last use as custom (false)
        // and releases the current strategy before finishing.
        getView().adaptScreenDensity();
        MappingItemBean selectedItem = getModel().getCustomMappings().get(position);
        // 应用映射
        HjApp.getInstance().getRuntimeState().setMapping(selectedItem);
        // 应用最后使用
        LastUseBean lastUse = new LastUseBean(false, selectedItem.getFileBean().title);
        HjApp.getInstance().getRuntimeState().setLastUse(lastUse);
        HjStrategyHelper.getInstance().getCurrentStrategy().release();
        // 关闭页面
        getView().getActivity().finish();
    }

    public void uploadMapping(int pos) {
        ParamsFileBean param = getModel().getCustomMappings().get(pos).getFileBean();
        addDisposable(Observable.just(0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(i -> {
                    ArrayList<MacroUtmanBean> macroUtmanBeans = new ArrayList<>();
                    // 两字段相互关联，先拼接json，再赋值。
                    String officalMacroContent = FileHelper.readFile(
                            String.format(ServerConfig.baseDir.concat("touchdata/%s/macro/macro_touch.d"), ServiceConstants.currentPackage));
                    // 获取指定文件内容json
                    Gson gson = new Gson();
                    // An empty macro file leaves the lookup list empty, so every macro attribute
                    // below gets null.
                    if (!officalMacroContent.equals("")) {
                        JsonArray jsonArray = new JsonParser().parse(officalMacroContent).getAsJsonArray();
                        for (JsonElement element : jsonArray) {
                            macroUtmanBeans.add(gson.fromJson(element, MacroUtmanBean.class));
                        }
                    }

                    ParamsBean paramsBean = gson.fromJson(param.params, ParamsBean.class);
                    // 载入全部宏
                    for (KeyBean k : paramsBean.getKeys()) {
                        if (k.getType() == 23) {
                            for (KeyBean.KeyAttribute.MacroAttribute macroAttr : k.getAttribute().getMacroAttributes()) {
                                macroAttr.setOfficalBean(findMacroById(macroUtmanBeans, macroAttr.getMacroId()));
                            }
                        }
                    }
                    return gson.toJson(paramsBean);
                })
                .flatMap(params -> {
                    // Uploads the title, scene key, device type, the macro-expanded params and the
                    // screen ratio; the reply is handled on the main thread.
                    return ApiClient.getInstance().getApiService().uploadTouchData(
                            param.title,
                            FloatBallManager.getSceneKey(),
                            getModel().getDevice().getDeviceType(),
                            params,
                            TouchDataStore.getScreenRatio(getView().getActivity()))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                })
                .subscribe(this::onUploadResult, this::onUploadError));
    }

    private void onUploadResult(HjNetData netResult) {
        MelvivanLog.logFormat("ConfigSelectPresenter", "netResultHjNetData:%s", netResult);
        // A failed reply still arrives here as a normal result, and the server's message is shown
        // as the toast.
        if (netResult.isOK()) {
            Toast.makeText(getView().getActivity(), R.string.DragViewSaveContainer_upload_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getView().getActivity(), netResult.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void onUploadError(Throwable throwable) {
        // Transport or parsing failures show a fixed error toast and are also passed to the global
        // handler.
        Toast.makeText(getView().getActivity(), R.string.drag_upload_touch_data_error, Toast.LENGTH_SHORT).show();
        GlobalExceptionHelper.getInstance().handleThrowable(throwable);
    }

    private MacroUtmanBean findMacroById(ArrayList<MacroUtmanBean> macroUtmanBeans, int macroId) {
        // Linear scan that returns the first bean with the id, or null when none has it.
        for(MacroUtmanBean bean : macroUtmanBeans){
            if(bean.getId() == macroId){
                return bean;
            }
        }
        return null;
    }

    /**
     * 分享映射，获取二维码显示。
     */
    public void shareMapping(int pos, int times) {
        ParamsFileBean param = getModel().getCustomMappings().get(pos).getFileBean();
        DeviceTypeInfo deviceTypeInfo = new DeviceTypeInfo(getModel().getDevice());
        String accessToken = getAccessToken2();
        // Sharing requires a logged-in user. With no token the login screen opens and no request
        // is sent.
        if (accessToken == null) {
            getView().getActivity().startActivity(new Intent(getView().getActivity(), LoginActivity.class));
            return;
        }
        // The macro JSON sent alongside the params holds only the macros those params use, built
        // by buildMacroJson. The last argument joins model name and firmware version with "/".
        addDisposable(ApiClient.getInstance().getApiService()
                .getShareQrcode("android-goplay",
                        getResolutionString(),
                        "android",
                        accessToken,
                        param.title,
                        times + "",
                        param.params,
                        buildMacroJson(new Gson().fromJson(param.params, ParamsBean.class)),
                        deviceTypeInfo.getModelName(),
                        ServiceConstants.currentPackage,
                        Build.MODEL,
                        deviceTypeInfo.getModelName() + "/" + getModel().getDevice().getDeviceVersion())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onQrcodeResult, GlobalExceptionHelper.getInstance())
        );
    }

    private void onQrcodeResult(HjNetData netData) {
        MelvivanLog.info("exchangecode:" + netData.toString());
        // A QR share has no exchange code, so null is passed as the second value.
        getView().showShareResult(
                ((QrcodeUrlBean) netData.getData()).getQrcodeUrl(),
                null
        );
    }

    /**
     * 兑换映射获取兑换码
     */
    public void exchangeMapping(int pos) {
        ParamsFileBean param = getModel().getCustomMappings().get(pos).getFileBean();
        DeviceTypeInfo deviceTypeInfo = new DeviceTypeInfo(getModel().getDevice());
        String accessToken = getAccessToken2();

        addDisposable(ApiClient.getInstance().getApiService()
                .getExchangeCode("android-goplay",
                        getResolutionString(),
                        "android",
                        accessToken,
                        param.title,
                        param.params,
                        buildMacroJson(new Gson().fromJson(param.params, ParamsBean.class)),
                        deviceTypeInfo.getModelName(),
                        ServiceConstants.currentPackage,
                        Build.MODEL,
                        deviceTypeInfo.getModelName() + "/" + getModel().getDevice().getDeviceVersion())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onExchangeCodeResult, GlobalExceptionHelper.getInstance())
        );

    }

    private void onExchangeCodeResult(HjNetData netData) {
        MelvivanLog.info("qrcode:" + netData.toString());
        // The exchange result supplies both the code image URL and the code itself to the same
        // view method used for sharing.
        getView().showShareResult(
                ((ExchangeCodeBean) netData.getData()).getCodeImageUrl(),
                ((ExchangeCodeBean) netData.getData()).getExchangeCode()
        );
    }

    /**
     * 获取兑换数据
     */
    public void fetchExchangeData(String code) {
        MelvivanLog.info("准备获取数据，获取码：" + code);
        DeviceTypeInfo deviceTypeInfo = new DeviceTypeInfo(getModel().getDevice());
        // Fetching by code sends no access token, only device, screen and package details with the
        // code.
        addDisposable(ApiClient.getInstance().getApiService().getExchangeData(
                getResolutionString(),
                "android",
                deviceTypeInfo.getModelName(),
                ServiceConstants.currentPackage,
                Build.MODEL,
                code
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onExchangeDataResult, GlobalExceptionHelper.getInstance()));
    }

    private void onExchangeDataResult(HjNetData netData) {
        MelvivanLog.info("receiveData:" + netData.toString());
        // Three paths: a failed reply shows the server message; a partial match asks the view to
        // confirm; a complete match imports at once.
        if (!netData.isOK()) {
            ToastUtil.showShort(getView().getActivity(), netData.getMessage());
        } else if (!((ExchangeDataResultBean) netData.getData()).isCompleteMatch()) {
            getView().confirmExchange(((ExchangeDataResultBean) netData.getData()));
        } else {
            importExchangeData((ExchangeDataResultBean) netData.getData());
        }
    }

    private String getResolutionString() {
        int w = ScreenUtils2.getScreenWidth(getView().getActivity());
        int h = ScreenUtils2.getScreenHeight(getView().getActivity());
        // Swapping makes the larger side come first whatever the orientation. For example, 1080 by
        // 2340 becomes "2340*1080".
        if (w < h) {
            int tmp = w;
            w = h;
            h = tmp;
        }
        return w + "*" + h;
    }

    private String buildMacroJson(ParamsBean paramsBean) {
        // Null params, for example from empty JSON, produce an empty JSON array.
        if (paramsBean == null) {
            return "[]";
        }
        // 宏keyId
        HashSet<Integer> usedMacroIds = paramsBean.findUsedMacroIds();
        List<MacroUtmanBean> exchangeMacroList = new ArrayList<>();
        String officalMacroPath = String.format(ServerConfig.baseDir.concat("touchdata/%s/macro/macro_touch.d"),
                ServiceConstants.currentPackage);
        // The id set has no fixed order, so the order of macros in the JSON is not fixed either.
        for (Integer id : usedMacroIds) {
            exchangeMacroList.add(MacroUtmanBean.create(officalMacroPath, id));
        }
        return JsonUtils.toJson(exchangeMacroList);
    }

    /**
     * 导入兑换数据
     */
    public void importExchangeData(ExchangeDataResultBean res) {
        // The title is made unique before anything else, and res itself is changed, so the later
        // addImportedMapping reads the new title.
        res.setTitle(makeUniqueTitle(res.getTitle()));
        ParamsBean importedParamsBean = new Gson().fromJson(res.getMapData(), ParamsBean.class);
        List<MacroUtmanBean> importedMacros = JsonUtils.parseList(res.getMacroData(), MacroUtmanBean.class);
        MelvivanLog.info("receiveData==params:"+importedParamsBean+" \n macros:"+
                importedMacros + " \ntitle:"+res.getTitle());
        // Macro ids already on disk are collected, clashing imported ids are remapped, then both
        // the params and the macro file are updated on io. Only after that is the mapping added on
        // the main thread; a failure anywhere adds nothing.
        addDisposable(
                Observable.just(0)
                        .map(ConfigSelectPresenter::loadMacros)
                        .flatMap(Observable::fromIterable)
                        .map(MacroUtmanBean::getId)
                        .toList()
                        // 检测宏ids
                        .map(currentMacroIds -> remapMacroIds(importedParamsBean, currentMacroIds))
                        // map-macroIds更新 ，macroList-macroIds更新,重写官方脚本文件
                        .map(remapData -> applyMacroRemap(importedParamsBean, importedMacros, remapData))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        // 创建map
                        .subscribe(updatedParamsBean -> addImportedMapping(res, updatedParamsBean),
                                GlobalExceptionHelper.getInstance()));
    }

    private static List<MacroUtmanBean> loadMacros(Integer i) {
        String officalMacroPath = String.format(ServerConfig.baseDir.concat("touchdata/%s/macro/macro_touch.d"),
                ServiceConstants.currentPackage);
        // The emitted value is ignored; it only triggers reading and parsing the macro file on the
        // io thread.
        String officalMacroContent = FileUtils.readText(new File(officalMacroPath));
        MelvivanLog.logFormat("ConfigSelectPresenter", "creat:json content:" + officalMacroContent);
        return JsonUtils.parseList(officalMacroContent, MacroUtmanBean.class);
    }

    private static SparseIntArray remapMacroIds(ParamsBean importedParams, List<Integer> currentMacros) {
        // Sorting puts the largest existing id last, which is what the new-id step below reads.
        Collections.sort(currentMacros);
        // 获取目标映射使用的宏列表
        HashSet<Integer> macroIds = importedParams.findUsedMacroIds();
        SparseIntArray remap = new SparseIntArray(macroIds.size());
        // 依次检测 若冲突则重新分配
        for (int id : macroIds) {
            // A clash gets the current largest id plus one, and that id is appended so the next
            // clash goes higher. For example, existing [1, 2, 5] and imported {2, 3, 5} give 3→3,
            // with 2 and 5 taking 6 and 7 in set iteration order. An empty current list never
            // clashes, so get is never called on it.
            if (currentMacros.contains(id)) {
                // 冲突
                int newId = currentMacros.get(currentMacros.size() - 1) + 1;
                remap.append(id, newId);
                currentMacros.add(newId);
            } else {
                remap.append(id, id);
            }
        }
        return remap;
    }

    private static ParamsBean applyMacroRemap(
            ParamsBean importedParamsBean, List<MacroUtmanBean> importedMacros, SparseIntArray remap) {
        // 应用重映射
        for (KeyBean key : importedParamsBean.getKeys()) {
            if (key.getType() == 23) {
                for (KeyBean.KeyAttribute.MacroAttribute mc : key.getAttribute().getMacroAttributes()) {
                    // 获取重新映射后的id
                    mc.setMacroId(remap.get(mc.getMacroId(), -1));
                }
            }
        }
        for (MacroUtmanBean macro : importedMacros) {
            macro.setId(remap.get(macro.getId(), -1));
        }
        String officalMacroPath = String.format(ServerConfig.baseDir.concat("touchdata/%s/macro/macro_touch.d"),
                ServiceConstants.currentPackage);
        // The macro file is read again instead of reusing the list loaded earlier, and the
        // remapped imported macros are appended to it. The whole file is then rewritten.
        String officalMacroContent = FileUtils.readText(new File(officalMacroPath));
        MelvivanLog.logFormat("ConfigSelectPresenter", "creat:json content:" + officalMacroContent);
        List<MacroUtmanBean> currentMacros = JsonUtils.parseList(officalMacroContent, MacroUtmanBean.class);
        // 重写脚本宏
        currentMacros.addAll(importedMacros);
        FileUtils.writeFile(new File(officalMacroPath), JsonUtils.toJson(currentMacros));
        // Returns the same params bean, now changed in place with the remapped ids.
        return importedParamsBean;
    }

    private void addImportedMapping(ExchangeDataResultBean res, ParamsBean updatedParamsBean) {
        ParamsFileBean fileBean = new ParamsFileBean();
        fileBean.title = res.getTitle();
        fileBean.params = new Gson().toJson(updatedParamsBean);
        fileBean.device = getModel().getDevice().getDeviceType();
        fileBean.ratio = TouchDataStore.getScreenRatio(getView().getActivity());
        MappingItemBean newItem = new MappingItemBean(false, false, fileBean);
        // Unlike addMapping this appends without refreshTab at an index; the view only switches to
        // the custom tab.
        getModel().getCustomMappings().add(newItem);
        getView().selectTab(false);
        markDirty();
    }

    public String getAccessToken2() {
        RegisterUserBean registerUserBean = HjApp.getInstance().getRegisterUser();
        // Returns null when no user is registered; shareMapping uses that null to send the user to
        // login.
        return registerUserBean == null ? null : registerUserBean.getTokenInfo().getAccessToken();
    }


}
