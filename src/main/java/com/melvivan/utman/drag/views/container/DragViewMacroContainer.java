/*
 * Shows a full-size overlay for editing one macro drag item. show() registers with EventBus2,
 * moves the item toward the key preview and fades the container in. A tap on the left-hand
 * IntegerValue menu goes through onItemSelected to switchType, bindItem and updateTexts, which
 * swap a cached ConfigView into configContainer and refresh the doc and tip text. ConfigViews
 * report edits through onDataChanged, which sets styleChanged. hide() fades out, and onHidden
 * writes the showing view's data back to the item and clears the panel. setConfigDragViewItem must
 * be called before show, refreshItems or menu taps, because those paths dereference configItem.
 */
package com.melvivan.utman.drag.views.container;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.Releasable;
import com.melvivan.utman.drag.adapter.ConfigRcvAdapter;
import com.melvivan.utman.drag.views.DragViewKey;
import com.melvivan.utman.drag.views.DragViewMacroKey;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyMacroClickUtman;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyMacroMobaUtman;
import com.melvivan.utman.drag.views.config.DragViewConfigKeyMacroSlideUtman;
import com.melvivan.utman.touchservice.entity.MacroKeyBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.touch.DragKeyState;
import app.touch.EventBus2;
import app.touch.IdleTimer;
import app.touch.IntegerValue;
import app.touch.KeyConfigHelper;

public class DragViewMacroContainer extends FrameLayout implements ConfigView.OnDataChangedListener, EventBus2.Listener {
    private static final String TAG = DragViewConfigContainer.class.getSimpleName();
    private View rootView;
    private FrameLayout configContainer;
    private DragViewItem configItem;
    private SuperTextView docText;
    private SuperTextView stateText;
    private SuperTextView bgView;
    private SuperTextView keyView;
    private SuperTextView funcStateText;
    private ImageView keyBgView;
    private ImageView bgScaleView;
    private RelativeLayout keyItemParent;
    private RecyclerView itemsRecycler;
    private Map<String, DragViewItem> dragItems;
    //记录myConfigView当前类型
    private int currentType = -100;
    private View itemContainer;
    private Button backButton;
    private ConfigRcvAdapter adapter;
    //存储菜单左侧的选项
    private List<IntegerValue> items;
    //记录所有List<ConfigView>对象
    private Map<String, ConfigView> configViews;
    /**
     * 按下back键要退出时, 为true表示mData有修改, 其它情况下均为false
     */
    private boolean styleChanged = false;
    //记录是否已注册到EventBus2
    private boolean busRegistered = false;

    /**
     * initViews leaves the container at alpha 0, so the first show() fades it in from transparent.
     */
    public DragViewMacroContainer(Context context) {
        super(context);
        initViews(context);
        dragItems = new ArrayMap<>();
    }

