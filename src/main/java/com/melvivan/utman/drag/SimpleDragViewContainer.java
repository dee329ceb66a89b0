/*
 * Shows a preview of a key mapping that does not react to touch: one drag view for each key,
 * motion, mouse and direction entry in a ParamsBean, positioned by scaling screen coordinates to
 * this view's size. onReady takes the current params from KeysMapManager, clears the old views and
 * rebuilds them. initViewsByParamsBean sorts the entries into the matching add calls.
 * dispatchTouchEvent returns false, so no touch reaches the children. initViews gives every item
 * type the same square size.
 */
package com.melvivan.utman.drag;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.views.DragViewKey;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.touchservice.entity.DirectionBean;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.MotionBean;
import com.melvivan.utman.touchservice.entity.MouseBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.service.ServiceConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.touch.KeyConfigHelper;

public class SimpleDragViewContainer extends DragViewContainer {

     public SimpleDragViewContainer(@NonNull Context context) {
        super(context, ServiceConstants.DEFAULT);
    }

    @Override
    protected void initViews() {
        // A fresh concurrent map, keyed by the cache-key strings built in addKeys.
        dragViewItems = new ConcurrentHashMap<>();
        viewFactory = DragViewFactory.of(getContext());
        viewFactory.setEnabled(true);
        // All six item dimensions take this one value, so every preview item is a square of that
        // pixel size.
        int columnSpace = getResources().getDimensionPixelSize(R.dimen.drag_item_preview_width);
        // The screen size, which follows the orientation, is the coordinate space of touch
        // positions and serves as the divisor when scaling in placeItemOnScreen.
        screenWidth = ScreenUtils2.getWidthWithOrientation(getContext(), true);
        screenHeight = ScreenUtils2.getHeightWithOrientation(getContext(), true);
        itemWidth = columnSpace;
        itemHeight = columnSpace;
        motionWidth = columnSpace;
        motionHeight = columnSpace;
        dorWidth = columnSpace;
        dorHeight = columnSpace;
    }

