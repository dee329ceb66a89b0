/*
 * Groups two configuration sections, each a nested holder with a single list of strings:
 * GoplayBean holds freezeGameList and UtmanBean holds notSupportPhone. The sections and their
 * lists stay null until their setters run.
 */
package com.melvivan.utman.beans;

import java.util.List;

public class ModelStrategy {


    private GoplayBean goplay;
    private UtmanBean utman;

    public GoplayBean getGoplay() {
        return goplay;
    }

    public void setGoplay(GoplayBean goplay) {
        this.goplay = goplay;
    }

    public UtmanBean getUtman() {
        return utman;
    }

    public void setUtman(UtmanBean utman) {
        this.utman = utman;
    }

    public static class GoplayBean {
        /**
         * The entries are plain strings; nothing in this class checks or interprets them.
         */
        private List<String> freezeGameList;

        public List<String> getFreezeGameList() {
            return freezeGameList;
        }

        public void setFreezeGameList(List<String> freezeGameList) {
            this.freezeGameList = freezeGameList;
        }
    }

    public static class UtmanBean {
        private List<String> notSupportPhone; //不支持的手机列表

        public List<String> getNotSupportPhone() {
            return notSupportPhone;
        }

        public void setNotSupportPhone(List<String> notSupportPhone) {
            this.notSupportPhone = notSupportPhone;
        }
    }
}
