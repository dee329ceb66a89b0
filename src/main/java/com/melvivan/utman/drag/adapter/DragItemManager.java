/*
 * Holds, as a process-wide singleton, the layout's item map passed to init and a separate
 * concurrent map of special items: reset, mouse-setting, wheel, stop-macro and per-combo
 * type-switch items. Its main job is to say whether a keycode, or a keycode plus shift, is already
 * taken. findConflictByCombo returns a numeric code, and getConflictDescription turns that code
 * into a localized message through the container's resources. It also hides every container child
 * while one exclusive view, the macro panel, is shown, and remembers their earlier visibilities so
 * they can be restored. The macro panel and loading overlay are built lazily. init must run before
 * the special-item methods, and reset drops the container and the item map.
 */
package com.melvivan.utman.drag.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melvivan.utman.R;
import com.melvivan.utman.drag.DragViewContainer;
import com.melvivan.utman.drag.views.DragViewDor;
import com.melvivan.utman.drag.views.DragViewKey;
import com.melvivan.utman.drag.views.DragViewMouse;
import com.melvivan.utman.drag.views.DragViewTouch;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.drag.widget.DragLoadingView;
import com.melvivan.utman.drag.widget.macro.MacroHelper;
import com.melvivan.utman.drag.widget.macro.MacroPanel;
import com.melvivan.utman.touchservice.entity.DirectionBean;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.MouseBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DragItemManager {
    /**
     * Created eagerly, so every caller shares this one instance and all of its state.
     */
    private static DragItemManager instance = new DragItemManager();

    private DragViewContainer container;
    /**
     * Keyed by plain keycode strings, by offset keycodes (keycode plus 20000 to 24000) and by
     * "<code>_comb_<shift>" strings, as probed in findConflictByCombo. The map is held by
     * reference from init, not copied, so the caller's changes show up here.
     */
    private Map<String,DragViewItem> items;
    /**
     * Keyed by the KeyNames constants or by the formatted type-switch key. Each init replaces it
     * with a new, empty map.
     */
    private Map<String,DragViewItem> specialItems;
    /**
     * Visibility each container child had before showExclusiveView hid it. The map is created on
     * first use.
     */
    private Map<View,Integer> hiddenViews;
    private MacroPanel macroView;
    private DragLoadingView loadingView;

    private DragItemManager() {
    }

    public static DragItemManager getInstance() {
        return instance;
    }

    /**
     * Any special items registered before this call are discarded, because a fresh map replaces
     * the old one.
     */
    public void init(DragViewContainer container,Map<String,DragViewItem> items) {
        this.container = container;
        this.items = items;
        this.specialItems = new ConcurrentHashMap<>();
    }

    /**
     * Passes shift 0, so the plain keycode and its five offset single-key forms are checked as
     * well as the combo forms.
     */
    public int findConflict(int keycode){
        return findConflictByCombo(keycode,0);
    }

    /**
     * @return -2 no key, 0 already used by an item, 1 rocker lock, 2 rocker shift,
     * 4..7 rocker left/up/right/down, 8 rocker walk, 9 reset key, 10 mouse setting key,
     * 11 mode switch key, -1 no conflict
     */
    public int findConflictByCombo(int keycode,int shiftkey){
        // A zero keycode means no key was captured, so nothing else is checked.
        if (keycode == 0) {
            return -2;
        }
        if(items != null){
            // check single key
            String str = String.valueOf(keycode);
            // Single-key entries count only when no shift key is held. Example: keycode 29 with
            // shift 0 probes "29", "20029", "21029", "22029", "23029" and "24029".
            if(shiftkey == 0){
                if(items.containsKey(str)){
                    return 0;
                }
                str = String.valueOf(keycode+20000);
                if(items.containsKey(str)){
                    return 0;
                }

                str = String.valueOf(keycode+21000);
                if(items.containsKey(str)){
                    return 0;
                }

                str = String.valueOf(keycode+22000);
                if(items.containsKey(str)){
                    return 0;
                }

                str = String.valueOf(keycode+23000);
                if(items.containsKey(str)){
                    return 0;
                }

                str = String.valueOf(keycode+24000);
                if(items.containsKey(str)){
                    return 0;
                }
            }

            // check combo key;
            str = String.format("%s_comb_%s",keycode,shiftkey);
            // Combo keys join the keycode, plain or offset, with the shift code. Keycode 29 with
            // shift 59 probes "29_comb_59", then "20029_comb_59", and so on. These checks also run
            // when shift is 0, giving keys such as "29_comb_0".
            if(items.containsKey(str)){
                return 0;
            }

            str = String.format("%s_comb_%s",keycode+20000,shiftkey);
            if(items.containsKey(str)){
                return 0;
            }

            str = String.format("%s_comb_%s",keycode+21000,shiftkey);
            if(items.containsKey(str)){
                return 0;
            }

            str = String.format("%s_comb_%s",keycode+22000,shiftkey);
            if(items.containsKey(str)){
                return 0;
            }

            str = String.format("%s_comb_%s",keycode+23000,shiftkey);
            if(items.containsKey(str)){
                return 0;
            }

            str = String.format("%s_comb_%s",keycode+24000,shiftkey);
            if(items.containsKey(str)){
                return 0;
            }

            // Special items are checked only after all regular item keys, so a regular item
            // binding is reported as 0 even when the same key is also the reset or mouse-setting
            // key.
            if(isResetKey(keycode)){
                return 9;
            }

            if(isMouseSettingKey(keycode)){
                return 10;
            }

            // Returns 11 when any remaining special item's KeyBean has this keycode and shift,
            // which includes type-switch items stored under the typeSwitchFormat key.
            if(hasShiftedItem(keycode,shiftkey)){
                return 11;
            }
            // Only direction pads are inspected. The first pad with a matching field decides the
            // result, tested in the order run-shift, run-lock, left, right, down, up, walk, so a
            // key bound to two fields reports the earlier one.
            for(DragViewItem item : items.values()){
                if(item instanceof DragViewDor){
                    if(item.getData() instanceof DirectionBean){
                        if(((DirectionBean) item.getData()).getKeycode_run_shift() == keycode){
                            return 2;
                        }
                        else if(((DirectionBean) item.getData()).getKeycode_run_lock() == keycode){
                            return 1;
                        }
                        else if(((DirectionBean) item.getData()).getLeft() == keycode){
                            return 4;
                        }
                        else if(((DirectionBean) item.getData()).getRight() == keycode){
                            return 6;
                        }
                        else if(((DirectionBean) item.getData()).getDown() == keycode){
                            return 7;
                        }
                        else if(((DirectionBean) item.getData()).getUp() == keycode){
                            return 5;
                        }
                        else if(((DirectionBean) item.getData()).getKeycode_walk() == keycode){
                            return 8;
                        }
                    }
                }
                else if(item instanceof DragViewMouse){
                    if(item.getData() instanceof MouseBean ){
                        // mouse buttons are not checked for conflicts
                    }
                }
            }
        }
        // Also returned when no item map has been supplied by init.
        return -1;
    }

    /**
     * Turns a findConflictByCombo code into a localized message. The codes -2 and -1, and any code
     * without a case, give an empty string. Codes that do have a message read resources through
     * the container, so a container must be set.
     */
    public String getConflictDescription(int conflict){
        String description = "";
        switch (conflict){
            case 0: {
                description = container.getContext().getResources().getString(R.string.key_setting_desc_as_view);
                break;
            }
            case -2:{
                description = "";
                break;
            }
            case 8: {
                description = container.getContext().getResources().getString(R.string.key_setting_desc_as_dor_walk);
                break;
            }
            case 2:{
                description = container.getContext().getResources().getString(R.string.drag_config_run_fast_not_same_as_shift);
                break;
            }
            case 3:{
                description = container.getContext().getResources().getString(R.string.key_setting_desc_as_open_mirror);
                break;
            }
            case 4:{
                description = container.getContext().getResources().getString(R.string.key_setting_desc_as_dor_left);
                break;
            }
            case 5:{
                description = container.getContext().getResources().getString(R.string.key_setting_desc_as_dor_top);
                break;
            }
            case 6:{
                description = container.getContext().getResources().getString(R.string.key_setting_desc_as_dor_right);
                break;
            }
            case 7:{
                description = container.getContext().getResources().getString(R.string.key_setting_desc_as_dor_buttom);
                break;
            }
            case 9:{
                description = container.getContext().getResources().getString(R.string.key_setting_desc_as_reset_maps);
                break;
            }
            case 10: {
                description = container.getContext().getString(R.string.key_setting_desc_as_mouse_toggle);
                break;
            }
            case 11: {
                description = container.getContext().getString(R.string.key_setting_desc_as_mode_switch);
                break;
            }
            default:
                break;
        }

        return description;
    }

    /**
     * Fixed keys under which the single special items are stored in the special-item map.
     * typeSwitchFormat is filled with a keycode and a shift code.
     */
    public static class KeyNames {
        static String resetKey = "key_of_reset_item";
        static String mouseSettingKey = "key_of_mouse_setting_item";
        static String typeSwitchFormat = "key_type_switch_%s_%s";
        static String wheelKey = "key_of_wheel_item";
        static String stopMacroKey = "key_of_stop_macro_item";

    }

    /**
     *
     * @param keyCode
     * @return 1 if the key item's down action is neither type 1 nor 17, else 0
     */
    public int getKeyStatus(int keyCode,int firstKey){
        // Only the plain keycode entry is looked up, and firstKey does not affect the result. The
        // item map must have been set by init.
        String key = String.valueOf(keyCode);
        DragViewItem item = items.get(key);
        if(item == null){
            return 0;
        }
        else if(item instanceof DragViewKey){
            int mode = ((KeyBean)item.getData()).getAttribute().getOnDown().getType();
            if(mode == 1 || mode == 17){
                return 0;
            }
            else{
                return 1;
            }
        }

        // Mouse, touch, direction and other non-key views also give 0.
        return 0;
    }

    public Map<String, DragViewItem> getSpecialItems() {
        return specialItems;
    }

    private boolean isResetKey(int keycode){
        // Matches only while the stored reset item still has type 14. clearResetKey sets type 1004
        // and keycode -1, so a cleared reset key no longer matches.
        DragViewItem item = specialItems.get(KeyNames.resetKey);
        if((item instanceof DragViewKey) && (item.getData() instanceof KeyBean)){
            if(((KeyBean)item.getData()).getKeycode() == keycode &&
                    ((KeyBean)item.getData()).getType() == 14){
                return true;
            }
        }
        return false;
    }

    private boolean isMouseSettingKey(int keycode){
        // Matches only while the stored mouse-setting item has type 15. clearMouseSettingKey
        // changes it to type 1005 with keycode -1.
        DragViewItem item = specialItems.get(KeyNames.mouseSettingKey);
        if((item instanceof DragViewKey) && (item.getData() instanceof KeyBean)){
            if(((KeyBean)item.getData()).getKeycode() == keycode &&
                    ((KeyBean)item.getData()).getType() == 15){
                return true;
            }
        }
        return false;
    }

    /**
     * The special-item map is emptied in place, so a map returned earlier by getSpecialItems stays
     * the same object but is now empty. The macro panel and loading view are dropped and are built
     * again the next time they are needed.
     */
    public void reset(){
        this.container = null;
        this.items = null;
        if(specialItems != null){
            specialItems.clear();
        }

        if(hiddenViews != null){
            hiddenViews.clear();
        }

        macroView = null;
        loadingView = null;
    }

    /**
     * Every key item whose moba controller value is 5 is switched to 6 directly on its KeyBean.
     * Returns true if at least one item changed.
     */
    public boolean changeMobaController(){
        if(items == null){
            return false;
        }
        boolean res = false;
        for(DragViewItem item : items.values()){
            if(item instanceof DragViewKey){
                if(((DragViewKey)item).getData() instanceof KeyBean){
                    if(((KeyBean)((DragViewKey)item).getData()).getMobaController() == 5){
                        res = true;
                        ((KeyBean)((DragViewKey)item).getData()).setMobaController(6);
                    }
                }
            }
        }
        return res;
    }

    /**
     * True when at least one touch item has absolute type 2. The loop keeps scanning after a
     * match, but the result can no longer change.
     */
    public boolean hasAbsoluteTouch(){
        if(items == null){
            return false;
        }
        boolean res = false;
        for(DragViewItem item : items.values()){
            if(item instanceof DragViewTouch){
                if(((DragViewTouch)item).getAbsType() == 2){
                    res = true;
                }
            }
        }
        return res;

    }

    public DragViewContainer getContainer() {
        return container;
    }

    public DragViewItem getMouseSettingItem() {
        return specialItems.get(KeyNames.mouseSettingKey);
    }

    public void setMouseSettingItem(DragViewItem mouseSettingItem) {
        specialItems.put(KeyNames.mouseSettingKey,mouseSettingItem) ;
    }

    public DragViewItem getResetItem() {
        return specialItems.get(KeyNames.resetKey);
    }

    public void setResetItem(DragViewItem mResetItem) {
        specialItems.put(KeyNames.resetKey,mResetItem);
    }

    public DragViewItem getStopMacroItem() {
        return specialItems.get(KeyNames.stopMacroKey);
    }

    public void setStopMacroItem(DragViewItem mStopMacroItem) {
        specialItems.put(KeyNames.stopMacroKey,mStopMacroItem);
    }

    public void clearResetKey(){
        // The item stays registered but is marked type 1004 with keycode -1, which isResetKey no
        // longer matches.
        if(getResetItem() instanceof DragViewKey){
            if(getResetItem().getData() instanceof KeyBean){
                ((KeyBean)getResetItem().getData()).setType(1004);
                ((KeyBean)getResetItem().getData()).setKeycode(-1);
            }
        }
    }

    public void clearMouseSettingKey() {
        // The item stays registered but is marked type 1005 with keycode -1, so isMouseSettingKey
        // stops matching it.
        if(getMouseSettingItem() instanceof DragViewKey){
            if(getMouseSettingItem().getData() instanceof KeyBean){
                ((KeyBean)getMouseSettingItem().getData()).setType(1005);
                ((KeyBean)getMouseSettingItem().getData()).setKeycode(-1);
            }
        }
    }

    public void removeShiftedItem(int keycode,int shift){
        String key = "";

        // Removes only the first special item whose KeyBean matches both shift and keycode, then
        // returns. Removing inside the loop is allowed because a ConcurrentHashMap iterator
        // tolerates changes to its map.
        for(Map.Entry<String,DragViewItem> entry : specialItems.entrySet()){
            if(entry.getValue().getData() instanceof KeyBean){
                if(((KeyBean)entry.getValue().getData()).getShiftkey() == shift &&
                        ((KeyBean)entry.getValue().getData()).getKeycode() == keycode){
                    key = entry.getKey();
                    specialItems.remove(key);
                    return;
                }
            }
        }
    }

    /**
     * Used by findConflictByCombo. It scans every special item, whatever its key, for a KeyBean
     * with this keycode and shift.
     */
    private boolean hasShiftedItem(int keycode,int shift){
        boolean res = false;
        for(Map.Entry<String,DragViewItem> entry : specialItems.entrySet()){
            if(entry.getValue().getData() instanceof KeyBean){
                if(((KeyBean)entry.getValue().getData()).getShiftkey() == shift &&
                        ((KeyBean)entry.getValue().getData()).getKeycode() == keycode){
                    return true;
                }
            }
        }

        return res;
    }

    public DragViewItem getTypeSwitchItem(int keycode,int shiftkey){
        // Example: keycode 29 with shift 59 is stored under "key_type_switch_29_59".
        String key = String.format(KeyNames.typeSwitchFormat,keycode,shiftkey);
        return specialItems.get(key);
    }

    public void setTypeSwitchItem(int keycode,int shiftkey,DragViewItem item){
        String key = String.format(KeyNames.typeSwitchFormat,keycode,shiftkey);
        specialItems.put(key,item);
    }

    public void setWheelItem(DragViewItem wheelItem){
        specialItems.put(KeyNames.wheelKey,wheelItem);
    }

    public DragViewItem getWheelItem(){
        return specialItems.get(KeyNames.wheelKey);
    }

    public void clearSpecialItems(){
        // Tolerates being called before init, when the map does not exist yet.
        if(specialItems != null){
            specialItems.clear();
        }
    }

    public void showExclusiveView(View child,FrameLayout.LayoutParams params){
        if(container == null || child == null){
            return;
        }

        // Hides every current child. The first visibility recorded for each child is kept, so a
        // second call before dismissExclusiveView still restores the states from before the first
        // call.
        int count = container.getChildCount();
        for(int i = 0;i < count;i ++){

            if(hiddenViews == null){
                hiddenViews = new HashMap<>();
            }
            View view = container.getChildAt(i);
            if(!hiddenViews.containsKey(view)){
                hiddenViews.put(view,view.getVisibility());
            }
            view.setVisibility(View.GONE);
        }

        // A child that is already attached is only made visible; params are used only when the
        // child has to be added.
        if(child.getParent() != null){
            child.setVisibility(View.VISIBLE);
        }
        else{
            container.addView(child,params);
        }

    }

    /**
     * Restores every recorded visibility, including the child's own if it was hidden as a
     * container child, and then hides the child. The child stays attached to the container.
     */
    public void dismissExclusiveView(View child){

        if(hiddenViews != null){
            for(Map.Entry<View,Integer> entry : hiddenViews.entrySet()){
                entry.getKey().setVisibility(entry.getValue());
            }
            hiddenViews.clear();
        }
        if (child != null) {
            child.setVisibility(View.GONE);
        }
    }


    public MacroPanel getMacroView() {
        // Built on the first request once a container exists. Returns null before init or after
        // reset.
        if(macroView == null && container != null){
            macroView = new MacroPanel(getContainer().getContext());
        }
        return macroView;
    }

    public void showMacro(String macroString){
        if(getMacroView() == null){
            return;
        }
        // The panel fills the container over the hidden children before the macro text is loaded
        // into it.
        showExclusiveView(getMacroView().getRootView(),new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        getMacroView().loadMacro(macroString);
    }

    public void hideMacro(){
        if(getMacroView() == null){
            return;
        }
        dismissExclusiveView(getMacroView().getRootView());
    }

    public void setMacroCallback(MacroHelper.MacroCallback callback){
        if(getMacroView() == null){
            return;
        }
        getMacroView().setMacroCallback(callback);
    }

    public void setMacroStateListener(MacroPanel.SaveListener listener){
        if(getMacroView() == null){
            return;
        }
        getMacroView().setSaveListener(listener);
    }

    /**
     * Creates the overlay once and, if it is not attached to a window, attaches it at the
     * container's size. It then updates the text and raises the overlay above the other children.
     */
    public void showLoading(String message ){
        if(container == null){
            return;
        }
        if(loadingView == null){
            loadingView = new DragLoadingView(getContainer().getContext());
        }

        if(!loadingView.isAttachedToWindow()){
            // addView rejects a view that already has a parent, so the overlay is first detached
            // from any old parent.
            if(loadingView.getParent() != null){
                ((ViewGroup)loadingView.getParent()).removeView(loadingView);
            }

            container.addView(loadingView,getContainer().getWidth(),getContainer().getHeight());
        }
        loadingView.setText(message);
        loadingView.bringToFront();
    }

}
