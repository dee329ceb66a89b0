/*
 * Full-screen overlay for editing the settings of one on-screen control. It lists the setting
 * types that fit the control, shows one settings page at a time in a side container, and writes
 * the page's data back to the control when it closes. A caller binds the control with
 * setConfigDragViewItem, fills the list with refreshItems and opens the overlay with show; closing
 * runs animateHide and then onDismissed. While open it listens to EventBus2 for theme refreshes
 * and to DeviceEventDispatcher for key, mouse, combo and device-type events, which it forwards to
 * the shown page or answers by closing. Settings pages are created on first use per type number
 * and cached for reuse.
 */
package com.melvivan.utman.drag.views.container;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.DragViewContainer;
import com.melvivan.utman.drag.Releasable;
import com.melvivan.utman.drag.adapter.ConfigRcvAdapter;
import com.melvivan.utman.drag.adapter.DeviceEventDispatcher;
import com.melvivan.utman.drag.views.DragViewCurrent;
import com.melvivan.utman.drag.views.DragViewDor;
import com.melvivan.utman.drag.views.DragViewKey;
import com.melvivan.utman.drag.views.DragViewKeyDivide;
import com.melvivan.utman.drag.views.DragViewMotion;
import com.melvivan.utman.drag.views.DragViewMouse;
import com.melvivan.utman.drag.views.DragViewTouch;
import com.melvivan.utman.drag.views.DragViewWheel;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.drag.views.config.DragViewConfigDorNormal;
import com.melvivan.utman.drag.views.config.DragViewConfigDorNormalUtman;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyDivide;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyDivideUtman;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyDoubleAutoClick;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyDoubleClick;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyDoubleClickUtman;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyK5GunDown4;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyLocalM;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyLocalMUtman;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyMaps;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyMoba;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyMobaUtman;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyMove;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyNormal;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyNormalUtman;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyPressClick;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyRecordMacro;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyRecordMacroUtman2;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyRepeat;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyRepeatUtman;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyShotAssistTouch;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyShotAssistUtman;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyStrafe;
import com.melvivan.utman.drag.views.config.DragViewConfigKeySwitch;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyTipsVisible;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyToggle;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyUnite;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyVision;
import com.melvivan.utman.drag.views.config.DragViewConfigMotionEye;
import com.melvivan.utman.drag.views.config.DragViewConfigMotionFps;
import com.melvivan.utman.drag.views.config.DragViewConfigMotionKeyboard;
import com.melvivan.utman.drag.views.config.DragViewConfigMotionNormal;
import com.melvivan.utman.drag.views.config.DragViewConfigMouseFps;
import com.melvivan.utman.drag.views.config.DragViewConfigMouseFpsUtman;
import com.melvivan.utman.drag.views.config.DragViewConfigMouseStrafe;
import com.melvivan.utman.drag.views.config.DragViewConfigOneKeyTwoClick;
import com.melvivan.utman.drag.views.config.DragViewConfigWheelNormal;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.touchservice.entity.GlobalConfigBean;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.MacroKeyBean;
import com.melvivan.utman.touchservice.entity.MotionBean;
import com.melvivan.utman.touchservice.entity.MouseBean;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.touch.DialogHelper;
import app.touch.DragKeyState;
import app.touch.EventBus2;
import app.touch.IdleTimer;
import app.touch.IntegerValue;
import app.touch.KeyConfigHelper;

/**
 * Implements OnDataChangedListener so pages can flag edits through onDataChanged, and
 * EventBus2.Listener for onEvent. The bound control must be set before refreshItems,
 * showConfigView or onDismissed run, because they use it without a null check.
 */
public class DragViewConfigContainer extends FrameLayout implements ConfigView.OnDataChangedListener, EventBus2.Listener {

    /**
     * Window-space center of the control before it is moved for editing. animateShow saves it and
     * animateHide moves the control back to it.
     */
    int centerX;
    int centerY;
    private static final String TAG = "DragViewConfigContainer";

    private ExitListener exitListener;//退出接口

    /**
     * Keyed by String.valueOf(type). Pages outlive a single opening and are rebound to the current
     * control with setCurConfigView each time they are shown.
     */
    private Map<String, ConfigView> configViews;//配置页面

    private View rootView;
    private View itemContainer;

    private SuperTextView dragBg;
    private ImageView dragBgScale;
    private ImageView dragKeyBg;
    private SuperTextView dragKey;
    private RelativeLayout dragKeyItemParent;
    private SuperTextView docText;
    private SuperTextView stateText;
    private SuperTextView stateFunc;
    private FrameLayout configContainer;
    private RecyclerView recyclerView;
    private Button backButton;

