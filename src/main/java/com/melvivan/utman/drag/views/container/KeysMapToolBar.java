/*
 * A movable key-mapping toolbar that shows the current device icon and buttons for exit, macros,
 * config selection, special keys and a more-settings popup. Button taps reach the host through
 * OnToolBarClickListener. The special-key menu and the more button depend on the device type, so
 * setDevType rebuilds both whenever the type changes. It also updates the icon and informs
 * DeviceEventDispatcher. While the more-settings popup is open, handleKey sends incoming keys to
 * ToolbarMoreSettingContainer instead of the caller, so a key can be bound to the setting waiting
 * for one.
 */
package com.melvivan.utman.drag.views.container;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.codingending.popuplayout.PopupLayout;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.Logger2;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.SimpleTextRvAdapter;
import com.melvivan.utman.drag.adapter.DeviceEventDispatcher;
import com.melvivan.utman.drag.views.base.DragView;
import com.melvivan.utman.drag.widget.HjMenuBtn;
import com.melvivan.utman.drag.widget.HjMenuBtnBase;
import com.melvivan.utman.drag.widget.HjTextMenuBtn;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.DeviceTypeInfo;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;

import java.util.ArrayList;

import app.touch.ToastUtil;

public class KeysMapToolBar extends DragView implements HjMenuBtnBase.SelfClickListener {
    private final static String TAG = "KeysMapToolBar";

    PopupLayout popupWindow;
    ToolbarMoreSettingContainer moreSettingContainer;
    private ImageView devIcon;
    private HjMenuBtn addSpecialKeyBtn;
    private HjMenuBtn macroBtn;
    private HjMenuBtn moreBtn;
    private HjMenuBtn exitBtn;
    private HjTextMenuBtn dataSelectBtn;
    private ArrayList<SimpleTextRvAdapter.Item> menuItems;
    private ArrayList<Integer> specialKeyCodes;

    private OnToolBarClickListener btnClickListener;

    private boolean deleteMode;
    private String configName;

    private int pattern;
    private boolean moreMenuShowing;
    private Handler handler;

    public KeysMapToolBar(Context context, String configName) {
        this(context, null, 0);
        // Set after the delegated constructor returns, so configName is still null during
        // initViews. It is first read by initMoreMenu, which runs from setDevType.
        this.configName = configName;
    }

