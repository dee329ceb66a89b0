package com.melvivan.detect.hpjy;

import android.content.Context;

import com.melvivan.base.utils.LogUtil;
import com.melvivan.utman.beans.DetectGunConfigBean;
import com.melvivan.utman.beans.DetectGunConfigKeyBean;
import com.melvivan.utman.db.HjDb;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.db.TimeTuple;
import com.melvivan.utman.db.dao.PubgmGunInfoDao;
import com.melvivan.utman.db.entity.PubgmGunInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 数据库工具类 ，插入和读取。
 */
public class GunForceStore {

    public static final String LOG_TAG = GunForceStore.class.getSimpleName();

    public static void preloadGunData(Context context) {
        try {
            HjDb db = HjDbManager.get().db();
            if(db.pubgmGunInfo().getCount() == 0) {
                // 初始化枪械信息表
                //读取csv文件
                InputStream is = context.getResources().getAssets().
                        open("72d26a1efdc76abbff3626a4ed829aaa/8ef9ae32e7b1351f139e074c18df9371");
                InputStreamReader isr = new InputStreamReader(is, "utf-8");
                BufferedReader br = new BufferedReader(isr);
                try {
                    String line;
                    while ((line = br.readLine()) != null) {
                        if (!line.isEmpty()) {
                            String[] info = line.split(",");
                            if (PubgmGunInfo.isExist(info) == false) {
                                PubgmGunInfo pubgmGunInfo = new PubgmGunInfo(info);
                                db.pubgmGunInfo().insert(pubgmGunInfo);
                            }
                        }
                    }
                } finally {
                    br.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean saveConfigForce(DetectGunConfigBean config , int type){
        return saveGunForce(config.key.gun, config.key.scope, config.key.posture, config.key.qiangkou,
                config.key.qiangtuo, config.key.woba, config.force, type);
    }

    public static int getGunForce(DetectGunConfigKeyBean key){
        long startTime = System.currentTimeMillis();
        int force = queryGunForce(key.gun, key.scope, key.posture, key.qiangkou,
                key.qiangtuo, key.woba);
        long endTime = System.currentTimeMillis();
        LogUtil.error(LOG_TAG, "getGunForce: " + (endTime - startTime) + ", force = " + force + ", conf = " + key.toString());
        return force;
    }

    /**
     * 更新或保存枪械力度信息。无的项传空或者 “无”。
     *
     * @param gunName        枪械名
     * @param scope          倍镜
     * @param handleType     姿态
     * @param gunKouName     枪口
     * @param gunTuoName     枪托
     * @param woBaName       握把
     * @param gunForce       力度
     * @param forceinfoFlug  类型
     */
    public static boolean saveGunForce(String gunName, int scope, int handleType, String gunKouName, String gunTuoName,
                                       String woBaName, int gunForce, int forceinfoFlug) {
        long startTime = System.currentTimeMillis();
        PubgmGunInfoDao pubgmGunInfoDao = HjDbManager.get().db().pubgmGunInfo();

        gunKouName=(gunKouName==null?"无":gunKouName);
        gunTuoName=(gunTuoName==null?"无":gunTuoName);
        woBaName=(woBaName==null?"无":woBaName);
        PubgmGunInfo pubgmGunInfo = pubgmGunInfoDao.getPubgmGunInfo(gunName, scope, handleType,gunKouName, gunTuoName, woBaName);
        if(pubgmGunInfo == null){
            pubgmGunInfo = new PubgmGunInfo(gunName, scope, handleType, gunKouName, gunTuoName, woBaName, gunForce, forceinfoFlug);
            TimeTuple timeTuple = new TimeTuple(startTime,startTime);
            pubgmGunInfo.setTimeTuple(timeTuple);
            pubgmGunInfoDao.insert(pubgmGunInfo);
        }else{
            pubgmGunInfo.setForce(gunForce);
            pubgmGunInfo.setType(forceinfoFlug);
            TimeTuple timeTuple = pubgmGunInfo.getTimeTuple();
            timeTuple.setUpdateTime(startTime);
            pubgmGunInfo.setTimeTuple(timeTuple);
            pubgmGunInfoDao.update(pubgmGunInfo);
        }
        long endTime = System.currentTimeMillis();
        LogUtil.error(LOG_TAG, "saveGunForce: " + (endTime - startTime) + ", force = " + gunForce);

        return true;
    }

    /**
     * 查询信息表中存储的枪械力度信息
     * @param gunName 枪械名
     * @param scope 倍镜
     * @param handleType 姿态
     * @param gunKouName 枪口
     * @param gunTuoName 枪托
     * @param woBaName 握把
     * @return int
     */
    public static int queryGunForce(String gunName, int scope, int handleType, String gunKouName, String gunTuoName,
                                    String woBaName){
        final int selectMode = 0;
        PubgmGunInfoDao pubgmGunInfoDao = HjDbManager.get().db().pubgmGunInfo();
        gunKouName=(gunKouName==null?"无":gunKouName);
        gunTuoName=(gunTuoName==null?"无":gunTuoName);
        woBaName=(woBaName==null?"无":woBaName);
        for (int j = selectMode; j >= 0; j--) {//以下  实现记录里面  没有的数据  模糊查询
            List<PubgmGunInfo> pubgmGunInfoList = pubgmGunInfoDao.getPubgmGunInfoList(gunName, scope);
            for (int i = 1; i <= 16; i++) {
                for (PubgmGunInfo pubgmGun : pubgmGunInfoList) {
                    switch (i) {
                        case 1:
                            if (pubgmGun.getPosture() == handleType && pubgmGun.getMuzzle().equals(gunKouName)
                                    && pubgmGun.getButt().equals(gunTuoName) && pubgmGun.getHandle().equals(woBaName)) {
                                return pubgmGun.getForce();
                            }
                            break;
                        case 2:
                            if (pubgmGun.getPosture() == handleType && pubgmGun.getMuzzle().equals(gunKouName)
                                    && pubgmGun.getButt().equals(gunTuoName)) {
                                return pubgmGun.getForce();
                            }
                            break;
                        case 3:
                            if (pubgmGun.getPosture() == handleType && pubgmGun.getMuzzle().equals(gunKouName)
                                    && pubgmGun.getHandle().equals(woBaName)) {
                                return pubgmGun.getForce();
                            }
                            break;
                        case 4:
                            if (pubgmGun.getPosture() == handleType && pubgmGun.getButt().equals(gunTuoName)
                                    && pubgmGun.getHandle().equals(woBaName)) {
                                return pubgmGun.getForce();
                            }
                            break;
                        case 5://带枪口的
                            if (pubgmGun.getPosture() == handleType && pubgmGun.getMuzzle().equals(gunKouName)) {
                                return pubgmGun.getForce();
                            }
                            break;
                        case 6:
                            if (pubgmGun.getPosture() == handleType && pubgmGun.getHandle().equals(woBaName)) {
                                return pubgmGun.getForce();
                            }
                            break;
                        case 7:
                            if (pubgmGun.getPosture() == handleType && pubgmGun.getButt().equals(gunTuoName)) {
                                return pubgmGun.getForce();
                            }
                            break;
                        case 8:
                            if (pubgmGun.getPosture() == handleType) {
                                return pubgmGun.getForce();
                            }
                            break;
                        case 9:
                            if (pubgmGun.getMuzzle().equals(gunKouName) && pubgmGun.getButt().equals(gunTuoName)
                                    && pubgmGun.getHandle().equals(woBaName)) {
                                return pubgmGun.getForce();
                            }
                            break;
                        case 10:
                            if (pubgmGun.getMuzzle().equals(gunKouName) && pubgmGun.getButt().equals(gunTuoName)) {
                                return pubgmGun.getForce();
                            }
                            break;
                        case 11:
                            if (pubgmGun.getMuzzle().equals(gunKouName) && pubgmGun.getHandle().equals(woBaName)) {
                                return pubgmGun.getForce();
                            }
                            break;
                        case 12:
                            if (pubgmGun.getButt().equals(gunTuoName) && pubgmGun.getHandle().equals(woBaName)) {
                                return pubgmGun.getForce();
                            }
                            break;
                        case 13:
                            if (pubgmGun.getMuzzle().equals(gunKouName)) {
                                return pubgmGun.getForce();
                            }
                            break;
                        case 14:
                            if (pubgmGun.getHandle().equals(woBaName)) {
                                return pubgmGun.getForce();
                            }
                            break;
                        case 15:
                            if (pubgmGun.getButt().equals(gunTuoName)) {
                                return pubgmGun.getForce();
                            }
                            break;
                        case 16:
                            return pubgmGun.getForce();
                    }
                }
            }
        }
        return 0;
    }
}
