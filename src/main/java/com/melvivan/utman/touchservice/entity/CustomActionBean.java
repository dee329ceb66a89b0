/*
 * Loads a recorded list of point actions and a playback speed from JSON, either from a file path
 * or from a string, and writes the object back to JSON through toString. Gson does both
 * conversions. cloneSelf and clearSelf let a caller copy the actions and speed or reset them to
 * defaults.
 */
package com.melvivan.utman.touchservice.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvivan.base.utils.LogUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import app.touch.FileUtils;

/**
 * description:自定义动作数据 数据转换对象
 */
public class CustomActionBean implements Serializable {


    private static final String TAG = "CustomActionBean";
    /**
     * Gson builds the object through the implicit no-arg constructor, so JSON that omits actions
     * keeps this empty list and playSpeed stays 1. JSON that gives actions as null leaves the
     * field null.
     */
    private ArrayList<PointActionBean> actions = new ArrayList<>();
    private float playSpeed = 1;
    /**
     * time has no accessor in this class, cloneSelf does not copy it and clearSelf does not reset
     * it.
     */
    private long time;


    /**
     * A null or empty path returns null. Backslashes become forward slashes so that paths written
     * with either separator resolve to the same File.
     */
    public static CustomActionBean creat(String path) {
        if (TextUtils.isEmpty(path)) {
            LogUtils.error("customActionBean file null");
            return null;
        }
        String urlReplace = path.replace("\\", "/");
        String json = FileUtils.readText(new File(urlReplace));
        LogUtils.info(TAG, "creat:json content:" + json);
        CustomActionBean customActionBean = new Gson().fromJson(json, CustomActionBean.class);
        return customActionBean;
    }

    /**
     * Gson returns null for a null or empty string, so callers get null rather than an empty bean.
     */
    public static CustomActionBean creatWithJson(String json) {
        CustomActionBean customActionBean = new Gson().fromJson(json, CustomActionBean.class);
        return customActionBean;
    }

    public ArrayList<PointActionBean> getActions() {
        return actions;
    }

    public void setActions(ArrayList<PointActionBean> actions) {
        this.actions = actions;
    }

    public float getPlaySpeed() {
        return playSpeed;
    }

    public void setPlaySpeed(float playSpeed) {
        this.playSpeed = playSpeed;
    }


    @Override
    public String toString() {
        Gson gson = new Gson();
        String customActionBeanJson = gson.toJson(CustomActionBean.this);
        return customActionBeanJson;
    }


    /**
     * A shallow copy: the new list holds the same PointActionBean objects, so editing one action
     * changes both beans. Building the copy from a null list throws NullPointerException.
     */
    public CustomActionBean cloneSelf() {
        CustomActionBean target = new CustomActionBean();
        target.setActions(new ArrayList<>(this.getActions()));
        target.setPlaySpeed(this.getPlaySpeed());
        return target;
    }


    /**
     * Clears the list in place, so an earlier clone keeps its own list. A null list is replaced,
     * and speed returns to 1.
     */
    public void clearSelf() {
        if (this.getActions() != null)
            this.getActions().clear();
        else
            this.setActions(new ArrayList<PointActionBean>());
        this.setPlaySpeed(1);
    }



}
