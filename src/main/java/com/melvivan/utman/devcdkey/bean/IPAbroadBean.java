package com.melvivan.utman.devcdkey.bean;

/**
 * Answer of the ip-abroad check: {"ret": 1, "data": {"abroad": false}}.
 */
public class IPAbroadBean extends BaseHjResultBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean abroad;

        public boolean getAbroad() {
            return abroad;
        }
    }
}
