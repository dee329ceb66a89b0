package com.melvivan.utman.beans;

/**
 * An EventBus message for the firmware screens: an action name, a status code and, for download
 * status, a message and the paths of the downloaded images.
 */
public class EventMessage {
    private final String action;
    private int status;
    private String msg;
    private String imgAPath;
    private String imgBPath;

    public EventMessage(String action, int status) {
        this.action = action;
        this.status = status;
    }

    public String getAction() {
        return action;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setImgAPath(String imgAPath) {
        this.imgAPath = imgAPath;
    }

    public void setImgBPath(String imgBPath) {
        this.imgBPath = imgBPath;
    }
}