    /**
     * Same list instance the adapter was built with, so refreshItems changes the adapter's content
     * by clearing and adding in place. Clicks and findTypePosition skip header entries.
     */
    private List<IntegerValue> dataList;
    private ConfigRcvAdapter configAdapter;
    /**
     * -100 means no page is shown. showConfigView returns early when asked for the value already
     * stored here, so onDismissed has to reset it.
     */
    private int currentType = -100;//当前类型

    /**
     * Used to count existing macro keys, to build the combined-key list and to create the
     * combined-key page.
     */
    private Map<String, DragViewItem> dragViewItems;//所有的视图 mapping

    private Releasable parentLifeListener;

    /**
     * Width of the control, used for both axes of its center, so the control is treated as square.
     */
    int itemSize;

    /**
     * Set by onDataChanged and handed to the control on dismissal; showConfigView clears it on
     * every call.
     */
    private boolean styleChanged = false;
    /**
     * True between registerListeners and onDismissed; tells the attach and detach callbacks
     * whether to re-add or remove the bus listener.
     */
    private boolean busRegistered = false;
    /**
     * Control being edited, set through setConfigDragViewItem.
     */
    private DragViewItem dragViewItem;

    /**
     * Kept as one instance so the same object that is added to DeviceEventDispatcher can later be
     * removed from it.
     */
    private ConfigAdapterListener adapterListener = new ConfigAdapterListener();


    /**
     * Views are inflated before dragViewItems is assigned. That order works because the click
     * handler reads the map only when an entry is tapped.
     */
    public DragViewConfigContainer(Context context, Map<String, DragViewItem> dragViewItems) {
        super(context);
        initViews(context);
        this.dragViewItems = dragViewItems;
    }

