/*
 * Full-screen editor for a key map: keys, sticks, mouse, touch, wheel and direction controls
 * appear as draggable DragViewItem children, tracked in dragViewItems under string keys built from
 * their key codes. showDevice builds the toolbar, the placement cursor (currentView) and a
 * KeysMapManager for gamePkgName, whose onReady callback rebuilds items through initViewsByParams
 * and registers KeyEventListener once. While the cursor is visible, device key, mouse and combo
 * events create or move an item at the cursor; otherwise they dim or flash the matching item, or
 * hand the event to DragSettingController. Paired items use key codes offset by 23000 to 26000,
 * and shifted items append combSeparator plus the shift code; every add and remove path builds the
 * same key forms. EventBus2 events drive saving, tip overlays and bound items, and dismiss
 * snapshots the layout before the child views are torn down.
 */
package com.melvivan.utman.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.GestureUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.drag.adapter.DeviceEventDispatcher;
import com.melvivan.utman.drag.adapter.DragItemManager;
import com.melvivan.utman.drag.adapter.DragSettingController;
import com.melvivan.utman.drag.custom.DragGuideView;
import com.melvivan.utman.drag.views.DragViewCurrent;
import com.melvivan.utman.drag.views.DragViewDor;
import com.melvivan.utman.drag.views.DragViewKey;
import com.melvivan.utman.drag.views.DragViewKeyDivide;
import com.melvivan.utman.drag.views.DragViewMotion;
import com.melvivan.utman.drag.views.DragViewMouse;
import com.melvivan.utman.drag.views.DragViewTouch;
import com.melvivan.utman.drag.views.DragViewWheel;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.drag.views.base.ParentView;
import com.melvivan.utman.drag.views.container.DragViewConfigContainer;
import com.melvivan.utman.drag.views.container.DragViewLoadContainer;
import com.melvivan.utman.drag.views.container.DragViewSaveContainer;
import com.melvivan.utman.drag.views.container.DragViewSettingContainer;
import com.melvivan.utman.drag.views.container.DragViewSimpleContainer;
import com.melvivan.utman.drag.views.container.KeysMapToolBar;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.touchservice.entity.DirectionBean;
import com.melvivan.utman.touchservice.entity.GlobalConfigBean;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.MacroKeyBean;
import com.melvivan.utman.touchservice.entity.MotionBean;
import com.melvivan.utman.touchservice.entity.MouseBean;
import com.melvivan.utman.touchservice.entity.MouseWheelBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.PointBean;
import com.melvivan.utman.touchservice.entity.PointBeanPercent;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import me.jessyan.autosize.internal.CancelAdapt;

import app.touch.DeferredHolder;
import app.touch.DialogHelper;
import app.touch.EventBus2;
import app.touch.KeyCodeNames;
import app.touch.KeyConfigHelper;
import app.touch.ParamsHistory;

/**
 * onReady is the KeysMapManager.ReadyListener callback and onEvent is the EventBus2.Listener
 * callback. The Releasable methods release and reset only change state. CancelAdapt is the
 * AutoSize library's marker interface, used here so that library leaves this view's sizing alone.
 */
