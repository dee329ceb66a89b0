/*
 * A named macro: an id, an official flag, a run mode and an ordered list of MacroKeyBean actions.
 * The static create method loads a JSON array of macros from a file and picks the one whose id
 * matches, which is how a key's MacroAttribute id is resolved to its steps.
 */
package com.melvivan.utman.touchservice.entity;

import android.text.TextUtils;

import com.melvivan.base.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.touch.FileUtils;
import app.touch.JsonUtils;

public class MacroUtmanBean {

    private static final String TAG = "MacroUtmanBean";

    private int id;
    boolean isOffical;

    String name;

    private int runMode;

    private boolean selected;

    private ArrayList<MacroKeyBean> actions;

    {
        actions = new ArrayList<>();
    }


    public ArrayList<MacroKeyBean> getActions() {
        return actions;
    }

    public void setActions(ArrayList<MacroKeyBean> actions) {
        this.actions = actions;
    }

    /**
     * Linear search that returns the first action with a matching id, or null if none matches.
     * Duplicate ids shadow the later entries.
     */
    public MacroKeyBean getAction(int id) {
        for (MacroKeyBean bean : actions) {
            if (bean.getId() == id) {
                return bean;
            }
        }
        return null;
    }

    /**
     * An empty or null path is logged and returns null before any file access. Otherwise the whole
     * file is read and parsed on each call, and the first macro whose id equals macroId is
     * returned, or null if none does.
     */
    public static MacroUtmanBean create(String path, int macroId) {
        if (TextUtils.isEmpty(path)) {
            LogUtils.error("customActionBean file null");
            return null;
        }

        File macroFile = new File(path);
        String json = FileUtils.readText(macroFile);
        LogUtils.info(TAG, "creat:json content:" + json);

        List<MacroUtmanBean> macroBeans = JsonUtils.parseList(json, MacroUtmanBean.class);

        for (MacroUtmanBean customActionBean : macroBeans) {
            if (customActionBean.id == macroId) {
                return customActionBean;
            }
        }


        return null;
    }

    public void addAction(MacroKeyBean bean) {
        actions.add(bean);

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean getOffical() {
        return isOffical;
    }

    /**
     * Returns this, so the flag can be set in the same expression that creates or passes along the
     * macro.
     */
    public MacroUtmanBean setOffical(boolean offical) {
        isOffical = offical;
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRunMode() {
        return runMode;
    }

    public void setRunMode(int runMode) {
        this.runMode = runMode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    @Override
    public String toString() {
        return "MacroUtmanBean{" +
                "id=" + id +
                ", runMode=" + runMode +
                ", getOffical=" + isOffical +
                ", name='" + name + '\'' +
                ", selected=" + selected +
                ", actions=" + actions +
                '}';
    }
}