    private void initViews(Context context) {
        // Inflated without a parent and added with match-parent params, so the layout fills this
        // container.
        rootView = LayoutInflater.from(context).inflate(R.layout.drag_view_config, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starts fully transparent; animateShow fades it in.
        this.setAlpha(0);

        itemContainer = rootView.findViewById(R.id.item_container);
        dragKey = rootView.findViewById(R.id.drag_key);
        dragBgScale = rootView.findViewById(R.id.drag_bg_scale);
        dragKeyBg = rootView.findViewById(R.id.drag_key_bg);
        dragBg = rootView.findViewById(R.id.drag_bg);
        dragKeyItemParent = rootView.findViewById(R.id.drag_key_item_parent);
        docText = (SuperTextView) rootView.findViewById(R.id.drag_config_stv_doc);
        stateFunc = (SuperTextView) rootView.findViewById(R.id.drag_config_state_func);
        configContainer = (FrameLayout) rootView.findViewById(R.id.drag_config_fl_container);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.drag_config_rcv_items);
        backButton =  (Button) rootView.findViewById(R.id.drag_config_back);
        stateText =  (SuperTextView ) rootView.findViewById(R.id.drag_config_state);
        dataList = new ArrayList<>();
        configViews =new HashMap<>();

        // The adapter shares dataList, so later list changes need no new adapter.
        configAdapter = new ConfigRcvAdapter(getContext(), dataList);

        // Calls onClear on every cached page, shown or not, and then starts the closing animation.
        // The shown page's data is read later, in onDismissed.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Iterator<Map.Entry<String, ConfigView>> iterConfig = configViews.entrySet().iterator();
                while (iterConfig.hasNext()) {
                    Map.Entry<String, ConfigView> entry1 = iterConfig.next();
                    ConfigView configView =entry1.getValue();
                    configView.onClear();
                }
                dismiss();
            }
        });
        // Header entries are ignored. For key controls, entries 10 and 4 only switch between
        // single and combined mode and return early; other entries open their page, select the
        // mode entry and focus the tapped entry. For any other control the tapped entry is both
        // selected and focused.
        configAdapter.setOnItemClickListener((adapter, view, position) -> {
            IntegerValue item = dataList.get(position);
            if(!item.isHeader) {
                int type = item.t;
                int initType=-1;
                // Type 27 is the macro page. It is refused with a tip when the selected device's
                // version is below 8.2.846 while hasBasicStrategy is true, or when the number of
                // macro keys has already reached the limit.
                if (type == 27) {
                    HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
                    DeviceVersionBean limitVersion = new DeviceVersionBean(8,2,846);
                    if(device != null){
                        if(device.getDeviceVersion().compareTo(limitVersion)<0 && KeyConfigHelper.hasBasicStrategy()){
                            DialogHelper.showTip(getContext(), getContext().getString(R.string.macro_no_support_tips));
                            return;
                        }
                    }
                    // Counts every control whose data is a KeyBean of type 23, the key type that
                    // refreshItems maps to page 27. For example, if MACRO_KEY_LIMIT were 3 and
                    // three such keys existed, the tap would be refused.
                    int sum = 0;
                    for(DragViewItem item2: dragViewItems.values()){
                        if(item2.getData() instanceof KeyBean){
                            KeyBean keyBean = (KeyBean)item2.getData();
                            if(keyBean.getType() == 23){
                                sum += 1;
                            }
                        }
                    }
                    if(sum >= MacroKeyBean.MACRO_KEY_LIMIT){
                        DialogHelper.showTip(getContext(), getContext().getString(R.string.macro_key_reach_limit));
                        return;
                    }
                }
                if (dragViewItem instanceof DragViewKey){
                    HJDevice curDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
                    // On a K5 device, every entry except 19 and 16 is refused when the key's code
                    // equals the down, squat or stand key of the global config. A dialog then says
                    // the type cannot be switched.
                    if(curDevice != null && curDevice.isK5() && type!=19 && type!=16){
                        KeyBean data3 = (KeyBean) dragViewItem.getData();
                        int keyCode = data3.getKeycode();
                        MelvivanLog.print("姿势切换keycode："+keyCode);
                        GlobalConfigBean globalConfig = DragViewContainer.getGlobalConfigBean();
                        if(keyCode==globalConfig.getDownKey() || keyCode ==globalConfig.getSquatKey() ||keyCode==globalConfig.getStandKey()){
                            DialogHelper.showDialog(getContext(), getContext().getString(R.string.tips_cannot_switch_type), getContext().getString(R.string.tips_cannot_switch_type_content));
                            return;
                        }
                    }
                    int singleKeyNode;
                    // Entry 10 turns combined mode off. If the combined page (4) is showing, it
                    // moves to page 1, selecting the tapped entry and focusing the type-1 entry;
                    // otherwise only the control's theme is refreshed.
                    if (type == 10) {
                        ((DragViewKey) dragViewItem).shiftActive = false;
                        stateFunc.setText(this.getResources().getString(R.string.drag_config_func_single_key));
                        configAdapter.setSelectedPosition(position);
                        if (currentType == 4) {
                            singleKeyNode = findTypePosition(1);
                            setAdapterSelection(position, singleKeyNode);
                            updateDocAndState(1);
                            showConfigView(1);
                        } else {
                            applyKeyState(dragViewItem.getThemeByCurData());
                        }
                        return;
                    } else if (type == 4) {
                        ((DragViewKey) dragViewItem).shiftActive = true;
                        stateFunc.setText(this.getResources().getString(R.string.drag_config_func_comb_key));
                        singleKeyNode = findTypePosition(1);
                        configAdapter.setSelectedPosition(position);
                        if (currentType == 1) {
                            setAdapterSelection(position, singleKeyNode);
                            updateDocAndState(type);
                            showConfigView(4);
                        } else {
                            if (((DragViewKey) dragViewItem).getFirstKey() == 0) {
                                updateDocAndState(type); //若空键，则更新左下角说明文字
                                setAdapterSelection(position, singleKeyNode);
                                showConfigView(4);
                            } else {
                                applyKeyState(dragViewItem.getThemeByCurData());
                            }
                        }
                        return;
                    } else if (type == 1) {
                        if (((DragViewKey) dragViewItem).shiftActive) {
                            type = 4;
                        }
                    }
                    // The mode entry (4 or 10) stays selected while the tapped entry gets focus,
                    // so the list marks both the mode and the open page.
                    if (((DragViewKey) dragViewItem).shiftActive) {
                        initType = findTypePosition(4);
                    } else {
                        initType = findTypePosition(10);
                    }
                }else{
                    // Non-key controls have no mode entry, so the tapped index serves as both
                    // selection and focus.
                    initType = position;
                }
                showConfigView(type);
                setAdapterSelection(initType, position);
                updateDocAndState(type);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(configAdapter);
    }
    /**
     * Returns the index of the first non-header entry whose t equals the key after
     * mapKeyCodeForMode, or -1 when none matches. Callers pass -1 on to the adapter unchanged.
     */
    private int findTypePosition(int key) {
        key = KeyConfigHelper.mapKeyCodeForMode(key);
        for(int i=0; i< dataList.size(); i++){
            if(!dataList.get(i).isHeader && dataList.get(i).t == key){
                return i;
            }
        }
        return -1;
    }
    /**
     * Copies the control's current theme onto the preview key, its background views and its scaled
     * background.
     */
    private void applyKeyState(DragKeyState state) {
        state.applyToViews(dragBgScale, dragKeyBg, dragKey, dragBg);
    }
    /**
     * The first argument becomes the selected index and the second the focused index; either may
     * be -1 when findTypePosition found nothing.
     */
    private void setAdapterSelection(int newSelection, int oldSelection){
        configAdapter.setSelectedPosition(newSelection);
        configAdapter.setFocusPosition(oldSelection);
    }

    public void setOnExitListener(ExitListener exitListener) {
        this.exitListener=exitListener;
    }

    /**
     * Listeners are registered before the fade-in starts, so events during the animation already
     * reach this container.
     */
    public void show(){
        registerListeners();
        animateShow();
    }

    /**
     * Only starts the hide animation; cleanup and listener removal happen in onDismissed when the
     * animation ends.
     */
    public void dismiss(){
       animateHide();
    }

    /**
     * Makes the container visible and adds it to EventBus2 and DeviceEventDispatcher. onDismissed
     * removes the bus listener, and removes the dispatcher listener only when an exit listener is
     * set.
     */
    public void registerListeners(){
        MelvivanLog.debug(TAG, "show config");
        setVisibility(VISIBLE);
        EventBus2.getInstance().addListener(this);
        busRegistered = true;
        DeviceEventDispatcher.getInstance().addListener(adapterListener);
    }


    /**
     * Runs at the end of the hide animation.
     */
    public void onDismissed(){
        EventBus2.getInstance().removeListener(this);
        busRegistered = false;
        MelvivanLog.debug(TAG, "hide, style changed:%s; mData:%s.", styleChanged, dragViewItem.getData());
        //同步用户数据
        if (getCurShowingConfigView() != null) {
            dragViewItem.setDataAnimated(getCurShowingConfigView().getData(), styleChanged);
        } else {
            dragViewItem.onAnimationChanged(styleChanged);
        }
        // Clearing the container does not touch currentType, so it is reset here. Otherwise,
        // reopening with the same type would hit the early return in showConfigView and leave the
        // container empty.
        showConfigView(-100);
        currentType=-100;
        setVisibility(GONE);
        // Removing the dispatcher listener and calling the exit callback both depend on an exit
        // listener being set.
        if(exitListener!=null){
            DeviceEventDispatcher.getInstance().removeListener(adapterListener);
            exitListener.onExit();
        }
    }
    /**
     * Moves the control from its own spot to the center of the preview key over 300 ms. The
     * container then fades in over 300 ms after a 300 ms delay, so the fade starts once the move
     * is done.
     */
    private void animateShow(){
        if(dragViewItem!=null && dragKey!=null){
            itemContainer.setVisibility(INVISIBLE);
            int[]  pos = new int[2];
            dragKey.getLocationInWindow(pos);
            // An x of 0 is taken to mean the preview key has no position yet. The fallback is a
            // quarter of the screen width minus 20 dp, at 40 dp from the top; on a 1080 px wide
            // screen at density 3 that gives x = 270 - 60 = 210 and y = 120.
            if(pos[0]==0){
                pos[0] = ScreenUtils2.getScreenWidth(getContext())/4 - DensityUtils.dp2px(getContext(), 20);
                pos[1] = DensityUtils.dp2px(getContext(), 40);
            }
            // The target is the key's center: its window position plus half its width and height.
            int mediatX = pos[0] + dragKey.getWidth() /2;
            int mediatY = pos[1] + dragKey.getHeight() /2;

            // The same array is reused. The control's center is saved into centerX and centerY
            // before it moves.
            dragViewItem.getLocationInWindow(pos);
            itemSize = dragViewItem.getWidth();
            centerX = pos[0] + itemSize/2;
            centerY = pos[1] + itemSize/2;
            dragViewItem.setAnimDuration(300);
            dragViewItem.moveToCenter(mediatX, mediatY);
            dragViewItem.bringToFront();
        }
        // itemContainer stays invisible until the fade ends; then the container is raised above
        // its siblings.
        this.animate().alpha(1).setDuration(300).setStartDelay(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                DragViewConfigContainer.this.setVisibility(VISIBLE);
                DragViewConfigContainer.this.bringToFront();
                itemContainer.setVisibility(VISIBLE);
            }
        }).start();

    }
    /**
     * Moves the control back to the center saved by animateShow, hides the list area and fades out
     * over 300 ms without delay. onDismissed runs when the fade ends.
     */
    private void animateHide(){
        if(dragViewItem!=null){
            dragViewItem.bringToFront();
            itemContainer.setVisibility(INVISIBLE);
            dragViewItem.moveToPosition(centerX,  centerY, true);
        }
        this.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                DragViewConfigContainer.this.onDismissed();
            }
        }).start();

    }
    /**
     * Returns the first ConfigView child, or null when no page is attached. showConfigView
     * detaches everything before attaching, so at most one page is present.
     */
    private ConfigView getCurShowingConfigView() {
        for (int i = 0; i < configContainer.getChildCount(); ++i) {
            if (configContainer.getChildAt(i) instanceof ConfigView) {
                return (ConfigView) configContainer.getChildAt(i);
            }
        }
        return null;
    }
    /**
     * Must be called before refreshItems, show or dismiss.
     */
    public void setConfigDragViewItem(DragViewItem dragViewItem){
        this.dragViewItem=dragViewItem;
    }


    /**
     * Rebuilds the list for the bound control and picks the page to open. The control's class
     * decides the list and the starting type; for key controls, the KeyBean type is translated to
     * a page type, for example KeyBean type 7 opens page 6 and type 12 opens page 11.
     */
    public void refreshItems() {
        Object item = dragViewItem.getData();
        // A split key takes its data from the control it belongs to.
        if(dragViewItem instanceof DragViewKeyDivide) {
            item = ((DragViewKeyDivide) dragViewItem).getParentDragView().getData();
        }
        int type = 0;
        // Key controls start with the combined-key list; some key types below replace it with a
        // list of their own.
        if(dragViewItem instanceof DragViewKey ){
            dataList.clear();
            dataList.addAll(KeyConfigHelper.buildUniteKeyItems(dragViewItem.getKey(), dragViewItems));
            boolean unite = ((DragViewKey) dragViewItem).shiftActive;
            stateFunc.setText(unite ? this.getResources().getString(R.string.drag_config_func_comb_key) : this.getResources().getString(R.string.drag_config_func_single_key));
            if(item instanceof KeyBean) {
                KeyBean keyBean = (KeyBean) item;
                KeyBean.KeyAttribute.SupportAttribute support = keyBean.getAttribute().getSupport();
                switch (keyBean.getType()) {
                    // Type 1 opens page 1, or page 4 in combined mode; finger support overrides
                    // both with page 26.
                    case 1:
                        if(unite){
                            type = 4;
                        }else{
                            type = 1;
                        }
                        if (null != support && support.getFingerSupport()) {
                            type = 26;
                        }
                        break;
                    case 2:
                        type = 2;
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // Cases 3 to 6 open page 25 when hasBasicStrategy is true and page 5
                        // otherwise; the result of getCurrentStrategy is not kept.
                        HjStrategyHelper.getInstance().getCurrentStrategy();
                        if (KeyConfigHelper.hasBasicStrategy()) {
                            type = 25;
                        } else {
                            type = 5;
                        }
                        break;
                    case 7:
                        type = 6;
                        break;
                    case 8:
                        type = 3;
                        break;
                    case 10:
                        if (null != support && support.getFingerSupport()) {
                            type = 26;
                        } else {
                            type = 8;
                        }
                        break;
                    case 11:
                        type = 9;
                        break;
                    case 12:
                        type = 11;
                        break;
                    case 13:
                        type = 12;
                        break;
                    // 14 and 1004 share page 13 and swap the list for the reset-maps entries.
                    // 15/1005 and 18/1006 do the same with their own lists and pages.
                    case 14:
                    case 1004:
                        dataList.clear();
                        dataList.addAll(KeyConfigHelper.getResetMapsItems());
                        type = 13;
                        break;
                    case 15:
                    case 1005:
                        dataList.clear();
                        dataList.addAll(KeyConfigHelper.getMouseToggleItems());
                        type = 14;
                        break;
                    case 16:
                        type = 15;
                        break;
                    case 17:
                        type = 16;
                        break;
                    case 18:
                    case 1006:
                        dataList.clear();
                        dataList.addAll(KeyConfigHelper.toKeyEntries(new int[]{17}));
                        type = 17;
                        break;
                    case 19:
                        type = 18;
                        break;
                    case 20:
                        type = 22;
                        break;
                    case 21:
                    case 22:
                        type = 26;
                        break;
                    // Macro keys (23) open page 27, the entry the click handler limits, and scroll
                    // the list to the last position the adapter reports.
                    case 23: {
                        recyclerView.scrollToPosition(configAdapter.getItemCount()-1);
                        type = 27;
                        break;
                    }
                    case 25:
                        type = 51;
                        break;
                    case 26:
                        type = 28;
                        break;
                    case 1001:
                    case 1002:
                    case 1003:
                        type = 4;
                        break;
                    // An unknown key type is logged and falls back to page 1.
                    default:
                        MelvivanLog.debug(TAG, "unkown type:%d.", keyBean.getType());
                        type = 1;
                        break;
                }
            }
        }else if( dragViewItem instanceof  DragViewMotion){
            dataList.clear();
            dataList.addAll(KeyConfigHelper.getMotionItems());
            stateFunc.setText(this.getResources().getString(R.string.drag_config_func_motion ));
            if( item instanceof MotionBean) {
                MotionBean mData = (MotionBean) item;
                int motionType = mData.getType();
                switch (motionType) {
                    case 1:
                        type = 200;
                        break;
                    case 2:
                        type = 301;
                        break;
                    case 3:
                        type = 300;
                        break;
                    case 4:
                        type = 302;
                        break;
                }
            }


        }else if( dragViewItem instanceof DragViewMouse){
            dataList.clear();
            dataList.addAll(KeyConfigHelper.getMouseNormalItems());
            stateFunc.setText(this.getResources().getString(R.string.drag_config_func_mouse));
            if( item instanceof  MouseBean) {
                MouseBean mData = (MouseBean) item;
                int motionType = mData.getType();
                switch (motionType) {
                    case 1:
                        type = 100;
                        break;
                    case 2:
                        type = 100;
                        break;

                }
            }
        }else if(dragViewItem instanceof DragViewTouch){
            stateFunc.setText(this.getResources().getString(R.string.drag_config_func_touch));
            dataList.clear();
            dataList.addAll(KeyConfigHelper.getTouchSettingItems());
            DragViewTouch dragTouch = (DragViewTouch) dragViewItem;
            switch (dragTouch.getAbsType()) {
                case 1:
                    type = 400;
                    break;
                case 2:
                    type = 401;
                    break;
            }
        }else if(dragViewItem instanceof  DragViewDor){
            dataList.clear();
            dataList.addAll(KeyConfigHelper.getDirectionItems());
            stateFunc.setText(this.getResources().getString(R.string.drag_config_func_cross));
            type = 500;
        }else if(dragViewItem instanceof DragViewWheel){
            stateFunc.setText(this.getResources().getString(R.string.drag_config_func_wheel));
            dataList.clear();
            dataList.addAll(KeyConfigHelper.getNormalKeyItems());
            type = 700;
        }else if(dragViewItem instanceof DragViewCurrent){
            stateFunc.setText(R.string.dragv_config_key_type_desc);
            dataList.clear();
            applyKeyState(dragViewItem.getThemeByCurData());
            showConfigView(-100);//不显示内容
            updateDocAndState(-1);
            return;
        }
        // The page type is mapped for the current mode before the list is searched, and page 4
        // selects the type-1 entry instead of its own. For example, a type-1 key in combined mode
        // gives type 4, so the index of entry 1 is both selected and focused.
        int mappedType = KeyConfigHelper.mapKeyCodeForMode(type);
        int pos = findTypePosition(mappedType);
        int initType = (mappedType==4)? findTypePosition(1): pos;
        // Selection is restored 10 ms later through the view's message queue rather than right
        // away; the page it attaches takes configContainer's measured size at that moment.
        postDelayed(()-> restoreSelection(initType, mappedType), 10);
    }
    /**
     * With an empty list it only refreshes the adapter and clears the page and both texts.
     * Otherwise the same index is selected and focused, and the page for type is shown.
     */
    private void restoreSelection(int adapterType, int type){
        if (dataList != null && dataList.size() > 0) {
            setAdapterSelection(adapterType, adapterType);
            showConfigView(type);
            // Any exception from the lookup or the text update is swallowed.
            try {
                // The doc text follows the entry at adapterType, not the type argument. If
                // findTypePosition returned -1, the type argument is used for the text instead.
                int targetKey = adapterType >= 0 ? dataList.get(adapterType).t : type;
                updateDocAndState(targetKey);
            } catch (Exception ignored) {
            }
        } else {
            configAdapter.notifyDataSetChanged();
            showConfigView(-100);
            updateDocAndState(-100);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every touch that passes through is fed to IdleTimer; whether to intercept is left to
        // FrameLayout.
        IdleTimer.getInstance().handleMotionEvent(event);
        return super.onInterceptTouchEvent(event);
    }

    /**
     * -100 clears both texts. -1, used for the current-state control, widens the doc area (weight
     * 3 against 4 for the page area) and labels the back button confirm; every other type labels
     * it save. Only the -1 branch changes the weights, so they stay as last set.
     */
    private void updateDocAndState(int type){
        if(type==-100){
            docText.setText("");
            stateText.setText("");
            return;
        }
        String doc = KeyConfigHelper.getDocText(getContext(), type);
        if(type ==-1){
            LinearLayout.LayoutParams sparam1 = (LinearLayout.LayoutParams) docText.getLayoutParams();
            sparam1.weight = 3;
            docText.setLayoutParams(sparam1);
            LinearLayout.LayoutParams sparam2 = (LinearLayout.LayoutParams) configContainer.getLayoutParams();
            sparam2.weight = 4;
            configContainer.setLayoutParams(sparam2);
            backButton.setText(R.string.confirm);
        }else{
            backButton.setText(R.string.drag_config_btn_save);
        }
        docText.setText(doc);
        // In combined mode, page 4 shows the tip text for type 1 instead of its own.
        if (type == 4 && dragViewItem instanceof DragViewKey && ((DragViewKey) dragViewItem).shiftActive) {
            stateText.setText(KeyConfigHelper.getTipText(getContext(), 1));
        }else{
            String tips = KeyConfigHelper.getTipText(getContext(), type);
            stateText.setText(tips);
        }
    }

    /**
     * -100 hides and detaches every page. Any other type takes its page from the cache or creates
     * it, binds it to the control, attaches it, shows it and refreshes the theme; a type with no
     * page leaves the container empty with cleared texts. A repeat of currentType returns before
     * any of this.
     */
    private void showConfigView(int type){
        MelvivanLog.log(TAG, "type:" + type);
        // Cleared before any early return, so a repeat call or a -100 call also drops a change
        // flagged by onDataChanged.
        styleChanged = false;
        if(type==-100){
            //空展示隐藏所有页面
            for(int i=0;i<configContainer.getChildCount(); i++){
                // The cast holds because pages are attached only through attachView, and
                // attachView receives only ConfigView instances.
                ConfigView configView = (ConfigView) configContainer.getChildAt(i);
                configView.onHide();
            }
            configContainer.removeAllViews();
            return;
        }
        if(type == currentType){
            return;
        }
        // currentType is set before the recursive clear; that call returns before the type check,
        // so it does not overwrite the value.
        currentType = type;
        showConfigView(-100);//隐藏所有操作区内容

        ConfigView configView=null;
        String key = String.valueOf(type);
        if(configViews.get(key)!=null){
            configView = configViews.get(key);
            // A cached page only has its scroll hint reset before it is attached again.
            configView.resetScrollHint();
        }else {
            // Each type creates its own page class, except that pages 200 and 400 share
            // DragViewConfigMotionNormal, and pages 100 and 401 share DragViewConfigMouseFps.
            switch (type) {
                case 1:
                    configView = new DragViewConfigKeyNormal(getContext());
                    break;
                case 2:
                    configView = new DragViewConfigKeyMove(getContext());
                    break;
                case 3:
                    configView = new DragViewConfigKeyDivide(getContext());
                    break;
                case 4:
                    configView = new DragViewConfigKeyUnite(getContext(),dragViewItems);
                    break;
                case 5:
                    configView = new DragViewConfigKeyMoba(getContext());
                    break;
                case 6:
                    configView = new DragViewConfigKeyRepeat(getContext());
                    break;
                case 8:
                    configView = new DragViewConfigKeyDoubleClick(getContext());
                    break;
                case 9:
                    configView = new DragViewConfigKeyStrafe(getContext());
                    break;
                case 11:
                    configView = new DragViewConfigKeyVision(getContext());
                    break;
                case 12:
                    configView = new DragViewConfigKeyLocalM(getContext());
                    break;
                case 13:
                    configView = new DragViewConfigKeyMaps(getContext());
                    break;
                case 14:
                    configView = new DragViewConfigKeyToggle(getContext());
                    break;
                case 15:
                    configView = new DragViewConfigKeyRecordMacro(getContext());
                    break;
                case 16:
                    configView = new DragViewConfigKeyPressClick(getContext());
                    break;
                case 17:
                    configView = new DragViewConfigKeySwitch(getContext());
                    break;
                case 18:
                    configView = new DragViewConfigKeyDoubleAutoClick(getContext());
                    break;
                case 19:
                    configView = new DragViewConfigKeyNormalUtman(getContext());
                    break;
                case 20:
                    configView = new DragViewConfigKeyLocalMUtman(getContext());
                    break;
                case 21:
                    configView = new DragViewConfigKeyDoubleClickUtman(getContext());
                    break;
                case 22:
                    configView = new DragViewConfigKeyShotAssistUtman(getContext());
                    break;
                case 23:
                    configView = new DragViewConfigKeyRepeatUtman(getContext());
                    break;
                case 24:
                    configView = new DragViewConfigKeyDivideUtman(getContext());
                    break;
                case 25:
                    configView = new DragViewConfigKeyMobaUtman(getContext());
                    break;
                case 26:
                    configView = new DragViewConfigKeyShotAssistTouch(getContext());
                    break;
                case 27:
                    configView = new DragViewConfigKeyRecordMacroUtman2(getContext());
                    break;
                case 28:
                    configView = new DragViewConfigKeyK5GunDown4(getContext());
                    break;
                case 51:
                    configView = new DragViewConfigKeyTipsVisible(getContext());
                    break;
                case 100:
                    configView = new DragViewConfigMouseFps(getContext());
                    break;
                case 101:
                    configView = new DragViewConfigMouseStrafe(getContext());
                    break;
                case 102:
                    configView = new DragViewConfigMouseFpsUtman(getContext());
                    break;
                case 200:
                    configView = new DragViewConfigMotionNormal(getContext());
                    break;
                case 300:
                    configView = new DragViewConfigMotionKeyboard(getContext());
                    break;
                case 301:
                    configView = new DragViewConfigMotionFps(getContext());
                    break;
                case 302:
                    configView = new DragViewConfigMotionEye(getContext());
                    break;
                case 400:
                    configView = new DragViewConfigMotionNormal(getContext());
                    break;
                case 401:
                    configView = new DragViewConfigMouseFps(getContext());
                    break;
                case 500:
                    configView = new DragViewConfigDorNormal(getContext());
                    break;
                case 502:
                    configView = new DragViewConfigDorNormalUtman(getContext());
                    break;
                case 700:
                    configView = new DragViewConfigWheelNormal(getContext());
                    break;
                case 800:
                    configView = new DragViewConfigOneKeyTwoClick(getContext());
                    break;
                default:
                    showConfigView(-100);//不显示内容
                    updateDocAndState(-100); //文档
                    break;
            }
            // Only created pages are cached and get this container as their data-change listener.
            // Unknown types leave no cache entry, so they reach the default case again next time.
            if(configView!=null) {
                configViews.put(key, configView);
                configView.setOnDataChangedListener(DragViewConfigContainer.this);
            }
        }
        if (configView != null) {
            // Binding happens on every showing, cached or new, because one cache serves whichever
            // control is open.
            configView.setCurConfigView(dragViewItem);
            attachView(configView);
            configView.onShow();
        }
        applyKeyState(dragViewItem.getThemeByCurData());
    }

    /**
     * Adds the page only when it is not already a child, sized to configContainer's current
     * measured width and height, which are 0 before the container has been measured.
     */
    private void attachView(View view) {
        if (configContainer.indexOfChild(view) < 0) {
            LayoutParams lp = new LayoutParams(configContainer.getMeasuredWidth(), configContainer.getMeasuredHeight());
            lp.leftMargin = 0;
            lp.topMargin = 0;
            configContainer.addView(view, lp);
            view.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Reset when this container is attached to a window and released when it is detached.
     */
    public void setOnParentLifeStatusListener (Releasable releasable){
        parentLifeListener = releasable;
    }


    @Override
    public boolean onEvent(EventBus2.Event event) {
        // Event 10 reapplies the control's theme to the preview and is consumed; all other events
        // return false.
        if (event.what == 10) {
            applyKeyState(dragViewItem.getThemeByCurData());
            return true;
        }
        return false;
    }

    @Override
    public void onDataChanged() {
        // Read when the container closes, where it is passed to the control; showConfigView clears
        // it.
        styleChanged = true;
    }

    @Override
    protected void onAttachedToWindow() {
        // Re-adds the bus listener on reattach only while the container is open. Detaching removes
        // the listener but leaves busRegistered set, which is what makes this work.
        if(parentLifeListener!=null){
            parentLifeListener.reset();
        }
        if (busRegistered) {
            EventBus2.getInstance().addListener(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if(parentLifeListener!=null){
            parentLifeListener.release();
        }
        if (busRegistered) {
            EventBus2.getInstance().removeListener(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * onDeviceChanged receives the new device type from onDevTypeChanged, which calls onExit right
     * after it.
     */
    public interface ExitListener{
        void onExit();
        void onDeviceChanged(int devId);
    }

    /**
     * Receives device input while the container is open and forwards it to the attached page.
     */
    private class ConfigAdapterListener implements DeviceEventDispatcher.ActionListener{

        @Override
        public void onComboStart() {
            // Starting a combo closes the container through the normal hide animation.
            dismiss();
        }

        @Override
        public void onKeyReleaseEvent(int keyboardId, int modifiers, int keyCode) {

        }

        @Override
        public void onKeyEvent(int keyboardId, int modifiers, int keyCode) {
            // Only keyboardId and modifiers are forwarded; keyCode is not passed on.
            for(int i = 0; i< configContainer.getChildCount(); i++){
                ConfigView configView = (ConfigView) configContainer.getChildAt(i);
                MelvivanLog.trace(TAG, "onKey > key(%d-%d) child:%s.", keyboardId, modifiers, configView);
                configView.onPositionChanged(keyboardId, modifiers);
            }
        }

        @Override
        public void onDevTypeChanged(int type) {
            // Reports the device change, shows a toast and calls onExit directly, without
            // animateHide or onDismissed. Nothing happens when no exit listener is set.
            if(exitListener!=null){
                exitListener.onDeviceChanged(type);
               TastyToast.makeText(getContext(), getResources().getString(R.string.dragv_config_device_changed_exit_reminder), Toast.LENGTH_SHORT, 4);
               exitListener.onExit();
            }
        }

        @Override
        public void onMouseEvent(int pressedKey, int xRel, int yRel, int wheelRel) {
            // The pressed key and relative motion go to the page; the wheel value is dropped.
            for(int i = 0; i< configContainer.getChildCount(); i++){
                ConfigView configView = (ConfigView) configContainer.getChildAt(i);
                configView.onItemSelected(pressedKey, xRel, yRel);
            }
        }

        @Override
        public void onMouseReleaseEvent(int pressedKey, int xRel, int yRel, int wheelRel) {

        }
    }

}