    //初始化布局
    private void initViews(Context context) {
        //初始化
        rootView = LayoutInflater.from(context).inflate(R.layout.drag_view_config, null);
        addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setAlpha(0.0f);
        itemContainer = rootView.findViewById(R.id.item_container);
        keyView = rootView.findViewById(R.id.drag_key);
        bgScaleView = rootView.findViewById(R.id.drag_bg_scale);
        keyBgView = rootView.findViewById(R.id.drag_key_bg);
        bgView = rootView.findViewById(R.id.drag_bg);
        keyItemParent = rootView.findViewById(R.id.drag_key_item_parent);
        docText = rootView.findViewById(R.id.drag_config_stv_doc);
        funcStateText = rootView.findViewById(R.id.drag_config_state_func);
        configContainer = rootView.findViewById(R.id.drag_config_fl_container);
        itemsRecycler = rootView.findViewById(R.id.drag_config_rcv_items);
        backButton = rootView.findViewById(R.id.drag_config_back);
        stateText = rootView.findViewById(R.id.drag_config_state);
        //构造菜单集合
        items = new ArrayList<>();
        configViews = new HashMap<>();
        //设置菜单的显示
        adapter = new ConfigRcvAdapter(getContext(), items);
        // Each cached ConfigView is cleared before the fade-out; writing data back to the item
        // happens later, in onHidden at the end of the fade.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Map.Entry<String, ConfigView> configViewEntry : configViews.entrySet()) {
                    configViewEntry.getValue().onClear();
                }
                hide();
            }
        });
        adapter.setOnItemClickListener((adapter, view, position) -> onItemSelected(adapter, view, position));
        itemsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        itemsRecycler.setAdapter(adapter);
    }

    /**
     * item被点击时回调
     *
     * @param adapter  设配器
     * @param view     当前item界面
     * @param position item的位置
     */
    private void onItemSelected(BaseQuickAdapter adapter, View view, int position) {
        // Header rows are ignored. For a macro key the highlighted row depends on shiftActive: it
        // is the type 4 row when shift is on, otherwise the type 10 row, while focus stays on the
        // tapped row. For example, with shift on, tapping the type 1 row turns type into 4 and
        // highlights findItemPosition(4). Other items highlight the tapped row itself.
        IntegerValue item = items.get(position);
        if (!item.isHeader) {
            int type = item.t;
            int selectedPos;
            if (configItem instanceof DragViewMacroKey) {
                // Type 10 turns shift off. If the type 4 panel is showing, it moves back to the
                // type 1 panel with the type 1 row highlighted; otherwise it only reapplies the
                // theme and keeps the current panel.
                if (type == 10) {
                    ((DragViewKey) configItem).shiftActive = false;
                    funcStateText.setText(getResources().getString(R.string.drag_config_func_single_key));
                    this.adapter.setSelectedPosition(position);
                    if (currentType == 4) {
                        bindItem(position, findItemPosition(1));
                        updateTexts(1);
                        switchType(1);
                    } else {
                        applyTheme(configItem.getThemeByCurData());
                    }
                    return;
                }
                if (type == 1) {
                    if (((DragViewKey) configItem).shiftActive) {
                        type = 4;
                    }
                }
                if (((DragViewKey) configItem).shiftActive) {
                    selectedPos = findItemPosition(4);
                } else {
                    selectedPos = findItemPosition(10);
                }
            } else {
                selectedPos = position;
            }
            switchType(type);
            bindItem(selectedPos, position);
            updateTexts(type);
        }
    }

    //查找指定类型在items中的位置
    private int findItemPosition(int type) {
        // The type is first mapped through KeyConfigHelper.mapKeyCodeForMode, then the first
        // non-header row whose t matches is returned; -1 means no row matches.
        type = KeyConfigHelper.mapKeyCodeForMode(type);
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isHeader) {
                if (items.get(i).t == type) {
                    return i;
                }
            }
        }
        return -1;
    }

    //应用主题
    private void applyTheme(DragKeyState theme) {
        theme.applyToViews(bgScaleView, keyBgView, keyView, bgView);
    }

    /**
     * @param adapterSelPos 高亮位置
     * @param recyclerPos   滚动到的位置
     */
    private void bindItem(int adapterSelPos, int recyclerPos) {
        // The highlight and the scroll focus can differ, as in onItemSelected where the highlight
        // follows the shift state but focus stays on the tapped row.
        adapter.setSelectedPosition(adapterSelPos);
        adapter.setFocusPosition(recyclerPos);
    }

    private OnExitListener exitListener;

    /*=========================================== 对外提供接口 ===========================================*/
    //设置菜单退出监听
    public void setOnExitListener(OnExitListener listener) {
        exitListener = listener;
    }

    //显示View
    public void show() {
        // onShow runs first so the view is visible and listening for bus events before the fade-in
        // starts.
        onShow();
        animateIn();
    }

    //显示配置选择View
    public void onShow() {
        MelvivanLog.warn(TAG, "show config");
        setVisibility(VISIBLE);
        EventBus2.getInstance().addListener(this);
        // Lets onAttachedToWindow and onDetachedFromWindow re-add or remove the bus listener only
        // while the panel is open.
        busRegistered = true;
    }

    public void hide() {
        animateOut();
    }

    /**
     * Called at the end of animateOut's fade. The showing ConfigView's data must be read before
     * switchType(-100) removes it from configContainer. If no panel is showing, the item is only
     * told whether the style changed.
     */
    public void onHidden() {
        EventBus2.getInstance().removeListener(this);
        busRegistered = false;
        MelvivanLog.warn(TAG, "hide, style changed:%s; mData:%s.", styleChanged, configItem.getData());
        if (getCurShowingConfigView() != null) {
            configItem.setDataAnimated(getCurShowingConfigView().getData(), styleChanged);
        } else {
            configItem.onAnimationChanged(styleChanged);
        }
        switchType(-100);
        currentType = -100;
        setVisibility(GONE);
        if (exitListener != null) {
            exitListener.onExit();
        }
    }

    //设置配置选择View的动画
    int centerX, centerY, itemSize;

    //配置选择View的进入动画
    private void animateIn() {
        //设置显示item的位置
        if (configItem != null && keyView != null) {
            itemContainer.setVisibility(INVISIBLE);
            int[] displayPos = new int[2];
            keyView.getLocationInWindow(displayPos);
            // When the preview's window x is 0, a fixed spot is used instead: a quarter of the
            // screen width minus 20dp, 40dp from the top. For example, a 1080px-wide screen at
            // density 3 gives x = 270 − 60 = 210 and y = 120.
            if (displayPos[0] == 0) {
                displayPos[0] = ScreenUtils2.getScreenWidth(getContext()) / 4 - DensityUtils.dpToPx(getContext(), 20.0f);
                displayPos[1] = DensityUtils.dpToPx(getContext(), 40.0f);
            }
            int cx = displayPos[0] + keyView.getWidth() / 2;
            int cy = displayPos[1] + keyView.getHeight() / 2;
            // displayPos is reused for the item's own location. The item's width serves as its
            // size on both axes when its centre is computed.
            configItem.getLocationInWindow(displayPos);
            itemSize = configItem.getWidth();
            centerX = displayPos[0] + itemSize / 2;
            centerY = displayPos[1] + itemSize / 2;
            // The item moves in 300 ms, and the container fade waits 300 ms before starting. The
            // menu stays invisible until that fade ends.
            configItem.setAnimDuration(300);
            configItem.moveToCenter(cx, cy);
            configItem.bringToFront();
        }
        //容器的动画
        animate().alpha(1.0f).setDuration(300L).setStartDelay(300L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                itemContainer.setVisibility(VISIBLE);
            }
        }).start();
    }

    //配置选择View的退出动画
    private void animateOut() {
        //item动画
        if (configItem != null) {
            // The menu is hidden at once while the item moves back to the centre recorded by
            // animateIn. onHidden runs only when the 300 ms fade completes.
            itemContainer.setVisibility(INVISIBLE);
            configItem.moveToPosition(centerX, centerY, true);
        }
        animate().alpha(0.0f).setDuration(300L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                onHidden();
            }
        }).start();
    }

    //获取当前显示的配置View
    private ConfigView getCurShowingConfigView() {
        // Returns the first child that is a ConfigView, or null when the container is empty.
        int count = configContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            if (configContainer.getChildAt(i) instanceof ConfigView) {
                return (ConfigView) configContainer.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * 设置配置View对象
     *
     * @param mView
     */
    public void setConfigDragViewItem(DragViewItem mView) {
        configItem = mView;
    }

    //刷新items, 使变换时变为默认的选中的状态
    public void refreshItems() {
        // For a DragViewKey the menu is rebuilt from the click/slide items. MacroKeyBean types
        // 101, 102 and 103 map to panel keys 1001, 1002 and 1003; any other macro type logs a
        // warning and uses 1. Other data keeps key 0. For example, type 102 gives key 1002, the
        // slide panel. The row is looked up now, and the selection is applied 10 ms later.
        Object item = configItem.getData();
        int key = 0;
        if (configItem instanceof DragViewKey) {
            items.clear();
            items.addAll(KeyConfigHelper.getClickSlideItems());
            if (item instanceof MacroKeyBean) {//如果当前的Item是可执行的
                MacroKeyBean key_item = (MacroKeyBean) item;
                switch (key_item.getType()) {
                    case 101:
                        key = 1001;
                        break;
                    case 102:
                        key = 1002;
                        break;
                    case 103:
                        key = 1003;
                        break;
                    default:
                        MelvivanLog.warn(TAG, "unkown type:%d.", key_item.getType());
                        key = 1;
                        break;
                }
            }
        }
        int finalPos = findItemPosition(key), finalKey = key;
        postDelayed(() -> restoreSelection(finalPos, finalKey), 10L);
    }

    private void restoreSelection(int pos, int key) {
        // The same row gets both highlight and focus, then the panel is switched and the texts are
        // loaded from that row's t.
        bindItem(pos, pos);
        switchType(key);
        try {
            updateTexts(items.get(pos).t);
        } catch (Exception ex) {
        }
    }

    // Forward every intercepted touch event before the default handling.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // IdleTimer sees every event passing through this container. The default interception
        // result is returned unchanged, so children still receive their touches.
        IdleTimer.getInstance().handleMotionEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    // Load the dynamic document of current selected/focused function and it's current
    // set mData.
    private void updateTexts(int key) {
        String doc;
        // -100 clears both texts and leaves the layout weights and back-button label as they are.
        if (key == -100) {//清空状态key
            docText.setText("");
            stateText.setText("");
            return;
        }
        doc = KeyConfigHelper.getDocText(getContext(), key);
        //设置docText的weight,根据不同的情况设置docText的weight
        if (key == -1) {
            LinearLayout.LayoutParams docLayoutParam = (LinearLayout.LayoutParams) docText.getLayoutParams();
            docLayoutParam.weight = 3.0f;
            docText.setLayoutParams(docLayoutParam);
            LinearLayout.LayoutParams contianerLayoutParaa = (LinearLayout.LayoutParams) configContainer.getLayoutParams();
            contianerLayoutParaa.weight = 4.0f;
            configContainer.setLayoutParams(contianerLayoutParaa);
            backButton.setText(R.string.confirm);
        } else {
            backButton.setText(R.string.drag_config_btn_save);
        }
        docText.setText(doc);
        // shiftActive时, 类型4显示类型1的提示
        if (key == 4 && (configItem instanceof DragViewKey) && ((DragViewKey) configItem).shiftActive) {
            stateText.setText(KeyConfigHelper.getTipText(getContext(), 1));
        } else {
            stateText.setText(KeyConfigHelper.getTipText(getContext(), key));
        }
    }

    //显示item对应的View
    private void switchType(int type) {
        // Any real type clears the container first through the -100 branch. It then reuses the
        // ConfigView cached under the type's string, or creates one for 1001, 1002 or 1003 and
        // sets the macro bean's type to 101, 102 or 103, which is the reverse of refreshItems'
        // mapping. Any other type leaves the panel and texts empty. A type equal to currentType
        // returns early, so reselecting the shown panel keeps it as it is.
        MelvivanLog.debug(TAG, "type:" + type);
        ConfigView CV = null;
        styleChanged = false;
        if (type == -100) {//如果是清除取消按键的状态
            for (int pos = 0; pos < configContainer.getChildCount(); pos++) {
                ((ConfigView) configContainer.getChildAt(pos)).onHide();
            }
            configContainer.removeAllViews();
            return;
        }
        if (type == currentType) return;
        currentType = type;
        // currentType is already updated here; the -100 branch only hides and removes children and
        // does not touch it.
        switchType(-100);
        String typeStr = String.valueOf(type);
        //刷新
        if (configViews.get(typeStr) != null) {
            CV = configViews.get(typeStr);
            ((ConfigView) CV).resetScrollHint();
        } else {
            switch (type) {
                case 1001:
                    CV = new DragViewConfigKeyMacroClickUtman(getContext());
                    ((MacroKeyBean) configItem.getData()).setType(101);
                    break;
                case 1002:
                    CV = new DragViewConfigKeyMacroSlideUtman(getContext());
                    ((MacroKeyBean) configItem.getData()).setType(102);
                    break;
                case 1003:
                    CV = new DragViewConfigKeyMacroMobaUtman(getContext());
                    ((MacroKeyBean) configItem.getData()).setType(103);
                    break;
                default:
                    switchType(-100);
                    updateTexts(-100);
                    break;
            }
            //需要对象对listener赋值, 但在null时赋值会crash
            if (CV != null) {
                configViews.put(typeStr, CV);
                CV.setOnDataChangedListener(this);
            }
        }
        if (CV != null) {
            CV.setCurConfigView(configItem);
            addConfigView(CV);
            CV.onShow();
        }
        applyTheme(configItem.getThemeByCurData());

    }

    //显示配置设置View
    private void addConfigView(View view) {
        // A view already in the container is not added again. A new one is sized to the
        // container's measured width and height at the time of adding.
        if (configContainer.indexOfChild(view) < 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    configContainer.getMeasuredWidth(), configContainer.getMeasuredHeight());
            params.leftMargin = 0;
            params.topMargin = 0;
            configContainer.addView(view, params);
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * reset() is called when this view is attached to a window and release() when it is detached.
     */
    private Releasable parentListener;

    /**
     * set parent life status listener
     *
     * @param l parent life status listener
     */
    public void setOnParentLifeStatusListener(Releasable l) {
        parentListener = l;
    }

    @Override
    public boolean onEvent(EventBus2.Event event) {
        // Event 10 reapplies the item's theme and consumes the event; every other event returns
        // false.
        switch (event.what) {
            case 10:
                applyTheme(configItem.getThemeByCurData());
                return true;
        }
        return false;
    }

    @Override
    public void onDataChanged() {
        // Records that the shown ConfigView edited its data; onHidden passes this flag to the
        // item.
        styleChanged = true;
    }

    @Override
    protected void onAttachedToWindow() {
        if (null != parentListener) {
            parentListener.reset();
        }
        // The listener is re-added only if the panel was open when the view was detached, which
        // matches the removal in onDetachedFromWindow.
        if (busRegistered) {
            EventBus2.getInstance().addListener(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (null != parentListener) {
            parentListener.release();
        }
        if (busRegistered) {
            EventBus2.getInstance().removeListener(this);
        }
        super.onDetachedFromWindow();
    }

    /*=========================================== 回调 ===========================================*/
    public interface OnExitListener {
        void onExit();
    }
}