    protected KeysMapToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        setNeedInterceptTouchEvent(false);
        handler = new Handler();
    }

    public View getRecycler() {
        return devIcon;
    }

    private void initViews() {
        devIcon = (ImageView) getChildView(R.id.dev_denoter);
        addSpecialKeyBtn = (HjMenuBtn) getChildView(R.id.add_special_key);
        macroBtn = (HjMenuBtn) getChildView(R.id.macro_function);
        moreBtn = (HjMenuBtn) getChildView(R.id.more_function);
        exitBtn = (HjMenuBtn) getChildView(R.id.exit_btn);
        dataSelectBtn = (HjTextMenuBtn) getChildView(R.id.select_data);

        // Only these three buttons get their listener here. The special-key and more buttons are
        // wired in initSpecialKeys and initMoreMenu once a device type is set.
        exitBtn.setOnSelfClickListener(this);
        macroBtn.setOnSelfClickListener(this);
        dataSelectBtn.setOnSelfClickListener(this);

        initDevList();
    }

    public void setCurDataName(String configName) {
        dataSelectBtn.setValue(configName);
    }

    private void initDevList() {
        menuItems = new ArrayList<>();
        String[] displayArray = getContext().getResources().getStringArray(
                R.array.supported_dev_list);
        getContext().getResources().getIntArray(R.array.supported_dev_type_list);
        for (int i=0; i<displayArray.length; i++) {
            SimpleTextRvAdapter.fillItems(menuItems, displayArray);
        }
    }

    /**
     * Maps a device type to its toolbar icon. Types 1 and 3 also check the currently selected
     * device: if its DeviceTypeInfo type is 3 the result is toolbarkmax, otherwise toolbarkmax2.
     * For example, 8 gives toolbarxmax and 259 gives toolbarkmax, while an unlisted type such as 5
     * falls to toolbarhandle. The selected device is read on every call, not only for types 1 and
     * 3.
     */
    public static int getToolbarIcon(int mType) {
        HJDevice mDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
        DeviceTypeInfo deviceTypeInfo = new DeviceTypeInfo(mDevice);
        switch (mType) {
            case 1:
            case 3:
                if (deviceTypeInfo.getType() == 3) {
                    return R.drawable.toolbarkmax;
                } else {
                    return R.drawable.toolbarkmax2;
                }
            case 4:
                return R.drawable.toolbarnewhandle;
            case 6:
                return R.drawable.toolbarking1;
            case 8:
                return R.drawable.toolbarxmax;
            case 259:
                return R.drawable.toolbarkmax;
            default:
                return R.drawable.toolbarhandle;
        }
    }

    public static boolean isFirstDevGroup(int devType) {
        return devType == 2 || devType == 0;
    }

    public static boolean isSecondDevGroup(int devType) {
        return devType == 3 || devType == 1;
    }

    /**
     * The item list is only written to the log, and only when the logger level is 3 or lower. The
     * part that takes effect is binding the more button to the settings popup.
     */
    private void initMoreMenu() {
        ArrayList<SimpleTextRvAdapter.Item> menuList = new ArrayList<>();
        HjStrategyHelper helper = HjStrategyHelper.getInstance();
        helper.currentOrDefaultStrategy(getContext(), HJDeviceManager.getInstance().getSelectedHJDevice(), configName).getMode();
        menuList.add(new SimpleTextRvAdapter.Item(getContext().getString(R.string.show_pkg_ratio)));
        if (Logger2.getInstance().getLevel() <= 3) {
            for (SimpleTextRvAdapter.Item item : menuList) {
                if (item == null) continue;
                MelvivanLog.info(TAG, "initMoreBtnMenu, item:%s.", item.getText());
                if (item.getChildren() != null) {
                    for (SimpleTextRvAdapter.Item sub : item.getChildren()) {
                        MelvivanLog.info(TAG, "initMoreBtnMenu, sub:%s.", sub.getText());
                    }
                }
            }
        }

        moreBtn.setOnSelfClickListener((view -> {
            showMoreSettingPopup(view);
        }));
    }

    private void showMoreSettingPopup(View view) {
        // The popup and its content are created once and then reused. initViews must run before
        // PopupLayout.init so the content's child views and listeners are ready.
        if (popupWindow == null) {
            moreSettingContainer = (ToolbarMoreSettingContainer) LayoutInflater.from(getContext()).inflate(R.layout.content_drag_more_setting, null);
            moreSettingContainer.initViews();
            popupWindow = PopupLayout.init(getContext(), moreSettingContainer);
        }
        // Reloaded on every show so the texts match the current global config, including keys
        // bound during the last opening.
        moreSettingContainer.loadSettings();
        popupWindow.show(PopupLayout.POSITION_BOTTOM);
        moreMenuShowing = true;

        // 设置弹窗消失状态的监听器
        popupWindow.setDismissListener(new PopupLayout.DismissListener() {
            @Override
            public void onDismiss() {
                // 弹窗已关闭
                moreMenuShowing = false;
            }
        });
    }

    /**
     * Returns true while the more-settings popup is open, consuming the key even when no setting
     * is waiting for one. Otherwise it returns false so the caller handles the key.
     */
    public boolean handleKey(int key, int keyCode, int keyParam) {
        if (moreMenuShowing) {
            moreSettingContainer.handlePendingKey(key, keyCode, keyParam);
            return true;
        }
        return false;
    }

    /**
     * menuList and specialKeyCodes are parallel lists, so the menu entry at index i sends the code
     * at index i. Device type 8 gets no entries. Otherwise, dispatcher class 8192 gets only the
     * gamepad direction key (10005) and class 4096 only the keyboard-mouse one (10006). Any other
     * class gets both, in that order.
     */
    private void initSpecialKeys() {
        ArrayList<SimpleTextRvAdapter.Item> menuList = new ArrayList<>();
        specialKeyCodes = new ArrayList<>();
        int devType = getDevType();
        if (devType != 8) {
            int devClaz = DeviceEventDispatcher.getDevClassif(getDevType());
            if (devClaz == 8192) {
                menuList.add(new SimpleTextRvAdapter.Item(getContext().getString(R.string.keys_map_menu_gamepad_direction)));
                specialKeyCodes.add(10005);
            } else if (devClaz == 4096) {
                menuList.add(new SimpleTextRvAdapter.Item(getContext().getString(R.string.keys_map_menu_kbmouse_direction)));
                specialKeyCodes.add(10006);
            } else {
                menuList.add(new SimpleTextRvAdapter.Item(getContext().getString(R.string.keys_map_menu_gamepad_direction)));
                specialKeyCodes.add(10005);
                menuList.add(new SimpleTextRvAdapter.Item(getContext().getString(R.string.keys_map_menu_kbmouse_direction)));
                specialKeyCodes.add(10006);
            }
        }
        if (Logger2.getInstance().getLevel() <= 3) {
            for (SimpleTextRvAdapter.Item key : menuList) {
                if (key == null) continue;
                MelvivanLog.info(TAG, "initSpecialKeys, key:%s.", key.getText());
                if (key.getChildren() != null) {
                    for (SimpleTextRvAdapter.Item sub : key.getChildren()) {
                        MelvivanLog.info(TAG, "initSpecialKeys, sub:%s.", sub.getText());
                    }
                }
            }
        }
        addSpecialKeyBtn.setPopupWindow(menuList);
        addSpecialKeyBtn.setOnMenuItemSelectListener((window, index) -> {
            onSpecialKeySelected(window, index);
        });
        // With an empty menu the button handles its own click, which shows the hint toast in
        // onSelfClick. With entries, the self-click listener is cleared so the popup menu handles
        // taps.
        if (menuList.size() == 0) {
            addSpecialKeyBtn.setOnSelfClickListener(this);
        } else {
            addSpecialKeyBtn.setOnSelfClickListener(null);
        }
    }

    private void onSpecialKeySelected(ArrayList selIndex, int index) {
        // index is the position in menuList; in the two-entry case, index 1 maps to code 10006.
        MelvivanLog.verbose(TAG, "menu index:%d(code:%d.) is selected.", index, specialKeyCodes.get(index));
        // A code of -999 is logged but not forwarded.
        if (btnClickListener != null && specialKeyCodes.get(index) != -999) {
            btnClickListener.onMenuKeySelected(specialKeyCodes.get(index));
        }
    }

    @Override
    public void setDevType(int devType) {
        // Menus are rebuilt only on an actual change. The base setter runs first so that
        // getDevType in initSpecialKeys already returns the new type.
        if (getDevType() == devType) return;
        super.setDevType(devType);
        MelvivanLog.info(TAG, "setDevType, dev type:%d.", getDevType());
        initSpecialKeys();
        initMoreMenu();
        devIcon.setImageResource(getToolbarIcon(devType));

        DeviceEventDispatcher.getInstance().setAppliedDevType(devType);
    }

    public void setPattern(int ptn) {
        pattern = ptn;
    }

    public int getPattern() {
        return pattern;
    }

    /**
     * In delete mode the icon shows the delete symbol, and on leaving it the icon is restored from
     * the current device type. Repeated calls with the same value do nothing.
     */
    public void setDeleteMode(boolean enter) {
        if (enter == deleteMode) return;
        if (enter)
            devIcon.setImageResource(R.drawable.seeting_bar_icon_delete);
        else
            devIcon.setImageResource(getToolbarIcon(getDevType()));
        deleteMode = enter;
    }

    @Override
    protected boolean canZoom() {
        return false;
    }

    @Override
    protected boolean shouldSnapToEdge() {
        return false;
    }

    @Override
    protected boolean canMove() {
        return true;
    }

    @Override
    protected boolean isOverDeleteView() {
        return false;
    }

    @Override
    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.keys_map_main_ios_ui, null);
    }

    @Override
    public void onSelfClick(View v) {
        switch (v.getId()) {
            case R.id.select_data:
                // Selecting config data currently makes no listener call.
                if (btnClickListener != null) {
                }
                break;
            case R.id.macro_function:
                if (btnClickListener != null) {
                    btnClickListener.onMacroFunction();
                }
                break;
            case R.id.exit_btn:
                if (btnClickListener != null) {
                    btnClickListener.onExit();
                }
                break;
            // Reached only when the special-key menu is empty, since that is the only case in
            // which this button gets this listener.
            case R.id.add_special_key:
                ToastUtil.showToast(getContext(), getContext().getString(R.string.keys_map_add_direction_key_for_xmax), 0);
                break;
        }
    }

    public void setOnBtnClickListener(OnToolBarClickListener l) {
        btnClickListener = l;
    }

    public OnToolBarClickListener getBtnClickListener() {
        return btnClickListener;
    }

    public interface OnToolBarClickListener {
        void onExit();
        /**
         * Receives a special key code from specialKeyCodes, not a menu position.
         */
        void onMenuKeySelected(int index);
        void onMacroFunction();
    }
}
