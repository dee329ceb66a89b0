/*
 * Drives the key-capture step of the layout editor. As a DeviceEventDispatcher.ActionListener it
 * receives key, mouse and combo events. For a code with no pending item, it builds the matching
 * drag view, puts it on the container and records it in a local map, keyed the same way as the
 * container's item map. A repeat event for a code already in that map only dims or undims that
 * item. addItem later commits an item into the container's own map, and clearItems removes
 * uncommitted items from the view. init2 must be called first.
 */
package com.melvivan.utman.drag.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.DragViewContainer;
import com.melvivan.utman.drag.views.DragViewKey;
import com.melvivan.utman.drag.views.DragViewMotion;
import com.melvivan.utman.drag.views.DragViewMouse;
import com.melvivan.utman.drag.views.DragViewTouch;
import com.melvivan.utman.drag.views.DragViewWheel;
import com.melvivan.utman.drag.views.base.DragViewItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DragSettingController implements DeviceEventDispatcher.ActionListener {
    private static final String TAG = "c";
    /**
     * Created lazily under a class-level lock.
     */
    private static DragSettingController instance;

    private DragViewContainer container;
    /**
     * Holds at most the item shown by the latest showSettingView call, because that method clears
     * the map before inserting.
     */
    private Map<String,DragViewItem> items; // store items that is current
    private View deleteView;
    private int itemWidth;
    private int itemHeight;
    private DragViewItem.DragItemListener dragListener;
    /**
     * The item most recently built for capture. addItem and reset clear it.
     */
    private DragViewItem pendingItem;
    /**
     * Set when the device type changes. While it is true, key, key-release and mouse events are
     * ignored.
     */
    private boolean updatesBlocked = false;

    private DragSettingController() {
    }

    public static DragSettingController getInstance() {
        synchronized (DragSettingController.class) {
            if (instance == null) {
                instance = new DragSettingController();
            }
        }
        return instance;
    }

    /**
     * Must run before any event handler, and the container must not be null because the item size
     * is read from its resources. Each call starts a new, empty local map.
     */
    public void init2(DragViewContainer container,DragViewItem.DragItemListener listener,View deleteView){
        this.container = container;
        this.items = new HashMap<>();
        this.dragListener = listener;
        this.deleteView = deleteView;
        itemWidth = getContainer().getResources().getDimensionPixelOffset(R.dimen.drag_item_view_width);
        itemHeight = getContainer().getResources().getDimensionPixelOffset(R.dimen.drag_item_view_height);
        MelvivanLog.info(TAG,"init");
    }


    public DragViewContainer getContainer() {
        return container;
    }

    /**
     * Registers the item with the container and moves it to the given position.
     * @param item
     */
    public void placeItem(DragViewItem item,int x,int y){
        addItem(item);
        item.moveToPosition(x,y,true);
    }


    public void addItem(DragViewItem item){
        // If the item is still in the local capture map, the whole map is emptied, so a later
        // clearItems will not remove this item from the container.
        if(items.containsValue(item)){
            items.clear();
        }

        pendingItem = null;
        // Takes the item out of setting mode before it is stored.
        item.setSetting(false);
        if (getContainer() == null) {
            return;
        }
        if (item instanceof DragViewKey) {
            DragViewKey keyView = (DragViewKey) item;
            // A shifted key item is stored under "<key>_comb_<first>", for example key 29 with
            // first key 59 becomes "29_comb_59". Every other item is stored under its plain key,
            // matching the forms findConflictByCombo probes.
            if (keyView.shiftActive) {
                getContainer().getmDragViewItems().put(makeItemKey(keyView.getFirstKey(), item.getKey()), item);
                return;
            }
        }

        getContainer().getmDragViewItems().put(makeItemKey(-1, item.getKey()), item);

    }

    public void removeItem(DragViewItem item){
        // Removes the item from the local capture map using the same key form that addItem uses,
        // then detaches the view. The container's item map is left unchanged.
        if (item instanceof DragViewKey) {
            DragViewKey keyView = (DragViewKey) item;
            if (keyView.shiftActive) {
                items.remove(makeItemKey(keyView.getFirstKey(), item.getKey()));
            }
            else{
                items.remove(makeItemKey(-1, item.getKey()));
            }
        } else {
            items.remove(makeItemKey(-1, item.getKey()));
        }

        if (getContainer() == null) {
            return;
        }
        getContainer().removeView(item);
    }

    @Override
    public void onKeyEvent(int keyCode, int action, int data) {
        //录制键等动作处理
        if (!verifyInit("onKey")) {
            MelvivanLog.warn("on Key===verifyIsInit");
            return;
        }
        if(updatesBlocked) {
            MelvivanLog.warn("on Key===delay");
            return;
        }
        // Looks up a pending item under the plain keycode. Action 1 dims it and any other action
        // undims it.
        DragViewItem settingItem = items.get(makeItemKey(-1, keyCode));

        if (settingItem != null) {
            items.get(makeItemKey(-1, keyCode)).setDimmed(action == 1);
            MelvivanLog.warn("on Key===mCurSettingView refresh");
        } else if (action == 1) {
            // 删除面板单位中对应的此按键
            DragSettingController.getInstance().getContainer().removeDirectionItem(keyCode);
            // Only a press (action 1) of an unknown code starts a capture. The new item has no
            // first key (-1).
            showSettingView(createItem(keyCode, -1), keyCode, data, -1);
            MelvivanLog.warn("on Key===addView");
        }

    }

    @Override
    public void onKeyReleaseEvent(int keyCode, int action, int data) {
        if(!verifyInit("onMotion")){
            return;
        }

        if(updatesBlocked){
            return;
        }

        // Handled the same way as onKeyEvent, except that direction items on the container are not
        // cleared first.
        DragViewItem settingItem = items.get(makeItemKey(-1, keyCode));
        if (settingItem != null) {
            items.get(makeItemKey(-1, keyCode)).setDimmed(action == 1);
        } else {
            if (action == 1) {
                // 外设录制键等按键
                showSettingView(createItem(keyCode, -1), keyCode, data, -1);
            }
        }
    }

    @Override
    public void onMouseEvent(int keyCode, int action, int data,int handle){
        if (!verifyInit("onMotion")) {
            return;
        }
        if (updatesBlocked) {
            return;
        }

        // Mouse events do not check the action. A known code is dimmed and then undimmed 500 ms
        // later by a posted runnable. Any other code starts a capture that uses handle as its
        // data.
        if (items.get(makeItemKey(-1, keyCode)) != null) {
            final DragViewItem settingItem = items.get(makeItemKey(-1, keyCode));
            if(settingItem != null){
                settingItem.setDimmed(true);
                getContainer().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(settingItem != null){
                            settingItem.setDimmed(false);
                        }
                    }
                },500);
            }
        } else {

            showSettingView(createItem(keyCode, -1), keyCode, handle, -1);
        }
    }

    @Override
    public void onDevTypeChanged(int type) {
        // Blocks event handling and re-enables it 200 ms later on the container's message queue.
        // Without a container nothing is posted, so the flag stays set.
        updatesBlocked = true;
        if(getContainer() != null){
            getContainer().postDelayed(this::resumeUpdates, 200);
        }
    }

    private void resumeUpdates() {
        updatesBlocked = false;
    }

    @Override
    public void onComboStart() {

    }

    @Override
    public void onMouseReleaseEvent(int firstKey, int keyCode, int action, int data) {
        if (!verifyInit("onCombKey")) {
            return;
        }
        // The first key is part of the map key, so "29_comb_59" is tracked separately from a plain
        // 29 capture.
        DragViewItem  settingItem = items.get(makeItemKey(firstKey, keyCode));

        if (settingItem != null) {
            items.get(makeItemKey(firstKey, keyCode)).setDimmed(action == 1);
        } else {
            if (action == 1) {
                // 外设录制键等按键
                showSettingView(createItem(keyCode,firstKey), keyCode, data,firstKey);
            }
        }
    }

    private boolean verifyInit(String fName) {
        if (container == null) {
            MelvivanLog.error(TAG,"you must call init() before call " + fName);
            return false;
        }
        return true;
    }

    /**
     * Picks the view type from the code: 10003 mouse, 10004 touch, 10001 or 10002 motion, 10007 or
     * 10008 wheel, anything else a key view. Only key views take a first key, and a first key of
     * -1 leaves shift inactive. Returns null when the container has no context.
     */
    private DragViewItem createItem(int keyCode,int first){
        DragViewItem result = null;
        Context context = getContainer().getContext();
        if (context == null) {
            return result;
        }
        if (keyCode == 10003) { // 鼠标
            result = new DragViewMouse(context);
        } else if (keyCode == 10004) { // 触屏
            result = new DragViewTouch(context);
        } else if (keyCode == 10001 || keyCode == 10002) {
            result = new DragViewMotion(context);
        } else if (keyCode == 10008 || keyCode == 10007) {
            result = new DragViewWheel(context);
        } else {
            result = new DragViewKey(context);
            if(first != -1){
                ((DragViewKey)result).setFirstKey(first);
                ((DragViewKey)result).shiftActive = true;
            }
        }

        if(deleteView != null){
            result.setDeleteView(deleteView);
        }

        result.setSetting(true);
        result.setOnDragViewItemDragListener(dragListener);
        return result;
    }

    public DragViewItem getPendingItem() {
        return pendingItem;
    }

    private void showSettingView(DragViewItem dragViewItem, int keyCode, int data, int firstKey) {
        // Replaces any earlier capture item. The item is placed at the delete view's screen
        // position, given the key data there, then moved to the container's centre and recorded.
        // Example: a 1080x720 container centres it at (540, 360). deleteView must be set.
        this.pendingItem = dragViewItem;
        clearItems();
        int loc[] = new int[2];
        deleteView.getLocationOnScreen(loc);
        int x = loc[0];
        int y = loc[1];
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        params.leftMargin = x;
        params.topMargin = y;

        getContainer().addView(dragViewItem, params);
        dragViewItem.setLeft(x);
        dragViewItem.setTop(y);
        if(firstKey != -1){
            // Combo captures pass the first key to the item as a string.
            dragViewItem.onPositionChangedWithKeys(keyCode, data,x,y,String.valueOf(firstKey));
        }
        else{
            dragViewItem.onPositionChanged(keyCode, data,x,y);
        }

        int xOffset = getContainer().getWidth() / 2;
        int yOffset = getContainer().getHeight() / 2;
        dragViewItem.moveToPosition(xOffset,yOffset,true);
        items.put(makeItemKey(firstKey, keyCode), dragViewItem);
    }

    /**
     * Detaches only the items still inside the container, then empties the map. A container must
     * be set.
     */
    public void clearItems(){
        Iterator<DragViewItem> iterator = items.values().iterator();
        DragViewItem item;
        while (iterator.hasNext()){
            item = iterator.next();
            if(getContainer().indexOfChild(item) > -1){
                getContainer().removeView(item);
            }
        }
        items.clear();
    }

    private String makeItemKey(int firstKey, int keyCode) {
        // Example: (-1, 29) gives "29", and (59, 29) gives "29_comb_59".
        String result = String.valueOf(keyCode);
        if (firstKey == -1) return result;
        return keyCode + "_comb_" + firstKey;
    }


    public void reset() {
        // The map itself is kept and only emptied, and updatesBlocked keeps its value. init2 must
        // be called again before events are handled.
        if (items == null) {
            MelvivanLog.error(TAG,"reset: mCurSettingView is NULL!!!");
        } else {
            items.clear();
        }
        deleteView = null;
        container = null;
        dragListener = null;
        pendingItem = null;
    }

}
