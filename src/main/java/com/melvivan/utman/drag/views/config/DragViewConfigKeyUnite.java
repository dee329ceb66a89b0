/*
 * Lets the user link a second key to the key held by the shown KeyBean, picked from a scrolling
 * wheel of key names. The constructor builds the candidate key codes once from the drag view map
 * through KeyConfigHelper.excludeRuledKeys. onShow reads the KeyBean from getData and calls
 * onConfigChanged with true only for types 1001 and 1002. When refreshView is checked and
 * notified, it sets type 1 and binds the bean: the key's name goes in the center text and the
 * wheel selection is aligned with the bean's shift key. Picking a wheel row writes that code back
 * as the shift key and dispatches event 10 on EventBus2.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.view.View;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.LogUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.touch.EventBus2;
import app.touch.KeyCodeNames;
import app.touch.KeyConfigHelper;
import app.touch.KeyNameAdapter;

/**
 * 按键联动
 */
public class DragViewConfigKeyUnite extends ConfigView {

    private static final String logTag = DragViewConfigKeyUnite.class.getSimpleName();
    /**
     * Bean being edited. It stays null until onShow finds a KeyBean in getData, and the wheel
     * listener and refreshView both skip their work while it is null.
     */
    private KeyBean keyBean;
    private SuperTextView centerTextView;
    /***** 联动Wheel 滚动控件区  ****/
    private KeyNameAdapter wheelAdapter;
    private WheelView wheelView;

    /***** 支持配置联动的Key List集合 *****/
    private List<String> shiftKeys;

    private Map<String, DragViewItem> dragViewItems;

    public DragViewConfigKeyUnite(Context context, Map<String, DragViewItem> dragViewItems) {
        super(context);
        this.dragViewItems = dragViewItems;
        // Computed once here, so the candidate list does not change while this view lives. Each
        // entry must parse as an int, because bindKeyBean, buildNameList and the wheel listener
        // all call Integer.parseInt on it.
        shiftKeys = KeyConfigHelper.excludeRuledKeys(this.dragViewItems);
    }

    @Override
    public void onShow() {
        super.onShow();
        LogUtils.warn(logTag, "notifyDataChanged:" + getData());
        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();
            // Only these two types open as checked; every other type, including 1, opens
            // unchecked.
            if (keyBean.getType() == 1001 || keyBean.getType() == 1002) {
                onConfigChanged(true);
            } else {
                onConfigChanged(false);
            }
        }
    }

    @Override
    protected void initHandler(View contentView) {
        super.initHandler(contentView);
        centerTextView = (SuperTextView) contentView.findViewById(R.id.drag_config_container_center_stv);
        wheelView = (WheelView) contentView.findViewById(R.id.drag_config_container_wheel_view);

        // The selected row is drawn white and 1.2 times larger, the other rows gray, on a
        // transparent background.
        WheelView.WheelViewStyle d = new WheelView.WheelViewStyle();
        d.backgroundColor = getResources().getColor(R.color.transparent);
        d.selectedTextColor = getResources().getColor(R.color.white);
        d.textColor = getResources().getColor(R.color.gray2);
        d.holoBorderColor = getResources().getColor(R.color.white);
        d.selectedTextZoom = 1.2f;
        wheelView.setStyle(d);
        wheelView.setSkin(WheelView.Skin.Holo);
        wheelAdapter = new KeyNameAdapter(getContext());
        wheelView.setWheelAdapter(wheelAdapter);
        wheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int p, Object o) {

                LogUtils.debug(logTag, "onItemSelected > p:%d; o:%s.", p, o);
                // p is used as an index into shiftKeys, which works because the wheel rows were
                // built from shiftKeys in the same order. The guard ignores selections made before
                // a bean is shown or when there are no candidates.
                if (null != keyBean && shiftKeys.size() > 0) {
                    notifyDataChanged();
                    keyBean.setShiftkey(Integer.parseInt(shiftKeys.get(p)));
                    EventBus2.getInstance().dispatchEvent(new EventBus2.Event(10));
                }
            }
        });
    }


    private void bindKeyBean(KeyBean data) {
        if (data == null) {
            LogUtils.warn(logTag, "data==null");
            return;
        }
        // The center text shows the name of the bean's own key code, not the linked key.
        String keyName = KeyCodeNames.getKeyName(data.getKeycode());
        centerTextView.setText(keyName);

        List<String> list = buildNameList(data);
        // With no candidates the wheel keeps its old rows and the shift key is left untouched;
        // returning here also keeps shiftKeys.get(0) below from running on an empty list.
        if (list.size() == 0) {
            return;
        }
        LogUtils.warn(logTag, "mMvData:" + list);
        wheelAdapter.setItems(list);

        int current = 0;
        int key = data.getShiftkey();
        // A positive shift key is looked up by value. With shiftKeys ["30","48"] and shift key 48,
        // the loop stops at i = 1 and row 1 is selected. A key that is not in the list, or a key
        // of zero or less, is replaced by the first candidate, and row 0 is selected.
        if (key>0){
            boolean found = false;
            int i = 0;
            for (i = 0; i < shiftKeys.size(); i++) {
                if (key == Integer.parseInt(shiftKeys.get(i))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                current = 0;
                data.setShiftkey(Integer.parseInt(shiftKeys.get(0)));
            } else {
                current = i;
            }
        }else {
            data.setShiftkey(Integer.parseInt(shiftKeys.get(0)));
        }

        wheelView.setSelection(current);

    }

    @Override
    protected void refreshView(boolean isChecked, boolean isNotify) {
        // Without notify, neither branch changes the bean. When unchecked and notified, type 1 is
        // written without rebinding.
        if (isChecked) {
            if (isNotify && keyBean != null) {
                if (keyBean.getType() != 1)
                    keyBean.setType(1);
                bindKeyBean(keyBean);
            }
        } else {
            if (isNotify && keyBean != null)
                keyBean.setType(1);
        }

    }

    /**
     * The parameter is not read. Names come from shiftKeys in order, one per entry, so list
     * positions match shiftKeys indexes.
     */
    private List<String> buildNameList(KeyBean keyBean) {
        List<String> list = new ArrayList<>();
        for (String s : shiftKeys) {
            list.add(KeyCodeNames.getKeyName(Integer.parseInt(s)));
        }
        return list;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_unite_view;
    }
}
