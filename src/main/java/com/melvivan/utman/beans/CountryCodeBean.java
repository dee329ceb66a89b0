package com.melvivan.utman.beans;

import android.support.annotation.NonNull;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melvivan.base.utils.ServerConfig;

/**
 * A row of assets/json/countrycode.txt ({"en", "name", "locale", "tel", "pinyin"}), or a letter
 * header (item type 2) built from a letter alone. Rows sort by pinyin in the dev environment and
 * by English name otherwise, as the letter grouping does.
 */
public class CountryCodeBean implements MultiItemEntity, Comparable<CountryCodeBean> {
    private String en;
    private String name;
    private String locale;
    private String tel;
    private String pinyin;
    private String letter;

    public CountryCodeBean(String letter) {
        this.letter = letter;
    }

    public CountryCodeBean(String en, String name, String locale, String tel, String pinyin) {
        this.en = en;
        this.name = name;
        this.locale = locale;
        this.tel = tel;
        this.pinyin = pinyin;
    }

    @Override
    public int getItemType() {
        return letter != null ? 2 : 1;
    }

    public String getEn() {
        return en;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getLetter() {
        return letter;
    }

    @Override
    public int compareTo(@NonNull CountryCodeBean other) {
        String a = ServerConfig.isDevEnvironment() ? pinyin : en;
        String b = ServerConfig.isDevEnvironment() ? other.pinyin : other.en;
        return (a == null ? "" : a.toUpperCase()).compareTo(b == null ? "" : b.toUpperCase());
    }
}
