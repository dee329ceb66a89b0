/*
 * Stores a saved preset as one text line of slash-separated fields and rebuilds presets from such
 * lines; the bean can also travel through an Android Parcel. getParamsFromFile splits a whole file
 * on CRLF and hands each line to fromFileString, dropping lines that do not parse. Two line
 * layouts are read, device/title/params and device/ratio/title/params, and toFileString writes the
 * three-field one.
 */
package com.melvivan.utman.touchservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvivan.utman.exception.TouchDataException;
import com.melvivan.utman.helper.GlobalExceptionHelper;

import java.util.ArrayList;
import java.util.List;

public class ParamsFileBean implements Parcelable {
    public static final String SEPARATER = "/";
    public int device;
    public String ratio;
    public String title;
    public String params;
    public int touchid;

    public ParamsFileBean() {
    }

    public String toFileString() {
        // Strips newlines so the record stays on one line, because getParamsFromFile splits on
        // CRLF; this also changes the bean's own title. A title must not contain the separator,
        // since on reading the first slashes are taken as field boundaries.
        title = title.replace("\n", "");
        return new StringBuilder().append(device).append(SEPARATER).append(title)
                .append(SEPARATER).append(params != null ? params : "").append("\r\n").toString();
    }

    public static List<ParamsFileBean> getParamsFromFile(String paramsStr, boolean oldFormat) {
        // split without a limit drops trailing empty strings, so the final line terminator adds no
        // empty record.
        String[] values = paramsStr.split("\r\n");
        List<ParamsFileBean> beans = new ArrayList<>();
        for (String temp : values) {
            ParamsFileBean item = fromFileString(temp, oldFormat);
            if (item != null) {
                beans.add(item);
            }
        }
        return beans;
    }

    public static ParamsFileBean fromFileString(String paramsStr, boolean oldFormat) {
        if (oldFormat) {
            // Limit 3 keeps further slashes inside params and also keeps an empty last field:
            // "1/t/" gives 1, t and an empty string, and is accepted.
            String[] items = paramsStr.split(SEPARATER, 3);
            if (items.length != 3) {
                return null;
            }
            try {
                ParamsFileBean bean = new ParamsFileBean();
                // parseInt throws on a non-numeric device, which the catch turns into a silent
                // null.
                bean.device = Integer.parseInt(items[0]);
                bean.title = items[1];
                bean.params = items[2];
                return bean;
            } catch (Exception e) {
                return null;
            }
        }
        // Same split with four fields; a three-field line such as "1/t/p" gives only three items
        // and yields null here.
        String[] items = paramsStr.split(SEPARATER, 4);
        if (items.length != 4) {
            return null;
        }
        try {
            ParamsFileBean bean = new ParamsFileBean();
            bean.device = Integer.parseInt(items[0]);
            bean.ratio = items[1];
            bean.title = items[2];
            bean.params = items[3];
            return bean;
        } catch (Exception e) {
            // Unlike the old-format branch, a failure here is reported through the global handler
            // together with the raw line before null is returned.
            GlobalExceptionHelper.getInstance().handleThrowable(new TouchDataException(e,
                    "预设数据格式转换失败：%s", paramsStr));
            return null;
        }
    }


    @Override
    public String toString() {
        return "ParamsFileBean{" +
                ", connection='" + device + '\'' +
                ", title='" + title + '\'' +
                ", params='" + params + '\'' +
                ", touchid=" + touchid +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order; ratio, title and params may
        // be null.
        dest.writeInt(this.device);
        dest.writeString(this.ratio);
        dest.writeString(this.title);
        dest.writeString(this.params);
        dest.writeInt(this.touchid);
    }

    protected ParamsFileBean(Parcel in) {
        this.device = in.readInt();
        this.ratio = in.readString();
        this.title = in.readString();
        this.params = in.readString();
        this.touchid = in.readInt();
    }

    public static final Creator<ParamsFileBean> CREATOR = new Creator<ParamsFileBean>() {
        @Override
        public ParamsFileBean createFromParcel(Parcel source) {
            return new ParamsFileBean(source);
        }

        @Override
        public ParamsFileBean[] newArray(int size) {
            return new ParamsFileBean[size];
        }
    };
}
