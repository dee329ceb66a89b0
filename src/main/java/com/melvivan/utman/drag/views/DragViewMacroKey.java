/*
 * Specialises the key drag view to hold a MacroKeyBean. The bean is built from a tap point, built
 * from a swipe's start and end points, or supplied whole. On each animation refresh, zooming is
 * turned off and the bean and this view are passed to the macro manager so it can update its key
 * pair. A second instance can be linked as the mirror view.
 */
package com.melvivan.utman.drag.views;

import android.content.Context;

import com.melvivan.utman.drag.widget.macro.MacroManagerUtman;
import com.melvivan.utman.touchservice.entity.MacroKeyBean;

public class DragViewMacroKey extends DragViewKey {

    /**
     * 镜像
     */
    private DragViewMacroKey dupKey;
    private MacroManagerUtman macroManager;

    public DragViewMacroKey(Context context, MacroManagerUtman macroManager) {
        super(context);
        this.macroManager = macroManager;
    }

    public DragViewMacroKey getDupKey() {
        return dupKey;
    }

    public void setDupKey(DragViewMacroKey key) {
        this.dupKey = key;
    }

    /**
     * Replaces the bound data with a fresh bean that has only type, id and start point set; end
     * coordinates are not set here.
     */
    public void setTapMacroData(int type, int id, int dx, int dy) {
        MacroKeyBean data = new MacroKeyBean();
        data.setType(type);
        data.setId(id);
        data.setStartX(dx);
        data.setStartY(dy);
        this.data = data;
    }

    public void setSwipeMacroData(int type, int id, int sx, int sy, int ex, int ey) {
        MacroKeyBean data = new MacroKeyBean();
        data.setType(type);
        data.setId(id);
        data.setStartX(sx);
        data.setStartY(sy);
        data.setEndX(ex);
        data.setEndY(ey);
        this.data = data;
    }

    public void setMacroData(MacroKeyBean data) {
        this.data = data;
    }

    @Override
    public void onAnimationChanged(boolean updateData) {
        this.setCanZoom(false);
        // The manager is told only when the bound object really is a MacroKeyBean, so other data
        // leaves the key pair alone.
        if (data instanceof MacroKeyBean) {
            MacroKeyBean macroKeyBean = (MacroKeyBean) data;
            this.macroManager.updateKeyPair(macroKeyBean, this);
        }
    }
}
