package com.melvivan.utman.touchservice.adb;

import android.app.Activity;
import android.content.Intent;

import java.io.IOException;

public class AdbLauncher {

    private static Boolean running = false;
    private static int attempts = 0;
    public static void runAdbScriptAsync() {
        new Thread(AdbLauncher::runAdbScript).start();
    }

    private static void runAdbScript() {
        try {
            AdbConnector.runHinitScript();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 由AdbGuideActivity调用该方法
     */
    public static void launchAdbGuide(Activity activity) {
        if (AdbConnector.isSocketOpen()) {
            runAdbScriptAsync();
        } else {
            //本地ADB端口未打开时，打开引导页
            activity.startActivity(new Intent(activity, AdbGuideActivity.class));
        }
    }
}
