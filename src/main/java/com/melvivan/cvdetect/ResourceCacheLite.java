package com.melvivan.cvdetect;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.opencv.core.Mat;

public class ResourceCacheLite {
    public static Context appContext;
    public static String basePath;
    public static String dirName;

    public static Map<String, Mat> slotMats = new LinkedHashMap<>();
    public static Map<String, Mat> scopeMats = new LinkedHashMap<>();
    public static Map<String, Mat> muzzleMats = new LinkedHashMap<>();
    public static Map<String, Mat> gripMats = new LinkedHashMap<>();
    public static Map<String, ScoredMat> weaponTemplates = new LinkedHashMap<>();
    public static Map<String, Mat> regionMats = new LinkedHashMap<>();
    public static Map<String, Mat> stockMats = new LinkedHashMap<>();
    public static Map<String, Mat> sniperMats = new LinkedHashMap<>();
    public static Map<String, Mat> ammoMats = new LinkedHashMap<>();
    public static Map<String, Mat> otherMats = new LinkedHashMap<>();
    public static List<Map.Entry<String, ScoredMat>> weaponEntries;
    public static Mat mat;

    public static void load(Context context, String dirPath, String md5key) {
        appContext = context;
        dirName = dirPath;
        basePath = md5key;
        dirName = basePath;

        regionMats.put("d0096ec6c83575373e3a21d129ff8fef", ImageFinder.loadAssetMat(appContext, basePath + "/8e7bb02b763a2e07d30b4ab24beb7fa1/d0096ec6c83575373e3a21d129ff8fef"));

        mat = ImageFinder.loadAssetMat(appContext, basePath + "/43907c2703f64a19b76964d3290bc32d");


        weaponTemplates.put("M416突击步枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/96c650dc5cfd7607c0d52036dc4a4f89")));

        weaponEntries = ImageFinder.sortByScore(weaponTemplates);


    }

}
