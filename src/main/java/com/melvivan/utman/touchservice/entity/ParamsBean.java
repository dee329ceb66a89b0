/*
 * Aggregates one complete mapping configuration: key and motion lists, mouse and wheel settings,
 * three direction beans, gun configs, a global config and two free-text strings. The whole object
 * is turned into JSON with Gson, and the query methods scan the key list for finger support, macro
 * ids and a type-20 key. A null key list makes those queries return false, an empty set or null
 * instead of throwing.
 */
package com.melvivan.utman.touchservice.entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ParamsBean {
    private ArrayList<KeyBean> keys;
    private ArrayList<MotionBean> motions;
    private MouseBean mouse;
    private MouseWheelBean wheel;
    private DirectionBean prodir;
    private DirectionBean mousedir;
    private DirectionBean direction;
    private String describe;
    private String hjconfig;
    private List<GunConfig> guns;
    private GlobalConfigBean globalConfigBean;

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getHjconfig() {
        return hjconfig;
    }

    public void setHjconfig(String hjconfig) {
        this.hjconfig = hjconfig;
    }

    public void setGuns(List<GunConfig> guns) {
        this.guns = guns;
    }

    public List<GunConfig> getGuns() {
        return guns;
    }

    public ArrayList<KeyBean> getKeys() {
        return keys;
    }

    public void setKeys(ArrayList<KeyBean> keys) {
        this.keys = keys;
    }

    public ArrayList<MotionBean> getMotions() {
        return motions;
    }

    public void setMotions(ArrayList<MotionBean> motions) {
        this.motions = motions;
    }

    public MouseBean getMouse() {
        return mouse;
    }

    public void setMouse(MouseBean mouse) {
        this.mouse = mouse;
    }

    public MouseWheelBean getWheel() {
        return wheel;
    }

    public void setWheel(MouseWheelBean wheel) {
        this.wheel = wheel;
    }

    public DirectionBean getProdir() {
        return prodir;
    }

    public void setProdir(DirectionBean prodir) {
        this.prodir = prodir;
    }

    public DirectionBean getMousedir() {
        return mousedir;
    }

    public void setMousedir(DirectionBean mousedir) {
        this.mousedir = mousedir;
    }

    public DirectionBean getDirection() {
        return direction;
    }

    public void setDirection(DirectionBean direction) {
        this.direction = direction;
    }

    public GlobalConfigBean getGlobalConfigBean() {
        // Created lazily so callers never get null; once created, the default object is a real
        // field and appears in toJson output.
        if (null == globalConfigBean){
            globalConfigBean = new GlobalConfigBean();
        }
        return globalConfigBean;
    }

    public void setGlobalConfigBean(GlobalConfigBean globalConfigBean) {
        this.globalConfigBean = globalConfigBean;
    }

    public String toJson() {
        // Gson serialises fields reflectively, not through getters; with default settings null
        // fields are left out, so a fresh bean serialises to {}.
        Gson gson = new Gson();
        String s = gson.toJson(this);
        return s;
    }

    public int getPointType() {
        return 0;
    }

    public void setPointType(int pointType) {

    }

    @Override
    public String toString() {
        // Leaves out guns and globalConfigBean.
        return "ParamsBean{" +
                ", keys=" + keys +
                ", motions=" + motions +
                ", mouse=" + mouse +
                ", wheel=" + wheel +
                ", prodir=" + prodir +
                ", mousedir=" + mousedir +
                ", direction=" + direction +
                ", describe='" + describe + '\'' +
                ", hjconfig='" + hjconfig + '\'' +
                '}';
    }

    public boolean hasValidData() {
        // True as soon as a key or motion list is non-empty or any of mouse, wheel, prodir,
        // mousedir or direction is set; guns, hjconfig, describe and the global config do not
        // count, so a bean holding only guns reports false.
        return (null != keys && keys.size() > 0) || (null != motions && motions.size() > 0) || null != mouse || null != wheel || null != prodir || null != mousedir || null != direction;
    }

    public boolean containSupport() {
        if (null == keys) {
            return false;
        }
        // Returns at the first key whose support attribute exists and has finger support; each key
        // must have a non-null attribute, since getSupport is called on it.
        for (KeyBean keyBean : keys) {
            KeyBean.KeyAttribute.SupportAttribute supportAttribute = keyBean.getAttribute().getSupport();
            if (supportAttribute != null && supportAttribute.getFingerSupport()) {
                return true;
            }
        }
        return false;
    }

    public HashSet<Integer> findUsedMacroIds() {
        // A set, so an id used by several macro keys appears once; a null key list gives an empty
        // set.
        HashSet<Integer> result = new HashSet<>();
        if (keys == null) {
            return result;
        }
        for (KeyBean key : keys) {
            // type 23: macro key
            if (key.getType() == 23) {
                // Each type-23 key must supply a non-null id collection, or the enhanced for loop
                // throws NullPointerException.
                for (int id : key.getAttribute().getMacroIds()) {
                    result.add(id);
                }
            }
        }
        return result;
    }

    public KeyBean findUtmanSupportKey() {
        if (keys == null) {
            return null;
        }
        // Returns the first key of type 20 in list order, or null when none is found; later
        // type-20 keys are ignored.
        for (KeyBean k : keys) {
            if (k.getType() == 20) {
                return k;
            }
        }
        return null;
    }
}
