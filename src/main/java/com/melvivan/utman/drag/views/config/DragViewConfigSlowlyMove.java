/*
 * Sets the walk key of a DirectionBean from the next key press while the panel is shown. onShow
 * turns on ignoreTouch and shows the current key's name. onPositionChanged stores each key
 * reported with type 1 while ignoreTouch is on, and onHide turns it off again.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.DirectionBean;

import app.touch.KeyCodeNames;

public class DragViewConfigSlowlyMove extends ConfigView {

    private static final String TAG = DragViewConfigSlowlyMove.class.getSimpleName();
    private Context context;
    private DirectionBean directionBean;
    private TextView descriptionView;
    public DragViewConfigSlowlyMove(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void initHandler(View mView) {
        descriptionView =  mView.findViewById(R.id.trigger_key_description);
    }

    @Override
    protected void refreshView(boolean isSelected, boolean op) {

    }

    @Override
    public void onHide() {
        ignoreTouch = false;
    }
    @Override
    public void onShow() {
        super.onShow();
        ignoreTouch = true;
        // Expects the data to be a DirectionBean; a walk keycode of 0 or below leaves the
        // description as the layout set it.
        directionBean = (DirectionBean) getData();
        if(directionBean.getKeycode_walk()>0){
            descriptionView.setText(context.getString(R.string.drag_view_config_int_slowly_mode_key_description,KeyCodeNames.getKeyName(directionBean.getKeycode_walk())));
        }

    }
    @Override
    public void onPositionChanged(int keyCode, int type) {
        // Only type 1 reports while the panel is shown get through; each one replaces the stored
        // key and the name on screen.
        if(!ignoreTouch || type != 1){
            return;
        }else {
            String keyName = KeyCodeNames.getKeyName(keyCode);
            MelvivanLog.info(TAG,"onKey, %s(%d) is pressed; action:%d.", keyName, keyCode, type);
            descriptionView.setText(context.getString(R.string.drag_view_config_int_slowly_mode_key_description,keyName));
            directionBean.setKeycode_walk(keyCode);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_view_config_slowly_move_move;
    }
}