public class DragViewContainer extends FrameLayout
        implements KeysMapManager.ReadyListener, Releasable, CancelAdapt, EventBus2.Listener {

    private static final String TAG = "DragViewContainer";
    /**
     * Message id handled by uiHandler. It only needs to differ from the ids 1 and 2 that the same
     * handler uses to hide and show parentView, and GuideLayoutObserver cancels it when a layout
     * pass gets there first.
     */
    private static final int MSG_DO_NEXT_GUIDE = 37521;

    /**
     * Static, so every instance shares it, and each call to initViews overwrites it from the same
     * dimension resource.
     */
    public static int combinedKeyBottomMargin;
    /**
     * Static and shared by all instances. onReady sets it from the loaded params, or to a fresh
     * GlobalConfigBean when nothing was loaded, and dismiss attaches it to the snapshot it builds.
     */
    public static GlobalConfigBean globalConfig;

    private KeysMapToolBar toolBar;
    private DragViewCurrent currentView;
    private DragViewLoadContainer loadContainer;
    private DragViewSimpleContainer simpleContainer;
    private DragViewConfigContainer configContainer;
    private DragViewSettingContainer settingContainer;
    private DragViewSaveContainer saveContainer;
    private ParentView parentView;
    /**
     * Lifecycle flag with two values in use: 1 after showDevice, attach or release, and 2 after
     * dismiss, release2 or reset. onReady reads 2 as "page closed" and may drop a late load
     * because of it.
     */
    private int state;
    /**
     * Raw screen coordinates captured on ACTION_DOWN, compared with the ACTION_UP position by
     * GestureUtils.isClick.
     */
    private int downX;
    private int downY;
    protected DragViewFactory viewFactory;

    private KeyEventListener keyListener;
    private KeysMapManager dragLoader;
    protected ParamsBean currentParams;
    /**
     * Last layout snapshot built by dismiss or by the save event. It is written to the runtime
     * mapping as JSON, saved through dragLoader and sent to the device.
     */
    private ParamsBean savedParams;
    /**
     * Created only when autoSave is true. historyIndex always takes the index that pushParams
     * returns, so each push carries on from the last one.
     */
    private ParamsHistory historyManager;
    private int historyIndex;
    /**
     * Floating tip shown for events 8 and 9. Only one exists at a time, because a new tip first
     * removes the old one.
     */
    private DragViewItem tipItem;
    protected int screenWidth;
    protected int screenHeight;
    /**
     * Start as the screen size and are replaced by the measured size after the first layout.
     * showConfigContainer sizes the config panel from them.
     */
    private int containerWidth = 0;
    private int containerHeight = 0;
    private int toolBarWidth = 0;
    private int toolBarHeight = 0;

    protected int itemWidth = getResources().getDimensionPixelSize(R.dimen.drag_item_view_width);
    protected int itemHeight = getResources().getDimensionPixelSize(R.dimen.drag_item_view_height);
    protected int motionWidth = getResources().getDimensionPixelSize(R.dimen.drag_motion_view_width);
    protected int motionHeight = getResources().getDimensionPixelSize(R.dimen.drag_motion_view_height);
    protected int dorWidth = getResources().getDimensionPixelSize(R.dimen.drag_dor_view_width);
    protected int dorHeight = getResources().getDimensionPixelSize(R.dimen.drag_dor_view_height);

    /**
     * Live registry of placed items, shared by reference with DragItemManager and config
     * containers. Keys are the plain key code ("30"), paired codes ("23030") or combined keys
     * ("30_comb_59"). The map is replaced on each showDevice and nulled by release2.
     */
    protected ConcurrentHashMap<String, DragViewItem> dragViewItems;
    private DragGuideView guideView;
    private boolean guideShowing = false;
    private boolean showState = false;
    private View guideAnchor;
    private GuideLayoutObserver layoutListener;
    private View deleteView;
    private String gamePkgName = "";
    /**
     * Set by the placeItem variants while a guide is showing; in that case the item gets no delete
     * target.
     */
    private DragViewItem pendingItem;
    /**
     * combSeparator joins a key code and its shift code, for example 30 and 59 give "30_comb_59".
     */
    private String combSelectKey = "_comb_select";
    private String combStartKey = "_comb_Start";
    protected String combSeparator = "_comb_";
    /**
     * False while the factory reports running. It gates history pushes in most paths and decides
     * whether dismiss clears the history.
     */
    private boolean autoSave = true;
    /**
     * Set when the toolbar macro button arms the cursor. The next newly placed key gets type 23
     * and the flag clears; it also clears on event 15 or when the pressed key already has a
     * visible item.
     */
    private boolean macroPending = false;
    /**
     * Reset to false by showDevice, so the compareAndSet in onReady registers the device listener
     * once per showing even if onReady runs several times.
     */
    private AtomicBoolean keyListening = new AtomicBoolean(false);
    /**
     * Set only after a successful final save, so dismiss does not overwrite the saved layout with
     * its own snapshot.
     */
    private boolean savedFlag = false;

    /**
     * Listener shared by every item the container creates. It routes item gestures to the config
     * container, DragSettingController, history and the toolbar's delete mode.
     */
    private DragViewItem.DragItemListener itemDragListener = new DragViewItem.DragItemListener() {
        @Override
        public void onItemTouchBegin(DragViewItem viewItem) {
            // A touch that closes a popup is used up by that, so the item is not handed to the
            // setting controller.
            if (dismissPopups()) {
                return;
            }
            // Divide pieces of a multi-point key are never registered with the setting controller.
            if (viewItem instanceof DragViewKeyDivide) {
                return;
            }
            MelvivanLog.info(TAG, "mDragViewItemDragListener onTouchBegin() key:%s; showState:%s.", viewItem, showState);

            DragSettingController.getInstance().addItem(viewItem);
        }

        @Override
        public void onRawTouch(MotionEvent event) {
            // Raw touches feed the guide overlay so it can follow a drag while a guide is showing.
            if(guideView!=null){
                guideView.handleDragMove(event);
            }
        }

        @Override
        public void onItemDelete(DragViewItem viewItem) {
            // Setting items belong to DragSettingController, so they are removed there rather than
            // from dragViewItems.
            if (viewItem.isSetting()) {
                DragSettingController.getInstance().removeItem(viewItem);
            } else {
                removeItem(viewItem);
                if (guideView != null) {
                    guideView.notifyFinished();
                }
            }
        }

        @Override
        public void onItemClick(DragViewItem viewItem) {
            // Setting items open no config panel.
            if (viewItem.isSetting()) {
                return;
            }
            MelvivanLog.info(TAG, "onClick");
            // Clicks are ignored while a guide is showing or when the click only closed a popup. A
            // divide piece opens the config of the key that owns it.
            if (!dismissPopups() && guideView == null) {
                if (viewItem instanceof DragViewKeyDivide) {
                    viewItem = ((DragViewKeyDivide) viewItem).getParentDragView();
                }
                showConfigContainer(viewItem);
            }
        }

        @Override
        public void onItemDrag(DragViewItem viewItem) {
            // Dragging closes popups and turns the toolbar into a delete target until
            // onItemDragEnd.
            dismissPopups();
            if (toolBar != null) {
                toolBar.setDeleteMode(true);
            }
        }

        @Override
        public void onItemDragEnd(DragViewItem viewItem) {
            if (toolBar != null) {
                MelvivanLog.info(TAG, "mDragViewItemDragListener, onDragEnd():viewItem:%s; showState:%s", viewItem, showState);
                // Each finished drag records a history step when autoSave is on.
                if (autoSave) {
                    historyIndex = historyManager.pushParams(new ParamsBean(), historyIndex);
                }
                toolBar.setDeleteMode(false);
            }
        }

        @Override
        public void onItemZoom(DragViewItem viewItem) {
        }

        @Override
        public void onItemLongClick(DragViewItem viewItem) {
        }

        @Override
        public void onItemDoubleClick(DragViewItem viewItem) {
            // Only whole, non-setting keys respond. A click-type key gets a type-switch companion;
            // any other key shows an error toast.
            if (viewItem.isSetting() || (viewItem instanceof DragViewKeyDivide)) {
                return;
            }
            MelvivanLog.info(TAG, String.format("onDoubleClick >> items data :%s", viewItem.getData().toString()));
            if (viewItem instanceof DragViewKey) {
                DragViewKey viewKey = (DragViewKey) viewItem;
                if (viewKey.isClickType()) {
                    // Companions are looked up by (key, firstKey). A new one is type 1006, and its
                    // switch extra is "firstKey,key,1", for example "59,30,1" for key 30 shifted
                    // by 59. addKeys later reads exts[1] as the key and exts[0] as the first key.
                    DragViewKey renew = (DragViewKey) DragItemManager.getInstance().getTypeSwitchItem(viewKey.getKey(), viewKey.getFirstKey());
                    if (renew == null) {
                        renew = new DragViewKey(getContext());
                        renew.initType(1006);
                        if (renew.getData() instanceof KeyBean) {
                            ((KeyBean) renew.getData()).setSwitchExtra(String.format("%s,%s,%s", viewKey.getFirstKey(), viewKey.getKey(), 1));
                        }
                        DragItemManager.getInstance().setTypeSwitchItem(viewKey.getKey(), viewKey.getFirstKey(), renew);
                    }
                    showConfigContainer(renew);
                } else {
                    TastyToast.makeText(getContext(), getResources().getString(R.string.tip_double_click_enable),
                            TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                }
            }
        }
    };

    /**
     * Reacts to a layout chosen in the load panel: it clears the current items and either starts
     * over empty or re-applies the manager's current params through onReady.
     */
    private DragViewLoadContainer.OnDataChangedListener loadListener =
            new DragViewLoadContainer.OnDataChangedListener() {
                @Override
                public void onLoad(ParamsBean params, String appliedDataName) {
                    dismissPopups();
                    clearItems();
                    // A null layout leaves the editor empty. History restarts from index -1 and
                    // the toolbar shows no data name.
                    if (params == null) {
                        if (autoSave) {
                            historyIndex = historyManager.pushParams(currentParams, -1);
                        }
                        toolBar.setCurDataName("");
                    } else {
                        // Names that begin with the direct-close save prefix are not recorded as
                        // the applied name.
                        if (!appliedDataName.startsWith(getContext().getString(R.string.dragv_config_save_data_name_when_direct_close))) {
                            MelvivanLog.info(TAG, "finish data loading: %s; saved in database.", appliedDataName);
                            saveAppliedName(appliedDataName);
                        }
                        // The saved-params check is queued on the shared promise holder instead of
                        // running inline.
                        DeferredHolder.getPromises().when(() -> checkSaved());
                        // Rebuilds items from dragLoader's current params through the same path as
                        // the initial load.
                        onReady(dragLoader);
                    }
                }

                private Boolean checkSaved() {
                    return dragLoader.removeParams(null);
                }
            };
    /**
     * Message 1 hides parentView and message 2 shows it. MSG_DO_NEXT_GUIDE advances the guide
     * unless a layout pass already did so through GuideLayoutObserver.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                parentView.setVisibility(GONE);
            } else if (msg.what == 2) {
                parentView.setVisibility(VISIBLE);
            } else if (msg.what == MSG_DO_NEXT_GUIDE) {
                if (guideView != null) {
                    MelvivanLog.warn(TAG, "execute MSG_DO_NEXT_GUIDE, stand by:%s.", guideAnchor);
                    // The layout observer is removed before showNext, so the same guide step
                    // cannot be advanced twice.
                    if (guideAnchor != null) {
                        guideAnchor.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                        guideView.showNext();
                    }
                }
            }
        }
    };

    /**
     * initViews runs here, before the second constructor sets gamePkgName, so nothing in initViews
     * may depend on the package name.
     */
    public DragViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public DragViewContainer(Context context, String gamePkgName) {
        this(context, null, 0);
        this.gamePkgName = gamePkgName;
    }

    /**
     * Sets up the per-instance helpers and the toolbar size from the screen orientation. Items and
     * the toolbar are created later, by showDevice.
     */
    protected void initViews() {
        keyListener = new KeyEventListener();
        viewFactory = DragViewFactory.obtain();
        combinedKeyBottomMargin = DensityUtils.getDimensionPixel(getContext(), R.dimen.dragv_item_combined_first_key_bott_margin);
        // Both values come from ScreenUtils2 with the orientation flag, so they follow the current
        // rotation.
        screenWidth = ScreenUtils2.getWidthWithOrientation(getContext(), true);
        screenHeight = ScreenUtils2.getHeightWithOrientation(getContext(), true);
        // init toolbar size.
        if (screenWidth > screenHeight) {
            toolBarWidth = DensityUtils.getDimensionPixel(getContext(), R.dimen.dragv_config_set_whole_width);
            toolBarHeight = DensityUtils.getDimensionPixel(getContext(), R.dimen.keys_map_dev_denoter_size);
        } else if (screenWidth <= screenHeight) {
            toolBarWidth = DensityUtils.getDimensionPixel(getContext(), R.dimen.dragv_config_set_whole_width_port);
            toolBarHeight =  2* (DensityUtils.getDimensionPixel(getContext(),R.dimen.keys_map_item_selector_height)
                                               + DensityUtils.getDimensionPixel(getContext(),R.dimen.keys_map_btns_spacing_width));
            MelvivanLog.info(TAG, "init > phone portait, and leaved container w:%d; h:%d..",
                    toolBarWidth, toolBarHeight);
        }

        MelvivanLog.info(TAG, "init(%s) > screen(%d, %d), toolbar(%d, %d)",
                getContext(), screenWidth, screenHeight, toolBarWidth, toolBarHeight);
        // Provisional sizes used until layout; the posted updateMeasuredSize replaces them with
        // the real measured size.
        containerWidth = screenWidth;
        containerHeight = screenHeight;
        post(this::updateMeasuredSize);

        if (HJDeviceManager.getInstance().getSelectedHJDevice() == null) {
            return;
        }
    }

    /**
     * Runs through post, after the view has been measured, so getMeasuredWidth and
     * getMeasuredHeight are no longer 0.
     */
    private void updateMeasuredSize() {
        containerWidth = getMeasuredWidth();
        containerHeight = getMeasuredHeight();
    }

    /**
     * Starts a fresh editing session for devType. The toolbar comes first because initCurrentView
     * reads its recycler as the delete target and onReady returns early while toolBar is null. The
     * loader then loads gamePkgName, and the shared map is handed to both helper singletons last.
     */
    public void showDevice(int devType) {
        // Items from a previous session are removed from the view before the old map is dropped.
        if (dragViewItems != null) {
            clearItems();
            dragViewItems.clear();
            dragViewItems = null;
        }
        savedFlag = false;
        dragViewItems = new ConcurrentHashMap<>();
        MelvivanLog.warn(TAG, "showAllOpr, dev:%d.", devType);
        addToolBar(devType);
        // The loader gets the running flag, which also decides autoSave below.
        dragLoader = new KeysMapManager(getContext(), isRunning());
        dragLoader.setReadyListener(this).loadPackage(gamePkgName, null, devType);
        keyListening.set(false);
        // Editing mode (factory not running) keeps history and snapshots; running mode does not.
        autoSave = !isRunning();
        initCurrentView();

        EventBus2.getInstance().addListener(this);
        // The editor background is drawn only in editing mode. One package name gets a solid
        // color, and the others get the full-screen rectangle drawable.
        if (!isRunning()) {
            if (TextUtils.equals(gamePkgName, "com.tencent.tmgp.sgame")) {
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.keys_map_ui_bg_color));
            } else {
                setBackgroundResource(R.drawable.drag_view_full_screen_rect_bg);
            }

        }
        state = 1;

        // Both singletons keep this exact map instance, so their changes are seen here and the
        // reverse.
        DragItemManager.getInstance().init(this, dragViewItems);
        DragSettingController.getInstance().init2(this, itemDragListener, deleteView);
    }

    /**
     * Running means the view factory reports itself enabled. In that state device input handlers
     * return at once and the toolbar is hidden.
     */
    public boolean isRunning() {
        return viewFactory != null && viewFactory.isEnabled();
    }

    @Override
    protected void onAttachedToWindow() {
        state = 1;
        super.onAttachedToWindow();
    }

    /**
     * Ends the session. In editing mode it first stores a snapshot unless a final save already
     * happened, then clears items, removes child panels, may release the loader and unregisters
     * both listeners. The animate flag is not read.
     */
    public void dismiss(boolean animate) {
        // The loader may have been released by an earlier dismiss, so a new one is made to build
        // the snapshot.
        if (dragLoader == null) {
            dragLoader = new KeysMapManager(getContext(), isRunning());
        }
        if (!savedFlag && !isRunning()) {
            if (dragViewItems != null && dragViewItems.size() > 0) {
                // With items present, the snapshot is built from the map and carries the shared
                // global config. With no items, an empty ParamsBean is both stored and sent to the
                // device.
                savedParams = dragLoader.buildParamsBean(dragViewItems, 0);
                savedParams.setGlobalConfigBean(getGlobalConfigBean());
            } else {
                savedParams = new ParamsBean();
                dragLoader.sendToDevice(getContext(), savedParams);
            }

            // The snapshot is also kept as JSON on the app's runtime mapping file bean.
            HjApp
                    .getInstance().getRuntimeState().getMapping().getFileBean().params = new Gson().toJson(savedParams);
        }
        // Setting state to 2 before teardown makes a late onReady treat the page as closed.
        state = 2;
        clearItems();
        if (toolBar != null) {
            removeView(toolBar);
            toolBar = null;
        }
        if (currentView != null) {
            removeView(currentView);
            currentView = null;
        }
        if (configContainer != null) {
            removeView(configContainer);
            configContainer = null;
        }
        if (loadContainer != null) {
            removeView(loadContainer);
            loadContainer = null;
        }
        if (simpleContainer != null) {
            removeView(simpleContainer);
            simpleContainer = null;
        }
        if (saveContainer != null) {
            removeView(saveContainer);
            saveContainer = null;
        }
        // parentView is removed only when a guide was marked as showing.
        if (guideShowing) {
            guideShowing = false;
            removeView(parentView);
            parentView = null;
        }
        // The loader is released only when there is no history or the history holds at most one
        // entry; otherwise the reference is kept.
        if (historyManager == null || historyManager.size() <= 1) {
            if (dragLoader != null) {
                dragLoader.release();
                dragLoader = null;
            }
        }
        // History is wiped only in editing mode, and the index returns to 0 so the next session
        // starts clean.
        if (autoSave && historyManager != null) {
            historyManager.clear();
            historyIndex = 0;
        }

        // Both listeners are removed, so device input and bus events stop reaching a dismissed
        // container.
        unregisterKeyListener();
        EventBus2.getInstance().removeListener(this);
    }

    /**
     * Shows or hides the placement cursor at raw touch coordinates. A pending setting item takes
     * the cursor's place: it is positioned instead, and the cursor is not shown.
     */
    private void showCurrent(boolean isShow, int x, int y) {
        if (isShow) {
            if (DragSettingController.getInstance().getPendingItem() != null) {
                DragSettingController.getInstance()
                        .placeItem(DragSettingController.getInstance().getPendingItem(), x, y);
            } else {
                DragSettingController.getInstance().clearItems();
                if (currentView.getParent() == null) {
                    // The cursor is attached lazily, at item size, and is detached again whenever
                    // it is hidden.
                    addView(currentView, new LayoutParams(itemWidth, itemHeight));
                }
                currentView.setVisibility(View.VISIBLE);
                // The final argument passed to moveToPosition here is true; the device handlers
                // that move existing items pass false.
                currentView.moveToPosition(x, y, true);
            }
        } else {
            currentView.setVisibility(View.GONE);
            System.out.println(currentView.getData());
            if (currentView.getParent() != null) {
                removeView(currentView);
            }
        }
    }

    /**
     * Runs once per container, since a second call returns while the toolbar exists. The toolbar's
     * recycler view becomes deleteView, the delete target passed to every item.
     */
    private void addToolBar(int devType) {
        if (toolBar != null) {
            return;
        }
        toolBar = new KeysMapToolBar(getContext(), gamePkgName);
        deleteView = toolBar.getRecycler();
        toolBar.setDevType(devType);
        toolBar.setOnBtnClickListener(new KeysMapToolBar.OnToolBarClickListener() {
            private int macroCount;

            // Shows a loading state, asks the strategy helper for the current or default strategy,
            // then dispatches bus event 7 with the connected device type, as startSelect does.
            @Override
            public void onExit() {
                DragItemManager.getInstance().showLoading("");
                HjStrategyHelper.getInstance()
                        .currentOrDefaultStrategy(getContext(),
                                HJDeviceManager.getInstance().getSelectedHJDevice(),
                                gamePkgName);
                EventBus2.Event event = new EventBus2.Event();
                event.what = 7;
                Bundle bundle = new Bundle();
                int devType = DeviceEventDispatcher.getInstance().getDevType();

                // The toolbar's device type is preferred; the dispatcher's type is used only when
                // the toolbar is gone.
                bundle.putInt("connected_dev_type", toolBar!=null?toolBar.getDevType():devType);
                event.data = bundle;
                EventBus2.getInstance().dispatchEvent(event);

            }

            @Override
            public void onMacroFunction() {
                // macroPending is set only after the limit check, so it stays clear when the limit
                // stops placement.
                if (currentView != null) {
                    // macroCount is refreshed before both the limit check and computeMacroX, so
                    // the cursor position follows the number of macro keys already placed.
                    countMacroKeys();
                    if (macroCount >= MacroKeyBean.MACRO_KEY_LIMIT) {
                        DialogHelper.showTip(getContext(),
                                getContext().getString(R.string.macro_key_reach_limit));
                        return;
                    }
                    macroPending = true;
                    showCurrent(true, computeMacroX(), computeMacroY());
                }
            }

            // Spreads successive macro cursors to the right: with a width of 1000 and two macros
            // placed, x = 1000/5 + (2*1000)/6 = 200 + 333 = 533.
            private int computeMacroX() {
                int x = getWidth() / 5 + macroCount * getWidth() / 6;
                return x;
            }

            // A macro key is a KeyBean of type 23, the type onKeyEvent assigns when macroPending
            // is set.
            private void countMacroKeys() {
                macroCount = 0;
                for (DragViewItem item : dragViewItems.values()) {
                    if (item.getData() instanceof KeyBean &&
                            ((KeyBean) item.getData()).getType() == 23) {
                        macroCount++;
                    }
                }
            }

            // Every macro cursor sits at one third of the container height.
            private int computeMacroY() {
                return getHeight() / 3;
            }

            @Override
            public synchronized void onMenuKeySelected(int keyCode) {
                removeKey(10006);
                removeKey(10005);

                DragViewItem viewItem = (DragViewItem) viewFactory.create(DragViewFactory.DragViewType.DRAG_VIEW_DOR);
                placeItem(keyCode, viewItem, dorWidth, dorHeight, screenWidth / 2,
                        screenHeight / 2);
                viewItem.onPositionChangedWithKeys(keyCode, -1, screenWidth / 2,
                        screenHeight / 2, String.valueOf(keyCode == 10006 ? 3 : 1));

                removeDirectionKeys();
                DragSettingController.getInstance().clearItems();
                showCurrent(false, 0, 0);
            }
        });
        // Centered horizontally, 100px from the top: a 2400px screen with a 1200px toolbar gives
        // leftMargin (2400 - 1200) / 2 = 600.
        LayoutParams lp = new LayoutParams(toolBarWidth, toolBarHeight);
        lp.leftMargin = (screenWidth - toolBarWidth) / 2;
        lp.topMargin = 100;
        addView(toolBar, lp);

        // The toolbar is still added in running mode, so onReady and the key handlers still find
        // it, but it stays hidden.
        if (isRunning()) {
            toolBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the placement cursor. History is created only in editing mode; the placeItem variants
     * push to historyManager without a null check, so they assume it exists.
     */
    private void initCurrentView() {
        if (autoSave) {
            historyManager = new ParamsHistory();
        }

        currentView = new DragViewCurrent(getContext());
        // The cursor uses the toolbar's recycler as its delete target, so the toolbar must exist
        // before this runs.
        currentView.setDeleteView(deleteView);
        currentView.setCanDelete(true);
        currentView.setTheme(currentView.getThemeByCurData());
        showCurrent(false, 0, 0);

        // The cursor has its own listener. Deleting it only hides it, clicking it opens the config
        // panel for the cursor item, and dragging toggles the toolbar delete mode.
        currentView.setOnDragViewItemDragListener(new DragViewItem.DragItemListener() {
            @Override
            public void onItemTouchBegin(DragViewItem viewItem) {

            }

            @Override
            public void onRawTouch(MotionEvent event) {

            }

            @Override
            public void onItemDelete(DragViewItem viewItem) {
                showCurrent(false, 0, 0);
            }

            @Override
            public void onItemClick(DragViewItem viewItem) {
                showConfigContainer(viewItem);
            }

            @Override
            public void onItemDrag(DragViewItem viewItem) {
                if (toolBar != null) {
                    toolBar.setDeleteMode(true);
                }
            }

            @Override
            public void onItemDragEnd(DragViewItem viewItem) {
                if (toolBar != null) {
                    toolBar.setDeleteMode(false);
                }
            }

            @Override
            public void onItemZoom(DragViewItem viewItem) {

            }

            @Override
            public void onItemLongClick(DragViewItem viewItem) {

            }

            @Override
            public void onItemDoubleClick(DragViewItem viewItem) {

            }
        });
    }

    private void saveAppliedName(String appliedDataName) {
        ContentValues values = new ContentValues();
        values.put("applied_data_name", appliedDataName);
    }

    /**
     * Handles bus events by their what code and returns true only for events it consumed. Event 15
     * changes state without consuming, so the checks after it still run.
     */
    @Override
    public boolean onEvent(EventBus2.Event event) {
        if (event.what == 15) {
            macroPending = false;
        }
        // Events 2 and 3 need the mouse item under "10003". They place key 25 or 26 below it,
        // tagged so that removing it later resets the mouse type in onItemRemoved. If the mouse
        // item is missing, they fall through and end up returning false.
        if ((event.what == 2 || event.what == 3)) {
            if (dragViewItems.containsKey("10003")) {
                DragViewItem bkey = dragViewItems.get("10003");
                // The bound key is centred half an item right of the mouse item's left edge and
                // 1.5 direction-heights below its top: a top of 300 with dorHeight 160 gives y =
                // 300 + 240 = 540.
                int x = bkey.getLeft() + itemWidth / 2;
                int y = (int) (bkey.getTop() + dorHeight * 1.5);

                DragViewItem viewItem = new DragViewKey(getContext());
                viewItem.setTag("TAG_BINDED_STARAFE");
                // Both 25 and 26 are removed first, so only one bound key exists at a time.
                removeKey(25);
                removeKey(26);
                switch (event.what) {
                    case 2:
                        placeItem(25, viewItem, itemWidth, itemHeight, x, y);
                        viewItem.onPositionChanged(25, -1, x, y);
                        break;
                    case 3:
                        placeItem(26, viewItem, itemWidth, itemHeight, x, y);
                        viewItem.onPositionChanged(26, -1, x, y);
                        break;
                }
                return true;
            }
        }
        // Event 5 saves the layout. With save_before_load it saves a snapshot and stops there.
        // Otherwise it records the applied name (unless it has the direct-close prefix), saves,
        // sends to the device and leaves the editor.
        if (event.what == 5) {
            String curDataName = event.data.getString("title");
            String curDataDesc = event.data.getString("save_data_description");

            boolean dot = event.data.getBoolean("save_before_load", false);
            if (dot) {
                savedParams = dragLoader.buildParamsBean(dragViewItems, 1);
            } else {
                String name = getContext().getString(R.string.dragv_config_save_data_name_when_direct_close);
                if (!TextUtils.isEmpty(curDataName) && !curDataName.startsWith(name)) {
                    saveAppliedName(curDataName);
                }
            }
            // A final save builds a new snapshot; save_before_load uses the one built above.
            if (!dot) {
                savedParams = dragLoader.buildParamsBean(dragViewItems, 1);
            }
            // The toolbar's device type wins over the dispatcher's when the toolbar still exists.
            int devType = DeviceEventDispatcher.getInstance().getDevType();
            if (toolBar != null) {
                devType = toolBar.getDevType();
            }
            boolean ok = dragLoader.save(savedParams, curDataName, curDataDesc, devType, null);
            if (ok) {
                MelvivanLog.info(TAG, "event bus, finished save:%s; dev:%d.", curDataName, devType);
                // After a final save, savedFlag stops dismiss from overwriting this snapshot. Exit
                // goes through the toolbar's onExit when there is one, and through startSelect
                // otherwise; both dispatch event 7.
                if (!dot) {
                    savedFlag = true;
                    dragLoader.sendToDevice(getContext(), savedParams);
                    if (toolBar != null && toolBar.getBtnClickListener() != null) {
                        toolBar.getBtnClickListener().onExit();
                    } else {
                        startSelect();
                    }
                }
            } else {
                // A failed save still returns true, so the event counts as handled either way.
                TastyToast.makeText(getContext(), getResources().getString(R.string.toast_save_failed),
                        TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            }
            return true;
        }

        // Events 8 and 9 show a tip overlay. Event 9 is a fixed-size point marker for a key's end
        // point; event 8 is a resizable circle whose radius is written back to the KeyBean.
        if (event.what == 8 || event.what == 9) {
            dismissPopups();
            // remove tip
            if (tipItem != null && indexOfChild(tipItem) > -1) {
                removeView(tipItem);
            }
            // add tip
            tipItem = new DragViewItem(getContext());
            LayoutParams params = null;
            if (event.what == 9) {
                // The point tip cannot be resized and shows white fill text.
                tipItem.setTextViewKey(getContext().getString(R.string.drag_config_enter_point));
                tipItem.setCanZoom(false);
                tipItem.getTextViewKey().setTextFillColor(ContextCompat.getColor(getContext(), R.color.white));
                // The bean is cast before the instanceof check below; a code with no item in the
                // map locks nothing.
                DragViewItem keyItem = dragViewItems.get("" + ((KeyBean) event.event).getKeycode());
                // disable key outside drag
                if (keyItem != null) {
                    keyItem.setCanDrag(false);
                    keyItem.setCanClick(false);
                }
                if (event.event instanceof KeyBean) {
                    // The marker is centred on the bean's end point and pushed back on screen.
                    // With endX = 20 and an item width of 100, leftMargin = 20 - 50 = -30, which
                    // becomes 0. A margin past screenWidth becomes screenWidth - itemWidth.
                    params = new LayoutParams(itemWidth, itemHeight);
                    params.leftMargin = ((KeyBean) event.event).getEndX() - itemWidth / 2;
                    params.topMargin = ((KeyBean) event.event).getEndY() - itemHeight / 2;
                    if (params.leftMargin > screenWidth) {
                        params.leftMargin = screenWidth - itemWidth;
                    } else if (params.leftMargin < 0) {
                        params.leftMargin = 0;
                    }
                    if (params.topMargin > screenHeight) {
                        params.topMargin = screenHeight - itemHeight;
                    } else if (params.topMargin < 0) {
                        params.topMargin = 0;
                    }
                }
            } else {
                // The confirm tip is resizable and starts at motion size.
                tipItem.setTextViewKey(getContext().getString(R.string.drag_config_text_confirm));
                tipItem.setCanZoom(true);
                tipItem.setItemSize(motionWidth, motionHeight);
                if (event.event instanceof KeyBean) {
                    int w = motionWidth;
                    int h = motionHeight;
                    // A positive radius sets a square of side 2r, for example r = 60 gives 120 x
                    // 120. Otherwise the motion size is used.
                    if (((KeyBean) event.event).getR() > 0) {
                        w = ((KeyBean) event.event).getR() * 2;
                        h = ((KeyBean) event.event).getR() * 2;
                    }
                    params = new LayoutParams(w, h);
                    // An unset end point (0, 0) centres the tip and writes the screen centre back
                    // into the bean, so the bean and the tip agree.
                    if (((KeyBean) event.event).getEndX() == 0 && ((KeyBean) event.event).getEndY() == 0) {
                        params.leftMargin = (screenWidth - w) / 2;
                        params.topMargin = (screenHeight - w) / 2;
                        ((KeyBean) event.event).setEndX(screenWidth / 2);
                        ((KeyBean) event.event).setEndY(screenHeight / 2);
                    } else {
                        params.leftMargin = ((KeyBean) event.event).getEndX() - w / 2;
                        params.topMargin = ((KeyBean) event.event).getEndY() - w / 2;
                    }
                }
            }

            // The tip's listener writes its changes straight into the KeyBean carried by the
            // event: dragging updates the end point and zooming updates the radius.
            tipItem.setOnDragViewItemDragListener(new DragViewItem.DragItemListener() {
                @Override
                public void onItemTouchBegin(DragViewItem viewItem) {
                    // do nothing
                }

                @Override
                public void onRawTouch(MotionEvent motionEvent) {

                }

                @Override
                public void onItemDelete(DragViewItem viewItem) {
                    // do nothing
                }

                @Override
                public void onItemClick(DragViewItem viewItem) {
                    // dismiss tip
                    tipItem.setOnDragViewItemDragListener(null);
                    // A click closes the tip and unlocks the key item that event 9 locked, found
                    // again by its key code.
                    removeView(tipItem);
                    // enable key outside drag
                    if (dragViewItems != null) {
                        DragViewItem keyItem = dragViewItems.get("" + ((KeyBean) event.event).getKeycode());
                        if (keyItem != null) {
                            keyItem.setCanDrag(true);
                            keyItem.setCanClick(true);
                        }
                    }
                }

                @Override
                public void onItemDrag(DragViewItem viewItem) {
                    // The tip's origin becomes the bean's new end point on each drag step.
                    int x = viewItem.getOriginX();
                    int y = viewItem.getOriginY();
                    if (event.event instanceof KeyBean) {
                        ((KeyBean) event.event).setEndX(x);
                        ((KeyBean) event.event).setEndY(y);
                    }
                }

                @Override
                public void onItemDragEnd(DragViewItem viewItem) {
                    // do nothing
                }

                @Override
                public void onItemZoom(DragViewItem viewItem) {
                    // update joy radius
                    if (event.event instanceof KeyBean) {
                        ((KeyBean) event.event).setR(viewItem.getRadius());
                    }
                }

                @Override
                public void onItemLongClick(DragViewItem viewItem) {

                }

                @Override
                public void onItemDoubleClick(DragViewItem viewItem) {

                }
            });
            addView(tipItem, params);
            return true;
        }

        return false;
    }

    /**
     * The dispatcher delivers device input to KeyEventListener only while registered; onReady
     * registers it and the config panel unregisters it while open.
     */
    private void registerKeyListener() {
        DeviceEventDispatcher.getInstance().addListener(keyListener);
    }

    private void unregisterKeyListener() {
        DeviceEventDispatcher.getInstance().removeListener(keyListener);
    }

    /**
     * Opens the config panel for viewItem. The panel is built once and shares the live item map.
     * Device input is unregistered while it is open and registered again when it exits, so key
     * presses go to the panel instead of placing items.
     */
    private void showConfigContainer(DragViewItem viewItem) {
        if (configContainer == null) {
            configContainer = new DragViewConfigContainer(getContext(), dragViewItems);
            configContainer.setOnExitListener(new DragViewConfigContainer.ExitListener() {
                @Override
                public void onExit() {
                    removeView(configContainer);
                    registerKeyListener();
                }

                @Override
                public void onDeviceChanged(int devType) {
                    switchDevice(devType);
                }
            });
        }
        // The panel is added at most once and sized to the measured container; addView turns a 0
        // size into the screen size.
        if (indexOfChild(configContainer) < 0) {
            LayoutParams params = new LayoutParams(containerWidth, containerHeight);
            addView(configContainer, params);
        }
        unregisterKeyListener();
        configContainer.setConfigDragViewItem(viewItem);
        configContainer.refreshItems();
        configContainer.show();
    }

    /**
     * Closing a visible config panel counts as one history step in editing mode.
     */
    private void hideConfigContainer() {
        if (configContainer.isShown()) {
            configContainer.dismiss();
            if (autoSave) {
                historyIndex = historyManager.pushParams(new ParamsBean(), historyIndex);
            }
        }
    }

    /**
     * @return 如果弹出框正在显示，关闭之，并返回true，否则返回false
     */
    private boolean dismissPopups() {
        // Closing the setting container does not set dismissed, so a touch that only closes it
        // still goes on to the item or cursor.
        boolean dismissed = false;
        if (loadContainer != null && loadContainer.isShown()) {
            loadContainer.exit();
            dismissed = true;
        }

        if (saveContainer != null && saveContainer.isShown()) {
            saveContainer.dismiss();
            dismissed = true;
        }

        if (configContainer != null && configContainer.isShown()) {
            hideConfigContainer();
            dismissed = true;
        }

        if (simpleContainer != null && simpleContainer.isShown()) {
            hideSimpleContainer();
            dismissed = true;
        }

        if (settingContainer != null && settingContainer.getParent() != null) {
            settingContainer.dismiss();
        }
        return dismissed;
    }

    /**
     * No interception of its own: touches reach child items first, and only unhandled ones come to
     * onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a press outside the focused EditText, the soft keyboard is hidden first.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getContext() instanceof Activity) {
                View focusedEditText = ((Activity) getContext()).getCurrentFocus();
                if (isTouchOutside(focusedEditText, event)) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusedEditText.getWindowToken(), InputMethodManager
                            .HIDE_NOT_ALWAYS);
                }
            }
        }
        // A touch that closes a popup ends there and does not move the cursor.
        if (dismissPopups()) {
            return true;
        }
        // Raw screen coordinates are used, and the cursor is placed with them directly.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            // Each press on empty space moves the placement cursor under the finger, or places a
            // pending setting item there.
            case MotionEvent.ACTION_DOWN: {
                if (currentView != null) {
                    showCurrent(true, x, y);
                }
                MelvivanLog.info(TAG, "action_down, (%d,%d)", x, y);
                downX = x;
                downY = y;
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (GestureUtils.isClick(x, y, downX, downY) && guideView != null) {
                    guideView.getParent();
                }
                break;
            }
            default:
                break;
        }
        // Always true, so the container keeps the rest of every gesture it receives.
        return true;
    }

    public static GlobalConfigBean getGlobalConfigBean() {
        return globalConfig;
    }

    public static void setGlobalConfigBean(GlobalConfigBean mGlobalConfigBean) {
        globalConfig = mGlobalConfigBean;
    }

    /**
     * Loader callback. It applies the manager's current params to the view, restarts history and
     * registers device input once. When the page is closed it drops the load while the factory is
     * not running, or while items are already shown.
     */
    @Override
    public void onReady(KeysMapManager manager) {
        // 页面关闭
        if (state == 2) {
            if (viewFactory == null || !isRunning()) {
                MelvivanLog.warn(TAG, "onReady > key map is under top, dimiss this load.%s",
                        manager.getCurrentParams());
                return;
            } else if (dragViewItems != null && dragViewItems.size() > 0) {
                MelvivanLog.warn(TAG, "onReady > view is show and key map is under top, dimiss this load");
                return;
            }
        }
        // A null toolbar means release2 or dismiss already tore the view down, so the load is
        // dropped.
        if (toolBar == null) {
            return;
        }
        currentParams = manager.getCurrentParams();
        MelvivanLog.info(TAG, "onReady > dev type, bar:%d; load:%d.", toolBar.getDevType(),
                (manager.getCurrentFile() != null) ? manager.getCurrentFile().device : -1);
        // Items are cleared before the rebuild, so a reload never stacks views. A stored device
        // type of 0 leaves the toolbar's type unchanged.
        if (currentParams != null) {
            clearItems();
            initViewsByParams(currentParams, false);
            if (manager.getCurrentFile().device != 0) {
                toolBar.setDevType(manager.getCurrentFile().device);
            }
            toolBar.setCurDataName(manager.getCurrentFile().title);
            setGlobalConfigBean(currentParams.getGlobalConfigBean());
        } else {
            setGlobalConfigBean(new GlobalConfigBean());
            toolBar.setCurDataName("");
        }
        // Index -1 makes the loaded layout the first history entry.
        if (autoSave) {
            historyIndex = historyManager.pushParams(currentParams, -1);
        }
        // Only the first onReady after showDevice registers the listener: compareAndSet(false,
        // true) succeeds once and fails until showDevice resets the flag.
        if (keyListening.compareAndSet(false, true)) {
            MelvivanLog.debug(TAG, "onReady, register key event listener.");
            registerKeyListener();
        }
        // Items added during the rebuild would otherwise sit above the toolbar.
        toolBar.bringToFront();
    }

    /**
     * Rebuilds items in a fixed order: keys, then sticks and touches, mouse or mouse-as-touch, up
     * to three direction beans, and the wheel. With reuse set, existing items receive new data
     * instead of being recreated.
     */
    private void initViewsByParams(ParamsBean paramsBean, boolean reuse) {
        MelvivanLog.verbose(TAG, "initViewsByParamsBean:%s ", paramsBean);

        toolBar.setPattern(paramsBean.getPointType());

        List<KeyBean> keyBeans = paramsBean.getKeys();
        if (keyBeans != null && !keyBeans.isEmpty()) {
            addKeys(keyBeans, reuse);
        }
        ArrayList<MotionBean> motionBeans = paramsBean.getMotions();
        ArrayList<MotionBean> touchList = new ArrayList<>();
        // Motions from device 1 are treated as touch items. removeAll takes them out of the bean's
        // own motion list, so after this call the list holds only stick motions.
        if (motionBeans != null && !motionBeans.isEmpty()) {
            for (MotionBean bean : motionBeans) {
                if (bean.getFromDevice() == 1) {
                    touchList.add(bean);
                }
            }
            motionBeans.removeAll(touchList);
            addMotions(motionBeans, reuse);
            addTouches(touchList);
        }

        MouseBean mouseBean = paramsBean.getMouse();
        if (mouseBean != null) {
            // A mouse bean from device 1 becomes a touch item under "10004"; any other becomes the
            // mouse item under "10003".
            if (mouseBean.getFromDevice() != 1) {
                addMouse(mouseBean);
            } else {
                addTouchFromMouse(mouseBean);
            }
        }

        ArrayList<DirectionBean> directionBeans = new ArrayList<>();
        DirectionBean db1 = paramsBean.getDirection();
        if (db1 != null) {
            directionBeans.add(db1);
        }
        DirectionBean db2 = paramsBean.getMousedir();
        if (db2 != null) {
            directionBeans.add(db2);
        }
        DirectionBean db3 = paramsBean.getProdir();
        if (db3 != null) {
            directionBeans.add(db3);
        }
        // Called even with an empty list, so direction items left over from an earlier layout are
        // removed.
        addDirections(directionBeans, reuse);
        MouseWheelBean mouseWheelBean = paramsBean.getWheel();
        if (mouseWheelBean != null) {
            addWheel(mouseWheelBean);
        }
    }

    /**
     * A set down point adds a wheel item under "10008" and a set up point adds one under "10007".
     * Each check needs both coordinates non-zero, and each item gets its own clone of the bean.
     * Type 2 also builds an item that is handed to DragItemManager but not added to the view.
     */
    protected void addWheel(MouseWheelBean mouseWheelBean) {
        if (mouseWheelBean.getDownx() != 0 && mouseWheelBean.getDowny() != 0) {
            DragViewWheel viewWheel = (DragViewWheel) viewFactory.create(
                    DragViewFactory.DragViewType.DRAG_VIEW_WHEEL);
            addView(viewWheel, new LayoutParams(itemWidth, itemHeight));
            viewWheel.setOnDragViewItemDragListener(itemDragListener);
            viewWheel.setDeleteView(deleteView);
            viewWheel.setDataWithDirection(mouseWheelBean.clone(), false);
            dragViewItems.put("10008", viewWheel);
        }
        if (mouseWheelBean.getUpx() != 0 && mouseWheelBean.getUpy() != 0) {
            DragViewWheel viewWheel = (DragViewWheel) viewFactory.create(
                    DragViewFactory.DragViewType.DRAG_VIEW_WHEEL);
            addView(viewWheel, new LayoutParams(itemWidth, itemHeight));
            viewWheel.setOnDragViewItemDragListener(itemDragListener);
            viewWheel.setDeleteView(deleteView);
            viewWheel.setDataWithDirection(mouseWheelBean.clone(), true);
            dragViewItems.put("10007", viewWheel);
        }

        if (mouseWheelBean.getType() == 2) {
            DragViewWheel viewWheel = (DragViewWheel) viewFactory.create(
                    DragViewFactory.DragViewType.DRAG_VIEW_WHEEL);
            viewWheel.setDataWithDirection(mouseWheelBean.clone(), true);
            DragItemManager.getInstance().setWheelItem(viewWheel);
        }
    }

    /**
     * First pass: existing items under the extra codes with no matching bean are removed. Second
     * pass: each missing direction item is created with a side of 2r (dorWidth when r is 0), while
     * existing ones get new data only when reuse is set.
     */
    protected void addDirections(ArrayList<DirectionBean> directions, boolean reuse) {
        for (int keyCode : KeyCodeNames.EXTRA_CODES) {
            if (dragViewItems.containsKey(String.valueOf(keyCode))) {
                boolean reused = false;
                for (DirectionBean parambean : directions) {
                    if (parambean == null || (parambean.getViewKeyCode() != keyCode)) {
                        continue;
                    }
                    reused = true;
                    break;
                }
                if (!reused) {
                    DragViewItem viewItem = dragViewItems.get(String.valueOf(keyCode));
                    removeItem(viewItem);
                }
            }
        }
        for (DirectionBean mExtraBean : directions) {
            String keyCode = String.valueOf(mExtraBean.getViewKeyCode());
            DragViewDor viewItem = null;
            if (!dragViewItems.containsKey(keyCode)) {
                viewItem = (DragViewDor) viewFactory.create(
                        DragViewFactory.DragViewType.DRAG_VIEW_DOR);
                int w = mExtraBean.getR() * 2;
                if (w == 0) {
                    w = dorWidth;
                }
                dragViewItems.put(keyCode, viewItem);
                addView(viewItem, new LayoutParams(w, w));
                viewItem.setOnDragViewItemDragListener(itemDragListener);
                viewItem.setDeleteView(deleteView);
            } else if (reuse) {
                viewItem = (DragViewDor) dragViewItems.get(keyCode);
            }
            if (viewItem != null) {
                viewItem.setData(mExtraBean);
            }
        }
    }

    /**
     * The mouse item always sits under "10003", the key that events 2 and 3 and onItemRemoved look
     * up.
     */
    protected void addMouse(MouseBean mouseBean) {
        DragViewMouse mouseItem = (DragViewMouse) viewFactory.create(
                DragViewFactory.DragViewType.DRAG_VIEW_MOUSE);
        addView(mouseItem, new LayoutParams(dorWidth, dorHeight));
        mouseItem.setOnDragViewItemDragListener(itemDragListener);
        mouseItem.setDeleteView(deleteView);
        mouseItem.setData(mouseBean);
        dragViewItems.put("10003", mouseItem);
    }

    /**
     * Each bean replaces the current "10004" item, so with several touch beans only the last one
     * remains.
     */
    protected void addTouches(ArrayList<MotionBean> touchList) {
        for (MotionBean bean : touchList) {
            if (dragViewItems.containsKey(String.valueOf(10004))) {
                removeKey(10004);
            }

            DragViewTouch touchItem = (DragViewTouch) viewFactory.create(
                    DragViewFactory.DragViewType.DRAG_VIEW_TOUCH);
            addView(touchItem, new LayoutParams(dorWidth, dorHeight));
            touchItem.setOnDragViewItemDragListener(itemDragListener);
            touchItem.setDeleteView(deleteView);
            touchItem.setData(bean);
            dragViewItems.put("10004", touchItem);
        }
    }

    protected void addTouchFromMouse(MouseBean mouseBean) {
        if (dragViewItems.containsKey(String.valueOf(10004))) {
            removeKey(10004);
        }

        DragViewTouch touchItem = (DragViewTouch) viewFactory.create(
                DragViewFactory.DragViewType.DRAG_VIEW_TOUCH);
        addView(touchItem, new LayoutParams(dorWidth, dorHeight));
        touchItem.setOnDragViewItemDragListener(itemDragListener);
        touchItem.setDeleteView(deleteView);
        touchItem.setData(mouseBean);
        dragViewItems.put("10004", touchItem);
    }

    /**
     * Stick items: the first pass removes existing stick-code items with no matching bean. New
     * items are stored under "10001" for motion id 1 and "10002" otherwise, while lookup for reuse
     * goes by the bean's view key code.
     */
    protected void addMotions(ArrayList<MotionBean> motions, boolean reuse) {
        for (int keyCode : KeyCodeNames.STICK_CODES) {
            if (dragViewItems.containsKey(String.valueOf(keyCode))) {
                boolean reused = false;
                for (MotionBean param : motions) {
                    if (param.getViewKeyCode() == keyCode) {
                        reused = true;
                        break;
                    }
                }
                if (!reused) {
                    DragViewItem viewItem = dragViewItems.get(String.valueOf(keyCode));
                    removeItem(viewItem);
                }
            }
        }

        for (MotionBean mMotionBean : motions) {
            DragViewMotion viewItem = null;
            if (dragViewItems.containsKey(String.valueOf(mMotionBean.getViewKeyCode()))
                    && reuse) {
                viewItem = (DragViewMotion) dragViewItems
                        .get(String.valueOf(mMotionBean.getViewKeyCode()));
            } else {
                viewItem = (DragViewMotion) viewFactory.create(
                        DragViewFactory.DragViewType.DRAG_VIEW_MOTION);
                // Items are sized 2r: r = 90 gives 180. A radius of 0 or less falls back to the
                // motion dimensions.
                int rw = mMotionBean.getR() * 2;
                int rh = mMotionBean.getR() * 2;
                if (rw <= 0) {
                    rw = motionWidth;
                }
                if (rh <= 0) {
                    rh = motionHeight;
                }
                addView(viewItem, new LayoutParams(rw, rh));
                if (mMotionBean.getMotionId() == 1) {
                    dragViewItems.put("10001", viewItem);
                } else {
                    dragViewItems.put("10002", viewItem);
                }
                viewItem.setOnDragViewItemDragListener(itemDragListener);
                viewItem.setDeleteView(deleteView);
            }
            if (viewItem != null) {
                viewItem.setData(mMotionBean);
            }
        }
    }

    /**
     * Key items: the first pass removes key-code items with no bean in the list. Then each bean
     * maps to an item under its plain code, or under "code_comb_shift" when its shift key is a
     * unite key. Unite keys as main keys are skipped.
     */
    protected void addKeys(List<KeyBean> keys, boolean reuse) {
        for (int keyCode : KeyCodeNames.KEY_CODES) {
            if (dragViewItems.containsKey(String.valueOf(keyCode))) {
                boolean reused = false;
                for (KeyBean paramBean : keys) {
                    if (paramBean.getKeycode() != keyCode) {
                        continue;
                    }
                    reused = true;
                    break;
                }
                if (!reused) {
                    DragViewItem viewItem = dragViewItems.get(String.valueOf(keyCode));
                    removeItem(viewItem);
                    MelvivanLog.warn(TAG, "initKeys, removed:%d which is undone.", viewItem.getKey());
                }
            }
        }

        for (KeyBean mKeyBean : keys) {
            DragViewKey viewItem = null;
            if (KeyConfigHelper.isUniteKey(mKeyBean.getKeycode())) {
                continue;
            }
            int shiftKey = mKeyBean.getShiftkey();
            int originKey = mKeyBean.getKeycode();

            String keyCode = String.valueOf(originKey);
            if (KeyConfigHelper.isUniteKey(shiftKey)) {
                keyCode = originKey + combSeparator + shiftKey;
            }
            if (!dragViewItems.containsKey(keyCode)) {
                // A multi-point key (type 8) with fewer than two points is turned into a plain
                // type 1 key before its item is built.
                if (mKeyBean.getType() == 8 && (mKeyBean.getPoints() == null
                        || mKeyBean.getPoints().size() < 2)) {
                    mKeyBean.setType(1);
                }
                viewItem = (DragViewKey) viewFactory.create(DragViewFactory.DragViewType.DRAG_VIEW_KEY);
                // Types 14, 24, 15 and 18 are handed to DragItemManager. They are not added to the
                // view or the map, though they still get the listener and data below.
                if (mKeyBean.getType() == 14) {
                    DragItemManager.getInstance().setResetItem(viewItem);
                } else if (mKeyBean.getType() == 24) {
                    DragItemManager.getInstance().setStopMacroItem(viewItem);
                } else if (mKeyBean.getType() == 15) {
                    DragItemManager.getInstance().setMouseSettingItem(viewItem);
                } else if (mKeyBean.getType() == 18) {
                    if (mKeyBean.getSwitchExtra() != null) {
                        String[] exts = mKeyBean.getSwitchExtra().split(",");
                        // The switch extra is "firstKey,key,..." as written by the double-click
                        // handler. It needs more than two parts, so "59,30,1" registers key 30
                        // with first key 59.
                        if (exts.length > 2) {
                            DragItemManager.getInstance().setTypeSwitchItem(Integer.parseInt(exts[1]), Integer.parseInt(exts[0]), viewItem);
                        }
                    }
                } else {
                    addView(viewItem, new LayoutParams(itemWidth, itemHeight));
                    dragViewItems.put(keyCode, viewItem);
                }
                viewItem.setOnDragViewItemDragListener(itemDragListener);
                viewItem.setDeleteView(deleteView);
            } else if (reuse) {
                viewItem = (DragViewKey) dragViewItems.get(keyCode);
            }
            if (viewItem != null) {
                viewItem.setData(mKeyBean);
            }
        }
    }

    /**
     * Re-lays out a key after its config changes. Old divide pieces are always removed. Type 8
     * runs this method once as type 1 so the key is registered as a plain key, restores type 8,
     * adds one divide per point and hides the parent. Other types re-key the item, rebuild or
     * update paired items, and enforce the single type-11 rule.
     */
    public void divideKey(KeyBean keyBean, DragViewKey dragViewKey) {
        int originKeyCode = keyBean.getKeycode();
        for (DragViewKeyDivide viewItem : dragViewKey.getDivides().values()) {
            removeView(viewItem);
        }
        dragViewKey.getDivides().clear();
        if (keyBean.getType() == 8) {
            keyBean.setType(1);
            divideKey(keyBean, dragViewKey);
            keyBean.setType(8);
            // add divider
            List pointBeans = keyBean.getPoints();
            MelvivanLog.info(TAG, "divide>> pointBeans : %s", pointBeans);
            // Points are screen positions; placeItemOnScreen converts them to container
            // coordinates, and divides live only in the parent's divides map, never in
            // dragViewItems.
            for (int i = 0; i < pointBeans.size(); i++) {
                PointBean mpb = (PointBean) pointBeans.get(i);
                DragViewKeyDivide div = new DragViewKeyDivide(getContext());
                div.setData(mpb);
                div.setParentDragView(dragViewKey);
                div.setKey(keyBean.getKeycode());
                dragViewKey.addDivide(mpb, div);
                placeItemOnScreen(div, itemWidth, itemHeight, mpb.getX(), mpb.getY());
            }
            dragViewKey.setVisibility(GONE);
        } else {
            dragViewKey.setVisibility(VISIBLE);
            // A shifted key must sit under "code_comb_first". Another item already there is
            // removed, and an entry under the plain code that points to this view is moved to the
            // combined key.
            if (dragViewKey.shiftActive) {
                int shiftKey = dragViewKey.getFirstKey();
                String mainKey = originKeyCode + combSeparator + shiftKey;
                if (dragViewItems.containsKey(mainKey) && dragViewKey != dragViewItems.get(mainKey)) {

                    removeView(dragViewItems.get(mainKey));
                    dragViewItems.remove(mainKey);
                }
                if (dragViewItems.containsKey(originKeyCode + "")
                        && dragViewKey == dragViewItems.get(originKeyCode + "")) {
                    DragViewItem viewItem = dragViewItems.get(originKeyCode + "");
                    dragViewItems.remove(originKeyCode + "");
                    dragViewItems.put(mainKey, viewItem);
                }
            } else {
                // A plain key must sit under its bare code. A combined-key entry is dropped, and a
                // different view under the bare code is detached and replaced by this one.
                int shiftKey = dragViewKey.getFirstKey();
                String mainKey = originKeyCode + combSeparator + shiftKey;
                DragViewItem viewItem = dragViewItems.get(String.valueOf(originKeyCode));
                if (dragViewItems.containsKey(mainKey)) {
                    dragViewItems.remove(mainKey);
                }

                if (viewItem == null) {
                    dragViewItems.put(originKeyCode + "", dragViewKey);
                } else if (viewItem != dragViewKey) {
                    removeView(viewItem);
                    dragViewItems.remove(String.valueOf(originKeyCode));
                    dragViewItems.put(originKeyCode + "", dragViewKey);
                }
            }

            // Clears items under the code plus 20000, 21000 and 22000; through removeKeyItems,
            // each of those codes plus 23000 and 24000 is cleared as well.
            removeKey(originKeyCode + 20 * 1000);
            removeKey(originKeyCode + 21 * 1000);
            removeKey(originKeyCode + 22 * 1000);
            // Types other than 10 and 19 lose their paired partner, if this key was itself one
            // half of a pair.
            if (keyBean.getType() != 10 && keyBean.getType() != 19) {
                removeDoubleKeys(keyBean, dragViewKey);
            } else {
                // add the two paired items.
                int keyMenu = keyBean.getType();
                // A code above 20000 is already one half of a pair, so only shared fields are
                // copied to the partner and no new pair is built. For 23030 tagged TAG_DOUBLE_ONE
                // the partner is "23030 - 23000 + 24000" = "24030".
                if (keyBean.getKeycode() > 20 * 1000) {
                    String tag = (String) dragViewKey.getTag();
                    if ("TAG_DOUBLE_ONE".equals(tag)) {
                        if (dragViewItems.containsKey((originKeyCode - 23 * 1000 + 24 * 1000) + "")) {
                            DragViewItem viewItem = dragViewItems
                                    .get((originKeyCode - 23 * 1000 + 24 * 1000) + "");
                            KeyBean key = (KeyBean) viewItem.getData();
                            key.setUpmouse(keyBean.getUpmouse());
                            key.setDownupDelay(keyBean.getDownupDelay());
                            key.setGlobalctrl(keyBean.getGlobalctrl());
                            key.setResetMotion(keyBean.getResetMotion());
                            key.getAttribute()
                                    .setDetectTrigger(keyBean.getAttribute().getDetectTrigger());
                            return;
                        }
                    }
                    if ("TAG_DOUBLE_TWO".equals(tag)) {
                        if (dragViewItems.containsKey((originKeyCode - 24 * 1000 + 23 * 1000) + "")) {
                            DragViewItem viewItem = dragViewItems
                                    .get((originKeyCode - 24 * 1000 + 23 * 1000) + "");
                            KeyBean key = (KeyBean) viewItem.getData();
                            key.setUpmouse(keyBean.getUpmouse());
                            key.setDownupDelay(keyBean.getDownupDelay());
                            key.setGlobalctrl(keyBean.getGlobalctrl());
                            key.setResetMotion(keyBean.getResetMotion());
                            key.getAttribute()
                                    .setDetectTrigger(keyBean.getAttribute().getDetectTrigger());
                            return;
                        }
                    }
                    if ("TAG_DOUBLE_AUTO_START".equals(tag)) {
                        if (dragViewItems
                                .containsKey((originKeyCode - 25 * 1000 + 26 * 1000) + "")) {
                            DragViewItem viewItem = dragViewItems
                                    .get((originKeyCode - 25 * 1000 + 26 * 1000) + "");
                            KeyBean key = (KeyBean) viewItem.getData();
                            key.setFreq(keyBean.getFreq());
                            return;
                        }
                    }
                    if ("TAG_DOUBLE_AUTO_END".equals(tag)) {
                        if (dragViewItems
                                .containsKey((originKeyCode + 25 * 1000 - 26 * 1000) + "")) {
                            DragViewItem viewItem = dragViewItems
                                    .get((originKeyCode + 25 * 1000 - 26 * 1000) + "");
                            KeyBean key = (KeyBean) viewItem.getData();
                            key.setFreq(keyBean.getFreq());
                        }
                    }
                    return;
                }

                // The source key's own item is removed before the pair replaces it.
                if (dragViewKey.shiftActive) {
                    int keyShift = dragViewKey.getFirstKey();
                    if (dragViewItems.containsKey(originKeyCode + combSeparator + keyShift)) {
                        removeView(dragViewItems.get(originKeyCode + combSeparator + keyShift));
                        dragViewItems.remove(originKeyCode + combSeparator + keyShift);
                    }
                } else {
                    if (dragViewItems.containsKey(originKeyCode + "")) {
                        removeView(dragViewItems.get(originKeyCode + ""));
                        dragViewItems.remove(originKeyCode + "");
                    }
                }

                // Builds the two halves. For key 30 of type 10 they are 23030 (at x, y) and 24030
                // (at endX, endY); type 19 uses 25030 and 26030. With shift 59 active the map keys
                // become "23030_comb_59" and so on, and both halves copy the shared fields.
                for (int i = 0; i < 2; i++) {
                    DragViewKey keyItem = (DragViewKey) viewFactory.create(
                            DragViewFactory.DragViewType.DRAG_VIEW_KEY);
                    keyItem.shiftActive = dragViewKey.shiftActive;
                    keyItem.setFirstKey(dragViewKey.getFirstKey());
                    keyItem.setOnDragViewItemDragListener(itemDragListener);
                    keyItem.setDeleteView(deleteView);
                    addView(keyItem, new LayoutParams(itemWidth, itemHeight));

                    KeyBean keyData = new KeyBean();
                    keyData.setShiftkey(dragViewKey.getFirstKey());
                    keyData.setUpmouse(keyBean.getUpmouse());
                    keyData.setGlobalctrl(keyBean.getGlobalctrl());
                    keyData.setDesc(keyBean.getDesc());
                    keyData.setDownupDelay(keyBean.getDownupDelay());
                    keyData.getAttribute()
                            .setDetectTrigger(keyBean.getAttribute().getDetectTrigger());
                    keyData.setResetMotion(keyBean.getResetMotion());
                    keyData.setFreq(keyBean.getFreq());
                    if (i == 0) {
                        String typeTag = (keyMenu == 10) ?
                                "TAG_DOUBLE_ONE" : "TAG_DOUBLE_AUTO_START";
                        keyItem.setTag(typeTag);
                        keyData.setX(keyBean.getX());
                        keyData.setY(keyBean.getY());
                        int oc = originKeyCode + 23 * 1000;
                        if (keyMenu != 10) {
                            oc = originKeyCode + 25 * 1000;
                        }
                        keyData.setKeycode(oc);
                        String keyCode = oc + "";
                        if (dragViewKey.shiftActive) {
                            keyCode = keyCode + combSeparator + dragViewKey.getFirstKey();
                        }
                        dragViewItems.put(keyCode, keyItem);
                    } else {
                        String typeTag = (keyMenu == 10) ?
                                "TAG_DOUBLE_TWO" : "TAG_DOUBLE_AUTO_END";
                        keyItem.setTag(typeTag);
                        keyData.setX(keyBean.getEndX());
                        keyData.setY(keyBean.getEndY());
                        int oc = originKeyCode + 24 * 1000;
                        if (keyMenu != 10) {
                            oc = originKeyCode + 26 * 1000;
                        }
                        keyData.setKeycode(oc);
                        String keyCode = oc + "";
                        if (dragViewKey.shiftActive) {
                            keyCode = keyCode + combSeparator + dragViewKey.getFirstKey();
                        }
                        dragViewItems.put(keyCode, keyItem);
                    }
                    keyData.setType(keyMenu);
                    keyItem.setData(keyData);
                }
            }

            // 自动循环与持续攻击功能互斥
            if (keyBean.getType() == 11) {
                // Only one type-11 key may exist: every other type-11 KeyBean in the map goes back
                // to type 1 and its animation is refreshed.
                for (DragViewItem item : dragViewItems.values()) {
                    if (item instanceof DragViewKey) {
                        Object itemData = item.getData();
                        if (!(itemData instanceof KeyBean)) {
                            continue;
                        }
                        KeyBean itemKeyBean = (KeyBean) itemData;
                        if (itemKeyBean.getType() == 11
                                && keyBean.getKeycode() != itemKeyBean.getKeycode()) {
                            itemKeyBean.setType(1);
                            item.onAnimationChanged(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the partner of a paired half, found by undoing the offset in the tag and applying
     * the partner's offset. For 24030 tagged TAG_DOUBLE_TWO the partner is 23030, with
     * "_comb_first" appended when shift is active. Codes up to 20000 and untagged items are left
     * alone.
     */
    private void removeDoubleKeys(KeyBean mParamBeanKey, DragViewKey dragViewKey) {
        int originKeyCode = mParamBeanKey.getKeycode();
        if (mParamBeanKey.getKeycode() > 20 * 1000) {
            String tag = (String) dragViewKey.getTag();
            if (tag == null) return;
            if ("TAG_DOUBLE_ONE".equals(tag)) {
                originKeyCode = originKeyCode - 23 * 1000;
                String keyCode = (originKeyCode + 24 * 1000) + "";
                if (dragViewKey.shiftActive) {
                    keyCode = keyCode + combSeparator + dragViewKey.getFirstKey();
                }
                if (dragViewItems.get(keyCode) != null) {
                    removeItem(dragViewItems.get(keyCode));
                }
            } else if ("TAG_DOUBLE_TWO".equals(tag)) {
                originKeyCode = originKeyCode - 24 * 1000;
                String keyCode = (originKeyCode + 23 * 1000) + "";
                if (dragViewKey.shiftActive) {
                    keyCode = keyCode + combSeparator + dragViewKey.getFirstKey();
                }
                if (dragViewItems.get(keyCode) != null) {
                    removeItem(dragViewItems.get(keyCode));
                }
            } else if ("TAG_DOUBLE_AUTO_START".equals(tag)) {
                originKeyCode = originKeyCode - 25 * 1000;
                String keyCode = (originKeyCode + 26 * 1000) + "";
                if (dragViewKey.shiftActive) {
                    keyCode = keyCode + combSeparator + dragViewKey.getFirstKey();
                }
                if (dragViewItems.get(keyCode) != null) {
                    removeItem(dragViewItems.get(keyCode));
                }
            } else if ("TAG_DOUBLE_AUTO_END".equals(tag)) {
                originKeyCode = originKeyCode - 26 * 1000;
                String keyCode = (originKeyCode + 25 * 1000) + "";
                if (dragViewKey.shiftActive) {
                    keyCode = keyCode + combSeparator + dragViewKey.getFirstKey();
                }
                if (dragViewItems.get(keyCode) != null) {
                    removeItem(dragViewItems.get(keyCode));
                }
            }
        }
    }

    private void hideSimpleContainer() {
        if (simpleContainer != null) {
            simpleContainer.hide();
        }
    }

    /**
     * Only updates the toolbar's device type; after teardown the request is dropped.
     */
    public void switchDevice(int devType) {
        // 切换设备
        if (toolBar == null) {
            MelvivanLog.warn(TAG, "switch connection type, leaved container is released, dismisss this request.");
            return;
        }
        toolBar.setDevType(devType);
    }

    /**
     * Adds an item centred on (x, y) and registers it under the plain key code: a 100x100 item at
     * (500, 300) gets margins 450 and 250. Every placement also records a history step.
     */
    private void placeItem(int keyCode, DragViewItem viewItem, int width, int height, int x, int y) {
        if (viewItem == null) {
            return;
        }
        viewItem.setCanDelete(true);
        if (guideView == null) {
            viewItem.setDeleteView(deleteView);
        } else {
            pendingItem = viewItem;
        }
        viewItem.setOnDragViewItemDragListener(itemDragListener);
        LayoutParams lp = new LayoutParams(width, height);
        lp.leftMargin = x - width / 2;
        lp.topMargin = y - height / 2;
        addView(viewItem, lp);
        dragViewItems.put(keyCode + "", viewItem);

        historyIndex = historyManager.pushParams(new ParamsBean(), historyIndex);
    }

    /**
     * Like placeItem, but takes screen coordinates: a container at screen (0, 80) turns point
     * (500, 300) into (500, 220) before centring. The item is not put in dragViewItems.
     */
    protected void placeItemOnScreen(DragViewItem viewItem, int width, int height, int x, int y) {
        if (viewItem == null) {
            return;
        }

        int[] location = new int[2];
        getLocationOnScreen(location);
        MelvivanLog.info(TAG, "按键偏移2 >> DragViewContainer position left:%s  top:%s", location[0], location[1]);

        x -= location[0];
        y -= location[1];
        viewItem.setCanDelete(true);
        if (guideView == null) {
            viewItem.setDeleteView(deleteView);
        } else {
            pendingItem = viewItem;
        }
        viewItem.setOnDragViewItemDragListener(itemDragListener);
        LayoutParams lp = new LayoutParams(width, height);
        lp.leftMargin = x - width / 2;
        lp.topMargin = y - height / 2;
        addView(viewItem, lp);

        historyIndex = historyManager.pushParams(new ParamsBean(), historyIndex);
    }

    /**
     * Same as placeItem, but under an already-built string key, so combined keys such as
     * "30_comb_59" can be used.
     */
    private void placeItemByKey(String keyCode, DragViewItem viewItem, int width, int height, int x,
                                int y) {
        if (viewItem == null) {
            return;
        }
        viewItem.setCanDelete(true);
        if (guideView == null) {
            viewItem.setDeleteView(deleteView);
        } else {
            pendingItem = viewItem;
        }
        viewItem.setOnDragViewItemDragListener(itemDragListener);
        LayoutParams lp = new LayoutParams(width, height);
        lp.leftMargin = x - width / 2;
        lp.topMargin = y - height / 2;
        addView(viewItem, lp);
        dragViewItems.put(keyCode, viewItem);

        historyIndex = historyManager.pushParams(new ParamsBean(), historyIndex);
    }

    /**
     * Removes one item and its map entry. Divides and shifted or type-1003 keys are removed
     * directly (the latter under their combined key). Any other item is removed through its plain
     * key code, and an item with no map entry is only hidden. onItemRemoved then repairs paired
     * partners.
     */
    private void removeItem(DragViewItem viewitem) {
        if (viewitem instanceof DragViewKeyDivide) {
            removeView(viewitem);
            onItemRemoved(viewitem);
            return;
        }
        if (viewitem.getData() instanceof KeyBean) {
            Object attach = viewitem.getData();
            if (((KeyBean) attach).getType() == 1003 || ((DragViewKey) viewitem).shiftActive) {
                dragViewItems.remove(viewitem.getKey() + combSeparator + ((DragViewKey) viewitem).getFirstKey());
                removeView(viewitem);
                onItemRemoved(viewitem);
                return;
            }
            // Clears any shifted variant that DragItemManager keeps for this key and shift code.
            DragItemManager.getInstance().removeShiftedItem(((KeyBean) viewitem.getData()).getKeycode(), ((KeyBean) viewitem.getData()).getShiftkey());
        }
        if (dragViewItems != null) {
            if (dragViewItems.containsKey("" + viewitem.getKey())) {
                dragViewItems.remove("" + viewitem.getKey());
                removeView(viewitem);
                onItemRemoved(viewitem);
            } else {
                viewitem.setVisibility(GONE);
            }
        }
    }

    /**
     * Removes only the non-shifted items for keyCode.
     */
    private void removeKey(int keyCode) {
        removeKeyItems(keyCode, false);
    }

    /**
     * Collects the candidate map keys for keyCode: the plain code, the code plus 23000 and 24000,
     * and, for unite codes, "itemKey_comb_keyCode" for each type-1003 item. Shifted keys are
     * removed only when shiftpart is true and plain ones only when it is false. For 30 the
     * candidates are "23030", "24030" and "30".
     */
    private void removeKeyItems(int keyCode, boolean shiftpart) {
        if (dragViewItems == null) {
            return;
        }
        int upcode = keyCode + 23 * 1000;
        int downcode = keyCode + 24 * 1000;
        List<String> uniteList = KeyConfigHelper.getUniteKeyCodes();
        List<String> keycols = new ArrayList<>();
        if (uniteList.indexOf(keyCode + "") > -1) {
            for (DragViewItem ditem : dragViewItems.values()) {
                Object data = ditem.getData();
                if (data instanceof KeyBean && ((KeyBean) data).getType() == 1003) {
                    keycols.add(ditem.getKey() + combSeparator + keyCode);
                }
            }
        }
        keycols.add(upcode + "");
        keycols.add(downcode + "");
        keycols.add(keyCode + "");
        for (String k : keycols) {
            if (dragViewItems.containsKey(k)) {
                DragViewItem viewItem = dragViewItems.get(k);

                // Divide pieces in the map are removed whatever the value of shiftpart.
                if (viewItem instanceof DragViewKeyDivide) {
                    removeView(viewItem);
                    dragViewItems.remove(k);
                    continue;
                }

                // A key item loses its divides and points before removal, so a multi-point key
                // leaves no pieces on screen.
                if (viewItem instanceof DragViewKey) {
                    DragItemManager.getInstance().removeShiftedItem(((KeyBean) viewItem.getData()).getKeycode(), ((KeyBean) viewItem.getData()).getShiftkey());

                    for (DragViewKeyDivide divide : ((DragViewKey) viewItem).getDivides().values()) {
                        removeView(divide);
                    }
                    ((DragViewKey) viewItem).getDivides().clear();
                    if (((KeyBean) viewItem.getData()).getPoints() != null) {
                        ((KeyBean) viewItem.getData()).getPoints().clear();
                    }
                }

                if (viewItem instanceof DragViewKey && ((DragViewKey) viewItem).shiftActive) {
                    if (shiftpart) {
                        removeView(viewItem);
                        dragViewItems.remove(k);
                    }
                } else if (!shiftpart) {
                    removeView(viewItem);
                    dragViewItems.remove(k);
                    onItemRemoved(viewItem);
                }
            }
        }
    }

    /**
     * For each direction item, the items bound to its four direction keys are removed, so a key is
     * not placed both as a direction and as a plain key.
     */
    private void removeDirectionKeys() {
        try {
            for (DragViewItem item : dragViewItems.values()) {
                if (item instanceof DragViewDor && item.getData() instanceof DirectionBean) {
                    removeKey(((DirectionBean) item.getData()).getLeft());
                    removeKey(((DirectionBean) item.getData()).getRight());
                    removeKey(((DirectionBean) item.getData()).getUp());
                    removeKey(((DirectionBean) item.getData()).getDown());
                }
            }
        } catch (ConcurrentModificationException e) {
            MelvivanLog.debug(TAG, "removeDirectionKeys concurrent", e);
        }
    }

    /**
     * Removes every registered item through removeItem, working from a copy of the values so
     * removal does not disturb the loop. Then it hides remaining item children, detaches
     * ParentView children and clears DragItemManager's special items. Exceptions in the first
     * phase are swallowed.
     */
    private void clearItems() {
        if (dragViewItems != null && dragViewItems.size() > 0) {
            List<DragViewItem> removedList = new ArrayList<>();
            try {
                for (DragViewItem itemv : dragViewItems.values()) {
                    removedList.add(itemv);
                }
                for (DragViewItem dv : removedList) {
                    removeItem(dv);
                }
                showCurrent(false, 0, 0);
            } catch (Exception e) {
                // ignored
            }
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof DragViewItem) {
                v.setVisibility(View.GONE);
            } else if (v instanceof ParentView) {
                removeView(v);
            }
        }
        DragItemManager.getInstance().clearSpecialItems();
    }

    /**
     * Repairs the map after a removal. The tag gives back the source code, for example
     * TAG_DOUBLE_TWO on 24030 gives 30. When a paired half goes, the other half is moved under the
     * plain code and becomes type 1. A removed divide shrinks its parent's points, and the key is
     * dropped entirely below two points.
     */
    private void onItemRemoved(DragViewItem itemv) {
        if (itemv.getData() instanceof KeyBean) {
            KeyBean keyBean = (KeyBean) itemv.getData();
            String tag = (String) itemv.getTag();
            int originKey = keyBean.getKeycode();

            if (tag != null) {
                switch (tag) {
                    // Removing the key bound by events 2 or 3 resets the mouse item's type to 1.
                    case "TAG_BINDED_STARAFE":
                        if (dragViewItems.containsKey("10003")) {
                            ((MouseBean) dragViewItems.get("10003").getData())
                                    .setType(1);
                        }
                        break;
                    case "TAG_DIVIDE_ONE":
                        originKey = originKey - 20 * 1000;
                        break;
                    case "TAG_DIVIDE_TWO":
                        originKey = originKey - 21 * 1000;
                        break;
                    case "TAG_DIVIDE_THREE":
                        originKey = originKey - 22 * 1000;
                        break;
                    case "TAG_DOUBLE_ONE":
                        originKey = originKey - 23 * 1000;
                        break;
                    case "TAG_DOUBLE_TWO":
                        originKey = originKey - 24 * 1000;
                        break;
                    case "TAG_DOUBLE_AUTO_START":
                        originKey = originKey - 25 * 1000;
                        break;
                    case "TAG_DOUBLE_AUTO_END":
                        originKey = originKey - 26 * 1000;
                        break;
                }
            }

            // The surviving half becomes an ordinary key: it is re-keyed to the plain code, type
            // 10 becomes 1, and its tag is cleared so later removals do not treat it as paired.
            if (((KeyBean) itemv.getData()).getType() == 10) {
                String upkey = (originKey + 23 * 1000) + "";
                String downkey = (originKey + 24 * 1000) + "";
                if (itemv instanceof DragViewKey && ((DragViewKey) itemv).shiftActive) {
                    upkey = upkey + combSeparator + ((DragViewKey) itemv).getFirstKey();
                    downkey = downkey + combSeparator + ((DragViewKey) itemv).getFirstKey();
                }

                DragViewItem viewItem = dragViewItems.get(upkey);
                if (viewItem != null) {
                    dragViewItems.remove(upkey);
                    dragViewItems.put("" + originKey, viewItem);
                    KeyBean viewData = (KeyBean) viewItem.getData();
                    if (viewData.getType() == 10) {
                        viewData.setType(1);
                    }
                    viewData.setKeycode(originKey);
                    viewItem.setTag(null);
                    viewItem.onAnimationChanged(true);
                }
                DragViewItem viewItem2 = dragViewItems.get(downkey);
                if (viewItem2 != null) {
                    dragViewItems.remove(downkey);
                    dragViewItems.put("" + originKey, viewItem2);
                    KeyBean viewData = (KeyBean) viewItem2.getData();
                    if (viewData.getType() == 10) {
                        viewData.setType(1);
                    }
                    viewData.setKeycode(originKey);
                    viewItem2.setTag(null);
                    viewItem2.onAnimationChanged(true);
                }
            } else if (((KeyBean) itemv.getData()).getType() == 19) {
                String upKeyCode = (originKey + 25 * 1000) + "";
                String downKeyCode = (originKey + 26 * 1000) + "";
                if (itemv instanceof DragViewKey && ((DragViewKey) itemv).shiftActive) {
                    upKeyCode = upKeyCode + combSeparator + ((DragViewKey) itemv).getFirstKey();
                    downKeyCode = downKeyCode + combSeparator + ((DragViewKey) itemv).getFirstKey();
                }

                DragViewItem viewItem = dragViewItems.get(upKeyCode);
                if (viewItem != null) {
                    dragViewItems.remove(upKeyCode);
                    dragViewItems.put("" + originKey, viewItem);
                    KeyBean viewData = (KeyBean) viewItem.getData();
                    if (viewData.getType() == 19) {
                        viewData.setType(1);
                    }
                    viewData.setKeycode(originKey);
                    viewItem.setTag(null);
                    viewItem.onAnimationChanged(true);
                }
                DragViewItem viewItem2 = dragViewItems.get(downKeyCode);
                if (viewItem2 != null) {
                    dragViewItems.remove(downKeyCode);
                    dragViewItems.put("" + originKey, viewItem2);
                    KeyBean viewData = (KeyBean) viewItem2.getData();
                    if (viewData.getType() == 19) {
                        viewData.setType(1);
                    }
                    viewData.setKeycode(originKey);
                    viewItem2.setTag(null);
                    viewItem2.onAnimationChanged(true);
                }
            } else if (((KeyBean) itemv.getData()).getType() == 8) {
                for (DragViewKeyDivide div : ((DragViewKey) itemv).getDivides().values()) {
                    removeView(div);
                }
            }
        } else if (itemv.getData() instanceof PointBeanPercent) {
            DragViewKeyDivide mDivide = (DragViewKeyDivide) itemv;
            if (mDivide.getParentDragView().getData() instanceof KeyBean) {
                KeyBean data = (KeyBean) mDivide.getParentDragView().getData();
                ArrayList<PointBeanPercent> pointBs = ((KeyBean) mDivide.getParentDragView().getData())
                        .getPoints();
                pointBs.remove(mDivide.getData());
                // With three points, removing one leaves two and the key stays. With two, removing
                // one leaves one, so every divide animates into the delete target and then goes,
                // and the parent key is removed from the map and the view.
                if (pointBs.size() < 2) {
                    data.getPoints().clear();
                    for (DragViewKeyDivide div : mDivide.getParentDragView().getDivides().values()) {
                        int[] loc = new int[2];
                        deleteView.getLocationOnScreen(loc);
                        div.moveToCenter(loc[0], loc[1], new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                removeView(div);
                            }
                        });
                    }
                    dragViewItems.remove(String.valueOf(data.getKeycode()));
                    removeView(mDivide.getParentDragView());
                }
            }
        }
    }

    /**
     * Dims an item for 300ms as press feedback for paired keys; a null item is ignored.
     */
    private void flashItem(DragViewItem v) {
        if (v == null) {
            return;
        }
        v.setDimmed(true);
        v.postDelayed(() -> unflashItem(v), 300);
    }

    private static void unflashItem(DragViewItem v) {
        v.setDimmed(false);
    }

    /**
     * Dispatches bus event 7 with the toolbar's device type, or the dispatcher's when the toolbar
     * is gone, as the toolbar's onExit does.
     */
    private void startSelect() {
        MelvivanLog.debug("onSelectStart");
        EventBus2.Event event = new EventBus2.Event();
        event.what = 7;
        Bundle bundle = new Bundle();
        int devType = DeviceEventDispatcher.getInstance().getDevType();

        bundle.putInt("connected_dev_type", toolBar!=null?toolBar.getDevType():devType);
        event.data = bundle;
        EventBus2.getInstance().dispatchEvent(event);
    }

    /**
     * Returns the live map, not a copy; changes through it affect this container directly.
     */
    public Map<String, DragViewItem> getmDragViewItems() {
        return dragViewItems;
    }

    /**
     * Removes only the first direction item bound to keyCode.
     */
    public void removeDirectionItem(int keyCode) {
        for (DragViewItem item : dragViewItems.values()) {
            if (item instanceof DragViewDor && item.getData() instanceof DirectionBean) {
                if (((DirectionBean) item.getData()).getLeft() == keyCode
                        || ((DirectionBean) item.getData()).getRight() == keyCode
                        || ((DirectionBean) item.getData()).getUp() == keyCode
                        || ((DirectionBean) item.getData()).getDown() == keyCode) {
                    removeItem(item);
                    break;
                }
            }
        }
    }

    private DragViewItem getItem(int keyArrow) {
        return dragViewItems.get(String.valueOf(keyArrow));
    }

    /**
     * Device input while editing. With the cursor visible, an input places or moves the matching
     * item at the cursor and hides the cursor. With the cursor hidden, it dims or flashes the
     * matching item as live feedback. Every handler returns at once in running mode.
     */
    private class KeyEventListener implements DeviceEventDispatcher.ActionListener {

        @Override
        public void onComboStart() {
            startSelect();
        }

        @Override
        public void onDevTypeChanged(int devType) {
            MelvivanLog.info(TAG, "onDeviceTypeChanged:%d.", devType);
            switchDevice(devType);
            DragSettingController.getInstance().onDevTypeChanged(devType);
        }

        @Override
        public void onKeyEvent(int keyCode, int action, int devType) {
            MelvivanLog.info(TAG, "onKey: code:%d,action,%d", keyCode, action);
            if (isRunning()) {
                return;
            }

            // The toolbar sees the key first and may consume it.
            if (toolBar.handleKey(keyCode,action,devType)) {
                MelvivanLog.info("onkey intercepted by ToolBar");
                return;
            }
            if (dragViewItems == null) {
                dragViewItems = new ConcurrentHashMap<>();
            }
            MelvivanLog.warn(TAG, "mDragViewItems.size():%s  key: %s ", dragViewItems.size(), keyCode);
            if (currentView != null && currentView.getVisibility() == VISIBLE) {

                // Conflict codes 9, 10 and 11 each clear the item that held the key in
                // DragItemManager and show a warning toast; any other result keeps everything.
                int conflictResult = DragItemManager.getInstance().findConflict(keyCode);
                int xresid;
                if (conflictResult == 9) {
                    xresid = R.string.tip_key_overwite_reset_maps;
                    DragItemManager.getInstance().clearResetKey();
                } else if (conflictResult == 10) {
                    xresid = R.string.tip_key_overwite_mouse_toggle;
                    DragItemManager.getInstance().clearMouseSettingKey();
                } else if (conflictResult == 11) {
                    xresid = R.string.tip_key_overwite_mode_reset;
                    DragItemManager.getInstance().removeShiftedItem(keyCode, 0);
                } else {
                    xresid = -1;
                }
                if (xresid != -1) {
                    TastyToast.makeText(getContext(), getResources().getString(xresid),
                            TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                }

                // The new item is centred where the cursor sits.
                int x = currentView.getLeft() + itemWidth / 2;
                int y = currentView.getTop() + itemHeight / 2;
                // A key used by a direction item loses that direction item before being placed as
                // a key.
                removeDirectionItem(keyCode);

                if (keyCode == 10005
                        || keyCode == 10006) {
                    removeDirectionKeys();
                }

                DragViewItem exist = getItem(keyCode);
                // An existing visible item moves to the cursor. When a macro was armed, it is not
                // moved: the user is told the key is taken and the macro request ends.
                if (exist != null && exist.getVisibility() == VISIBLE) {
                    if (macroPending) {
                        Toast.makeText(getContext(),
                                R.string.tip_already_used, Toast.LENGTH_SHORT).show();
                        macroPending = false;
                    } else {
                        exist.moveToPosition(x, y, false);
                    }
                } else {
                    // Code 10004 becomes a touch item, 10007 and 10008 become wheel items, and
                    // other codes become key items, each after stale items for the code are
                    // removed.
                    removeKey(keyCode);
                    DragViewItem viewItem;
                    if (keyCode == 10004) {
                        viewItem = new DragViewTouch(getContext());
                    } else if (keyCode == 10008
                            || keyCode == 10007) {
                        viewItem = new DragViewWheel(getContext());
                    } else {
                        viewItem = (DragViewItem) viewFactory
                                .create(DragViewFactory.DragViewType.DRAG_VIEW_KEY);
                    }
                    placeItem(keyCode, viewItem, itemWidth, itemHeight, x, y);
                    viewItem.onPositionChanged(keyCode, devType, x, y);
                    // An armed macro turns the new key into type 23 and refreshes its theme, so
                    // countMacroKeys counts it next time.
                    if (viewItem instanceof DragViewKey && macroPending) {
                        KeyBean macroBean = (KeyBean) viewItem.getData();
                        macroBean.setType(23);
                        viewItem.setTheme(viewItem.getThemeByCurData());
                        macroPending = false;
                    }
                }
                DragSettingController.getInstance().clearItems();
                showCurrent(false, 0, 0);
            } else {
                MelvivanLog.info("on Key===mDragViewCur null");

                // Keys bound to the direction item under "10006" dim that item while pressed
                // (action 1).
                DragViewItem itemDir = dragViewItems.get("10006");
                if (itemDir instanceof DragViewDor) {
                    DirectionBean db = (DirectionBean) itemDir.getData();
                    if (db.getUp() == keyCode || db.getDown() == keyCode || db.getLeft() == keyCode
                            || db.getRight() == keyCode) {
                        itemDir.setDimmed(action == 1);
                        return;
                    }
                }


                if (dragViewItems.get(keyCode + "") != null) {
                    dragViewItems.get(keyCode + "").setDimmed(action == 1);
                    MelvivanLog.info("on Key===refresh");
                } else {
                    // For a type-10 pair, a press (action 1) flashes the first half and a release
                    // (action 0) flashes the second. For a type-19 pair, a press flashes both
                    // halves.
                    if (dragViewItems.get((23 * 1000 + keyCode) + "") != null) {
                        if (action == 1) {
                            DragViewItem viewItem = dragViewItems.get((23 * 1000 + keyCode) + "");
                            flashItem(viewItem);
                        } else if (action == 0) {
                            DragViewItem viewItem = dragViewItems.get((24 * 1000 + keyCode) + "");
                            flashItem(viewItem);
                        }
                    } else if (dragViewItems.get((25 * 1000 + keyCode) + "") != null) {
                        if (action == 1) {
                            DragViewItem viewItem = dragViewItems.get((25 * 1000 + keyCode) + "");
                            flashItem(viewItem);
                            viewItem = dragViewItems.get((26 * 1000 + keyCode) + "");
                            flashItem(viewItem);
                        }
                    } else {
                        // A key with no item here is passed to the setting controller.
                        DragSettingController.getInstance().onKeyEvent(keyCode, action, devType);
                        MelvivanLog.info("on Key===SettingBarAdapter2");
                    }

                }
            }


        }

        @Override
        public void onKeyReleaseEvent(int keyCode, int action, int devType) {
            if (isRunning()) {
                return;
            }
            if (dragViewItems == null) {
                dragViewItems = new ConcurrentHashMap<>();
            }
            if (currentView != null && currentView.getVisibility() == VISIBLE) {
                int x = currentView.getLeft() + motionWidth / 2;
                int y = currentView.getTop() + motionHeight / 2;
                if (dragViewItems.containsKey(keyCode + "")) {
                    dragViewItems.get(keyCode + "").moveToPosition(x, y, false);
                } else {
                    removeKey(keyCode);
                    DragViewItem viewItem = (DragViewItem) viewFactory.create(DragViewFactory.DragViewType.DRAG_VIEW_MOTION);
                    placeItem(keyCode, viewItem, motionWidth, motionHeight, x, y);
                    viewItem.onPositionChanged(keyCode, devType, x, y);
                }
                DragSettingController.getInstance().clearItems();
                showCurrent(false, 0, 0);
            } else {
                if (dragViewItems.get(keyCode + "") != null) {
                    dragViewItems.get(keyCode + "").setDimmed(action == 1);
                } else {
                    DragSettingController.getInstance().onKeyReleaseEvent(keyCode, action, devType);
                }
            }

        }

        @Override
        public void onMouseEvent(int event, int angle, int radius, int devType) {
            if (isRunning()) {
                return;
            }
            if (dragViewItems == null) {
                dragViewItems = new ConcurrentHashMap<>();
            }
            if (currentView != null && currentView.getVisibility() == VISIBLE) {
                int x = currentView.getLeft() + itemWidth / 2;
                int y = currentView.getTop() + itemHeight / 2;
                DragViewItem viewItem = dragViewItems.get(event + "");
                if (viewItem != null) {
                    viewItem.moveToPosition(x, y, false);
                } else {
                    removeKey(event);
                    DragViewMouse p = new DragViewMouse(getContext());
                    p.onPositionChanged(event, devType, x, y);
                    placeItemByKey(event + "", p, dorWidth, dorHeight, x, y);
                }
                showCurrent(false, 0, 0);
                DragSettingController.getInstance().clearItems();
            } else {
                DragViewItem itemv = dragViewItems.get(event + "");
                if (itemv != null) {
                    itemv.setDimmed(true);
                    postDelayed(() -> clearFlash(itemv), 500L);
                } else {
                    DragSettingController.getInstance().onMouseEvent(event, angle, radius, devType);
                }
            }
        }

        private void clearFlash(DragViewItem itemv) {
            if (itemv != null) {
                itemv.setDimmed(false);
            }
        }

        @Override
        public void onMouseReleaseEvent(int combineKeyCode, int keyCode, int action, int devType) {
            if (isRunning()) {
                return;
            }

            if ((combineKeyCode == 15 && keyCode == 14) || (combineKeyCode == 27 && keyCode == 26)
                    || (combineKeyCode == 27 && keyCode == 25)) {
                return;
            }
            if (dragViewItems == null) {
                dragViewItems = new ConcurrentHashMap<>();
            }

            // Conflict result 11 removes the shifted item held for this combo before the new one
            // is placed.
            if (DragItemManager.getInstance().findConflictByCombo(keyCode, combineKeyCode) == 11) {
                DragItemManager.getInstance().removeShiftedItem(keyCode, combineKeyCode);
            }

            String keyCodeString = keyCode + combSeparator + combineKeyCode;
            String keyCodeStringUp = keyCode + 23 * 1000 + combSeparator + combineKeyCode;
            String keyCodeStringDown = keyCode + 24 * 1000 + combSeparator + combineKeyCode;
            String keyCodeStringDouble = keyCode + 25 * 1000 + combSeparator + combineKeyCode;
            String keyCodeStringMoreDouble = keyCode + 26 * 1000 + combSeparator + combineKeyCode;

            if (currentView != null && currentView.isShown()) {
                int x = currentView.getLeft() + itemWidth / 2;
                int y = currentView.getTop() + itemHeight / 2;

                DragViewItem viewItem = dragViewItems.get(keyCodeString);
                // An existing combo item is moved to the cursor, and the method returns without
                // clearing the setting controller's items.
                if (viewItem != null) {
                    viewItem.moveToPosition(x, y, false);
                    showCurrent(false, 0, 0);
                    return;
                }
                // Type-10 halves of this combo are removed so the new plain combo item replaces
                // the pair.
                viewItem = dragViewItems.get(keyCodeStringUp);
                if (viewItem != null) {
                    removeView(viewItem);
                    dragViewItems.remove(keyCodeStringUp);
                }
                viewItem = dragViewItems.get(keyCodeStringDown);
                if (viewItem != null) {
                    removeView(viewItem);
                    dragViewItems.remove(keyCodeStringDown);
                }

                viewItem = new DragViewKey(getContext());
                viewItem.onPositionChangedWithKeys(keyCode, devType, x, y,
                        String.valueOf(combineKeyCode));
                placeItemByKey(keyCodeString, viewItem, itemWidth, itemHeight, x, y);
                DragSettingController.getInstance().clearItems();
                showCurrent(false, 0, 0);
            } else {
                // The cursor is hidden: the combo item dims while held, pair halves flash as in
                // onKeyEvent, and unknown combos go to the setting controller.
                if (dragViewItems.get(keyCodeString) != null) {
                    dragViewItems.get(keyCodeString).setDimmed(action == 1);
                } else if (dragViewItems.get(keyCodeStringUp) != null) {
                    // 双击第一击
                    if (action == 1) {
                        DragViewItem viewItem = dragViewItems.get(keyCodeStringUp);
                        flashItem(viewItem);
                    } else if (action == 0) {
                        DragViewItem viewItem = dragViewItems.get(keyCodeStringDown);
                        flashItem(viewItem);
                    }
                } else if (dragViewItems.get(keyCodeStringDouble) != null) {
                    if (action == 1) {
                        DragViewItem viewItem = dragViewItems.get(keyCodeStringDouble);
                        flashItem(viewItem);
                        viewItem = dragViewItems.get(keyCodeStringMoreDouble);
                        flashItem(viewItem);
                    }
                } else {
                    DragSettingController.getInstance().onMouseReleaseEvent(combineKeyCode, keyCode,
                            action, devType);
                }
            }
        }
    }

    /**
     * Advances the guide after the anchor's first layout pass and cancels the MSG_DO_NEXT_GUIDE
     * fallback, so each step advances once. It removes itself as a layout listener on the first
     * call.
     */
    private class GuideLayoutObserver implements ViewTreeObserver.OnGlobalLayoutListener {

        private View anchorView;
        DragViewContainer container;

        @Override
        public void onGlobalLayout() {
            MelvivanLog.info(TAG, "GuideViewMeasuredObsv, onGlobalLayout(%d,%d)",
                    anchorView.getWidth(), anchorView.getHeight());

            if (container.uiHandler.hasMessages(MSG_DO_NEXT_GUIDE)) {
                container.uiHandler.removeMessages(MSG_DO_NEXT_GUIDE);
            }
            anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (container.guideView != null) {
                container.guideView.showNext();
            }
        }
    }

    /**
     * Detaching from the window releases all item references and resets both singletons.
     */
    @Override
    protected void onDetachedFromWindow() {
        release2();
        super.onDetachedFromWindow();
    }

    /**
     * Drops the panels, the toolbar and the map, and resets DragItemManager and
     * DragSettingController, which hold the map and this container. State 2 makes a late onReady
     * return because toolBar is null.
     */
    protected void release2() {
        state = 2;
        loadContainer = null;
        saveContainer = null;
        toolBar = null;
        configContainer = null;
        simpleContainer = null;
        if (dragViewItems != null) {
            dragViewItems.clear();
            dragViewItems = null;
        }
        DragItemManager.getInstance().reset();
        DragSettingController.getInstance().reset();
    }

    /**
     * Public way to close any open popup without a touch.
     */
    public void dismissAll() {
        dismissPopups();
    }

    /**
     * True only for a focused EditText when the touch lies outside its bounds; edges count as
     * outside because the comparisons are strict. Any other focus, or none, gives false.
     */
    private boolean isTouchOutside(View currentFocus, MotionEvent event) {
        if (currentFocus != null && currentFocus instanceof EditText) {
            int[] l = {0, 0};
            currentFocus.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + currentFocus.getHeight(),
                    right = left + currentFocus.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }


    /**
     * Only moves state back to 1; views and the map are untouched.
     */
    @Override
    public void release() {
        state = 1;
    }

    /**
     * Only marks the page as closed; teardown happens in dismiss or release2.
     */
    @Override
    public void reset() {
        state = 2;
    }

    public String getGamePkgName() {
        return gamePkgName;
    }

    /**
     * Non-item children with a width or height of exactly 0 get the screen size for that
     * dimension; MATCH_PARENT and WRAP_CONTENT are negative and pass through. A config panel added
     * before measurement, when the container size is still 0, therefore fills the screen. Items
     * keep their given size.
     */
    @Override
    public void addView(View v, ViewGroup.LayoutParams params) {
        if (!(v instanceof DragViewItem)) {
            if (params.width == 0) {
                params.width = ScreenUtils2.getWidthWithOrientation(getContext(), true);
            }
            if (params.height == 0) {
                params.height = ScreenUtils2.getHeightWithOrientation(getContext(), true);
            }
        }
        super.addView(v, params);
    }
}
