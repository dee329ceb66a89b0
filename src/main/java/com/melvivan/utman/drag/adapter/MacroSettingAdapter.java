/*
 * List adapter that shows one row per recorded macro group in a MacroView. A row can select its
 * group, which marks that group's points for drawing, and can move the group's timing earlier or
 * later. Group delay and shifting are both computed from the PointActionBean deltime values in the
 * groups map, which starts as the MacroView helper's map and is replaced by setMacroData. Shifting
 * edits those beans in place, so the MacroView sees the new times.
 */
package com.melvivan.utman.drag.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.coorchice.library.SuperTextView;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.widget.macro.MacroView;
import com.melvivan.utman.touchservice.entity.PointActionBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MacroSettingAdapter extends BaseQuickAdapter<MacroSettingAdapter.MacroItem,BaseViewHolder>{
    private Map<String , List<PointActionBean>> groups;
    private MacroView macroView;
    public MacroSettingAdapter(MacroView macroView) {
        // Starts with no rows; rows only appear after setMacroData.
        super(R.layout.drag_config_setting_record_macro_container_item, new ArrayList());
        groups = macroView.getMacroHelper().getActionsByPointer();
        this.macroView = macroView;
        SuperTextView header = new SuperTextView(macroView.getContext());
        header.setText(R.string.drag_config_macro_setting_header_desc);
        // Header padding is 10 dp on the sides and 20 dp at top and bottom, converted by the macro
        // helper.
        header.setPadding(macroView.getMacroHelper().dpToPx(10),macroView.getMacroHelper().dpToPx(20),macroView.getMacroHelper().dpToPx(10),macroView.getMacroHelper().dpToPx(20));
        header.setBackgroundColor(macroView.getResources().getColor(R.color.blue2));
        addHeaderView(header);
    }

    @Override
    protected void convert(BaseViewHolder helper, MacroSettingAdapter.MacroItem item) {
        View container = helper.getView(R.id.drag_config_setting_record_macro_item_container);
        helper.setBackgroundColor(R.id.drag_config_setting_record_macro_item_container, item.selected ? container.getResources().getColor(R.color.half_orange_normal) : container.getResources().getColor(R.color.half_blue));
        helper.setText(R.id.drag_config_macro_setting_title,
                String.format(mContext.getString(R.string.drag_config_macro_setting_item_pointer_desc), item.groupName));

        helper.setOnClickListener(R.id.drag_config_macro_setting_speed_down, v -> MacroSettingAdapter.this.onSpeedDownClick(item, v));
        helper.setOnClickListener(R.id.drag_config_macro_setting_speed_up, v -> MacroSettingAdapter.this.onSpeedUpClick(item, v));
        helper.setText(
                R.id.drag_config_macro_setting_speed,
                getGroupDelay(item.groupName)/1000f + mContext.getString(R.string.second)
        );
        helper.setOnClickListener(R.id.drag_config_macro_setting_title, v -> MacroSettingAdapter.this.onTitleClick(item, v));
    }

    /**
     * The step depends on the current delay: a 250 delay has step 100, so it becomes 150. The
     * whole list is refreshed because shifting can also move other groups.
     */
    private void onSpeedDownClick(MacroItem item, View v) {
        shiftGroupDelay(item.groupName, -getSpeedStep(item.groupName));
        notifyDataSetChanged();
    }

    private void onSpeedUpClick(MacroItem item, View v) {
        shiftGroupDelay(item.groupName, getSpeedStep(item.groupName));
        notifyDataSetChanged();
    }

    /**
     * The points are re-marked and the view redrawn on every tap, but row highlights are rebuilt
     * only when the tapped row was not already selected.
     */
    private void onTitleClick(MacroItem item, View v) {
        //标记当前选中组的轨迹
        chooseGroup(item.groupName);
        macroView.invalidate();
        if (!item.selected) {
            for (MacroItem groupMacroItem : getData()) {
                groupMacroItem.selected = false;
            }
            item.selected = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Sets choose to 1 on every bean of the named group and 0 on all others, so exactly one group
     * is marked.
     */
    private void chooseGroup(String groupName) {
        for (Map.Entry<String, List<PointActionBean>> entry : groups.entrySet()) {
            if (!groupName.equals(entry.getKey())) {
                for (PointActionBean bean : entry.getValue()) {
                    bean.setChoose(0);
                }
            } else {
                for (PointActionBean bean : entry.getValue()) {
                    bean.setChoose(1);
                }
            }
        }
    }

    /**
     * Rows follow the map's key iteration order and all start unselected.
     */
    public void setMacroData(@Nullable Map<String, List<PointActionBean>> ud) {
        List<MacroItem> newData = new ArrayList<MacroItem>();
        for (String key : ud.keySet()) {
            newData.add(new MacroItem(key, false));
        }

        super.setNewData(newData);

        groups  = ud;
    }

    // 变速：调整本组所有点的延迟，并顺延受本组抬起点影响的其他组
    private void shiftGroupDelay(String groupName, int i) {
        // A delay already at 0 cannot be reduced further.
        if (getGroupDelay(groupName) == 0l && i < 0) {
            return;
        }

        // No break, so origin ends up as the last action-1 bean in list order; a group without one
        // cannot be shifted.
        PointActionBean origin = null;
        for (PointActionBean bean : groups.get(groupName)) {
            if (bean.getAction() == 1) {
                origin = bean;
            }
        }

        if (origin == null) {
            return;
        }

        // 其他组中同一触点、在本组抬起之后按下的，整组延迟时间也要改变
        for (Map.Entry<String, List<PointActionBean>> entry : groups.entrySet()) {
            if (groupName.equals(entry.getKey())) {
                continue;
            }

            boolean shouldShift = false;
            for (PointActionBean bean : entry.getValue()) {
                if (bean.getId() == origin.getId() &&
                        bean.getAction() == 0 &&
                        origin.getDeltime() <= bean.getDeltime()) {
                    shouldShift = true;
                }
            }

            if (shouldShift) {
                for (PointActionBean bean : entry.getValue()) {
                    bean.setDeltime(bean.getDeltime() + i);
                }
            }
        }

        for (PointActionBean bean : groups.get(groupName)) {
            bean.setDeltime(bean.getDeltime() + i);
        }
    }

    // 组延迟：本组第一个按下点的时间，减去其他组中同一触点在其之前最近一次抬起的时间
    private long getGroupDelay(String groupName) {
        long delay;

        PointActionBean selectBean = null;
        // The first action-0 bean in list order is used; a group without one reports 0.
        for (PointActionBean bean : groups.get(groupName)) {
            if (bean.getAction() == 0) {
                selectBean = bean;
                break;
            }
        }

        if (selectBean == null) {
            return 0l;
        }

        long last = 0l;
        for (Map.Entry<String, List<PointActionBean>> entry : groups.entrySet()) {
            if (groupName.equals(entry.getKey())) {
                continue;
            }

            for (PointActionBean bean : entry.getValue()) {
                if (bean.getId() == selectBean.getId() &&
                        bean.getAction() == 1 &&
                        bean.getDeltime() <= selectBean.getDeltime()) {
                    last = Math.max(last, bean.getDeltime());
                }
            }
        }

        if (last != 0) {
            delay = selectBean.getDeltime() - last;
        } else {
            delay = selectBean.getDeltime();
        }

        return delay;
    }

    /**
     * Larger delays take coarser steps: 5 gives 1, 50 gives 10, 5999 gives 500 and 6000 gives
     * 1000.
     */
    private int getSpeedStep (String groupName) {
        int step;

        long curDelay = getGroupDelay(groupName);

        if (curDelay < 10l) {
            step = 1;
        } else if (curDelay < 100l) {
            step = 10;
        } else if (curDelay < 1000l) {
            step = 100;
        } else if (curDelay < 6000l) {
            step = 500;
        } else {
            step = 1000;
        }

        return step;
    }

    // 组录制信息
    public class MacroItem {
        String groupName;
        boolean selected;

        MacroItem(String name, boolean selected) {
            this.groupName = name;
            this.selected = selected;
        }
    }
}
