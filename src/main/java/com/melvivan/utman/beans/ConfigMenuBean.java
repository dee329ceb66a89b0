package com.melvivan.utman.beans;

import android.view.View;

/**
 * A menu row: name and icon resources, a type the click handler switches on, and an optional
 * click listener for the whole row.
 */
public class ConfigMenuBean {
    private final int nameRes;
    private final int iconRes;
    private final int type;
    private View.OnClickListener clickListener;

    public ConfigMenuBean(int nameRes, int iconRes, int type) {
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        this.type = type;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getType() {
        return type;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public ConfigMenuBean setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }
}