    @Override
    public void onReady(KeysMapManager manager) {
        currentParams = manager.getCurrentParams();
        // With null params, whatever views are already shown stay as they are.
        if (currentParams != null) {
            clearViews();
            initViewsByParamsBean(currentParams, false);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false consumes nothing and never passes the event to child views.
        return false;
    }


    private void initViewsByParamsBean(ParamsBean paramsBean, boolean isMotionMode) {
        MelvivanLog.info("SimpleDragViewContainer", "initViewsByParamsBean:%s ", paramsBean);
        //键盘
        List<KeyBean> kbl = paramsBean.getKeys();
        // A null or empty key list skips addKeys entirely.
        if (kbl != null && !kbl.isEmpty()) {
            addKeys(kbl, isMotionMode);
        }
        //压枪+滑屏
        ArrayList<MotionBean> motions = paramsBean.getMotions();
        ArrayList<MotionBean> gunMotions = new ArrayList<>();
        // With null or empty motions, neither addMotions nor addTouches is called. For example,
        // fromDevice values 0, 1 and 2 send 0 and 2 to addMotions and 1 to addTouches.
        if (motions != null && !motions.isEmpty()) {
            //压枪+滑屏应该区分开，这里压枪区分出来
            for (MotionBean b : motions) {
                if (b.getFromDevice() == 1) {
                    gunMotions.add(b);
                }
            }
            // Entries with fromDevice 1 go only to addTouches. removeAll edits the list
            // that getMotions returned, so only the remaining entries reach addMotions.
            motions.removeAll(gunMotions);
            addMotions(motions, isMotionMode);
            addTouches(gunMotions);
        }
        //鼠标
        MouseBean mouse = paramsBean.getMouse();
        if (mouse != null) {
            // A mouse with fromDevice 1 is drawn as a touch, and any other value as a mouse.
            if (mouse.getFromDevice() != 1) {
                addMouse(mouse);
            } else {
                addTouchFromMouse(mouse);
            }
        }

        //方向dir
        ArrayList<DirectionBean> directionBeans = new ArrayList<>();
        // Directions are collected in the order direction, mousedir, prodir. addDirections is
        // still called, with an empty list, when all three are null.
        DirectionBean direction = paramsBean.getDirection();
        if (direction != null) {
            directionBeans.add(direction);
        }

        DirectionBean mousedir = paramsBean.getMousedir();
        if (mousedir != null) {
            directionBeans.add(mousedir);
        }

        DirectionBean prodir = paramsBean.getProdir();
        if (prodir != null) {
            directionBeans.add(prodir);
        }
        addDirections(directionBeans, isMotionMode);

    }

    public void clearViews() {
        // The cache and the layout are emptied together. A stale cache entry would make
        // addKeys skip a key whose view is no longer shown.
        dragViewItems.clear();
        removeAllViews();
    }


    @Override
    protected void placeItemOnScreen(DragViewItem dv, int width, int height, int touchX, int touchY) {
        if (dv == null) {
            return;
        }
        // For example, a measured width of 540 over a screen width of 1080 gives a scale of 0.5.
        // With touchX 800 and width 100, leftMargin is 400 - 50 = 350, which centres the item on
        // the scaled point. A point near the edge gives a negative margin.
        float scaleX = getMeasuredWidth() * 1.0f / screenWidth;
        float scaleY = getMeasuredHeight() * 1.0f / screenHeight;
        int leftMargin = 0;
        int topMargin = 0;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        leftMargin = (int) (touchX * scaleX) - width / 2;
        topMargin = (int) (touchY * scaleY) - height / 2;
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        addView(dv, layoutParams);

    }


    @Override
    protected void addKeys(List<KeyBean> keyBeans, boolean isMotionMode) {
        for (KeyBean model : keyBeans) {
            // A unite key is never drawn as a primary key. As a shift key it extends the cache
            // key: keycode 30 with unite shift 59 gives "30", combSeparator, "59".
            if (KeyConfigHelper.isUniteKey(model.getKeycode())) {
                continue;
            }
            int shiftKey = model.getShiftkey();
            int keycode = model.getKeycode();
            String cacheKey = String.valueOf(keycode);
            if (KeyConfigHelper.isUniteKey(shiftKey)) {
                cacheKey = keycode + combSeparator + shiftKey;
            }
            DragViewKey dragViewItem = null;
            // Only the first bean for a cache key creates a view. A repeat reuses the cached view
            // only in motion mode; otherwise dragViewItem stays null and the repeat is ignored.
            if (!dragViewItems.containsKey(cacheKey)) {

                //点数不足时按单键处理
                if (model.getType() == 8 && (model.getPoints() == null || model.getPoints().size() < 2)) {
                    // This changes the bean itself, so the ParamsBean that was passed in now holds
                    // type 1.
                    model.setType(1);
                }
                    dragViewItem = (DragViewKey) viewFactory.create(DragViewFactory.DragViewType.DRAG_VIEW_KEY);

                //这些类型只设置数据，不加入布局
                if(model.getType() != 14
                        && model.getType() != 24
                        && model.getType() != 15
                        && model.getType() != 18) {
                    // Types 14, 24, 15 and 18 still receive data but are neither added nor cached,
                    // so a later bean with the same key creates another view.
                    addView(dragViewItem, new FrameLayout.LayoutParams(itemWidth, itemHeight));
                    dragViewItems.put(cacheKey, dragViewItem);
                }

            } else {
                if (isMotionMode) {
                    dragViewItem = (DragViewKey) dragViewItems.get(cacheKey);
                }
            }
            // It is null only for a cached key outside motion mode.
            if (dragViewItem != null) {
                dragViewItem.setData(model);
            }
        }
    }


    protected void initListeners() {

    }
}
