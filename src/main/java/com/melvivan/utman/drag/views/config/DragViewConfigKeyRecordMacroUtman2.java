/*
 * Sets up one key as a macro trigger: it lists the macros stored in a JSON file under the current
 * package's touchdata folder, and official macros listed on a download server. A key can hold
 * several macro slots. macroIds and the count adapter mirror the key's macro attributes, and
 * choosing a macro writes its id into the selected slot through setMacroIdAt. initHandler binds
 * the views, onShow reloads the data, and macroBeans is written back to the file after add, rename
 * and delete, and in onClear. A separate stop key is captured through onPositionChanged and kept
 * in DragItemManager.
 */
package com.melvivan.utman.drag.views.config;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.MacroCountAdapter;
import com.melvivan.utman.adapter.MacroListAdapter;
import com.melvivan.utman.adapter.SimpleTextRvAdapter;
import com.melvivan.utman.drag.DragViewFactory;
import com.melvivan.utman.drag.adapter.DragItemManager;
import com.melvivan.utman.drag.views.DragViewKey;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.drag.widget.macro.MacroManagerUtman;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.MacroUtmanBean;
import com.melvivan.utman.touchservice.service.ServiceConstants;
import com.melvivan.utman.widget.PopDownMenuWindow;
import com.melvivan.utman.widget.WindowBgView;
import com.melvivan.utman.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import io.reactivex.android.schedulers.AndroidSchedulers;
import app.touch.ApiClient;
import app.touch.FloatBallManager;
import app.touch.KeyNames;
import io.reactivex.schedulers.Schedulers;
import app.touch.TouchDataStore;
import com.lzy.okhttputils.callback.AbsCallback;
import com.lzy.okhttputils.callback.StringCallback;
import io.reactivex.Observable;
import okhttp3.Call;
import okhttp3.Response;

/**
 * Handles clicks for every tab and button itself, so onClick dispatches on the view id.
 */
public class DragViewConfigKeyRecordMacroUtman2 extends ConfigView implements View.OnClickListener {
    InputMethodManager inputMethodManager;
    /**
     * Owns the macro editing container that the edit tab shows as an exclusive view.
     */
    MacroManagerUtman macroManager;

    /**
     * Local macros as read from the macro file; replaced with a new empty list on each
     * loadMacroData, filled on the main thread once parsing ends, and serialized whole by
     * saveMacroFile.
     */
    private ArrayList<MacroUtmanBean> macroBeans;
    /**
     * Set only after the local file has been parsed; onClear checks it so the empty list created
     * in loadMacroData is not saved over the file before loading finishes.
     */
    private boolean macrosLoaded;
    /**
     * Entries parsed from the server's macro list, sorted by MacroEntry's ordering.
     */
    private ArrayList<MacroEntry> onlineMacros;
    private KeyBean keyBean;
    /**
     * The macro currently highlighted in the local list; the edit, rename, delete and run-mode
     * actions act on it and ask the user to pick one when it is null.
     */
    private MacroUtmanBean selectedMacro;

    /**
     * Tells the Enter key handler which list to filter: true after filterOfficialMacros, false
     * after filterLocalMacros.
     */
    private boolean searchOfficial;

    /**
     * Created lazily in onPositionChanged, only when no stop item exists yet.
     */
    DragViewFactory dragManager;

    private SuperTextView uploadView;
    private SuperTextView customTab;
    private SuperTextView officialTab;
    private SuperTextView editTab;
    private SuperTextView moreTab;
    private SuperTextView onceTab;
    private SuperTextView circleTab;
    private ImageView minusButton;
    private ImageView plusButton;
    private SuperTextView stopKeyCodeView;
    private SuperTextView stopKeySettingView;
    private RecyclerView macroListView;
    private RecyclerView macroCountList;
    private LinearLayout exeMethodLayout;
    private EditText inputEdit;
    private WebView webView;

    /**
     * Shared by both tabs; each filter method clears it and refills it with the rows for its own
     * tab.
     */
    private ArrayList<MacroListAdapter.MacroItem> macroListItems;
    private MacroListAdapter macroListAdapter;

    private MacroCountAdapter macroCountAdapter;
    /**
     * One macro id per slot of the key, copied from the key's macro attributes; setMacroIdAt keeps
     * it in step with those attributes.
     */
    private ArrayList<Integer> macroIds;
    private String macroLabel;

    /**
     * Set by the stop-key button; while true, the next onPositionChanged call is taken as a key
     * press rather than a move.
     */
    private boolean awaitingKeycode;

    private PopDownMenuWindow popupWindow;
    private View popupView;
    private WindowBgView popupBg;
    private RecyclerView popupList;
    /**
     * Labels of the "more" menu; their positions 0 to 3 are the cases handled by handleMenuAction.
     */
    private ArrayList<SimpleTextRvAdapter.Item> popupItems = new ArrayList<>();
    private SimpleTextRvAdapter popupAdapter;

