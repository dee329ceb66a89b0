package com.melvivan.detect.hpjy;

import app.touch.IntUtils;
import app.touch.PrefsManager;
import com.melvivan.cvdetect.ImageFinder;

public class DetectConfig {

    private static volatile DetectConfig INSTANCE;

    public static final int DISPLAY_METHOD_LINE1 = 1;       //单行显示
    public static final int DISPLAY_METHOD_FADEOUT = 2;     //自动隐藏
    public static final int DISPLAY_METHOD_UNDER_ALL = 3;   //全部显示

    private int[] detectList = new int[]{1, 2, 3, 4, 5, 6};          //识别项列表
    private int displayMethod = DISPLAY_METHOD_FADEOUT;      //显示信息类型：1 单行显示，2 自动隐藏，3 全部显示。

    private int yaqiangAuto = 0;              //自动压枪设置

    private int liandianAuto = 0;       //自动连点设置

    private float scaleFix = 0;             //图像识别缩放倍率

    public static DetectConfig getInstance() {
        if(INSTANCE == null){
            INSTANCE = new DetectConfig();
        }
        return INSTANCE;
    }

    private DetectConfig(){
        String listStr = (String) PrefsManager.getInstance().getValue(
                "sp_hpjy_detect_list","1,2,3,4,5,6");
        detectList = IntUtils.parseIntArray(listStr);
        displayMethod = (Integer) PrefsManager.getInstance().getValue(
                "sp_hpjy_display_method",DISPLAY_METHOD_FADEOUT);
        yaqiangAuto = (Integer) PrefsManager.getInstance().getValue(
                "SP_HPJY_YAQIANG_AUTO",0);
        liandianAuto = (Integer) PrefsManager.getInstance().getValue(
                "SP_HPJY_LIANDIAN_AUTO",0);
        scaleFix = (Float) PrefsManager.getInstance().getValue(
                "SP_HPJY_DETECT_SCALE_FIX",0.0f);
        ImageFinder.setPyrBias(scaleFix);
    }

    public int[] getDetectList() {
        return detectList;
    }

    public int[] getEnabledDetectList(){
        if(IntUtils.containsInt(detectList, 1)){
            return detectList;
        }else {
            return new int[0];
        }
    }

    public void setDetectList(int[] detectList) {
        this.detectList = detectList;
        PrefsManager.getInstance().putValue("sp_hpjy_detect_list",
                IntUtils.joinIntArray(detectList));
    }

    public int getDisplayMethod() {
        return displayMethod;
    }

    public void setDisplayMethod(int displayMethod) {
        this.displayMethod = displayMethod;
        PrefsManager.getInstance().putValue("sp_hpjy_display_method" , displayMethod);
    }

    public int getYaqiangAuto() {
        return yaqiangAuto;
    }

    public void setYaqiangAuto(int yaqiangAuto) {
        this.yaqiangAuto = yaqiangAuto;
        PrefsManager.getInstance().putValue("SP_HPJY_YAQIANG_AUTO" , yaqiangAuto);
    }

    public int getLiandianAuto() {
        return liandianAuto;
    }

    public void setLiandianAuto(int liandianAuto) {
        this.liandianAuto = liandianAuto;
        PrefsManager.getInstance().putValue("SP_HPJY_LIANDIAN_AUTO", liandianAuto);
    }

    public float getScaleFix() {
        return scaleFix;
    }

    public void setScaleFix(float scaleFix) {
        this.scaleFix = scaleFix;
        ImageFinder.setPyrBias(this.scaleFix);
        PrefsManager.getInstance().putValue("SP_HPJY_DETECT_SCALE_FIX", scaleFix);
    }
}
