package com.melvivan.detect.hpjy;

/**
 * 识别信息封装类
 */
public class DetectInfoBean {
    
    private String gunName; //枪械
    private String posture; //姿态
    private String scope; //倍镜
    private String muzzle; //枪口
    private String handle; //握把
    private String butt; //枪托
    private int force;

    public DetectInfoBean setPosture(int code){
        if(code == 0){
            this.posture = "站";
        }else if (code == 1){
            this.posture = "蹲";
        }else if (code == 2){
            this.posture = "趴";
        }else{
            this.posture = "不检测";
        }
        return this;
    }

    public DetectInfoBean setScope(int code){
        if(code == 2){
            this.scope = "2倍镜";
        }else if (code == 3){
            this.scope = "3倍镜";
        }else if (code == 4){
            this.scope = "4倍镜";
        }else if (code == 6){
            this.scope = "6倍镜";
        }else if (code == 8){
            this.scope = "8倍镜";
        }else if (code == 101){
            this.scope = "全息";
        }else if (code == 102){
            this.scope = "红点";
        }else if (code == 200){
            this.scope = "不检测";
        }else{
            this.scope = "无倍镜";
        }
        return this;
    }

    public String getGunName() {
        return gunName;
    }

    public void setGunName(String gunName) {
        this.gunName = gunName;
    }

    public String getPosture() {
        return posture;
    }

    public String getScope() {
        return scope;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public String getMuzzle() {
        return muzzle;
    }

    public void setMuzzle(String muzzle) {
        this.muzzle = muzzle;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getButt() {
        return butt;
    }

    public void setButt(String butt) {
        this.butt = butt;
    }
}
