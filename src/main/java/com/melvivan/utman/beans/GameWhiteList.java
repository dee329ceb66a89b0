/*
 * Holds a game whitelist made of entries, each an id with a package name, plus merge entries that
 * link several package names to a list of map image strings. getListPkgNames builds the plain list
 * of package names from whiteList on its first call and caches it in whitePkgs. setWhiteList does
 * not clear that cache, so names built before a later setWhiteList are still returned.
 */
package com.melvivan.utman.beans;

import java.util.ArrayList;
import java.util.List;

public class GameWhiteList {

    private List<WhiteListBean> whiteList;
    private List<WhiteListMergeBean> whiteListMerge;

    /**
     * Stays null until getListPkgNames first runs, and is reused after that.
     */
    private List<String> whitePkgs; //实际使用的白名单包名列表

    public List<WhiteListBean> getWhiteList() {
        return whiteList;
    }

    public void setWhiteList(List<WhiteListBean> whiteList) {
        this.whiteList = whiteList;
    }

    /**
     * Copies each entry's pkg in list order and keeps duplicates and nulls. For example, entries
     * (1,"a") and (2,"b") give ["a","b"]. whiteList must be non-null on the first call, or the
     * loop throws NullPointerException.
     */
    public List<String> getListPkgNames() {
        if (whitePkgs != null) return whitePkgs;
        whitePkgs = new ArrayList<>();

        for (WhiteListBean item : getWhiteList()) {
            whitePkgs.add(item.getPkg());
        }

        return whitePkgs;
    }

    public List<WhiteListMergeBean> getWhiteListMerge() {
        return whiteListMerge;
    }

    public void setWhiteListMerge(List<WhiteListMergeBean> whiteListMerge) {
        this.whiteListMerge = whiteListMerge;
    }

    @Override
    public String toString() {
        return "GameWhiteList{" +
                "whiteList=" + whiteList +
                ", whiteListMerge=" + whiteListMerge +
                ", whitePkgs=" + whitePkgs +
                '}';
    }

    public static class WhiteListBean {
        private int id;
        private String pkg;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getPkg() {
            return pkg;
        }

        public void setPkg(String pkg) {
            this.pkg = pkg;
        }

        @Override
        public String toString() {
            // The pkg field is shown under the label packageName.
            return "WhiteListBean{" +
                    "id=" + id +
                    ", packageName='" + pkg + '\'' +
                    '}';
        }
    }

    /**
     * getListPkgNames never reads these merge entries; they carry their own package-name and image
     * lists.
     */
    public static class WhiteListMergeBean {

        private int id;
        private List<String> packageName;
        private List<String> mapImages;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public List<String> getPackageName() {
            return packageName;
        }

        public void setPackageName(List<String> packageName) {
            this.packageName = packageName;
        }

        public List<String> getMapImages() {
            return mapImages;
        }

        public void setMapImages(List<String> mapImages) {
            this.mapImages = mapImages;
        }

        @Override
        public String toString() {
            return "WhiteListMergeBean{" +
                    "id=" + id +
                    ", packageName=" + packageName +
                    ", mapImages=" + mapImages +
                    '}';
        }
    }
}
