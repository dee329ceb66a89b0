/*
 * Describes one available upgrade, of either the app or firmware, with its title, version,
 * description, mode and download URLs. Upgrade, ConfigBean and UrlBean are all Parcelable. Each
 * Parcel constructor reads fields in exactly the order its writeToParcel writes them, so a field
 * added on one side must be added on the other at the same position. Upgrade nests its ConfigBean
 * with writeParcelable. Instances sort by type so app upgrades come before firmware ones, and
 * toString renders each object as JSON through Gson.
 */
package com.melvivan.utman.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.Gson;

import java.util.List;

public class Upgrade implements Parcelable, Comparable<Upgrade> {

    /**
     * Values for type. Any other int is stored as given, but isAppUpgrade treats it as not an app
     * upgrade.
     */
    public static final int TYPE_APP = 0,
            TYPE_FIRMWARE = 1;
    public int type;//0app;1firmware;
    public ConfigBean config;

    public Upgrade() {
    }

    /**
     * Reads type and config in the order writeToParcel writes them.
     */
    protected Upgrade(Parcel in) {
        type = in.readInt();
        config = in.readParcelable(ConfigBean.class.getClassLoader());
    }

    public static final Creator<Upgrade> CREATOR = new Creator<Upgrade>() {
        @Override
        public Upgrade createFromParcel(Parcel in) {
            return new Upgrade(in);
        }

        @Override
        public Upgrade[] newArray(int size) {
            return new Upgrade[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ConfigBean getConfig() {
        return config;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        // writeParcelable records the class name ahead of the fields, which is why the reader
        // passes ConfigBean's class loader. A null config is written and read back as null.
        dest.writeParcelable(config, flags);
    }

    @Override
    public int compareTo(@NonNull Upgrade o) {//app<firmware
        return getType() - o.getType();
    }

    public boolean isAppUpgrade() {
        return getType() == TYPE_APP;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 升级包配置类
     */

    public static class ConfigBean implements Parcelable {
        /**
         * Values for model. isForceUpgrade is true only when model equals UPGRADE_FORCE, so any
         * other value counts as a normal upgrade.
         */
        public static final int UPGRADE_NORMAL = 0, UPGRADE_FORCE = 1;
        public String title;
        public String version;
        public String desc;
        public int model;//0 normal，1 force
        public List<String> url;
        /**
         * Grouped URLs kept alongside the url list. It is not part of the parcel written below, so
         * it is null after a parcel round trip.
         */
        private UrlBean urls;

        public ConfigBean() {
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getModel() {
            return model;
        }

        public void setModel(int model) {
            this.model = model;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public List<String> getUrl() {
            return url;
        }

        public void setUrl(List<String> url) {
            this.url = url;
        }

        public UrlBean getUrls() {
            return urls;
        }

        public void setUrls(UrlBean urls) {
            this.urls = urls;
        }

        public boolean isForceUpgrade() {
            return getModel() == UPGRADE_FORCE;
        }

        @Override
        public String toString() {
            // Serializes this bean, urls included, with a new Gson instance on each call.
            return new Gson().toJson(this);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here is title, desc, model, version, url, which differs from the field
            // declaration order. The Parcel constructor must read in this same order.
            dest.writeString(this.title);
            dest.writeString(this.desc);
            dest.writeInt(this.model);
            dest.writeString(this.version);
            dest.writeStringList(this.url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        protected ConfigBean(Parcel in) {
            this.title = in.readString();
            this.desc = in.readString();
            this.model = in.readInt();
            this.version = in.readString();
            // createStringArrayList pairs with writeStringList and returns null when a null list
            // was written.
            this.url = in.createStringArrayList();
        }

        public static final Creator<ConfigBean> CREATOR = new Creator<ConfigBean>() {
            @Override
            public ConfigBean createFromParcel(Parcel source) {
                return new ConfigBean(source);
            }

            @Override
            public ConfigBean[] newArray(int size) {
                return new ConfigBean[size];
            }
        };
    }

    /**
     * Three optional URL strings, parcelled in the order urla, urlb, urlc. The only constructor
     * takes a Parcel, so there is no way to create one with new without a Parcel.
     */
    public static class UrlBean implements Parcelable {
        String urla;
        String urlb;
        String urlc;

        public String getUrla() {
            return urla;
        }

        public void setUrla(String urla) {
            this.urla = urla;
        }

        public String getUrlb() {
            return urlb;
        }

        public void setUrlb(String urlb) {
            this.urlb = urlb;
        }

        public String getUrlc() {
            return urlc;
        }

        public void setUrlc(String urlc) {
            this.urlc = urlc;
        }

        protected UrlBean(Parcel in) {
            urla = in.readString();
            urlb = in.readString();
            urlc = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(urla);
            dest.writeString(urlb);
            dest.writeString(urlc);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }

        public static final Creator<UrlBean> CREATOR = new Creator<UrlBean>() {
            @Override
            public UrlBean createFromParcel(Parcel in) {
                return new UrlBean(in);
            }

            @Override
            public UrlBean[] newArray(int size) {
                return new UrlBean[size];
            }
        };
    }

    @Override
    public String toString() {
        // Gson walks the nested config, so the output holds type and every config field as JSON.
        return new Gson().toJson(this);
    }
}
