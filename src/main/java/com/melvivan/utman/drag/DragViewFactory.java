/*
 * Creates draggable overlay views on demand from a type value, giving each one the factory's
 * context and enabled flag. A factory comes either from obtain, which borrows the context held by
 * FloatViewManager, or from of, which takes a caller's context. create picks a constructor by enum
 * value and, for most types, returns the result of setDataBound(enabled). The builder type instead
 * returns a DragViewHolder. Types with no branch return null, so callers must cast the Object
 * result and check for null.
 */
package com.melvivan.utman.drag;

import android.content.Context;
import android.support.annotation.NonNull;

import com.melvivan.utman.drag.views.DragViewDor;
import com.melvivan.utman.drag.views.DragViewKey;
import com.melvivan.utman.drag.views.DragViewMotion;
import com.melvivan.utman.drag.views.DragViewMouse;
import com.melvivan.utman.drag.views.DragViewTouch;
import com.melvivan.utman.drag.views.DragViewWheel;
import com.melvivan.utman.drag.views.base.DragViewItem;

/**
 * 悬浮按键工厂
 */
public class DragViewFactory {

    /**
     * Only seven of these values have a branch in create; DRAGVIEWMENU and
     * DRAG_VIEW_LEAVED_CONTAINER fall through to null there.
     */
    public enum DragViewType {
        DRAGVIEWMENU,                //悬浮控制菜单
        DRAG_VIEW_BUILDER,
        DRAG_VIEW_DOR,
        DRAG_VIEW_KEY,
        DRAG_VIEW_MOTION,
        DRAG_VIEW_WHEEL,
        DRAG_VIEW_MOUSE,
        DRAG_VIEW_LEAVED_CONTAINER,
        DRAG_VIEW_TOUCH,
    }

    /**
     * Returned by create for DRAG_VIEW_BUILDER: it wraps a plain DragViewItem built from the same
     * context, and unlike the other types it never goes through setDataBound.
     */
    public static class DragViewHolder{
        DragViewItem view = null;
        Context context ;
        public DragViewHolder(Context context){
            this.context = context;
            view = new DragViewItem(context);
        }
    }

    /**
     * Passed to every setDataBound call in create, so changing it affects only views created
     * afterwards; views already built keep the value they got.
     */
    private boolean enabled = false;
    private Context context;

    private DragViewFactory(Context ctx) {
        context = ctx;
    }

    /**
     * Needs FloatViewManager to hold a context first, otherwise it throws; each call returns a new
     * factory with enabled reset to false.
     */
    public static DragViewFactory obtain() {
        FloatViewManager floatViewManager = FloatViewManager.getInstance();
        Context ctx = floatViewManager.getContext();
        if (ctx == null) throw new RuntimeException("FloatViewManager not create");
        DragViewFactory dragViewFactory = new DragViewFactory(ctx);
        return dragViewFactory;
    }

    /**
     * Unlike obtain, this does not depend on FloatViewManager having been set up.
     */
    public static DragViewFactory of(@NonNull Context ctx) {
        return new DragViewFactory(ctx);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Branches with == on the enum, so a null type matches nothing and reaches the final null
     * instead of throwing.
     */
    public Object create(DragViewType type) {
        if (type == DragViewType.DRAG_VIEW_DOR) {
            return new DragViewDor(context).setDataBound(enabled);
        } else if (type == DragViewType.DRAG_VIEW_KEY) {
            return new DragViewKey(context).setDataBound(enabled);
        } else if (type == DragViewType.DRAG_VIEW_MOTION) {
            return new DragViewMotion(context).setDataBound(enabled);
        } else if (type == DragViewType.DRAG_VIEW_WHEEL) {
            return new DragViewWheel(context).setDataBound(enabled);
        } else if (type == DragViewType.DRAG_VIEW_BUILDER) {
            return new DragViewHolder(context);

        } else if (type == DragViewType.DRAG_VIEW_TOUCH) {
            return new DragViewTouch(context).setDataBound(enabled);
        } else if (type == DragViewType.DRAG_VIEW_MOUSE) {
            return new DragViewMouse(context).setDataBound(enabled);
        }
        // Reached for DRAGVIEWMENU, DRAG_VIEW_LEAVED_CONTAINER and a null type.
        return null;
    }

}
