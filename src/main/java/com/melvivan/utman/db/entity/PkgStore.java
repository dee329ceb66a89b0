/*
 * Records a package name under one of three list types (uninstall, black list or download) as a
 * row in pkg_store. The key is the package name and type together, so one package can sit in
 * several lists but only once in each. Each of the three static factories builds a row for one
 * type. toString gives the row as JSON.
 */
package com.melvivan.utman.db.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

import com.google.gson.Gson;

@Entity(tableName = "pkg_store",primaryKeys = {"pkg_name","type"})
public class PkgStore {
    // Codes stored in the type column; the factories below use them.
    public static int TYPE_UNINSTALL = 0;
    public static int TYPE_BLACK_LIST = 1 ;
    public static int TYPE_DOWNLOAD = 2 ;

    @ColumnInfo(name = "pkg_name")
    @NonNull
    private String pkgName;

    // A new object counts as the uninstall type until setType changes it.
    private int type= TYPE_UNINSTALL;

    @ColumnInfo(name = "download_url")
    private String downlaodUrl;

    // The URL stays null for this type.
    public static PkgStore createUnIninstallStore(String pkgName){
        PkgStore pkgStore=new PkgStore();
        pkgStore.setPkgName(pkgName);
        pkgStore.setType(TYPE_UNINSTALL);
        return pkgStore;
    }

    public static PkgStore createBlackStore(String pkgName){
        PkgStore pkgStore=new PkgStore();
        pkgStore.setPkgName(pkgName);
        pkgStore.setType(TYPE_BLACK_LIST);
        return pkgStore;
    }

    // Only this factory fills download_url; the other two types leave it null.
    public static PkgStore createDownloadStore(String pkgName,String url){
        PkgStore pkgStore=new PkgStore();
        pkgStore.setPkgName(pkgName);
        pkgStore.setType(TYPE_DOWNLOAD);
        pkgStore.setDownlaodUrl(url);
        return pkgStore;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public String getDownlaodUrl() {
        return downlaodUrl;
    }

    public void setDownlaodUrl(String downlaodUrl) {
        this.downlaodUrl = downlaodUrl;
    }

    @Override
    public String toString() {
        // Builds a new Gson each call and serialises the fields to JSON.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
