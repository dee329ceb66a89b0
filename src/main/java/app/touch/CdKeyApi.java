/*
 * Sends the device-key requests: an IP check, a key check for this device and a key bind, each as
 * a form POST whose result goes to the given callback. The check and bind calls sign their URL
 * with UrlSigner over the same parameters they send. Both identify the device by its Android ID.
 */
package app.touch;

import android.annotation.SuppressLint;
import android.provider.Settings;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.PostRequest;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.base.utils.UrlSigner;
import com.melvivan.utman.app.HjApp;

public final class CdKeyApi {

    public static final String baseUrl = ServerConfig.apiBaseUrl;

    public static final String checkUrl = baseUrl + "user/cdkey/check";
    public static final String bindUrl = baseUrl + "user/cdkey/bind";
    public static final String noticeListUrl = baseUrl + "news/android/get-notice-list";


    public static void checkIp(String ip, IpCallback callback) {
        String ipCheckUrl = "http://dev-api.cdkey.example/user/cdkey/ip-abroad";
        HttpParams params = new HttpParams();
        params.put("ip", ip);
        // The connect timeout is 500 ms and the read timeout is 5 s, the same in all three
        // requests.
        PostRequest request = (PostRequest) OkHttpUtils.post(ipCheckUrl)
                .params(params).connTimeOut(500L).readTimeOut(5000L);
        request.execute(callback);
    }

    public static void checkCdKey(CdKeyCallback callback) {
        final String devid = getAndroidId();
        HttpParams params = new HttpParams();
        params.put("deviceId", devid);
        params.put("app", "utman");
        // The signed body is the parameter string with its square brackets removed, so the
        // signature covers the same deviceId and app values that are posted.
        String signUrl = new UrlSigner("1.30.3.3011_209f93f", "com.sta.mz").sign(HjApp.getInstance(), checkUrl, "POST", com.melvivan.base.utils.StringUtils.removeChars(params.toString(), "[]"), "YOUR_API_SECRET");
        MelvivanLog.info("NetHelper", "start, executing url:%s.", signUrl);
        PostRequest request = (PostRequest) OkHttpUtils.post(signUrl)
                .params(params).connTimeOut(500L).readTimeOut(5000L);
        request.execute(callback);
    }

    public static void bindCdKey(String cdKey, CdKeyCallback callback) {
        final String devid = getAndroidId();
        HttpParams params = new HttpParams();
        params.put("deviceId", devid);
        params.put("cdkey", cdKey);
        params.put("app", "utman");
        String url = bindUrl;
        // Unlike in checkCdKey, the signer here is built with no arguments, and the signed body
        // also covers the cdkey value.
        String signUrl = new UrlSigner().sign(HjApp.getInstance(), url, "POST", com.melvivan.base.utils.StringUtils.removeChars(params.toString(), "[]"), "YOUR_API_SECRET");
        MelvivanLog.info("NetHelper", "start, executing url:%s.", signUrl);
        PostRequest request = (PostRequest) OkHttpUtils.post(signUrl)
                .params(params).connTimeOut(500L).readTimeOut(5000L);
        request.execute(callback);
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        // Reads the per-device Android ID through the application's content resolver.
        return Settings.Secure.getString(HjApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
