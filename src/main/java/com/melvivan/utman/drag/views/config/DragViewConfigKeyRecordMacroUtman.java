/*
 * Configuration panel for a key that runs a recorded macro. On show it marks the key as type 23,
 * then fetches an official macro index over HTTP while the app's local macro JSON file is read in
 * the background; whichever finishes second picks the starting tab. The custom tab lets the user
 * select, add, rename, delete, run and upload local macros, each change rewriting the file. The
 * official tab shows remote entries that open a detail page or download into the local list.
 * macroList, selectedMacro, macroItems and macroAdapter are shared by both tabs, and onClear
 * stores the selection into the key and sends it to the device.
 */
package com.melvivan.utman.drag.views.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.coorchice.library.SuperTextView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.FileUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.MacroListAdapter;
import com.melvivan.utman.drag.adapter.DragItemManager;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.drag.widget.macro.MacroManagerUtman;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.MacroUtmanBean;
import com.melvivan.utman.touchservice.service.ServiceConstants;
import com.melvivan.utman.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.touch.ApiClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.touch.CommandSender;
import com.lzy.okhttputils.callback.AbsCallback;
import app.touch.MacroPacketBuilder;
import io.reactivex.Observable;
import okhttp3.Call;
import okhttp3.Response;
import io.reactivex.schedulers.Schedulers;
import app.touch.FloatBallManager;
import com.lzy.okhttputils.callback.StringCallback;
import app.touch.TouchDataStore;

public class DragViewConfigKeyRecordMacroUtman extends ConfigView {

    /**
     * Run-mode buttons kept together so refreshRunModeStyles can reset both before one is
     * highlighted.
     */
    private List<SuperTextView> runModeViews;
    private SuperTextView onceButton;
    private SuperTextView circleButton;

    /**
     * Tab buttons kept together so refreshTabStyles can reset both before the chosen tab is
     * highlighted.
     */
    private List<SuperTextView> tabViews;
    private SuperTextView officialTab;
    private SuperTextView customTab;

    private RecyclerView macroRecyclerView;
    private MacroListAdapter macroAdapter;
    /**
     * Rows shown by macroAdapter, rebuilt from officialMacroList or macroList depending on the
     * active tab.
     */
    private ArrayList<MacroListAdapter.MacroItem> macroItems;
    // 官方宏配置文件，里面包含多个宏配置文件下载路径
    private ArrayList<MacroInfo> officialMacroList;
    // 当前应用本地宏存储文件
    private ArrayList<MacroUtmanBean> macroList;

    /**
     * Macro the user picked in the custom list; onClear writes its id into the key and sends it to
     * the device, and rename, delete and run need it to be non-null.
     */
    private MacroUtmanBean selectedMacro;

    private SuperTextView editButton;
    private SuperTextView addButton;
    private SuperTextView renameButton;
    private SuperTextView deleteButton;
    private SuperTextView uploadButton;

    // 自定义页面按钮
    private LinearLayout customOperationLayout; //自定义页面编辑、添加、重命名、删除
    private LinearLayout customExecLayout; //执行次数

    /**
     * Key being configured, taken from getData(); its macro attribute holds the run mode and
     * chosen macro id.
     */
    private KeyBean keyBean;
    MacroManagerUtman macroManager;
    // 后台读取到的本地宏列表，在主线程合并到 macroList
    private ArrayList<MacroUtmanBean> loadedMacros;
    /**
     * Set once the local file has been merged into macroList; onClear saves only after this, so an
     * unread file is never overwritten with an empty list.
     */
    private boolean macrosLoaded;
    /**
     * Set when the official index request ends, on success or error, so the local-load callback
     * knows whether it may choose the starting tab.
     */
    private boolean officialListDone;

    public DragViewConfigKeyRecordMacroUtman(Context context) {
        super(context);
    }

