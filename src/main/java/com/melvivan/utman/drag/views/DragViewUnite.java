/*
 * Shows a combination of two keys: the first key's name appears in the background view, and the
 * last key's name, stored as the base key, appears in the key text view. Zooming is off.
 * getUniteFlag joins both codes into a string such as 15_comb_132. On attach with data already
 * set, the animation refresh runs again.
 */
package com.melvivan.utman.drag.views;

import android.content.Context;

import com.melvivan.utman.drag.views.base.DragViewItem;

import app.touch.KeyCodeNames;

public class DragViewUnite extends DragViewItem {

    public static final int comboKeys[]=new int[]{15,132};
    public static final int emptyKeys[]=new int[]{};
    private boolean attached = false;
    /**
     * Starts as the first entry of comboKeys until setFirstKey replaces it.
     */
    private int firstKey = comboKeys[0];

    public DragViewUnite(Context context) {
        super(context);
        setCanZoom(false);
    }

    @Override
    protected void onKeyChanged(int keyCode) {
        super.onKeyChanged(keyCode);
        backgroundView.setVisibility(VISIBLE);
        // Reads firstKey each time the key changes, so a later setFirstKey only shows after the
        // next key change or refresh.
        backgroundView.setText(KeyCodeNames.getKeyName(firstKey));
        keyTextView.setText(KeyCodeNames.getKeyName(keyCode));
    }

    public void setFirstKey(int firstKey){
        this.firstKey = firstKey;
    }

    public int getFirstKey(){
        return firstKey;
    }

    public void setLastKey(int key){
        super.setKey(key);
    }

    public int getLastKey(){
        return super.getKey();
    }

    public String getUniteFlag(){
        return getFirstKey()+"_comb_"+getLastKey();
    }


    @Override
    public void onAnimationChanged(boolean updateData) {
        super.onAnimationChanged(updateData);
    }

    @Override
    protected void onMoved() {
        super.onMoved();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (data != null) {
            onAnimationChanged(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

}
