// Stand-in for the app's own server (ServerConfig's api, mapdata, static and firmware hosts) and, under its
// user/cdkey/ calls, for the licence server, which always refuses. It listens on the loopback address and becomes
// the JVM's HTTP proxy (http.proxyHost/Port, the device's proxy setting), so every host the app names reaches it.
// Accounts and share codes are kept in memory; firmware and other files are served from a folder:
// firmware[-test|-compat]/<ic>/<version>/<image files>; uploaded key maps and macros are written to uploads/<pkg>/.
// A game's four-stage data are foursup/<pkg>/<ver>.json; the white list, package info, model strategy and ad list
// are the data of <call path>.json (the ads, each with its type and position), each empty while the folder has none.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvivan.utman.firmware.FirmwareUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class AppServer {
    private static AppServer running;

    private final File folder;
    private final HttpServer http;
    private final Random random = new Random();
    /** Accounts by "country mobile"; sign-in tokens to that key; SMS codes sent, by "type country mobile". */
    private final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Shared key maps by their code: the form they were shared with, plus "expires" (ms, 0 for never). */
    private final Map<String, Map<String, String>> shares = new ConcurrentHashMap<>();
    /** Each call as "path body", in the order they came. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** Files go out chunked, without Content-Length, as a server that streams them sends them. */
    public volatile boolean chunked;

    private AppServer(File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on the folder and points the app's HTTP traffic at it. */
    public static synchronized AppServer start(File folder) throws IOException {
        stop();
        running = new AppServer(folder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.http.getAddress().getPort()));
        System.out.println("[server] on 127.0.0.1:" + running.http.getAddress().getPort() + ", files in " + folder.getAbsolutePath());
        return running;
    }

    /** Stops the running server: the app's requests then fail as with no network. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (HttpExchange ex = exchange) {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            calls.add(path + " " + URLDecoder.decode(body, "UTF-8"));
            Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
            form.putAll(parse(body));
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            Object answer = answer(path, form, base);
            if (answer instanceof byte[] && chunked) {
                ex.sendResponseHeaders(200, 0);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write((byte[]) answer);
                }
            } else if (answer instanceof byte[]) {
                send(ex, 200, (byte[]) answer);
            } else if (answer != null) {
                send(ex, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, new byte[0]);
            }
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer to one call: a JSON envelope, a file's bytes, or null for "not found". */
    private Object answer(String path, Map<String, String> f, String base) throws IOException {
        if (path.startsWith("/user/cdkey/")) {
            return result(0, "This device has no licence", null);
        }
        switch (path) {
            case "/user/mobile/send-sms":
                return sendSms(f.get("type") + " " + key(f), f.get("mobile"));
            case "/user/mobile/register":
                return register(f);
            case "/user/mobile/forgot":
                return resetPassword(f);
            case "/user/mobile/login":
                return signIn(f);
            case "/user/mobile/modify-password":
                return modifyPassword(f);
            case "/user/update-nickname":
                return updateNickname(f);
            case "/touch/share/get-exchange-code":
            case "/touch/share/get-qrcode":
                return share(f, base, path.endsWith("qrcode"));
            case "/touch/share/get-exchange-data":
                return exchangeData(f);
            case "/touch/add":
            case "/macro/add":
                return upload(path.substring(1, path.indexOf('/', 1)), f);
            case "/firmware/get-history":
                return result(1, "ok", history("firmware", f.get("ic"), base));
            case "/firmware/get-test-history":
                return result(1, "ok", history("firmware-test", f.get("ic"), base));
            case "/firmware/get-compat-history":
                return result(1, "ok", history("firmware-compat", f.get("ic"), base));
            case "/firmware/get-upgrade":
                return result(1, "ok", upgrade("firmware", f, base));
            case "/firmware/get-debug-upgrade":
                return result(1, "ok", upgrade("firmware-test", f, base));
            case "/touch/get-four-sup-data":
                return result(1, "ok", fourSup(f, base));
            case "/game/get-white-list":
                return result(1, "ok", data(path, "{\"whiteList\":[],\"whiteListMerge\":[]}"));
            case "/game/get-multi-pkg-info":
                return result(1, "ok", data(path, "{\"gameBlackList\":[],\"uninstallList\":[]}"));
            case "/app/get-model-strategy":
                return result(1, "ok", data(path, "{\"goplay\":{\"freezeGameList\":[]},\"utman\":{\"notSupportPhone\":[]}}"));
            case "/news/android/get-ad-list":
                return result(1, "ok", Collections.singletonMap("ads", ads(path, f)));
            default:
                if (path.startsWith("/share/") && path.endsWith(".png")) {
                    return qrImage(path.substring(7, path.length() - 4));
                }
                File file = new File(folder, path).getCanonicalFile();
                return file.isFile() && file.getPath().startsWith(folder.getCanonicalPath()) ? Files.readAllBytes(file.toPath()) : null;
        }
    }

    private static Map<String, Object> result(int ret, String msg, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("ret", ret);
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }

    private static String key(Map<String, String> f) {
        return f.get("country_code") + " " + f.get("mobile");
    }

    private static boolean blank(String... values) {
        for (String value : values) {
            if (value == null || value.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    // accounts: a plain sign-in stand-in. The SMS "sent" is printed; its code is the number's last four digits.

    private Object sendSms(String smsKey, String mobile) {
        if (blank(mobile) || mobile.length() < 4) {
            return result(0, "Invalid phone number", null);
        }
        smsCodes.put(smsKey, mobile.substring(mobile.length() - 4));
        System.out.println("[server] SMS to " + mobile + ": your code is " + smsCodes.get(smsKey));
        return result(1, "ok", null);
    }

    private Object register(Map<String, String> f) {
        if (accounts.containsKey(key(f))) {
            return result(0, "This number is already registered", null);
        }
        if (blank(f.get("password")) || !f.get("password").equals(f.get("password").trim())) {
            return result(0, "Invalid password", null);
        }
        if (blank(f.get("sms_code")) || !f.get("sms_code").equals(smsCodes.remove("1 " + key(f)))) {
            return result(0, "Wrong verification code", null);
        }
        Map<String, String> account = new HashMap<>();
        account.put("password", f.get("password"));
        account.put("name", "User" + f.get("mobile").substring(f.get("mobile").length() - 4));
        accounts.put(key(f), account);
        return signedIn(key(f));
    }

    private Object resetPassword(Map<String, String> f) {
        Map<String, String> account = accounts.get(key(f));
        if (account == null) {
            return result(0, "This number is not registered", null);
        }
        if (blank(f.get("sms_code")) || !f.get("sms_code").equals(smsCodes.remove("2 " + key(f)))) {
            return result(0, "Wrong verification code", null);
        }
        account.put("password", f.get("password"));
        return signedIn(key(f));
    }

    private Object signIn(Map<String, String> f) {
        Map<String, String> account = accounts.get(key(f));
        if (account == null || !account.get("password").equals(f.get("password"))) {
            return result(0, "Wrong phone number or password", null);
        }
        return signedIn(key(f));
    }

    /** A new token for the account, with its user, as the app stores it. */
    private Object signedIn(String accountKey) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, accountKey);
        return result(1, "ok", user(accountKey, token));
    }

    private Object user(String accountKey, String token) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", Collections.singletonMap("name", accounts.get(accountKey).get("name")));
        data.put("tokenInfo", Collections.singletonMap("accessToken", token));
        return data;
    }

    /** The account of the access token, or null when it is missing or unknown. */
    private String account(Map<String, String> f) {
        String token = f.get("access_token");
        return token == null ? null : tokens.get(token);
    }

    private Object modifyPassword(Map<String, String> f) {
        String accountKey = account(f);
        if (accountKey == null) {
            return result(0, "Please sign in", null);
        }
        Map<String, String> account = accounts.get(accountKey);
        if (!account.get("password").equals(f.get("old_password"))) {
            return result(0, "Wrong password", null);
        }
        account.put("password", f.get("password"));
        return result(1, "ok", user(accountKey, f.get("access_token")));
    }

    private Object updateNickname(Map<String, String> f) {
        String accountKey = account(f);
        if (accountKey == null) {
            return result(0, "Please sign in", null);
        }
        if (blank(f.get("nickname")) || f.get("nickname").trim().isEmpty()) {
            return result(0, "The nickname is empty", null);
        }
        accounts.get(accountKey).put("name", f.get("nickname").trim());
        return result(1, "ok", user(accountKey, f.get("access_token")));
    }

    // shared key maps

    private Object share(Map<String, String> f, String base, boolean qrcode) {
        if (account(f) == null) {
            return result(0, "Please sign in", null);
        }
        if (blank(f.get("map_data"))) {
            return result(0, "No key map to share", null);
        }
        String code;
        do {
            code = Integer.toString(100000 + random.nextInt(900000));
        } while (shares.containsKey(code));
        Map<String, String> share = new HashMap<>(f);
        int days = qrcode ? Integer.parseInt(f.get("times")) : -1;
        share.put("expires", days < 0 ? "0" : String.valueOf(System.currentTimeMillis() + days * 86_400_000L));
        shares.put(code, share);
        String image = base + "/share/" + code + ".png";
        return result(1, "ok", qrcode ? Collections.singletonMap("qrcodeUrl", image)
                : new LinkedHashMap<>(Map.of("exchangeCode", code, "codeImageUrl", image)));
    }

    private Object exchangeData(Map<String, String> f) {
        Map<String, String> share = blank(f.get("code")) ? null : shares.get(f.get("code").trim());
        if (share == null) {
            return result(0, "This share code does not exist", null);
        }
        long expires = Long.parseLong(share.get("expires"));
        if (expires != 0 && expires < System.currentTimeMillis()) {
            return result(0, "This share code has expired", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("title", share.get("title"));
        data.put("mapData", share.get("map_data"));
        data.put("macroData", share.get("macro_data"));
        // the same screen, controller and game as the sharer's
        data.put("completeMatch", Arrays.asList("resolution", "device", "pkg").stream()
                .allMatch(k -> String.valueOf(share.get(k)).equals(f.get(k))));
        return result(1, "ok", data);
    }

    /** The code as a QR code picture, black on white, for the scan and album receivers. */
    private Object qrImage(String code) throws IOException {
        if (!shares.containsKey(code)) {
            return null;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    /** A key map or macro the user uploads, kept as uploads/<pkg>/<kind>-<name>.json. */
    private Object upload(String kind, Map<String, String> f) throws IOException {
        if (blank(f.get("name"), f.get("pkg"), f.get("data"))) {
            return result(0, "Nothing to upload", null);
        }
        File file = new File(folder, "uploads/" + f.get("pkg").replace('/', '_') + "/" + kind + "-"
                + f.get("name").replace('/', '_') + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new Gson().toJson(f).getBytes(StandardCharsets.UTF_8));
        return result(1, "ok", null);
    }

    // firmware: one folder per version, its image files (in name order) are images a, b and c

    private List<Map<String, Object>> history(String channel, String ic, String base) {
        List<Map<String, Object>> list = new ArrayList<>();
        File[] versions = new File(folder, channel + "/" + ic).listFiles(File::isDirectory);
        for (File version : versions == null ? new File[0] : versions) {
            Map<String, Object> fw = new LinkedHashMap<>();
            fw.put("version", version.getName());
            fw.put("title", version.getName());
            String[] images = version.list();
            Arrays.sort(images);
            for (int i = 0; i < images.length && i < 3; i++) {
                fw.put("url" + (char) ('a' + i), base + "/" + channel + "/" + ic + "/" + version.getName() + "/" + images[i]);
            }
            list.add(fw);
        }
        list.sort((a, b) -> FirmwareUtils.isNewerVersion((String) b.get("version"), (String) a.get("version"), false) ? 1
                : FirmwareUtils.isSameVersion((String) a.get("version"), (String) b.get("version")) ? 0 : -1);
        return list;
    }

    /** The newest version above the one sent, as a firmware upgrade; none when the device has the newest. */
    private List<Map<String, Object>> upgrade(String channel, Map<String, String> f, String base) {
        List<Map<String, Object>> newest = history(channel, f.get("ic"), base);
        if (newest.isEmpty() || !FirmwareUtils.isNewerVersion((String) newest.get(0).get("version"), f.get("version"), false)) {
            return Collections.emptyList();
        }
        Map<String, Object> config = new LinkedHashMap<>(newest.get(0));
        Map<String, Object> urls = new LinkedHashMap<>();
        for (String url : new String[]{"urla", "urlb", "urlc"}) {
            urls.put(url, config.remove(url));
        }
        config.put("model", 0);
        config.put("urls", urls);
        Map<String, Object> upgrade = new LinkedHashMap<>();
        upgrade.put("type", 1);
        upgrade.put("config", config);
        return Collections.singletonList(upgrade);
    }

    // the games' lists and the ads: the data of the call's file, <call path>.json, or the empty form

    private JsonElement data(String path, String empty) throws IOException {
        File file = new File(folder, path + ".json");
        return new Gson().fromJson(file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : empty, JsonElement.class);
    }

    /** The ads of the list whose type and position are the ones asked for. */
    private JsonArray ads(String path, Map<String, String> f) throws IOException {
        JsonArray ads = new JsonArray();
        for (JsonElement ad : data(path, "[]").getAsJsonArray()) {
            boolean asked = true;
            for (String key : new String[]{"type", "position"}) {
                asked &= ad.getAsJsonObject().has(key) && ad.getAsJsonObject().get(key).getAsString().equals(f.get(key));
            }
            if (asked) {
                ads.add(ad);
            }
        }
        return ads;
    }

    /** The game's four-stage data newer than the version sent, newest first, each file served by its path. */
    private List<Map<String, Object>> fourSup(Map<String, String> f, String base) {
        List<Map<String, Object>> list = new ArrayList<>();
        String dir = "foursup/" + f.get("pkg");
        String[] files = new File(folder, dir).list((d, name) -> name.matches("\\d+\\.json"));
        for (String name : files == null ? new String[0] : files) {
            int ver = Integer.parseInt(name.substring(0, name.length() - 5));
            if (ver > Integer.parseInt(f.getOrDefault("version", "0"))) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("ver", ver);
                entry.put("url", base + "/" + dir + "/" + name);
                list.add(entry);
            }
        }
        list.sort((a, b) -> (int) b.get("ver") - (int) a.get("ver"));
        return list;
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