    /**
     * Starts both loads only when the data is a KeyBean; other data leaves the panel unloaded.
     */
    @Override
    public void onShow() {
        super.onShow();

        MelvivanLog.info(TAG7, "notifyDataChanged:" + getData());
        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();
            // Type 23 marks the key as a macro key; refreshView sets it again when the joystick is
            // updated.
            keyBean.setType(23);
            loadOfficialMacroData();
        }
    }

    /**
     * Binds the views and wires tabs, run modes and upload; edit, add, rename and delete get their
     * listeners only after local macros load, in onMacrosLoaded.
     */
    @Override
    protected void initHandler(View view) {
        super.initHandler(view);

        macroRecyclerView = (RecyclerView) view.findViewById(R.id.macro_list_container);
        customOperationLayout = (LinearLayout)view.findViewById(R.id.drag_config_macro_custom_operation);
        macroRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        editButton = (SuperTextView)view.findViewById(R.id.drag_config_detail_edit);
        addButton = (SuperTextView)view.findViewById(R.id.drag_config_macro_list_add);
        renameButton = (SuperTextView)view.findViewById(R.id.drag_config_macro_macro_list_rename);
        deleteButton = (SuperTextView)view.findViewById(R.id.drag_config_macro_list_delete);
        uploadButton = (SuperTextView)view.findViewById(R.id.drag_config_macro_upload);
        customExecLayout = (LinearLayout)view.findViewById(R.id.drag_config_macro_custom_exe_method);

        uploadButton.setOnClickListener(v -> onUploadClicked(v));

        // Owns the container used to run and edit a macro, shown by onRunMacroClicked.
        macroManager = new MacroManagerUtman(getContext());

        runModeViews = new ArrayList<>();
        onceButton = (SuperTextView)view.findViewById(R.id.drag_config_type_once);
        circleButton = (SuperTextView)view.findViewById(R.id.drag_config_type_circle);
        runModeViews.add(onceButton);
        runModeViews.add(circleButton);

        View.OnClickListener runModeListener = v -> onRunModeClicked(v);

        circleButton.setOnClickListener(runModeListener);
        onceButton.setOnClickListener(runModeListener);

        tabViews = new ArrayList<>();
        customTab = (SuperTextView)view.findViewById(R.id.drag_config_macro_tab_custom);
        officialTab = (SuperTextView)view.findViewById(R.id.drag_config_macro_tab_official);
        tabViews.add(customTab);
        tabViews.add(officialTab);
        View.OnClickListener tabListener = v -> onTabClicked(v);
        officialTab.setOnClickListener(tabListener);
        customTab.setOnClickListener(tabListener);
    }

    private void onUploadClicked(View v) {
        uploadMacros();
    }

    private void onRunModeClicked(View v){
        if (v instanceof SuperTextView) {
            selectRunMode((SuperTextView)v);
        }
    }

    private void onTabClicked( View v ){
        if (v instanceof SuperTextView) {
            selectTab( (SuperTextView) v );
        }
    }

    /**
     * Switches tabs by rebuilding the list, then restyles buttons and notifies listeners. Nulling
     * macroAdapter forces a new adapter, because the official and custom lists attach different
     * click listeners.
     */
    private void selectTab( SuperTextView selectedTab ){
        // Falls back to getData() because selectTab can run from a download callback before onShow
        // assigned keyBean.
        if (keyBean == null) {
            keyBean = (KeyBean) getData();
        }

        switch( selectedTab.getId() ){
            case R.id.drag_config_macro_tab_custom:
                // 重新加载整个列表
                macroAdapter = null;
                customOperationLayout.setVisibility( View.VISIBLE );
                customExecLayout.setVisibility( View.VISIBLE );
                // 设置执行方式
                SuperTextView selectedRunMode = keyBean.getAttribute().getMacroAttribute().getRunMode() == 1 ? onceButton: circleButton;
                selectRunMode( selectedRunMode );

                refreshMacroList();
                break;
            case R.id.drag_config_macro_tab_official:
                // 重新加载整个列表
                macroAdapter = null;
                customOperationLayout.setVisibility( View.INVISIBLE );
                customExecLayout.setVisibility( View.GONE );
                // 刷新官方宏列表
                refreshOfficialList();
                break;
            default:
                // 非法ID
                break;
        }

        // Whatever the tab, the execution-count row stays hidden when a device is selected whose
        // type is neither 8 nor 4.
        HJDevice hjDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
        if (hjDevice != null &&
                hjDevice.getDeviceType() != 8 &&
                hjDevice.getDeviceType() != 4) {
            customExecLayout.setVisibility( View.GONE );
        }

        // Reset both tabs first so only the selected one ends up highlighted.
        refreshTabStyles();
        highlightButton(selectedTab);
        notifyDataChanged();
    }

    /**
     * Stores the run mode on the key (1 for once, 2 for loop) and restyles the buttons; an unknown
     * view id leaves the mode unchanged but still restyles.
     */
    private void selectRunMode( SuperTextView selectedRunMode ){

        if (keyBean == null) {
            keyBean = (KeyBean) getData();
        }
        switch (selectedRunMode.getId()){
            case R.id.drag_config_type_once:
                keyBean.getAttribute().getMacroAttribute().setRunMode(1);
                break;
            case R.id.drag_config_type_circle:
                keyBean.getAttribute().getMacroAttribute().setRunMode(2);
                break;
            default:
                //非法id
                break;
        }

        refreshRunModeStyles();
        highlightButton(selectedRunMode);
        notifyDataChanged();
    }

    private void refreshTabStyles(){
        if(tabViews!=null&&tabViews.size()>0){
            for(SuperTextView t : tabViews ){
                resetButtonStyle(t);
            }
        }
    }

    private void refreshRunModeStyles(){
        if(runModeViews!=null&&runModeViews.size()>0){
            for(SuperTextView t: runModeViews){
                resetButtonStyle(t);
            }
        }
    }

    /**
     * Unselected look: stroke-coloured fill with white text.
     */
    private void resetButtonStyle(SuperTextView button){
        if(button==null) return;

        button.setSolid( ContextCompat.getColor(getContext(), R.color.keys_config_rect_stroke) );
        button.setTextFillColor( ContextCompat.getColor(getContext(), R.color.white ));
    }

    /**
     * Selected look, the inverse of resetButtonStyle: white fill with blue text.
     */
    private void highlightButton(SuperTextView button){
        if(button==null) return;

        button.setTextFillColor( ContextCompat.getColor(getContext(), R.color.blue_normal) );
        button.setSolid( ContextCompat.getColor(getContext(), R.color.white) );
    }


    /**
     * Sends one upload request per local macro, each carrying its name, the current scene key, the
     * whole macro as JSON and the screen ratio, so every macro produces its own result toast.
     */
    private void uploadMacros(){
        for( MacroUtmanBean macro: macroList ){
            final String title = macro.getName();
            final String contentBean = new Gson().toJson( macro );// 文件发给服务器
            String profileKey = FloatBallManager.getSceneKey();
            String screenProportion = TouchDataStore.getScreenRatio(getContext());

            // 上传数据到服务器
            ApiClient.getInstance().getApiService()
                    .uploadMacro( title, profileKey, contentBean, screenProportion )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(DragViewConfigKeyRecordMacroUtman.this::onUploadResult,
                            DragViewConfigKeyRecordMacroUtman.this::onUploadError);
        }
    }

    /**
     * Shows the success string when the server reports OK, otherwise the server's own message.
     */
    private void onUploadResult(HjNetData haData){
        MelvivanLog.info(TAG7, "netResultHjNetData:%s", haData );
        if (haData.isOK()) {
            Toast.makeText(getContext(), R.string.DragViewSaveContainer_upload_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), haData.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void onUploadError( Throwable throwable ){
        Toast.makeText(getContext(), R.string.drag_upload_touch_data_error, Toast.LENGTH_SHORT).show();
        logError( throwable );
    }

    private static void logError(Throwable throwable) {
        GlobalExceptionHelper.getInstance().handleThrowable(throwable);
    }

    // 网络请求通用
    private void requestUrl(String urlString, AbsCallback callback){
        // Appends a timestamp query so every request has a new URL and no cached copy is returned.
        urlString = urlString + "?t="+System.currentTimeMillis();
        com.lzy.okhttputils.OkHttpUtils
                .get(urlString)
                .execute(callback);
    }

    /**
     * 读到本地的宏文件是标准Json格式  [{},{},{}]
     */
    private void loadOfficialMacroData(){
        // Resets the list and both completion flags so results from the two parallel loads are
        // merged fresh on every show.
        officialMacroList = new ArrayList<>();
        macrosLoaded = false;
        officialListDone = false;
        final String configUrl = "http://mapdata.example/utman/downloads/"+ ServiceConstants.currentPackage+"/macro.i";
        requestUrl(configUrl, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                MelvivanLog.info(TAG7, "onRequestSuccess"+s);
                // 每行格式 [name]###[fileUrl]###[priority]###[order]###[description]，description可省略
                final String [] lines = s.split("\\r\\n");
                MacroInfo macroInfo = null;
                for(String line: lines ){
                    // Fields are separated by "###"; lines with fewer than four fields, including
                    // blank trailing lines, are skipped.
                    String[] values = line.split("###");
                    if( values.length < 4 ) {
                        continue;
                    }
                    // Exactly five fields keep the description; four fields, or more than five,
                    // get an empty description. Priority and order must parse as integers or the
                    // constructor throws.
                    if( values.length == 5 ) {
                        macroInfo = new MacroInfo(values[0], values[1], values[2], values[3], values[4]);
                    } else {
                        macroInfo = new MacroInfo(values[0], values[1], values[2], values[3], "");
                    }
                    officialMacroList.add( macroInfo );
                }
                // Orders by MacroInfo.compareWith: higher priority first, then higher order first.
                Collections.sort(officialMacroList);
                // Whichever callback finishes second, this one or onMacrosLoaded, calls
                // selectStartTab, so the tab is chosen only once both sources are known.
                officialListDone = true;
                if(macrosLoaded){
                    selectStartTab();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                officialListDone = true;
                if(macrosLoaded){
                    selectStartTab();
                }
            }
        });

        // Created before the background read so onMacrosLoaded can add into it on the main thread.
        macroList = new ArrayList<>();
        final String macroListFile = String.format(ServerConfig.baseDir.concat("touchdata/%s/macro/macro_touch.d"),ServiceConstants.currentPackage);

        // Reads the file on an IO thread and delivers onMacrosLoaded on the main thread, so UI
        // updates and macroList changes stay on the main thread.
        Observable.fromCallable(() -> loadMacrosFromFile(macroListFile))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DragViewConfigKeyRecordMacroUtman.this::onMacrosLoaded, DragViewConfigKeyRecordMacroUtman::logLoadError);
    }

    /**
     * Parses the stored JSON array into macros and hands them over through loadedMacros; the
     * returned Integer only signals completion. An empty file or "[]" yields an empty list.
     */
    private Integer loadMacrosFromFile( String macroListFile ){
        final ArrayList<MacroUtmanBean> loaded = new ArrayList<>();
        String json = FileUtils.readFile(macroListFile);
        if( !json.equals("") && !json.equals("[]") ){
            final JsonArray macrosList = new JsonParser().parse( json ).getAsJsonArray();
            final Gson gson = new Gson();
            for( JsonElement elem : macrosList ){
                final MacroUtmanBean bean = gson.fromJson( elem, MacroUtmanBean.class );
                loaded.add( bean );
            }
        }
        loadedMacros = loaded;
        return 1;
    }

    /**
     * Prefers the custom tab when local macros exist or no official entries arrived; only with no
     * local macros and a non-empty official list does it open the official tab.
     */
    private void selectStartTab(){
        if(macroList.size()>0 || officialMacroList.isEmpty()){
            selectTab(customTab);
        }else{
            selectTab(officialTab);
        }
    }

    private static void logLoadError(Throwable throwable) {
        GlobalExceptionHelper.getInstance().handleThrowable(throwable);
    }

    /**
     * Merges the background result into macroList, restores the selection from the key's stored
     * macro id, then either picks the start tab or, if the index is still pending, shows the
     * custom list at once.
     */
    private void onMacrosLoaded( Integer result ){
        macroList.addAll( loadedMacros );
        macrosLoaded = true;
        //设置选中的
        for(MacroUtmanBean macroInfo:macroList){
            // With duplicate ids the last match wins, because the loop keeps overwriting
            // selectedMacro.
            if (macroInfo.getId()==keyBean.getAttribute().getMacroAttribute().getMacroId()){
                selectedMacro = macroInfo;
            }
        }
        if(officialListDone){
            selectStartTab();
        }else{
            refreshMacroList();
        }

        // Attached only now, so these buttons do nothing until macroList holds the file's
        // contents.
        editButton.setOnClickListener(v -> onRunMacroClicked(v) );
        addButton.setOnClickListener(v -> showAddMacroDialog(v));
        renameButton.setOnClickListener( v -> showRenameDialog(v));
        deleteButton.setOnClickListener(v -> deleteMacro(v));
    }

    /**
     * Opens the macro container full screen (-1 is MATCH_PARENT) and loads the selected macro into
     * it; without a selection it only shows a hint.
     */
    private void onRunMacroClicked( View v ){
        if(selectedMacro==null){
            Toast.makeText(getContext(), getContext().getString(R.string.macro_record_select), Toast.LENGTH_LONG).show();
            return;
        }
        DragItemManager.getInstance().showExclusiveView(macroManager.getMacroContainer(), new FrameLayout.LayoutParams(-1, -1));
        macroManager.loadMacro(selectedMacro);
    }

    // 点击添加按钮
    private void showAddMacroDialog( View v ){
        // Confirming calls addMacro with the typed text as is; an empty name is accepted.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.macro_record_input_name));
        final EditText editText = new EditText(getContext());

        builder.setView(editText)
                .setPositiveButton(getContext().getString(R.string.cdk_positive), (dialog, which) -> {
                    addMacro(editText.getText().toString());
                })
                .setNegativeButton(getContext().getString(R.string.cdk_negative), (dialog, which) -> {
                    dialog.dismiss();
                });
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // 点击重命名按钮
    private void showRenameDialog( View v ){
        if( selectedMacro == null ){
            Toast.makeText(getContext(), getContext().getString(R.string.macro_record_select), Toast.LENGTH_LONG).show();
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.macro_record_input_name));
        final EditText editText = new EditText(getContext());

        builder.setView(editText)
                .setPositiveButton(getContext().getString(R.string.cdk_positive), (dialog, which) -> {
                    // Renames the shared object in place, so the list shows the new name and the
                    // file is rewritten with it.
                    selectedMacro.setName(editText.getText().toString());
                    refreshMacroList();
                    saveMacroList();
                })
                .setNegativeButton(getContext().getString(R.string.cdk_negative), (dialog, which) -> {
                    dialog.dismiss();
                });
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // 点击删除按钮
    private void deleteMacro( View v ){
        if( selectedMacro == null ){
            Toast.makeText(getContext(), getContext().getString(R.string.macro_record_select), Toast.LENGTH_LONG).show();
            return;
        }
        // After removal the selection moves to the first remaining macro, or becomes null when the
        // list is empty, so rename, delete and run keep working on a valid entry.
        macroList.remove( selectedMacro );
        if (macroList.size()>0) {
            selectedMacro = macroList.get(0);
        }else {
            selectedMacro =null;
        }
        refreshMacroList();
        saveMacroList();
    }

    // 添加官方宏到本地配置
    private void addServerMacro( MacroUtmanBean serverBean ){
        // Copies only the name and actions of the downloaded macro under a new local id. A name
        // clash appends the id, for example "Jump" with new id 4 becomes "Jump4". The list is not
        // written here; a later saveMacroList, such as the one in onClear, persists it.
        final MacroUtmanBean macro = new MacroUtmanBean();
        macro.setId( getNewMacroId() );
        macro.setOffical(false);
        macro.setName(serverBean.getName());
        for(MacroUtmanBean macroInfo:macroList){
            if (macroInfo.getName()!=null && macroInfo.getName().equals(macro.getName())){
                macro.setName(macro.getName()+macro.getId());
            }
        }

        macro.setActions(serverBean.getActions());
        macroList.add(macro);
        selectedMacro = macro;
    }

    // 新建宏
    private void addMacro( String name ){
        // Creates an empty macro (no actions) with the next id, selects it, shows it and saves the
        // list at once.
        final MacroUtmanBean macro = new MacroUtmanBean();
        macro.setId( getNewMacroId() );
        macro.setOffical(false);
        macro.setName( name );
        macroList.add(macro);
        selectedMacro = macro;
        refreshMacroList();
        saveMacroList();
    }

    // 保存宏列表到本地文件
    public void saveMacroList(){
        final String macroFile = String.format(ServerConfig.baseDir.concat("touchdata/%s/macro/macro_touch.d"), ServiceConstants.currentPackage);

        Observable.fromCallable(() -> writeMacroFile( macroFile ))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DragViewConfigKeyRecordMacroUtman::onSaveFinished, DragViewConfigKeyRecordMacroUtman::logSaveError);
    }

    private Boolean writeMacroFile( String macroListFile ){
        final Gson gson = new Gson();
        FileUtils.writeFile(macroListFile, gson.toJson(macroList), false);
        return true;
    }

    private static void onSaveFinished(Boolean result) {
    }

    private static void logSaveError(Throwable throwable) {
        GlobalExceptionHelper.getInstance().handleThrowable(throwable);
    }

    /**
     * Takes the last entry's id plus one, not the largest id. Ids [1, 2, 5] give 6; an empty list
     * gives 1.
     */
    private int getNewMacroId(){
        int macroId = 1;
        if( macroList.size() > 0 ) {
            MacroUtmanBean lastMacro = macroList.get(macroList.size() - 1);
            macroId = lastMacro.getId() + 1;
        }
        return macroId;
    }

    // 刷新官方列表界面
    private void refreshOfficialList(){
        if( macroItems == null ){
            macroItems = new ArrayList<>();
        } else {
            macroItems.clear();
        }

        for(MacroInfo info:officialMacroList){
            if (info.getPriority()==1){
                macroItems.add(new MacroListAdapter.MacroItem(info.getName(), R.drawable.icon_hot, true));
            }else {
                macroItems.add(new MacroListAdapter.MacroItem(info.getName(), true));
            }
        }
        if( macroAdapter == null ) {
            // 官方宏列表包含查看详情与下载使用两个功能
            macroAdapter = new MacroListAdapter(getContext(), macroItems, 7, DensityUtils.spToPx(14.0F));
            macroRecyclerView.setAdapter(macroAdapter);
            // Two-column grid replaces the linear manager set in initHandler.
            macroRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

            macroAdapter.setOnDetailClickListener(position-> showMacroDetail(position));
            macroAdapter.setOnTitleClickListener(position -> downloadOfficialMacro(position));
        } else {
            macroAdapter.setItems(macroItems);
            macroRecyclerView.setAdapter(macroAdapter);
        }
    }

    // 显示官方宏详情页
    private void showMacroDetail(int position){
        // The fifth field of the index line is used as the page URL; an empty value shows a hint
        // instead of a dialog.
        String detailUrl = officialMacroList.get(position).getDescription();
        if(detailUrl==null||detailUrl.equals("")){
            Toast.makeText(getContext(), getContext().getString(R.string.macro_record_no_desc), Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        // Casts the context to Activity to reach its layout inflater, so the panel must be created
        // with an Activity context.
        View view =((Activity)getContext()).getLayoutInflater().inflate(R.layout.macro_detail_dialog,null);
        view.setMinimumHeight(ScreenUtils2.getWidthWithOrientation(getContext(), false));
        view.setMinimumWidth(ScreenUtils2.getHeightWithOrientation(getContext(), false));
        WebView webView = (WebView)view.findViewById(R.id.macro_detail_webview);
        view.findViewById(R.id.macro_detail_back).setOnClickListener(v->dialog.dismiss());
        webView.getSettings().setJavaScriptEnabled(true);  //设置WebView属性,运行执行js脚本
        webView.getSettings().setDomStorageEnabled(true);//开启DOM存储功能
        webView.getSettings().setAllowContentAccess(true);//开启内容URL访问功能
        webView.getSettings().setAllowFileAccess(false);//关闭本地文件访问功能
        webView.getSettings().setAllowFileAccessFromFileURLs(false);//关闭文件URL访问功能
        webView.getSettings().setAppCacheEnabled(true);//开启应用缓存功能
        webView.getSettings().setLoadWithOverviewMode(true);//设置自适应屏幕，两者合用
        webView.getSettings().setUseWideViewPort(true);//设置自适应内容大小,两者合用
        webView.setWebViewClient(new WebViewClient());  //设置Web视图
        webView.loadUrl(detailUrl);
        dialog.setView(view);
        dialog.show();
    }

    // 下载官方宏, 下载成功后添加到本地列表
    private void downloadOfficialMacro( int position ){
        // Builds the download URL from the current package and the entry's file field; requestUrl
        // then appends a second timestamp query.
        String fileName = officialMacroList.get(position).getFileName();
        final String macroUrl = "http://mapdata.example/utman/downloads/"+ServiceConstants.currentPackage+"/"+ fileName + "?t="+System.currentTimeMillis();
        requestUrl(macroUrl, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                MelvivanLog.info(TAG7, "onRequestSuccess"+s);
                //根据分辨率选出一套触点
                String ratio = TouchDataStore.getScreenRatio(getContext());
                MelvivanLog.info(TAG7, "ratio:%s", ratio );
                // Each line of the response holds fields separated by "/": field 0 is a screen
                // ratio and field 2 the macro JSON. When several lines match the device ratio the
                // last one wins.
                String[] macroArr = s.split("\\n");
                String macroItem="";
                for(String item:macroArr){
                    String[] macroDescription = item.split("/");
                    if(macroDescription[0].equals(ratio)){
                        macroItem = macroDescription[2];
                    }
                }
                // No matching ratio leaves macroItem empty, so nothing is added and the tab does
                // not change.
                if(!macroItem.equals("")){
                    final Gson gson = new Gson();
                    final MacroUtmanBean macroBean = gson.fromJson( macroItem, MacroUtmanBean.class );
                    addServerMacro( macroBean );
                    // Switching tabs rebuilds the custom list, which now shows and focuses the
                    // newly added macro.
                    selectTab(customTab); //切换至自定义页
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        });
    }

    /**
     * Rebuilds rows from macroList, gives the selected macro the focus icon, and scrolls to it;
     * with no selection the list scrolls to the top.
     */
    private void refreshMacroList(){
        int selectedPosition = 0;
        if( macroItems == null ){
            macroItems = new ArrayList<>();
        } else {
            macroItems.clear();
        }

        if( macroList.size() > 0 ){
            for( int i = 0; i < macroList.size(); ++i ){
                final MacroUtmanBean macro = macroList.get( i );
                // Macros are matched by id, so the selected row is found even when selectedMacro
                // is a different object with the same id.
                if( selectedMacro != null &&  macro.getId() == selectedMacro.getId()) {
                    macroList.get( i).setName(selectedMacro.getName());
                    macroItems.add( new MacroListAdapter.MacroItem( macro.getName(), R.drawable.drag_config_item_foc, false) );
                    selectedPosition = i;
                } else {
                    macroItems.add( new MacroListAdapter.MacroItem( macro.getName(), false) );
                }
            }
        }
        // A new adapter is made after a tab switch nulled it; only then is the title-click
        // listener set to selectMacro, replacing the official tab's download listener.
        if( macroAdapter == null ) {
            macroAdapter = new MacroListAdapter(getContext(), macroItems, 7, DensityUtils.spToPx(14.0F));
            macroRecyclerView.setAdapter(macroAdapter);
            macroRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

            macroAdapter.setOnTitleClickListener(position -> selectMacro(position));
        } else {
            macroAdapter.setItems(macroItems);
            macroRecyclerView.setAdapter(macroAdapter);
        }
        macroRecyclerView.scrollToPosition(selectedPosition);
    }

    /**
     * The adapter position maps straight to the macroList index, because refreshMacroList adds one
     * row per macro in list order.
     */
    private void selectMacro( int position ){
        selectedMacro = macroList.get(position);
        refreshMacroList();
    }

    @Override
    protected void refreshView(boolean updateJoystick, boolean isImageTouch){
        if (updateJoystick) {
            keyBean.setType(23);
        }
    }

    @Override
    public void onClear() {
        if (selectedMacro!=null){
            keyBean.getAttribute().getMacroAttribute().setMacroId(selectedMacro.getId());
        }
        if (macrosLoaded) {
            saveMacroList();
        }
        //修改指定宏配置
        Observable.fromCallable(() -> sendMacroToDevice())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DragViewConfigKeyRecordMacroUtman::onSendFinished, DragViewConfigKeyRecordMacroUtman::logError);

    }

    /**
     * Builds a packet with macro id 0 and the selected macro, and returns the sender's result; the
     * completion callback ignores it.
     */
    private Integer sendMacroToDevice(){
        MacroPacketBuilder macroPacketBuilder = new MacroPacketBuilder();
        macroPacketBuilder.setMacroId(0);
        macroPacketBuilder.setMacro(selectedMacro);
        CommandSender commandSender = new CommandSender();
        return commandSender.sendCommand(macroPacketBuilder);
    }

    private static void onSendFinished(Integer result) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_record_macro_utman;
    }


    /**
     * One parsed line of the official index; raw Comparable lets Collections.sort order the list
     * with compareWith.
     */
    class MacroInfo implements Comparable{
        private String name;
        private String fileUrl;
        private int priority;        // 1:高优先级
        private int order;
        private String description;

        public MacroInfo(String name, String fileUrl, String priority, String order,String description){
            this.name = name;
            this.fileUrl = fileUrl;
            this.priority = Integer.parseInt(priority.trim());
            this.order = Integer.parseInt(order.trim());
            this.description = description;
        }


        public String getName(){
            return name;
        }

        public String getFileName(){
            return fileUrl;
        }

        public int getPriority(){
            return priority;
        }

        public int getOrder(){
            return order;
        }

        public String getDescription(){
            return description;
        }

        /**
         * Returns -1 when this entry should come first. Higher priority wins; equal priorities
         * fall back to higher order first. Example: priorities 1 and 0 give -1 for the priority-1
         * entry; orders 3 and 5 give 1 for order 3, so order 5 sorts ahead.
         */
        public int compareWith( MacroInfo b ){
            int result = 1;
            if( priority < b.getPriority() ){
                result = 1;
            } else if( priority > b.getPriority() ){
                result = -1;
            } else {
                if( order == b.order ){
                    result = 0;
                } else {
                    result = order > b.getOrder() ? -1: 1;
                }
            }
            return result;
        }

        @Override
        public int compareTo(Object o) {
            return compareWith((MacroInfo)o);
        }
    }

}
