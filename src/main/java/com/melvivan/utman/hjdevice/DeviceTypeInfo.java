/*
 * Maps a controller name to a model code and from that code to drawables, a model label and a
 * forum link. Each constructor stores the name and computes the type once through mapTypeFromName.
 * mapTypeFromName refines the coarse code from DeviceNameUtils.getDevTypeByName with extra prefix
 * tests. Every getter is a switch over that stored code, so unknown names give -1, the logo
 * drawable, an empty label or no link.
 */
package com.melvivan.utman.hjdevice;

import android.bluetooth.BluetoothDevice;

import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.R;

public class DeviceTypeInfo {
    private String deviceName;
    // 1 Npro, 2 Tmax, 3 King1, 4 K3, 5 Kmax, 6 D2, 7 D3, 8 Xmax, 9 Nano, 10 D4, 11 K5
    private int type = -1;

    public DeviceTypeInfo(BluetoothDevice bluetoothDevice) {
        // A null device leaves the name null and the type -1.
        if (bluetoothDevice != null) {
            deviceName = bluetoothDevice.getName();
            type = mapTypeFromName(deviceName);
        }
    }

    public DeviceTypeInfo(HJDevice hjDevice) {
        if (hjDevice != null) {
            deviceName = hjDevice.getDeviceName();
            type = mapTypeFromName(deviceName);
        }
    }

    public DeviceTypeInfo(String name) {
        deviceName = name;
        type = mapTypeFromName(deviceName);
    }

    public int getType() {
        return type;
    }

    private int mapTypeFromName(String name){
        if(name == null){
            return -1;
        }
        // An exact "D4" is the name used for USB devices; it is tested first because
        // getDevTypeByName returns -1 for it.
        if(name.equals("D4")) {
            return 10;
        }
        int type = -1;
        switch (DeviceNameUtils.getDevTypeByName(name))
        {
            case 2:
                type = 1;
                break;
            case 3:
                // Coarse code 3 covers the kmax, kmax2, STK M, D3 and D4 prefixes. "HJ Kmax2 01"
                // gives 6 and "HJ D3 01" gives 7, while "HJ D4 01" and "STK M1" fall through to 5.
                if (DeviceNameUtils.startsWithAnyName(name, "HJ Kmax2    ")) {
                    type = 6;
                } else if (DeviceNameUtils.startsWithAnyName(name, "HJ D3       ")) {
                    type = 7;
                } else {
                    type = 5;
                }
                break;
            case 4:
                type = 2;
                break;
            case 6:
                // Coarse code 6 covers the King1 and K3 prefixes.
                if (DeviceNameUtils.startsWithAnyName(name, "HJ K3       ")) {
                    type = 4;
                } else {
                    type = 3;
                }
                break;
            case 8:
                // Coarse code 8 covers Xmax, Nano and "Melvivan-X"; only Nano becomes 9.
                if ((DeviceNameUtils.startsWithAnyName(name, "HJ Nano     "))) {
                    type = 9;
                } else {
                    type = 8;
                }
                break;
            case 387:
                type = 11;
                break;
            // Coarse codes 1, 5 and 7, and unrecognised names, leave the type at -1.
            default:
                break;
        }
        return type;
    }

    public int getIconRes() {
        // Several models share one drawable here: 3 and 4 share one, and 5, 6 and 7 share another.
        switch (type) {
            case 1:
                return R.drawable.icon_default;
            case 2:
                return R.drawable.icon_tmax;
            case 3:
            case 4:
                return R.drawable.icon_k3;
            case 5:
            case 6:
            case 7:
                return R.drawable.icon_d3;
            case 8:
                return R.drawable.icon_xmax;
            case 9:
                return R.drawable.icon_nano;
            case 10:
                return R.drawable.icon_youyan;
            case 11:
                return R.drawable.icon_k5;
            default:
                return R.drawable.logo;
        }
    }

    public int getHomeIconRes() {
        switch (type) {
            case 1:
                return R.drawable.dev_icon_npro;
            case 2:
                return R.drawable.home_tmax;
            case 3:
            case 4:
                return R.drawable.home_k3;
            case 5:
                return R.drawable.dev_icon_kmax;
            case 6:
                return R.drawable.dev_icon_kmax2;
            case 7:
                return R.drawable.home_d3;
            case 8:
                return R.drawable.home_xmax;
            case 9:
                return R.drawable.home_nano;
            case 10:
                return R.drawable.home_d4;
            case 11:
                return R.drawable.home_k5;
            default:
                return R.drawable.logo;
        }
    }

    // 展示论坛页面用的
    public String getForumUrl() {
        // Null whenever getForumThreadId has no thread for this type.
        int threadId = getForumThreadId();
        if (threadId == -1) {
            return null;
        }
        return "http://bbs.forum.example/forum.php?mod=viewthread&tid=" + threadId + "&extra=";
    }

    // 所有未对应手柄返回-1
    public int getForumThreadId() {
        // Outside the production environment, every type gets -1, so getForumUrl returns null.
        if (ServerConfig.environment != ServerConfig.EnvType.envProd) {
            // 只在生产环境提供
            return -1;
        }
        switch   (type)
        {
            case 2:
            case 8:
            case 9:
                // Xmax、Nano 与 Tmax 共用一套
                return 1208;
            case 4:
            case 7:
                return 1177;
            case 10:
                return 1227;
            default:
                return -1;
        }
    }

    public String getModelName() {
        switch (type) {
            case 1:
                return "Npro";
            case 2:
                return "Tmax";
            case 3:
                return "King1";
            case 4:
                return "K3";
            case 5:
                return "Kmax";
            case 6:
                return "D2";
            case 7:
                return "D3";
            case 8:
                return "Xmax";
            case 9:
                return "Nano";
            case 10:
                return "D4";
            case 11:
                return "K5";
            default:
                // An unknown type gives an empty label rather than null.
                return "";
        }
    }


    public String getDeviceName() {
      return deviceName;
    }
}
