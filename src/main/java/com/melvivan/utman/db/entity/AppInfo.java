/*
 * Holds one app's details and serves both as a Room row in the app_info table and as a Parcelable
 * that can be passed through a Parcel. Only the fields marked @ColumnInfo or @PrimaryKey are
 * stored in the table, with the package name as the key. The icon, intent, time and signature are
 * kept in memory only. The parcel carries every field except the icon, written by writeToParcel
 * and read back in the same order by the protected Parcel constructor, which CREATOR calls.
 */
package com.melvivan.utman.db.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * 应用信息
 */
@Entity(tableName = "app_info")
public class AppInfo implements Parcelable {

    //名称
    @ColumnInfo(name = "label")
    private String appLabel;

    //图标
    @Ignore
    private Drawable appIcon=null;

    //图标下载地址
    @ColumnInfo(name = "icon_url")
    private String iconUrl="";

    //是否常用
    @ColumnInfo(name = "is_general")
    private boolean isGeneral=false;

    //包名
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "package_name")
    private String pkgName;

    //意图
    @Ignore
    private Intent intent=null;

    //时间
    @Ignore
    private long time;

    //签名
    @Ignore
    private String signature = "";


    //是否被删除
    @ColumnInfo(name = "is_delete")
    private boolean isDelete=false;

    //游戏ID；
    @ColumnInfo(name = "game_id")
    private int gameId=0;

    //当前设置
    @ColumnInfo(name = "user_confirm_mode")
    private int userConfirmMode =-99 ;

    //是否收入黑名单
    @ColumnInfo(name = "is_black")
    private boolean isBlack=false;

    public String getSignature() {
        return signature;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isGeneral() {
        return isGeneral;
    }

    public void setGeneral(boolean general) {
        isGeneral = general;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public AppInfo() {}


    public AppInfo(String label, @NonNull String packageName){
        this.appLabel = label;
        this.pkgName = packageName;
    }

    /**
     * The icon exists only on this object: it is not a column and is not written to the parcel, so
     * a copy rebuilt from a Parcel has a null icon.
     */
    public AppInfo(String label, @NonNull String pkgName, Drawable icon) {
        this.appLabel = label;
        this.pkgName = pkgName;
        this.appIcon = icon;
    }

    /**
     * Not stored in the table, but it does travel through the parcel.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    /**
     * Returns -99 until a mode is set, for objects built by any constructor here.
     */
    public int getUserConfirmMode() {
        return userConfirmMode;
    }

    public void setUserConfirmMode(int userConfirmMode) {
        this.userConfirmMode = userConfirmMode;
    }

    public boolean isBlack() {
        return isBlack;
    }

    public void setBlack(boolean black) {
        isBlack = black;
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "appLabel='" + appLabel + '\'' +
                ", appIcon=" + appIcon +
                ", iconUrl='" + iconUrl + '\'' +
                ", isGeneral=" + isGeneral +
                ", pkgName='" + pkgName + '\'' +
                ", intent=" + intent +
                ", time=" + time +
                ", signature='" + signature + '\'' +
                ", isDelete=" + isDelete +
                ", gameId=" + gameId +
                ", userConfirmMode=" + userConfirmMode +
                ", isBlack=" + isBlack +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in AppInfo(Parcel) exactly, because a Parcel
        // has no field names and one swap would shift every later value. Booleans go in as one
        // byte each, 1 for true and 0 for false.
        dest.writeString(appLabel);
        dest.writeString(iconUrl);
        dest.writeByte((byte) (isGeneral ? 1 : 0));
        dest.writeByte((byte) (isDelete ? 1 : 0));
        dest.writeInt(userConfirmMode);
        dest.writeString(pkgName);
        // Writes the Intent as a nested Parcelable; writeParcelable also accepts null, so a
        // missing intent comes back as null.
        dest.writeParcelable(intent, flags);
        dest.writeLong(time);
        dest.writeString(signature);
        dest.writeInt(gameId);
        dest.writeByte((byte) (isBlack ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled contents carry no file descriptors.
        return 0;
    }

    /**
     * Reads in the order writeToParcel writes: label, icon URL, the two flags, mode, package,
     * intent, time, signature, game id, black-list flag.
     */
    protected AppInfo(Parcel in) {
        appLabel = in.readString();
        iconUrl = in.readString();
        isGeneral = in.readByte() != 0;
        isDelete = in.readByte() != 0;
        userConfirmMode = in.readInt();
        pkgName = in.readString();
        // Passes the Intent class loader so the nested Intent can be rebuilt.
        intent = in.readParcelable(Intent.class.getClassLoader());
        time = in.readLong();
        signature = in.readString();
        gameId = in.readInt();
        isBlack = in.readByte() != 0;
    }

    /**
     * Parcel uses this factory to rebuild AppInfo objects and to size arrays of them.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
