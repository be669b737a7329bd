/*
 * 桩代码：应用后台的本地替身（真实后台无法获得）。
 * 内存中的小服务器，基于 JDK 的 com.sun.net.httpserver，由测试和启动代码在进程内启动；
 * 应用经 JVM 的代理设置（http.proxyHost/http.proxyPort）访问它，不论请求的主机名。
 * 应用的接口走 HTTPS：https.proxyHost/https.proxyPort 指向本机的 CONNECT 隧道，隧道转到同一服务的
 * HTTPS 端口；证书是启动时用 JDK 的 keytool 生成的自签名证书，写明应用请求的各个主机名，
 * 并设为本 JVM 的 HTTPS 默认信任（相当于在测试设备上装了这张证书），主机名照常校验。
 * 按 /Shop/ 之后的路径分发（如 Login/login），初始数据在同目录的 seed.json。
 * 应答为 HTTP 200 的 {"status","message","data"}，data 中总带 session_id；未知路径 404，
 * 明文 HTTP 的接口请求 403（账号、密码和会话只走 HTTPS）。
 * 上传和初始的图片存在内存中，按返回的地址 /uploads/... 用 GET 取回。
 */
package com.selnorex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StubServer {

    /** 业务错误：status 与 message 原样返回 */
    public static class ApiError extends RuntimeException {
        final String status;

        public ApiError(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** 一次请求：参数（查询串与表单合并）和会话中的用户 */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public String sessionId;
        public JsonObject user;

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        public int getInt(String key, int def) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** 需要登录的接口：没有会话时 100000 */
        public JsonObject requireUser() {
            if (user == null) {
                throw new ApiError("100000", "请先登录");
            }
            return user;
        }
    }

    public interface Route {
        JsonObject handle(Request request);
    }

    private static StubServer sRunning;

    /** 应用用 HTTPS 请求的主机，都写进证书 */
    private static final String HOSTS = "dns:api.shopapp.example,dns:user.m.shopapp.example,dns:user.m.shop.example,dns:user.m.mall.example,dns:api.example";
    private static final String STORE_PASSWORD = "stubstore";

    private final HttpServer mServer;
    private final SSLContext mTls;
    private final HttpsServer mTlsServer;
    private final ServerSocket mTunnel;
    private final Map<String, Route> mRoutes = new HashMap<>();
    private final Map<String, String> mSessions = new HashMap<>();
    private final Map<String, byte[]> mImages = new HashMap<>();
    private int mImageCount;
    private JsonObject mState;

    /** 在空闲端口启动（只启动一次），并把 JVM 的 HTTP 和 HTTPS 代理指向它 */
    public static synchronized StubServer start() throws IOException {
        if (sRunning == null) {
            sRunning = new StubServer();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(sRunning.getPort()));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(sRunning.mTunnel.getLocalPort()));
            HttpsURLConnection.setDefaultSSLSocketFactory(sRunning.mTls.getSocketFactory());
        }
        return sRunning;
    }

    public StubServer() throws IOException {
        reset();
        registerRoutes();
        new ShopRoutes(this).register();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::serve);
        mServer.start();
        mTls = tlsContext();
        mTlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mTlsServer.setHttpsConfigurator(new HttpsConfigurator(mTls));
        mTlsServer.createContext("/", this::serve);
        mTlsServer.start();
        mTunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptTunnels);
    }

    /** 自签名证书的密钥和信任：同一张证书既给 HTTPS 端口用，也是客户端唯一信任的证书 */
    private static SSLContext tlsContext() throws IOException {
        File store = File.createTempFile("stub", ".p12");
        store.delete();
        store.deleteOnExit();
        try {
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=api.shopapp.example", "-ext", "SAN=" + HOSTS, "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", STORE_PASSWORD).redirectErrorStream(true).start();
            keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, STORE_PASSWORD.toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** 代理的 CONNECT 隧道：读完请求头、应答 200，之后的字节原样在客户端和 HTTPS 端口之间转发 */
    private void acceptTunnels() {
        while (true) {
            try {
                Socket client = mTunnel.accept();
                daemon(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), mTlsServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            int ends = 0;
            while (ends < 4) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                ends = (b == (ends % 2 == 0 ? '\r' : '\n')) ? ends + 1 : (b == '\r' ? 1 : 0);
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> pipe(in, server));
            pipe(server.getInputStream(), c);
        } catch (IOException e) {
            // 任一端断开，隧道就结束
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // 另一方向已关闭连接
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "stub-tunnel");
        thread.setDaemon(true);
        thread.start();
    }

    /** 回到初始数据，清掉会话和上传的图片 */
    public synchronized void reset() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            mState = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        synchronized (mSessions) {
            mSessions.clear();
        }
        mImages.clear();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public JsonObject state() {
        return mState;
    }

    void route(String path, Route route) {
        mRoutes.put(path, route);
    }

    private void registerRoutes() {
        route("System/cityList", r -> {
            JsonObject data = new JsonObject();
            data.add("region", regionTree(mState.getAsJsonArray("regions"), "0"));
            return data;
        });
        route("Login/login", r -> {
            JsonObject user = findUser(r.get("phone"));
            if (user == null) {
                throw new ApiError("400002", "号码未注册");
            }
            if (!user.get("password").getAsString().equals(r.get("pwd"))) {
                throw new ApiError("400003", "密码错误");
            }
            startSession(r, user);
            return userData(user);
        });
    }

    /** 省 → 市 → 区 的树，键名与 RegionEnitity 相同 */
    private JsonArray regionTree(JsonArray regions, String pid) {
        JsonArray tree = new JsonArray();
        for (JsonElement element : regions) {
            JsonObject region = element.getAsJsonObject();
            JsonObject node = new JsonObject();
            node.addProperty("id", region.get("id").getAsString());
            node.addProperty("pid", pid);
            node.addProperty("region_name", region.get("region_name").getAsString());
            if (region.has("children")) {
                node.add("childCategory", regionTree(region.getAsJsonArray("children"), region.get("id").getAsString()));
            }
            tree.add(node);
        }
        return tree;
    }

    JsonArray list(String key) {
        return mState.getAsJsonArray(key);
    }

    /** 列表中最大 id（用户为 userId）加一 */
    String nextId(String key) {
        int max = 0;
        for (JsonElement element : list(key)) {
            JsonObject item = element.getAsJsonObject();
            max = Math.max(max, (item.has("id") ? item.get("id") : item.get("userId")).getAsInt());
        }
        return String.valueOf(max + 1);
    }

    String nextImageId() {
        int max = 0;
        for (JsonElement goods : list("goods")) {
            for (JsonElement image : goods.getAsJsonObject().getAsJsonArray("images")) {
                max = Math.max(max, image.getAsJsonObject().get("id").getAsInt());
            }
        }
        return String.valueOf(max + 1);
    }

    /** 保存 data URI 图片（按内容判断格式），返回取图地址 */
    String storeImage(String dataUri) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(dataUri.substring(dataUri.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            throw new ApiError("400001", "图片格式错误");
        }
        if (bytes.length == 0) {
            throw new ApiError("400001", "图片为空");
        }
        String ext = bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' ? "png" : "jpg";
        String name = "upload" + (++mImageCount) + "." + ext;
        mImages.put(name, bytes);
        return "http://api.shopapp.example/uploads/" + name;
    }

    /** 两个经纬度之间的球面距离（米） */
    static double distance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    void startSession(Request request, JsonObject user) {
        request.sessionId = UUID.randomUUID().toString().replace("-", "");
        synchronized (mSessions) {
            mSessions.put(request.sessionId, user.get("userId").getAsString());
        }
        request.user = user;
    }

    void endSession(Request request) {
        synchronized (mSessions) {
            mSessions.remove(request.sessionId);
        }
        request.user = null;
    }

    JsonObject findUser(String phone) {
        for (JsonElement element : mState.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject findUserById(String userId) {
        for (JsonElement element : mState.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject userData(JsonObject user) {
        JsonObject data = new JsonObject();
        data.addProperty("userId", user.get("userId").getAsString());
        data.addProperty("phone", user.get("phone").getAsString());
        data.addProperty("shop_id", user.has("shop_id") ? user.get("shop_id").getAsString() : "0");
        return data;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/uploads/")) {
            serveImage(exchange, path.substring("/uploads/".length()));
            return;
        }
        int at = path.indexOf("/Shop/");
        Route route = at < 0 ? null : mRoutes.get(path.substring(at + "/Shop/".length()));
        if (route == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!(exchange instanceof HttpsExchange)) {
            send(exchange, 403, "text/plain", "https only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Request request = new Request();
        parseParams(exchange.getRequestURI().getRawQuery(), request.params);
        parseParams(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), request.params);
        request.sessionId = sessionOf(exchange, request);
        synchronized (mSessions) {
            String userId = request.sessionId == null ? null : mSessions.get(request.sessionId);
            request.user = userId == null ? null : findUserById(userId);
        }
        JsonObject body = new JsonObject();
        JsonObject data;
        synchronized (this) {
            try {
                data = route.handle(request);
                body.addProperty("status", "200000");
                body.addProperty("message", "操作成功");
            } catch (ApiError e) {
                data = new JsonObject();
                body.addProperty("status", e.status);
                body.addProperty("message", e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        data.addProperty("session_id", request.user == null ? "" : request.sessionId);
        body.add("data", data);
        if (request.user != null) {
            exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + request.sessionId + "; Path=/");
        }
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void serveImage(HttpExchange exchange, String name) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = mImages.get(name);
        }
        if (bytes == null) {
            try (InputStream in = StubServer.class.getResourceAsStream(name)) {
                bytes = in == null ? null : readAll(in);
            }
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, name.endsWith("png") ? "image/png" : "image/jpeg", bytes);
        }
    }

    /** 会话号：Cookie 的 PHPSESSID，其次参数 session_id */
    private String sessionOf(HttpExchange exchange, Request request) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("PHPSESSID")) {
                    return pair[1];
                }
            }
        }
        return request.params.get("session_id");
    }

    private static void parseParams(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