    public DragViewConfigKeyRecordMacroUtman2(Context context) {
        super(context);
    }

    /**
     * Runs each time the panel is shown; it does nothing unless the attached data is a KeyBean, so
     * the fields that depend on keyBean stay unset in that case.
     */
    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.info("DragViewConfigKeyRecord", "notifyDataChanged:" + getData());
        if (!(getData() instanceof KeyBean)) {
            return;
        }
        keyBean = (KeyBean) getData();
        // Marks the key with type 23 before any macro data is loaded for it.
        keyBean.setType(23);
        loadMacroData();
    }

    @Override
    protected void refreshView(boolean isShowFirst, boolean isShowSecond) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_record_macro_utman2;
    }

    /**
     * Binds the views and listeners once. loadMacroData, reached from onShow, relies on the fields
     * set here.
     */
    @Override
    protected void initHandler(View contactView) {
        super.initHandler(contactView);
        MelvivanLog.debug("initContentView");
        macroManager = new MacroManagerUtman(getContext());
        inputMethodManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        exeMethodLayout = contactView.findViewById(R.id.drag_config_macro_custom_exe_method);
        inputEdit = contactView.findViewById(R.id.textInputLayout);
        bindKeyListener();
        macroListView = contactView.findViewById(R.id.rv_macros);
        webView = contactView.findViewById(R.id.web_detail);
        // The WebView shows a macro's description page: scripts and DOM storage are on, file
        // access from the view and from file URLs is off, and pages are scaled to fit the view's
        // width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // A plain WebViewClient keeps links opened inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        uploadView = contactView.findViewById(R.id.mTvUpload);
        // Upload starts hidden, and nothing in this class shows it again.
        uploadView.setVisibility(View.GONE);
        customTab = contactView.findViewById(R.id.drag_config_macro_tab_custom);
        officialTab = contactView.findViewById(R.id.drag_config_macro_tab_official);
        editTab = contactView.findViewById(R.id.drag_config_macro_tab_edit);
        moreTab = contactView.findViewById(R.id.drag_config_macro_tab_more);
        onceTab = contactView.findViewById(R.id.drag_config_type_once);
        circleTab = contactView.findViewById(R.id.drag_config_type_circle);
        stopKeyCodeView = contactView.findViewById(R.id.stv_stop_keycode);
        stopKeySettingView = contactView.findViewById(R.id.stv_stop_key_setting);
        minusButton = contactView.findViewById(R.id.img_minus);
        plusButton = contactView.findViewById(R.id.img_plus);
        macroCountList = contactView.findViewById(R.id.rv_macros_of_key);

        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        stopKeySettingView.setOnClickListener(this);
        uploadView.setOnClickListener(this);
        customTab.setOnClickListener(this);
        officialTab.setOnClickListener(this);
        editTab.setOnClickListener(this);
        moreTab.setOnClickListener(this);
        onceTab.setOnClickListener(this);
        circleTab.setOnClickListener(this);
        initPopupMenu();
    }

    /**
     * Builds the "more" popup once; the null checks keep later calls from inflating a second
     * window.
     */
    private void initPopupMenu() {
        popupItems = new ArrayList<>();
        SimpleTextRvAdapter.fillItems(popupItems,
                getContext().getString(R.string.add), getContext().getString(R.string.delete),
                getContext().getString(R.string.record_macro_rename), getContext().getString(R.string.show_ratio));
        // Guard for the case where fillItems leaves the list empty; the popup is then never built.
        if (popupItems == null || popupItems.size() <= 0) {
            return;
        }

        if (popupWindow == null || popupView == null || popupAdapter == null) {
            popupView = LayoutInflater.from(getContext()).inflate(R.layout.pop_menu_macro_more, null);
            popupBg = popupView.findViewById(R.id.km_menu_bg);
            popupBg.setStroked(true);
            popupBg.setBgColor(getContext().getResources().getColor(R.color.dev_fw_ver_change_popup_window_bg));

            popupList = popupView.findViewById(R.id.km_menu_listv);

            popupList.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));

            // The item click passes the row position straight to handleMenuAction, so the order of
            // the labels above sets the action for each row.
            popupAdapter = new SimpleTextRvAdapter(getContext(), popupItems, 8, 3 * 8, getResources().getDimensionPixelOffset(R.dimen.device_info_pop_up_win_text_size), 48, Gravity.START);
            popupAdapter.setOnItemClickListener(position ->
            {
                handleMenuAction(position);
            });
            popupList.setAdapter(popupAdapter);

            // Measuring with zero specs lets the content take its natural size, which then sets
            // the window size plus a 2dp margin on each axis.
            popupView.measure(0, 0);

            int popWinWdith = popupView.getMeasuredWidth() + DensityUtils.dpToPx(2.0F);
            int layoutHeight = popupView.getMeasuredHeight() + DensityUtils.dpToPx(2.0F);

            popupWindow = new PopDownMenuWindow(popupView, popWinWdith, layoutHeight, true);
        }

    }

    /**
     * Dismisses the menu first, so a dialog or toast opened by the action is not covered by it.
     */
    private void handleMenuAction(int type) {
        popupWindow.dismiss();
        switch (type) {
            case 0:
                showAddMacroDialog();
                break;
            case 1:
                deleteMacro();
                break;
            case 2:
                showRenameMacroDialog();
                break;
            case 3:
                // Shows the current screen ratio string, the same value used to choose a
                // downloaded macro variant.
                showToast(TouchDataStore.getScreenRatio(getContext()),4);
                break;
            default:
        }
    }

    /**
     * While a stop key is awaited, x carries the key code of the pressed key and y is ignored. The
     * code is shown by name and stored on the existing stop item. If there is no stop item yet, a
     * new key view with a fresh KeyBean of type 24 is registered as the stop item. The wait flag
     * is then cleared, so only one press is taken.
     */
    @Override
    public void onPositionChanged(int x, int y) {
        super.onPositionChanged(x, y);
        if (awaitingKeycode){
            int keycode = x;
            String keycodeName = KeyNames.keyName(keycode);
            stopKeyCodeView.setText(keycodeName);
            DragViewItem item = DragItemManager.getInstance().getStopMacroItem();
            if (item!=null){
                ((KeyBean)item.getData()).setKeycode(keycode);
            }else{
                if (dragManager==null)
                    dragManager = DragViewFactory.of(getContext());
                DragViewKey dragViewKey = (DragViewKey) dragManager.create(DragViewFactory.DragViewType.DRAG_VIEW_KEY);
                KeyBean bean = new KeyBean();
                bean.setKeycode(keycode);
                bean.setType(24);
                dragViewKey.setData(bean);
                DragItemManager.getInstance().setStopMacroItem(dragViewKey);
            }
            setTabSelected(stopKeyCodeView, false);
            awaitingKeycode = false;
        }
    }

    /**
     * Starts two loads that run at the same time: the server's official list by HTTP, and the
     * local macro file on an IO thread. It then rebuilds the slot list from the key's current
     * macro ids.
     */
    private void loadMacroData() {
        setTabSelected(stopKeyCodeView, false);
        // Shows the stored stop key, if any, so the panel reflects the earlier setting.
        if (DragItemManager.getInstance().getStopMacroItem() != null) {
            KeyBean bean = (KeyBean) DragItemManager.getInstance().getStopMacroItem().getData();
            stopKeyCodeView.setText(KeyNames.keyName(bean.getKeycode()));
        }
        onlineMacros = new ArrayList<>();
        httpGet("http://files.example/utman/downloads/" + ServiceConstants.currentPackage + "/macro.i", new StringCallback() {
            @Override
            public void onSuccess(String responseString, Call call, Response response) {
                MelvivanLog.warn("download macro game:" + ServiceConstants.currentPackage);
                MelvivanLog.error("DragViewConfigKeyRecord", "onRequestSuccess" + responseString);
                // The server list has one macro per CRLF-separated line. A line with fewer than
                // four "###" fields is skipped. A line with exactly five fields keeps the fifth as
                // its description, and any other line gets an empty description. For example,
                // "Jump###jump.txt###1###5" gives name Jump, file jump.txt, type 1, order 5. Type
                // and order must parse as integers.
                String[] macros = responseString.split("\\r\\n");
                for (String macro : macros) {
                    // name###file###type###order, optionally followed by ###description
                    String[] entries = macro.split("###");
                    if (entries.length < 4) {
                        continue;
                    }
                    MacroEntry macroEntry;
                    if (entries.length == 5) {
                        macroEntry = new MacroEntry(entries[0], entries[1], entries[2], entries[3], entries[4]);
                    } else {
                        macroEntry = new MacroEntry(entries[0], entries[1], entries[2], entries[3], "");
                    }
                    onlineMacros.add(macroEntry);
                }
                Collections.sort(onlineMacros);
                // With no local macros yet, the official tab is opened so the user sees something
                // to download.
                if (macroBeans.size() <= 0) {
                    officialTab.performClick();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        });

        // A new list is created instead of clearing the old one; parseMacroList keeps this same
        // reference as its target.
        macroBeans = new ArrayList<>();
        macrosLoaded = false;
        String macroFilename = String.format(ServerConfig.baseDir.concat("touchdata/%s/macro/macro_touch.d"), ServiceConstants.currentPackage);

        // The run-mode tabs start from the key's own macro attribute, where run mode 2 selects the
        // loop tab.
        updateTabState(false, keyBean.getAttribute().getMacroAttribute().getRunMode() == 2);
        // The file is read and parsed on an IO thread; when parsing ends, onMacroDownloaded runs
        // on the main thread to mark the data as loaded and select the key's first macro.
        Observable.fromCallable(() -> parseMacroList(macroFilename)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((integer -> {
            onMacroDownloaded(integer);
        }), (throwable -> logError(throwable)));

        // Copies the key's macro ids into a list that the count adapter can grow and shrink; each
        // row in it is one slot.
        int[] macroAttributes = keyBean.getAttribute().getMacroIds();
        macroIds = new ArrayList<>();
        for (int attribute : macroAttributes) {
            macroIds.add(attribute);
        }
        macroLabel = getContext().getString(R.string.macro);
        macroCountAdapter = new MacroCountAdapter(macroIds, macroLabel, getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        macroCountList.setLayoutManager(linearLayoutManager);
        macroCountList.setAdapter(macroCountAdapter);
        // Tapping a slot makes it the target for later selections and highlights the macro it
        // holds.
        macroCountAdapter.setClickListener(new MacroCountAdapter.CountClickListener() {
            @Override
            public void onItemClick(int position) {
                macroCountAdapter.setSelectedPosition(position);
                selectMacroById(macroCountAdapter.getSelectedValue());
            }
        });
    }

    /**
     * Runs on the IO thread. An empty file or "[]" yields no macros; otherwise every element of
     * the JSON array becomes a MacroUtmanBean. The result is added to macroBeans through a task
     * posted to the main thread, so macroBeans is only changed on the main thread. The returned 1
     * is just the value passed on to onMacroDownloaded.
     */
    private Integer parseMacroList(String macroUrl) {
        // Captures the list now, so the posted addAll fills the list this load created.
        ArrayList<MacroUtmanBean> target = macroBeans;
        ArrayList<MacroUtmanBean> parsed = new ArrayList<>();
        String macrosRaw = FileUtils.readFile(macroUrl);
        if (!macrosRaw.equals("") && !macrosRaw.equals("[]")) {
            JsonArray macroArray = new JsonParser().parse(macrosRaw).getAsJsonArray();
            Gson gson = new Gson();
            for (JsonElement jsonElement : macroArray) {
                MacroUtmanBean macro = gson.fromJson(jsonElement, MacroUtmanBean.class);
                parsed.add(macro);
            }
        }
        AndroidSchedulers.mainThread().scheduleDirect(() -> target.addAll(parsed));
        return 1;
    }

    /**
     * Selects the macro held by the key's first macro attribute once local data is ready.
     */
    private void onMacroDownloaded(Integer downloaded) {
        macrosLoaded = true;
        selectMacroById(keyBean.getAttribute().getMacroAttributes()[0].getMacroId());
    }

    private static void logError(Throwable throwable) {
        GlobalExceptionHelper.getInstance().handleThrowable(throwable);
    }

    /**
     * Marks the bean whose id matches as selected; an id with no match leaves selectedMacro as it
     * was. The local list is then rebuilt either way.
     */
    private void selectMacroById(int id) {
        for (MacroUtmanBean macroBean : macroBeans) {
            if (macroBean.getId() != id)
                continue;
            selectedMacro = macroBean;
            macroBean.setSelected(true);
        }
        filterLocalMacros((String) null);
    }

    /**
     * Drops the key's last macro attribute; img_minus calls it only after the adapter has removed
     * a slot.
     */
    private void removeLastMacroAttribute() {
        KeyBean.KeyAttribute.MacroAttribute[] oldAttributes = keyBean.getAttribute().getMacroAttributes();
        KeyBean.KeyAttribute.MacroAttribute[] newAttributes = Arrays.copyOf(oldAttributes, oldAttributes.length - 1);
        keyBean.getAttribute().setMacroAttributes(newAttributes);
    }

    /**
     * Writes macroId into slot index. An index at or past the end of the attribute array appends
     * exactly one attribute, with run mode 1. A lower index changes the existing attribute in
     * place. macroIds must already contain index, because set() does not grow the list.
     */
    private void setMacroIdAt(int index, int macroId) {
        KeyBean.KeyAttribute.MacroAttribute[] oldAttributes = keyBean.getAttribute().getMacroAttributes();
        //插入
        if (index >= oldAttributes.length) {
            KeyBean.KeyAttribute.MacroAttribute[] newAttributes = Arrays.copyOf(oldAttributes, oldAttributes.length + 1);
            KeyBean.KeyAttribute.MacroAttribute newAttribute = keyBean.getAttribute().new MacroAttribute();
            newAttribute.setMacroId(macroId);
            newAttribute.setRunMode(1);
            newAttributes[newAttributes.length - 1] = newAttribute;
            keyBean.getAttribute().setMacroAttributes(newAttributes);
        } else {    //直接替换原有的
            oldAttributes[index].setMacroId(macroId);
        }
        macroIds.set(index, macroId);
    }

    /**
     * Rebuilds the rows from onlineMacros, keeping names that contain filterName, or all rows when
     * it is null. Rows of type 1 get the hot icon, and each row carries its file name as subtitle
     * and its description as detail. When a new adapter is made, the title click downloads a macro
     * and the detail click opens its description.
     */
    private void filterOfficialMacros(String filterName) {
        if (macroListItems == null)
            macroListItems = new ArrayList<>();
        else
            macroListItems.clear();

        searchOfficial = true;
        for (MacroEntry entry : onlineMacros) {
            if (filterName == null || entry.getName().contains(filterName)) {
                if (entry.getType() == 1)
                    macroListItems.add(new MacroListAdapter.MacroItem(entry.getName(), R.drawable.icon_hot, true).setSubtitle(entry.fileName).setDetail(entry.description));
                else
                    macroListItems.add(new MacroListAdapter.MacroItem(entry.getName(), true).setSubtitle(entry.fileName).setDetail(entry.description));
            }
        }
        if (macroListAdapter == null) {
            macroListAdapter = new MacroListAdapter(getContext(), macroListItems, 7, DensityUtils.spToPx(14.0f));
            macroListView.setAdapter(macroListAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            macroListView.setLayoutManager(layoutManager);

            macroListAdapter.setOnDetailClickListener((position -> {
                showMacroDesc(position);
            }));

            macroListAdapter.setOnTitleClickListener((position -> {
                downloadMacroByIndex(position);
            }));
        } else {
            macroListAdapter.setItems(macroListItems);
            macroListView.setAdapter(macroListAdapter);
        }
    }

    /**
     * A description is only shown when it is an http or https URL. An empty, null or other value
     * brings a toast instead.
     */
    private void showMacroDesc(int position) {
        String desc = macroListItems.get(position).getDetail();
        if (desc == null || desc.equals("") || !URLUtil.isNetworkUrl(desc)) {
            Toast.makeText(getContext(), getContext().getString(R.string.macro_record_no_desc), Toast.LENGTH_SHORT).show();
        } else {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(desc);
        }
    }

    /**
     * Fetches the macro's file, whose lines each begin with a screen ratio and hold the macro JSON
     * in the third "/" field. For example, with ratio R, the line "R/x/{json}" yields "{json}".
     * When several lines match, the last one wins. Without a match only a toast is shown;
     * otherwise the macro is added locally and the custom tab is opened.
     */
    private void downloadMacroByIndex(int index) {
        String filename = macroListItems.get(index).getSubtitle();
        httpGet("http://files.example/utman/downloads/" + ServiceConstants.currentPackage + "/" + filename + "?t=" + System.currentTimeMillis(), new StringCallback() {
            @Override
            public void onSuccess(String responseString, Call call, Response response) {
                MelvivanLog.info("DragViewConfigKeyRecord", "onRequestSuccess" + responseString);
                String currentRatio = TouchDataStore.getScreenRatio(getContext());
                MelvivanLog.info("DragViewConfigKeyRecord", "ratio:%s", currentRatio);
                String[] macros = responseString.split("\\n");
                String currentMacro = "";

                // each line: ratio/.../macro json
                for (String macro : macros) {
                    String[] enties = macro.split("/");
                    String ratio = enties[0];
                    if (ratio.equals(currentRatio))
                        currentMacro = enties[2];
                }
                if (currentMacro.equals(""))
                    Toast.makeText(getContext(), String.format(getContext().getString(R.string.current_ratio_no_macro), currentRatio), Toast.LENGTH_SHORT).show();
                if (!currentMacro.equals("")) {
                    MelvivanLog.debug("current:" + currentMacro);
                    MacroUtmanBean serverBean = new Gson().fromJson(currentMacro, MacroUtmanBean.class);
                    addServerMacro(serverBean);
                    customTab.performClick();
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        });
    }

    /**
     * Rebuilds the local rows from macroBeans, filtered by name substring unless filterName is
     * null. The selected macro gets the focus icon, and every row stores its bean id as extra id.
     * The WebView is hidden and the run-mode tabs follow the selected macro. The title click
     * listener is set again on every call, so a list that last showed official rows goes back to
     * selecting local macros.
     */
    private void filterLocalMacros(String filterName) {
        if (macroListItems == null)
            macroListItems = new ArrayList<>();
        else
            macroListItems.clear();

        searchOfficial = false;
        webView.setVisibility(View.GONE);
        updateTabState(false, selectedMacro != null && selectedMacro.getRunMode() == 2);
        int selectedId = 0;

        if (macroBeans.size() > 0) {
            for (int i = 0; i < macroBeans.size(); i++) {
                MacroUtmanBean bean = macroBeans.get(i);
                if (filterName == null || bean.getName().contains(filterName)) {
                    // The selected bean's name is copied back onto its list entry; after a rename
                    // the list then shows the new name.
                    if (selectedMacro != null && bean.getId() == selectedMacro.getId()) {
                        macroBeans.get(i).setName(selectedMacro.getName());
                        macroListItems.add(new MacroListAdapter.MacroItem(bean.getName(), R.drawable.drag_config_item_foc, false).setExtraId(bean.getId()));
                        selectedId = i;
                    } else
                        macroListItems.add(new MacroListAdapter.MacroItem(bean.getName(), false).setExtraId(bean.getId()));
                }
            }
        }
        if (macroListAdapter == null) {
            macroListAdapter = new MacroListAdapter(getContext(), macroListItems, 7, DensityUtils.spToPx(14.0f));
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            macroListView.setLayoutManager(layoutManager);
            macroListView.setAdapter(macroListAdapter);

            macroListAdapter.setOnTitleClickListener((position -> {
                selectMacroAt(position);
            }));
        } else {
            macroListAdapter.setItems(macroListItems);
            macroListAdapter.setOnTitleClickListener((position -> {
                selectMacroAt(position);
            }));
            macroListView.setAdapter(macroListAdapter);
        }


        macroListAdapter.notifyDataSetChanged();
        // Scrolls to the selected bean's index in macroBeans, or to 0 when nothing matched.
        macroListView.scrollToPosition(selectedId);
    }

    /**
     * Finds the bean by the row's stored id, not by position, because filtering makes row
     * positions differ from positions in macroBeans. It then stores that id in the current slot.
     */
    private void selectMacroAt(int position) {
        int id = macroListItems.get(position).getExtraId();
        for (MacroUtmanBean bean : macroBeans) {
            if (id == bean.getId()) {
                selectedMacro = bean;
                setMacroIdAt(macroCountAdapter.getSelectedPosition(), id);
            }
        }
        filterLocalMacros((String) null);
    }

    /**
     * Copies the downloaded macro's name and actions into a new local macro with a fresh id. If an
     * existing macro has the same name, the id is appended: "Jump" with id 7 becomes "Jump(7)".
     * The new macro is selected and assigned to the current slot, but it is not saved here.
     */
    private void addServerMacro(MacroUtmanBean serverBean) {
        MacroUtmanBean macroBean = new MacroUtmanBean();
        macroBean.setId(getNewMacroId());
        macroBean.setOffical(false);
        macroBean.setName(serverBean.getName());
        for (MacroUtmanBean bean : macroBeans) {
            if (bean.getName() != null && bean.getName().equals(macroBean.getName()))
                macroBean.setName(macroBean.getName() + "(" + macroBean.getId() + ")");
        }
        macroBean.setActions(serverBean.getActions());
        macroBeans.add(macroBean);
        selectedMacro = macroBean;
        setMacroIdAt(macroCountAdapter.getSelectedPosition(), macroBean.getId());
    }

    /**
     * Creates an empty macro with the given name and a fresh id, assigns it to the current slot,
     * refreshes the list and saves the file.
     */
    private void addLocalMacro(String name) {
        MacroUtmanBean macroBean = new MacroUtmanBean();
        macroBean.setId(getNewMacroId());
        macroBean.setOffical(false);
        macroBean.setName(name);
        macroBeans.add(macroBean);
        selectedMacro = macroBean;
        setMacroIdAt(macroCountAdapter.getSelectedPosition(), macroBean.getId());
        filterLocalMacros((String) null);
        saveMacroFile();
    }

    /**
     * Highlights either the custom or the official tab. The once/loop row is shown only when a
     * device is selected, the current strategy mode is not 3, the device type is 8 or 4, and the
     * custom tab is active. In that case isShowSecond picks loop over once.
     */
    private void updateTabState(boolean isShowFirst, boolean isShowSecond) {
        setTabSelected(customTab, !isShowFirst);
        setTabSelected(officialTab, isShowFirst);
        HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
        if (device == null){
            exeMethodLayout.setVisibility(View.GONE);
            return;
        }

        int type = device.getDeviceType();

        if (HjStrategyHelper.getInstance().getCurrentStrategy().getMode() == 3){
            exeMethodLayout.setVisibility(View.GONE);
            return;
        }

        if (!(type == 8 || type == 4)) {
            exeMethodLayout.setVisibility(View.GONE);
            return;
        }

        if (isShowFirst) {
            exeMethodLayout.setVisibility(View.GONE);
        } else {
            exeMethodLayout.setVisibility(View.VISIBLE);
            setTabSelected(onceTab, !isShowSecond);
            setTabSelected(circleTab, isShowSecond);
        }
    }

    private void setTabSelected(SuperTextView textView, boolean isSelected) {
        if (textView == null)
            return;
        if (isSelected) {
            textView.setSolid(ContextCompat.getColor(getContext(), R.color.white));
            textView.setTextFillColor(ContextCompat.getColor(getContext(), R.color.blue_normal));
        } else {
            textView.setTextFillColor(ContextCompat.getColor(getContext(), R.color.white));
            // The stop-key label has a transparent background when not selected, unlike the other
            // tabs.
            if (textView == stopKeyCodeView){
                textView.setSolid(ContextCompat.getColor(getContext(), R.color.transparent));
            }else
                textView.setSolid(ContextCompat.getColor(getContext(), R.color.keys_config_rect_stroke));
        }
    }

    /**
     * Adds a "?t=" timestamp to the URL so every request has a distinct address.
     */
    private void httpGet(String url, AbsCallback callback) {
        com.lzy.okhttputils.OkHttpUtils.get(url + "?t=" + System.currentTimeMillis()).execute(callback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drag_config_macro_tab_custom: {
                // Dropping the adapter makes the filter build a new one with the listeners for
                // this tab.
                macroListAdapter = null;
                filterLocalMacros((String) null);
                break;
            }
            case R.id.drag_config_macro_tab_official: {
                macroListAdapter = null;
                updateTabState(true, false);
                filterOfficialMacros((String) null);
                break;
            }
            case R.id.drag_config_macro_tab_edit: {
                if (selectedMacro == null) {
                    Toast.makeText(getContext(), getContext().getString(R.string.macro_record_select), Toast.LENGTH_LONG).show();
                    return;
                }
                // Opens the macro editor full screen over the panel and loads the selected macro
                // into it.
                DragItemManager.getInstance().showExclusiveView(macroManager.getMacroContainer(), new FrameLayout.LayoutParams(-1, -1));
                macroManager.loadMacro(selectedMacro);
                break;
            }
            case R.id.mTvUpload: {
                uploadAllMacros();
                break;
            }
            case R.id.drag_config_macro_tab_more:
            {
                // The popup must already exist, which initPopupMenu ensures after initHandler.
                popupWindow.showAsDropDown(moreTab,0,0, Gravity.CENTER);
                break;
            }
            // The once and loop tabs set run mode 1 or 2 on both the key's macro attribute and the
            // selected macro; onClear later copies each macro's mode back onto the key's
            // attributes.
            case R.id.drag_config_type_once: {
                updateTabState(false, false);
                keyBean.getAttribute().getMacroAttribute().setRunMode(1);
                if (selectedMacro != null) {
                    selectedMacro.setRunMode(1);
                }
                break;
            }
            case R.id.drag_config_type_circle: {
                updateTabState(false, true);
                keyBean.getAttribute().getMacroAttribute().setRunMode(2);
                if (selectedMacro != null) {
                    selectedMacro.setRunMode(2);
                }
                break;
            }
            case R.id.stv_stop_key_setting: {
                setTabSelected(stopKeyCodeView,true);
                awaitingKeycode = true;
                break;
            }
            case R.id.img_minus: {
                // removeLast reports whether a slot was removed. Only then is the new selected
                // slot's macro highlighted and the key's last attribute dropped.
                if (macroCountAdapter.removeLast()) {
                    selectMacroById(macroCountAdapter.getSelectedValue());

                    removeLastMacroAttribute();
                }
                break;
            }
            // A new slot starts with the first local macro's id, or 0 when there are none. The
            // adapter's new slot becomes selected, and setMacroIdAt then adds the matching
            // attribute.
            case R.id.img_plus: {
                int newMacroId = 0;
                if (macroBeans != null && !macroBeans.isEmpty()) {
                    newMacroId = macroBeans.get(0).getId();
                }
                macroCountAdapter.addItem(newMacroId);
                selectMacroById(macroCountAdapter.getSelectedValue());
                setMacroIdAt(macroCountAdapter.getSelectedPosition(), newMacroId);
                break;
            }
        }
    }

    /**
     * Renames the selected macro to the dialog text, which may be empty, then refreshes the list
     * and saves.
     */
    private void showRenameMacroDialog() {
        if (selectedMacro == null) {
            Toast.makeText(getContext(), getContext().getString(R.string.macro_record_select), Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.macro_record_input_name));
        EditText nameText = new EditText(getContext());
        builder.setView(nameText);
        builder.setPositiveButton(getContext().getString(R.string.cdk_positive), (dialogInterface, i) -> {
            selectedMacro.setName(nameText.getText().toString());
            filterLocalMacros((String) null);
            saveMacroFile();
        });
        builder.setNegativeButton(getContext().getString(R.string.cdk_negative), (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showAddMacroDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.macro_record_input_name));
        final EditText nameText = new EditText(getContext());
        builder.setView(nameText);
        builder.setPositiveButton(getContext().getString(R.string.cdk_positive), (dialogInterface, i) -> {
            addLocalMacro(nameText.getText().toString());
        });
        builder.setNegativeButton(getContext().getString(R.string.cdk_negative), (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Removes the selected macro and moves the current slot to the first remaining macro, or to id
     * 0 when none remain. Other slots that held the deleted id keep it.
     */
    private void deleteMacro() {
        if (selectedMacro == null) {
            Toast.makeText(getContext(), getContext().getString(R.string.macro_record_select), Toast.LENGTH_LONG).show();
            return;
        }
        macroBeans.remove(selectedMacro);
        if (macroBeans.size() > 0){
            selectedMacro = macroBeans.get(0);
            setMacroIdAt(macroCountAdapter.getSelectedPosition(), selectedMacro.getId());
        }else{
            selectedMacro = null;
            setMacroIdAt(macroCountAdapter.getSelectedPosition(), 0);
        }
        filterLocalMacros((String) null);
        saveMacroFile();
    }

    /**
     * Enter, on key down, hides the soft keyboard and filters the active tab by the typed text.
     * Returning false leaves the event to the EditText's normal handling.
     */
    private void bindKeyListener() {
        inputEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(inputEdit.getApplicationWindowToken(), 0);
                    }
                    String filterName = inputEdit.getText().toString();
                    if (searchOfficial) {
                        filterOfficialMacros(filterName);
                    } else {
                        filterLocalMacros(filterName);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Uses the last macro's id plus one, or 1 for an empty list. With ids [1, 2, 5] the next id is
     * 6.
     */
    private int getNewMacroId() {
        return macroBeans.size() > 0 ? 1 + macroBeans.get(macroBeans.size() - 1).getId() : 1;
    }

    /**
     * Before the panel closes, copies each macro's run mode onto every key attribute that holds
     * its id. The file is saved only once the local load has finished.
     */
    @Override
    public void onClear() {
        super.onClear();
        for (KeyBean.KeyAttribute.MacroAttribute macroAttribute : keyBean.getAttribute().getMacroAttributes()) {
            for (MacroUtmanBean macroBean : macroBeans) {
                if (macroBean.getId() == macroAttribute.getMacroId()) {
                    macroAttribute.setRunMode(macroBean.getRunMode());
                }
            }
        }
        if (macrosLoaded) {
            saveMacroFile();
        }
    }

    /**
     * The JSON is built on the calling thread and written on an IO thread, so the file gets the
     * list as it was at the moment of the call.
     */
    public void saveMacroFile() {
        String macroFilename = String.format(ServerConfig.baseDir.concat("touchdata/%s/macro/macro_touch.d"), ServiceConstants.currentPackage);
        String macroJson = new Gson().toJson(macroBeans);
        Observable.fromCallable(() -> {
            FileUtils.writeFile(macroFilename, macroJson, false);
            return true;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((aBoolean -> {
            onSaveDone(aBoolean);
        }), (throwable -> logSaveError(throwable)));
    }

    private static void onSaveDone(Boolean aBoolean) {

    }

    private static void logSaveError(Throwable throwable) {
        GlobalExceptionHelper.getInstance().handleThrowable(throwable);
    }

    /**
     * Sends one upload request per local macro, tagged with the scene key and the screen ratio.
     * Each reply shows its own toast.
     */
    private void uploadAllMacros() {
        for (MacroUtmanBean macroBean : macroBeans) {
            ApiClient.getInstance().getApiService().uploadMacro(macroBean.getName(), FloatBallManager.getSceneKey(), new Gson().toJson(macroBean), TouchDataStore.getScreenRatio(getContext())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((netResultHjNetData -> {
                showUploadResult(netResultHjNetData);
            }), (throwable -> showUploadError(throwable)));
        }
    }

    private void showUploadResult(HjNetData resultData) {
        MelvivanLog.info("DragViewConfigKeyRecord", "netResultHjNetData:%s", resultData);
        // A failed reply shows the server's message; a request error is handled by showUploadError
        // instead.
        if (resultData.isOK())
            Toast.makeText(getContext(), R.string.DragViewSaveContainer_upload_success, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getContext(), resultData.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void showUploadError(Throwable throwable) {
        Toast.makeText(getContext(), R.string.drag_upload_touch_data_error, Toast.LENGTH_SHORT).show();
        GlobalExceptionHelper.getInstance().handleThrowable(throwable);
    }

    /**
     * One row of the server's macro list. Type and order are parsed from text, and the file name
     * locates the macro's data on the server.
     */
    class MacroEntry implements Comparable<MacroEntry> {
        private String name;
        private int type;
        private int order;
        private String description;
        private String fileName;

        public MacroEntry(String name, String fileName, String type, String order, String description) {
            this.name = name;
            this.fileName = fileName;
            this.type = Integer.parseInt(type.trim());
            this.order = Integer.parseInt(order.trim());
            this.description = description;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public int getOrder() {
            return order;
        }

        /**
         * Sorts in descending order: a higher type comes first, and within the same type a higher
         * order comes first. For example, (type 1, order 3) sorts before (type 1, order 2), which
         * sorts before (type 0, order 9). Equal type and order compare as 0.
         */
        public int compareWith(MacroEntry entry) {
            if (type < entry.getType()) {
                return 1;
            } else if (type > entry.getType()) {
                return -1;
            } else {
                if (order == entry.order)
                    return 0;
                else if (order > entry.getOrder())
                    return -1;
                else
                    return 1;
            }
        }

        @Override
        public int compareTo(MacroEntry o) {
            return compareWith((MacroEntry) o);
        }
    }
}
