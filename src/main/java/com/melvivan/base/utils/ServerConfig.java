/*
 * Fixes the app's storage paths and server addresses at class initialisation from a single
 * environment code. Each group of URLs sits in a SparseArray keyed by the EnvType codes, and the
 * field after each static block reads the entry for environment. Java runs static blocks and field
 * assignments in source order, so each map is filled before it is read. switchToDevMapData is the
 * only method that changes a URL afterwards.
 */
package com.melvivan.base.utils;

import android.os.Environment;
import android.util.SparseArray;

public class ServerConfig {

    public static final String storageRoot = Environment.getExternalStorageDirectory().getPath();
    /**
     * Every app directory below is built by plain string joining from this prefix, so it carries
     * the trailing slash; for example, cacheDir is storageRoot followed by "/utman/cache".
     */
    public static final String appDir = storageRoot + "/utman/";
    public static final String cacheDir = appDir + "cache";
    public static final String configDir = appDir + "config";
    public static final String downloadsDir = appDir + "downloads";
    public static final String baseDir = appDir;

    /**
     * Integer codes 0 to 5 used as keys in the URL maps below; the fields are not final, so their
     * values are read when ServerConfig initialises rather than inlined.
     */
    public static class EnvType {
        public static int envProd = 0;
        public static int envInter = 1;
        public static int envStaging = 2;
        public static int envPreview = 3;
        public static int envTest = 4;
        public static int envSandbox = 5;
    }

    /**
     * Selects the entry read from every map below; with envProd (0), each field takes the envProd
     * entry of its map.
     */
    public static final int environment = EnvType.envProd;

    public static final String firmwareDir = appDir + "firmware";
    public static final String firmwareTestDir = appDir + "firmwaretest";

    /**
     * Returns true when environment equals envProd or envTest, which holds for the value set
     * above.
     */
    public static final boolean isDevEnvironment() {
        return (ServerConfig.environment == ServerConfig.EnvType.envProd) || (ServerConfig.environment == ServerConfig.EnvType.envTest);
    }

    private static final SparseArray<String> devApiBaseUrls = new SparseArray<>();

    static {
        // The map was just created, so this clear does nothing during class initialisation.
        if (devApiBaseUrls.size() > 0) devApiBaseUrls.clear();
        devApiBaseUrls.put(ServerConfig.EnvType.envProd, "http://dev-api.gamepad.example/");
        devApiBaseUrls.put(ServerConfig.EnvType.envInter, "http://dev-api-inter.gamepad.example/");
        devApiBaseUrls.put(ServerConfig.EnvType.envTest, "http://dev-api-inter.gamepad.example/");
        devApiBaseUrls.put(ServerConfig.EnvType.envStaging, "http://dev-api-inter.gamepad.example/");
        devApiBaseUrls.put(ServerConfig.EnvType.envPreview, "http://dev-api-inter.gamepad.example/");
        devApiBaseUrls.put(ServerConfig.EnvType.envSandbox, "http://dev-api-inter.gamepad.example/");
    }

    /**
     * Must stay below the static block above: placed higher, it would read the still-empty map and
     * hold null.
     */
    private static final String devApiBaseUrl = devApiBaseUrls.get(environment);

    private static final SparseArray<String> apiBaseUrls = new SparseArray<>();

    static {
        if (apiBaseUrls.size() > 0) apiBaseUrls.clear();
        apiBaseUrls.put(ServerConfig.EnvType.envProd, "http://api.gamepad.example/");
        apiBaseUrls.put(ServerConfig.EnvType.envInter, "http://api-inter.gamepad.example/");
        apiBaseUrls.put(ServerConfig.EnvType.envTest, "http://api-inter.gamepad.example/");
        apiBaseUrls.put(ServerConfig.EnvType.envStaging, "http://api-inter.gamepad.example/");
        apiBaseUrls.put(ServerConfig.EnvType.envPreview, "http://api-inter.gamepad.example/");
        apiBaseUrls.put(ServerConfig.EnvType.envSandbox, "http://api-inter.gamepad.example/");

    }

