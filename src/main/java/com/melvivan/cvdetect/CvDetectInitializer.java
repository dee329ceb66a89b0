package com.melvivan.cvdetect;

import android.content.Context;

public class CvDetectInitializer {
    public static final String TAG = "i";
    private static boolean initialized = false;
    private static Context context;
    private static String dataPath;

    public synchronized static void init(Context context) {
        if (!initialized) {
            initialized = true;
            CvDetectInitializer.context = context;
            dataPath = CvDetectInitializer.context.getExternalFilesDir("5c733db4b468fcf6cc033bec54d290d9").getAbsolutePath();
            TemplateMatcher.init(context, dataPath);
            ImageFinder.init(context, dataPath);
            ResourceCacheLite.load(context, dataPath, "5c733db4b468fcf6cc033bec54d290d9");
        }
    }
}
