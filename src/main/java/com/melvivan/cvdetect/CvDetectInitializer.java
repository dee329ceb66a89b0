package com.melvivan.cvdetect;

import android.content.Context;

import java.io.File;

public class CvDetectInitializer {
    public static final String TAG = "i";
    private static boolean initialized = false;
    private static Context context;
    private static String dataPath;

    public synchronized static void init(Context context) {
        if (!initialized) {
            CvDetectInitializer.context = context;
            File dir = CvDetectInitializer.context.getExternalFilesDir("5c733db4b468fcf6cc033bec54d290d9");
            if (dir == null) {
                return;
            }
            initialized = true;
            dataPath = dir.getAbsolutePath();
            TemplateMatcher.init(context, dataPath);
            ImageFinder.init(context, dataPath);
            ResourceCacheLite.load(context, dataPath, "5c733db4b468fcf6cc033bec54d290d9");
        }
    }
}
