/*
 * Signs request URLs with an MD5 digest. sign appends version and package parameters and hands off
 * to signUrl, which gets the digest from computeSign and writes it into the URL with replaceSign.
 * computeSign builds a sign base in buildSignBase (prefix, host and path, sorted parameters
 * without any sign, an MD5 of the body, then the key), URL-encodes it and hashes it to lowercase
 * hex. The optional versionName and packageName fields are the only instance state and are read
 * only by sign.
 */
package com.melvivan.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlSigner {
    private static final String TAG = UrlSigner.class.getSimpleName();

    private String versionName;
    private String packageName;

    public UrlSigner() {
    }

    /**
     * versionName and packageName go into the signed URL; without them sign takes the app's own.
     */
    public UrlSigner(String versionName, String packageName) {
        this.versionName = versionName;
        this.packageName = packageName;
    }


    public static ArrayList<String> splitUrlParams(String url) {
        ArrayList<String> coll = new ArrayList<>();
        if (null!=url && !url.contains("?")) {
            String segToken = "http://";
            coll.add(url.substring(segToken.length()));
            return coll;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("http:\\/\\/(.+)\\?");
        int parts = StringUtils.countOccurrences(url, "&");
        for (int i = 0; i <= parts; i++) {
            if (0 == i) {
                // Values may hold only word characters, '.', '*', '-' and '/'; a '%', a space or
                // an empty value stops the whole URL matching, and null is returned.
                sb.append("(\\w+=[\\w\\.\\*\\-\\/]+)");
            } else {
                sb.append("&");
                sb.append("(\\w+=[\\w\\.\\*\\-\\/]+)");
            }
        }
        MelvivanLog.info(TAG, "splits, pattern:" + sb.toString() + "; " + parts + " hyphens");
        Pattern xp = Pattern.compile(sb.toString());
        Matcher m = xp.matcher(url);
        if (!m.matches()) {
            MelvivanLog.warn(TAG, url + " CANNOT match");
            return null;
        }

        if (m.groupCount() <= 0) {
            MelvivanLog.warn(TAG, "match group size = 0");
            return null;
        }
        MelvivanLog.verbose(TAG, "after splits, count:" + m.groupCount());
        for (int a = 1; a <= m.groupCount(); a++) {
            MelvivanLog.verbose(TAG, "after splits, item:" + m.group(a));
            coll.add(m.group(a));
        }

        return coll;
    }


    private String buildSignBase(String originalUrl, String hostAndPath, String bodyContent, String appKey) {
        String url = originalUrl;
        ArrayList<String> coll = splitUrlParams(url);

        if (null == coll || coll.size() < 1) return null;

        //规范化coll
        String host = coll.remove(0);
        // The host-and-path element is taken out first so only parameters are filtered and sorted.
        if (host.endsWith("/")) host = host.substring(0, host.length() - 1);
        String signItem = null;
        if (coll.size() > 0) {
            //删除参数列表内签名
            for (String e : coll) {
                // Any parameter whose text starts with sign, such as signature=..., counts; if
                // several do, only the last is removed.
                if (e.startsWith("sign")) {
                    signItem = e;
                }
            }
            if (signItem != null) coll.remove(signItem);
            //对参数按键名排序
            StringUtils.sortList(coll);
            for (String e : coll) MelvivanLog.verbose(TAG, "after rm and sort, item:" + e);
        }
        //拼合参数字段
        StringBuilder sb = new StringBuilder();
        sb.append(hostAndPath);
        sb.append(host); //拼合地址
        // Pieces are joined with no separator, e.g. "GET" + "h/p" + "a=1b=2" + "body=" + 32 hex
        // digits + key.
        for (String e : coll) sb.append(e); //拼合参数
        if (!TextUtils.isEmpty(bodyContent)) {
            // getBytes uses the platform default charset, so the body digest depends on it; the
            // hex is zero-padded, 32 characters for MD5.
            String md5Str = BytesFormatter.toHexString(UrlSigner.md5(bodyContent.getBytes()), true);
            MelvivanLog.info(TAG, "content md5:%s (%s).", md5Str, bodyContent);
            sb.append("body=");
            sb.append(md5Str);
        }
        //拼合密钥
        sb.append(appKey);
        return sb.toString();
    }

    public static String urlEncode(String encStr) {
        String urlEncStr = "";
        try {
            // URLEncoder writes spaces as '+' and leaves '*' alone; the replacements turn them
            // into %20 and %2A, while a literal '+' has already become %2B. On failure the empty
            // string is returned.
            urlEncStr = URLEncoder.encode(encStr, "utf-8").replace("*", "%2A").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            MelvivanLog.debug(TAG, "getUrlEncode failed", e);
        }
        return urlEncStr;
    }


    public static byte[] md5(byte[] bytes) {
        byte[] cipher = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            cipher = digest.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipher;
    }

    public String computeSign(String url, String hostAndPath, String content, String keyHmac) {
        String baseStr = buildSignBase(url, hostAndPath, content, keyHmac);
        // A null base means the URL did not split into host and parameters, and the null sign then
        // goes on to replaceSign.
        if(null==baseStr) return null;

        String cryBase = UrlSigner.urlEncode(baseStr);
        // the sign base contains the key, so it is not logged
        MelvivanLog.info(TAG, "---> getMd5, montagedUrl and encoded url built.");
        byte[] bytes = UrlSigner.md5(cryBase.getBytes());
        return BytesFormatter.toHexString(bytes, true);
    }

    public String replaceSign(String originalUrl, String newSign) {
        StringBuilder regxBuilder = new StringBuilder();
        regxBuilder.append("http:\\/\\/(.+)\\?");
        regxBuilder.append(".*"); //零个或多个
        // Requires an existing sign parameter with a word-character value after the query mark;
        // the greedy .* before it makes group 2 the last such value.
        regxBuilder.append("sign=(\\w+)"); //一个或多个
        regxBuilder.append(".*"); //零个或多个

        String xregx = regxBuilder.toString();
        MelvivanLog.verbose(TAG, "sign seg fetch pattern:" + xregx);
        Pattern xp = Pattern.compile(xregx);
        Matcher m = xp.matcher(originalUrl);
        if (!m.matches()) {
            MelvivanLog.info(TAG, "original url does not contain sign segment.");
            // With no sign parameter, a non-empty sign is appended as a new parameter; an empty or
            // null one leaves the URL as given.
            if (!TextUtils.isEmpty(newSign)) {
                String signToken = "sign";
                if (originalUrl.contains("?")) {
                    return originalUrl.concat("&").concat(signToken).concat("=").concat(newSign);
                } else {
                    return originalUrl.concat("?").concat(signToken).concat("=").concat(newSign);
                }
            }
        } else if (m.groupCount() != 2) {
            MelvivanLog.info(TAG, "invalid match count:" + m.groupCount());
        } else {
            String destUrl = originalUrl;
            String bakSign = m.group(2);
            destUrl = destUrl.replace(bakSign, newSign);
            return destUrl;
        }

        return originalUrl;
    }

    public String signUrl(String originalUrl, String hostAndPath, String content, String keyHmac) {
        String sign = computeSign(originalUrl, hostAndPath, content, keyHmac);
        String ret = replaceSign(originalUrl, sign);
        return ret;
    }

    /**
     * Adds the version and package parameters to url, then signs it with method as the sign base
     * prefix (see buildSignBase) and returns the URL carrying "sign=".
     */
    public String sign(Context context, String url, String method, String content, String appKey) {
        String pkg = packageName != null ? packageName : context.getPackageName();
        String ver = versionName;
        if (ver == null) {
            try {
                // Looks up this app's own package even when packageName overrides the package
                // parameter; a failed lookup signs with an empty version.
                ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                ver = "";
            }
        }
        // The values must pass the character rules of splitUrlParams; a version containing a space
        // makes the URL fail to split and yields no sign.
        String full = url + (url.contains("?") ? "&" : "?") + "version=" + ver + "&package=" + pkg;
        return signUrl(full, method, content, appKey);
    }
}