    /**
     * Every endpoint URL below is appended directly to this, so each base URL must end with a
     * slash; the register URL, for example, is the base followed by "user/mobile/register".
     */
    public static final String apiBaseUrl = apiBaseUrls.get(environment);
    public static final String baseUrl = apiBaseUrl;
    public static final String registerUrl = baseUrl + "user/mobile/register";
    public static final String socialLoginUrl = baseUrl + "user/social/login";
    public static final String socialBindUrl = baseUrl + "user/social/bind";
    public static final String forgotPasswordUrl = baseUrl + "user/mobile/forgot";
    public static final String mobileLoginUrl = baseUrl + "user/mobile/login";
    public static final String ossConfigUrl = baseUrl + "auth/token/get-oss-config-authorization";
    public static final String s3ConfigUrl = baseUrl + "user/get-s3-config-authorization";

    private static final SparseArray<String> mapDataUrls = new SparseArray<>();

    static {
        if (mapDataUrls.size() > 0) mapDataUrls.clear();
        mapDataUrls.put(ServerConfig.EnvType.envProd, "http://mapdata.gamepad.example/utman/downloads");
        mapDataUrls.put(ServerConfig.EnvType.envInter, "http://static-inter.gamepad.example/touchdata/android");
        mapDataUrls.put(ServerConfig.EnvType.envTest, "http://static-inter.gamepad.example/touchdata/android");
        mapDataUrls.put(ServerConfig.EnvType.envStaging, "http://static-inter.gamepad.example/touchdata/android");
        mapDataUrls.put(ServerConfig.EnvType.envPreview, "http://static-inter.gamepad.example/touchdata/android");
        mapDataUrls.put(ServerConfig.EnvType.envSandbox, "http://static-inter.gamepad.example/touchdata/android");
    }

    /**
     * Not final, because switchToDevMapData replaces it; code that copied the value earlier keeps
     * the old address.
     */
    public static String mapDataUrl = mapDataUrls.get(environment);

    /**
     * Refills the map with a different envProd entry and the same entries for the other codes,
     * then rereads mapDataUrl for the current environment; only mapDataUrl changes.
     */
    public static void switchToDevMapData() {
        if (mapDataUrls.size() > 0) mapDataUrls.clear();
        mapDataUrls.put(ServerConfig.EnvType.envProd, "http://dev-mapdata.gamepad.example/utman/downloads");
        mapDataUrls.put(ServerConfig.EnvType.envInter, "http://static-inter.gamepad.example/touchdata/android");
        mapDataUrls.put(ServerConfig.EnvType.envTest, "http://static-inter.gamepad.example/touchdata/android");
        mapDataUrls.put(ServerConfig.EnvType.envStaging, "http://static-inter.gamepad.example/touchdata/android");
        mapDataUrls.put(ServerConfig.EnvType.envPreview, "http://static-inter.gamepad.example/touchdata/android");
        mapDataUrls.put(ServerConfig.EnvType.envSandbox, "http://static-inter.gamepad.example/touchdata/android");

        ServerConfig.mapDataUrl = mapDataUrls.get(environment);
    }

    private static final SparseArray<String> privacyPolicyUrls = new SparseArray<>();

    static {
        if (privacyPolicyUrls.size() > 0) privacyPolicyUrls.clear();
        privacyPolicyUrls.put(ServerConfig.EnvType.envProd, "http://static.gamepadvendor.example/docs/privacypolicy-android-cn.txt");
        privacyPolicyUrls.put(ServerConfig.EnvType.envInter, "http://static.gamepadvendor.example/docs/privacypolicy-android-en.txt");
        privacyPolicyUrls.put(ServerConfig.EnvType.envTest, "http://static.gamepadvendor.example/docs/privacypolicy-android-en.txt");
        privacyPolicyUrls.put(ServerConfig.EnvType.envStaging, "http://static.gamepadvendor.example/docs/privacypolicy-android-en.txt");
        privacyPolicyUrls.put(ServerConfig.EnvType.envPreview, "http://static.gamepadvendor.example/docs/privacypolicy-android-en.txt");
        privacyPolicyUrls.put(ServerConfig.EnvType.envSandbox, "http://static.gamepadvendor.example/docs/privacypolicy-android-en.txt");
    }

    /**
     * envProd maps to the "-cn" policy document, and every other code maps to the "-en" one.
     */
    public static final String privacyPolicyUrl = privacyPolicyUrls.get(environment);

    public static final String[] packageWhitelist = new String[]{"com.melvivan.xiaoy", "com.melvivan.goplay", "com.melvivan.utman", "com.zz.nm", "com.za.af", "com.jzyd.mo", "com.jz.qqa","com.wu.uanuan"};

    /**
     * Separate from appDir: this path sits directly under the external storage root as "/datas/".
     */
    public static final String dataDir = Environment.getExternalStorageDirectory().getPath() + "/datas/";
}
