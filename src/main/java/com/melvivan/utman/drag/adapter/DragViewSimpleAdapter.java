/*
 * Fills two-text rows with a key name and a description for each DragViewItem, choosing both by
 * the type of the item's data bean. An empty or null description falls back to the name, so the
 * value column then shows the name.
 */
package com.melvivan.utman.drag.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.touchservice.entity.DirectionBean;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.MotionBean;
import com.melvivan.utman.touchservice.entity.MouseBean;

import app.touch.KeyCodeNames;

public class DragViewSimpleAdapter extends BaseQuickAdapter<DragViewItem,BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, DragViewItem item) {
        String desc = "";
        String name = "";
        if (item.getData() instanceof KeyBean) {
            desc = ((KeyBean) item.getData()).getDesc();
            name = KeyCodeNames.getKeyName(((KeyBean) item.getData()).getKeycode());
            // A non-zero shift key is prefixed, giving "shiftName+keyName".
            if(((KeyBean) item.getData()).getShiftkey() != 0){
                name = KeyCodeNames.getKeyName(((KeyBean) item.getData()).getShiftkey())+"+"+name;
            }
            // For key type 10, the name is rebuilt from the keycode minus a fixed offset chosen by
            // the item's tag, which drops any shift prefix. For example, with tag TAG_DOUBLE_ONE,
            // a keycode of 23005 is named as keycode 5. Other tags keep the name built above.
            if(((KeyBean) item.getData()).getType() == 10){
                if(item.getTag().equals("TAG_DOUBLE_ONE")){
                    name = KeyCodeNames.getKeyName(((KeyBean) item.getData()).getKeycode()-23000);
                }else if(item.getTag().equals("TAG_DOUBLE_TWO")){
                    name = KeyCodeNames.getKeyName(((KeyBean) item.getData()).getKeycode()-24000);
                }
            }
        } else if (item.getData() instanceof MotionBean) {
            desc = ((MotionBean) item.getData()).getDesc();
            // motion id 1 is the left stick
            if(((MotionBean) item.getData()).getMotionId() == 1){
                name = "LS";
            }else{
                name = "RS";
            }
        }else if(item.getData() instanceof MouseBean){
            desc = ((MouseBean) item.getData()).getDescription();
            name = mContext.getResources().getString(R.string.drag_config_key_moba_dor_mouse);
        }else if(item.getData() instanceof DirectionBean){
            desc = ((DirectionBean) item.getData()).getDesc();
            name = mContext.getResources().getString(R.string.drag_simple_key_desc);
        }else{
            // Items without a known bean are named from their own key, and that name doubles as
            // the description.
            name = KeyCodeNames.getKeyName(item.getKey());
            desc = name;
        }

        if("".equals(desc) || desc == null)
            desc = name;

        helper.setText(R.id.drag_view_simple_container_item_key,name);
        helper.setText(R.id.drag_view_simple_container_item_value,desc);

    }

    /**
     * The constructor is protected, so only this package or a subclass can create the adapter; it
     * passes 0 to the base constructor.
     */
    protected DragViewSimpleAdapter() {
        super(0);
    }
}
