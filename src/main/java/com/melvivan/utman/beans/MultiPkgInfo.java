/*
 * Plain data holder for a per-package configuration: a blacklist flag, one download target and two
 * string lists, plus a nested bean for the download target. Each field has a getter and setter
 * with no checks. Setters store the reference they are given, so lists passed in are shared rather
 * than copied. Unset fields stay false or null.
 */
package com.melvivan.utman.beans;

import java.util.List;

public class MultiPkgInfo {
    private boolean isBlack;
    private DownloadUrlBean downloadUrl;
    private List<String> gameBlackList;
    private List<String> uninstallList;

    public boolean isIsBlack() {
        return isBlack;
    }

    public void setIsBlack(boolean isBlack) {
        this.isBlack = isBlack;
    }

    public DownloadUrlBean getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(DownloadUrlBean downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public List<String> getGameBlackList() {
        return gameBlackList;
    }

    public void setGameBlackList(List<String> gameBlackList) {
        this.gameBlackList = gameBlackList;
    }

    public List<String> getUninstallList() {
        return uninstallList;
    }

    public void setUninstallList(List<String> uninstallList) {
        this.uninstallList = uninstallList;
    }

    @Override
    public String toString() {
        // Prints the nested bean through its own toString and the lists through List.toString, so
        // a null field appears as the text null.
        return "MultiPkgInfo{" +
                "isBlack=" + isBlack +
                ", downloadUrl=" + downloadUrl +
                ", gameBlackList=" + gameBlackList +
                ", uninstallList=" + uninstallList +
                '}';
    }

    /**
     * Download target: a url paired with a package name, both free-form strings that are never
     * validated here.
     */
    public static class DownloadUrlBean {
        private String url;
        private String packageName;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public String toString() {
            return "DownloadUrlBean{" +
                    "url='" + url + '\'' +
                    ", packageName='" + packageName + '\'' +
                    '}';
        }
    }
}
