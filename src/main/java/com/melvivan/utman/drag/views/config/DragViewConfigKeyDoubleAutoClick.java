/*
 * Configuration panel for a key in its double-auto-click state, editing a KeyBean taken from the
 * panel's data. onShow adopts the bean, calls onConfigChanged(true) and loads the bean's frequency
 * into the seek bar, whose listener writes changes back to the bean. When a change is flagged,
 * refreshView sets the bean's type to 19 for double or to 1 otherwise.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.view.View;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.KeyBean;

/**
 * Description :点动键-双击状态
 */
public class DragViewConfigKeyDoubleAutoClick extends ConfigView {

    private KeyBean keyBean;
    private BubbleSeekBar seekBar;

    public DragViewConfigKeyDoubleAutoClick(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        // Data of any other type is ignored, leaving keyBean and the seek bar as they were.
        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();
            MelvivanLog.info(TAG7, keyBean.toString());
            onConfigChanged(true);
            // seekBar is assigned in initHandler, so that method must have run before onShow.
            seekBar.setProgress(keyBean.getFreq());
        }
    }

    @Override
    protected void initHandler(View rootView) {
        seekBar = rootView.findViewById(R.id.drag_config_container_center_below_seekbar);
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if (keyBean != null) {
                    keyBean.setFreq(progress);
                }
            }
        });
    }

    @Override
    protected void refreshView(boolean isDouble, boolean isChange) {
        if (isDouble) {
            if (isChange) {
                keyBean.setType(19);
                keyBean.setEndX(keyBean.getX());//模拟第二次点击也是一个点 坐标一样
                keyBean.setEndY(keyBean.getY());

            }
        } else {
            if (isChange) {
                keyBean.setType(1);
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_key_double_auto_click;
    }
}
