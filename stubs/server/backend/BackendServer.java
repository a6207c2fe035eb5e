// Stand-in for the app's backend server (and the push service's server side, and the Baidu geocoder
// reached through the JVM's http proxy settings): an in-memory HTTP server answering every operation
// the app calls. Settings (config values, free cities, products) come from server.properties.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    public static final int DEFAULT_PORT = 18765;
    private static final String OK_MSG = "成功";
    private static final List<String> OPEN_OPS = Arrays.asList("getConfig", "newDeviceUser", "login",
            "register", "registerWithSmsCode", "sendSmsCode");
    // City table of the geocoder: name -> {lat, lng}
    private static final Map<String, double[]> CITIES = new HashMap<>();

    static {
        CITIES.put("北京", new double[]{39.915, 116.404});
        CITIES.put("上海", new double[]{31.230, 121.474});
        CITIES.put("深圳", new double[]{22.543, 114.058});
        CITIES.put("广州", new double[]{23.129, 113.264});
        CITIES.put("杭州", new double[]{30.274, 120.155});
        CITIES.put("成都", new double[]{30.573, 104.066});
    }

    private static class User {
        String name, password;
        boolean share = true;
        Map<String, String> friends = new LinkedHashMap<>(); // friend -> my remark for them
        List<JsonObject> locations = new ArrayList<>();
        List<JsonObject> notices = new ArrayList<>();
        JsonArray features = new JsonArray();
    }

    private static class FriendRequest {
        long id;
        String from, to, remark, status = "PENDING";
    }

    private static class Order {
        String orderNo, user, payType, contactPhone, payParams, status = "PENDING";
        JsonObject product;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Properties settings;
    private final Properties defaults = new Properties();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Random random = new Random();

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<Long, FriendRequest> requests = new LinkedHashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private long seq;

    private BackendServer(int port, Properties settings) throws IOException {
        this.settings = settings;
        defaults.putAll(settings);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static BackendServer start(int port) throws IOException {
        return start(port, null);
    }

    private static BackendServer start(int port, String settingsPath) throws IOException {
        BackendServer s = new BackendServer(port, loadSettings(settingsPath));
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port, args.length > 1 ? args[1] : null);
        System.out.println("Backend stand-in listening on http://localhost:" + port + "/");
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Test API: overrides one setting (e.g. a config value) until the next reset. */
    public synchronized void setting(String key, String value) {
        settings.setProperty(key, value);
    }

    public synchronized void reset() {
        settings.clear();
        settings.putAll(defaults);
        users.clear();
        tokens.clear();
        smsCodes.clear();
        requests.clear();
        orders.clear();
    }

    /** Loads the settings from a path, else from the classpath, else from the source tree. */
    private static Properties loadSettings(String path) throws IOException {
        InputStream in = null;
        if (path != null) {
            in = new FileInputStream(path);
        } else {
            in = BackendServer.class.getResourceAsStream("server.properties");
            File f = new File("stubs/server/backend/server.properties");
            if (in == null && f.exists()) {
                in = new FileInputStream(f);
            }
        }
        Properties p = new Properties();
        if (in != null) {
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                p.load(r);
            }
        }
        return p;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/geocoder")) {
                send(ex, 200, geocode(query(ex.getRequestURI().getRawQuery()).get("address")));
                return;
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            JsonElement parsed = body.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(body);
            JsonObject in = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            if (path.equals("/push/poll")) {
                send(ex, 200, poll(str(in, "alias")));
                return;
            }
            if (!path.startsWith("/api/")) {
                send(ex, 404, api(404, "not found"));
                return;
            }
            String op = path.substring("/api/".length());
            synchronized (this) {
                String token = ex.getRequestHeaders().getFirst("token");
                User me = token == null ? null : users.get(tokens.get(token));
                if (me == null && !OPEN_OPS.contains(op)) {
                    send(ex, 401, api(401, "请重新登录"));
                    return;
                }
                JsonElement out = dispatch(op, in, me);
                send(ex, out == null ? 404 : 200, out == null ? api(404, "unknown operation " + op) : out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 400, api(400, String.valueOf(e.getMessage())));
        }
    }

    private void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        return m;
    }

    // ---- operations ----

    private JsonElement dispatch(String op, JsonObject in, User me) {
        switch (op) {
            case "getConfig": return data(config());
            case "newDeviceUser": return api(0, OK_MSG);
            case "login": return login(str(in, "userName"), str(in, "password"));
            case "register": return register(str(in, "userName"), str(in, "password"));
            case "registerWithSmsCode": {
                String name = str(in, "userName");
                String code = smsCodes.get(name);
                if (code == null || !code.equals(str(in, "smsCode"))) {
                    return head("1", "验证码错误");
                }
                JsonObject r = register(name, str(in, "password"));
                smsCodes.remove(name);
                return r;
            }
            case "sendSmsCode": {
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(str(in, "phone"), code);
                System.out.println("SMS code for " + str(in, "phone") + ": " + code);
                return api(0, OK_MSG);
            }
            case "deleteUserBySelf": return deleteUser(me, str(in, "password"));
            case "isUserLocationShared": {
                User u = users.get(str(in, "userName"));
                return u == null ? api(101, "该用户未注册") : data(u.share);
            }
            case "setShareMyLocation": {
                boolean share = bool(in, "share");
                if (me.share && !share) {
                    for (String f : me.friends.keySet()) {
                        JsonObject p = new JsonObject();
                        p.addProperty("userName", me.name);
                        notice(f, "SHARING_OFF", p);
                    }
                }
                me.share = share;
                return api(0, OK_MSG);
            }
            case "addFriendRequestsToMe": {
                List<JsonElement> list = new ArrayList<>();
                for (FriendRequest r : requests.values()) {
                    if (r.to.equals(me.name) && r.status.equals("PENDING")) {
                        list.add(requestJson(r));
                    }
                }
                return page(list, in);
            }
            case "processFriendRequestTwoWay": return processRequest(me, in);
            case "requestFriend": return requestFriend(me, str(in, "otherUserName"), str(in, "friendRemark"));
            case "friendList": {
                List<JsonElement> list = new ArrayList<>();
                for (Map.Entry<String, String> e : me.friends.entrySet()) {
                    JsonObject u = new JsonObject();
                    u.addProperty("userName", e.getKey());
                    u.addProperty("friendRemark", e.getValue() == null ? "" : e.getValue());
                    list.add(u);
                }
                return page(list, in);
            }
            case "isNotFriend": {
                String other = str(in, "otherUserName");
                if (!users.containsKey(other)) return api(101, "该用户未注册");
                if (me.friends.containsKey(other)) return api(102, "已经是好友");
                return api(0, OK_MSG);
            }
            case "lastLocation": {
                User u = visibleUser(me, str(in, "otherUserName"));
                if (u == null) return api(103, "对方未开放位置共享或不是您的好友");
                return data(u.locations.isEmpty() ? null : u.locations.get(u.locations.size() - 1));
            }
            case "updateLocationTime": {
                if (!me.locations.isEmpty()) {
                    me.locations.get(me.locations.size() - 1).addProperty("locationTime", System.currentTimeMillis());
                }
                return api(0, OK_MSG);
            }
            case "addLocation": {
                JsonObject l = new JsonObject();
                l.addProperty("id", ++seq);
                l.addProperty("userName", me.name);
                l.addProperty("address", str(in, "address"));
                l.addProperty("latituide", num(in, "latituide"));
                l.addProperty("logituide", num(in, "logituide"));
                l.addProperty("netName", str(in, "netName"));
                l.addProperty("locationTime", System.currentTimeMillis());
                me.locations.add(l);
                return api(0, OK_MSG);
            }
            case "locationHistory": return history(me, str(in, "otherUserName"), str(in, "day"));
            case "isCityFree": {
                String city = cityName(str(in, "city"));
                boolean free = false;
                for (String c : settings.getProperty("free_cities", "").split(",")) {
                    free |= !c.trim().isEmpty() && city.endsWith(cityName(c.trim()));
                }
                return data(free);
            }
            case "requestGetLocation": {
                String other = str(in, "otherUserName");
                User u = users.get(other);
                if (u == null || !me.friends.containsKey(other)) return api(104, "对方不是您的好友");
                if (!u.share) return api(103, "对方未开放位置共享");
                JsonObject p = new JsonObject();
                p.addProperty("friendUserName", me.name);
                p.addProperty("friendRemark", u.friends.get(me.name));
                p.add("requestCode", in.get("requestCode"));
                notice(other, "LOCATION_REQUEST", p);
                return api(0, OK_MSG);
            }
            case "replyGetLocation": {
                String other = str(in, "friendUserName");
                User u = users.get(other);
                if (u == null || !me.friends.containsKey(other)) return api(104, "对方不是您的好友");
                JsonObject p = new JsonObject();
                p.addProperty("friendUserName", me.name);
                p.addProperty("friendRemark", u.friends.get(me.name));
                p.add("agreement", in.get("agreement"));
                p.add("requestCode", in.get("requestCode"));
                notice(other, "LOCATION_REPLY", p);
                return api(0, OK_MSG);
            }
            case "productList": return data(products());
            case "createOrder": return createOrder(me, in);
            case "orderStatus": {
                Order o = orders.get(str(in, "orderNo"));
                if (o == null || !o.user.equals(me.name)) return api(1, "订单不存在");
                return data(orderJson(o));
            }
            case "userFeatures": return data(me.features);
            default: return null;
        }
    }

    private JsonObject login(String name, String password) {
        User u = users.get(name);
        if (u == null || !u.password.equals(password)) {
            return head("1", "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, name);
        JsonObject vo = new JsonObject();
        vo.addProperty("userName", name);
        vo.addProperty("token", token);
        vo.add("config", config());
        vo.add("userFeatures", u.features);
        JsonObject r = head("0", OK_MSG);
        r.add("data", vo);
        return r;
    }

    private JsonObject register(String name, String password) {
        if (users.containsKey(name)) {
            return head("1", "该用户已注册");
        }
        User u = new User();
        u.name = name;
        u.password = password;
        users.put(name, u);
        return head("0", "注册成功");
    }

    private JsonObject deleteUser(User me, String password) {
        if (!me.password.equals(password)) {
            return api(1, "密码错误");
        }
        users.remove(me.name);
        tokens.values().removeIf(n -> n.equals(me.name));
        requests.values().removeIf(r -> r.from.equals(me.name) || r.to.equals(me.name));
        orders.values().removeIf(o -> o.user.equals(me.name));
        for (User u : users.values()) {
            u.friends.remove(me.name);
        }
        return api(0, OK_MSG);
    }

    private JsonObject requestFriend(User me, String other, String remark) {
        if (!users.containsKey(other)) return api(101, "该用户未注册");
        if (me.friends.containsKey(other)) return api(102, "已经是好友");
        FriendRequest r = null;
        for (FriendRequest x : requests.values()) {
            if (x.from.equals(me.name) && x.to.equals(other) && x.status.equals("PENDING")) r = x;
        }
        if (r == null) {
            r = new FriendRequest();
            r.id = ++seq;
            r.from = me.name;
            r.to = other;
            requests.put(r.id, r);
        }
        r.remark = remark;
        notice(other, "FRIEND_REQUEST", requestJson(r));
        return api(0, OK_MSG);
    }

    private JsonObject processRequest(User me, JsonObject in) {
        FriendRequest r = requests.get((long) num(in, "id"));
        if (r == null || !r.to.equals(me.name) || !r.status.equals("PENDING")) {
            return api(1, "好友请求不存在");
        }
        User from = users.get(r.from);
        r.status = bool(in, "accept") ? "ACCEPT" : "DENIED";
        if (r.status.equals("ACCEPT")) {
            me.friends.put(from.name, str(in, "remark") == null ? "" : str(in, "remark"));
            from.friends.put(me.name, r.remark == null ? "" : r.remark);
        }
        notice(from.name, "FRIEND_ANSWER", requestJson(r));
        return api(0, OK_MSG);
    }

    /** The user whose locations I may see: myself (no name), or a friend who shares. */
    private User visibleUser(User me, String other) {
        if (other == null || other.isEmpty() || other.equals(me.name)) return me;
        User u = users.get(other);
        return u != null && u.share && me.friends.containsKey(other) ? u : null;
    }

    private JsonObject history(User me, String other, String day) {
        User u = visibleUser(me, other);
        if (u == null) return api(103, "对方未开放位置共享或不是您的好友");
        long start;
        try {
            start = new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime();
        } catch (ParseException | NullPointerException e) {
            return api(1, "日期格式错误");
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        c.add(Calendar.DAY_OF_MONTH, 1);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject l : u.locations) {
            long t = l.get("locationTime").getAsLong();
            if (t >= start && t < c.getTimeInMillis()) list.add(l);
        }
        list.sort((a, b) -> Long.compare(a.get("locationTime").getAsLong(), b.get("locationTime").getAsLong()));
        return data(gson.toJsonTree(list));
    }

    private JsonObject createOrder(User me, JsonObject in) {
        JsonObject product = null;
        for (JsonElement p : products()) {
            if (p.getAsJsonObject().get("id").getAsString().equals(str(in, "productId"))) product = p.getAsJsonObject();
        }
        if (product == null) return api(1, "商品不存在");
        Order o = new Order();
        o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()) + (++seq);
        o.user = me.name;
        o.product = product;
        o.payType = str(in, "payType");
        o.contactPhone = str(in, "contactPhone");
        String price = product.get("price").getAsString();
        if ("WXPAY_APP".equals(o.payType)) {
            // WeChat Pay's app request also carries partnerid and a sign, which this stub leaves
            // out, and here prepayid is just the order number rather than an id obtained from
            // WeChat's order API.
            JsonObject w = new JsonObject();
            w.addProperty("appid", settings.getProperty("wxappId", ""));
            w.addProperty("prepayid", o.orderNo);
            w.addProperty("package", "Sign=WXPay");
            w.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            w.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            o.payParams = gson.toJson(w);
        } else {
            // Alipay's app order string is signed and carries app_id, method and biz_content; this
            // stub sends only the order number, amount and subject as plain pairs.
            o.payParams = "out_trade_no=" + o.orderNo + "&total_amount=" + price + "&subject=product" + product.get("id").getAsString();
        }
        orders.put(o.orderNo, o);
        return data(orderJson(o));
    }

    /** Test API: what a payment provider's notice does, marks a pending order paid and adds its product's features. */
    public synchronized void payNotify(String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null) return;
        User u = users.get(o.user);
        if (o.status.equals("PENDING") && u != null) {
            o.status = "PAID";
            for (JsonElement e : o.product.getAsJsonArray("productFeatures")) {
                JsonObject pf = e.getAsJsonObject();
                JsonObject f = new JsonObject();
                f.addProperty("limitAmount", pf.get("limitAmount").getAsBoolean());
                f.addProperty("amount", pf.get("amount").getAsInt());
                boolean limitTime = pf.get("limitExpireTime").getAsBoolean();
                f.addProperty("limitExpireTime", limitTime);
                Calendar c = Calendar.getInstance();
                if (limitTime) {
                    String unit = pf.getAsJsonObject("expireUnit").get("name").getAsString();
                    int field = unit.equals("YEAR") ? Calendar.YEAR : unit.equals("MONTH") ? Calendar.MONTH : Calendar.DAY_OF_MONTH;
                    c.add(field, pf.get("expireLength").getAsInt());
                }
                f.addProperty("expireTime", limitTime ? c.getTimeInMillis() : 0);
                u.features.add(f);
            }
        }
    }

    private JsonObject orderJson(Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("orderNo", o.orderNo);
        j.addProperty("productId", o.product.get("id").getAsString());
        j.addProperty("payType", o.payType);
        j.addProperty("contactPhone", o.contactPhone);
        j.addProperty("payStatus", o.status);
        j.addProperty("payParams", o.payParams);
        return j;
    }

    // ---- settings ----

    private JsonObject config() {
        JsonObject c = new JsonObject();
        for (String k : settings.stringPropertyNames()) {
            if (!k.equals("products") && !k.startsWith("product.")) c.addProperty(k, settings.getProperty(k));
        }
        return c;
    }

    private JsonArray products() {
        JsonArray list = new JsonArray();
        for (String id : settings.getProperty("products", "").split(",")) {
            id = id.trim();
            if (id.isEmpty()) continue;
            JsonObject p = new JsonObject();
            p.addProperty("id", id);
            p.addProperty("price", Double.parseDouble(settings.getProperty("product." + id + ".price", "0")));
            p.addProperty("oldPrice", Double.parseDouble(settings.getProperty("product." + id + ".oldPrice", "0")));
            JsonArray features = new JsonArray();
            for (String f : settings.getProperty("product." + id + ".features", "-/-/-").split(";")) {
                String[] a = f.trim().split("/");
                JsonObject pf = new JsonObject();
                boolean limitAmount = !a[0].equals("-");
                pf.addProperty("limitAmount", limitAmount);
                pf.addProperty("amount", limitAmount ? Integer.parseInt(a[0]) : 0);
                pf.addProperty("amountDesc", limitAmount ? a[0] : "");
                boolean limitTime = !a[1].equals("-");
                pf.addProperty("limitExpireTime", limitTime);
                pf.addProperty("expireLength", limitTime ? Integer.parseInt(a[1]) : 0);
                if (limitTime) {
                    JsonObject unit = new JsonObject();
                    unit.addProperty("name", a[2]);
                    unit.addProperty("desc", a[2].equals("YEAR") ? "年" : a[2].equals("MONTH") ? "月" : "天");
                    pf.add("expireUnit", unit);
                }
                features.add(pf);
            }
            p.add("productFeatures", features);
            list.add(p);
        }
        return list;
    }

    private static String cityName(String city) {
        return city != null && city.endsWith("市") ? city.substring(0, city.length() - 1) : String.valueOf(city);
    }

    /**
     * Only the six city names in CITIES resolve, after a trailing 市 is dropped, so any other
     * address gets the empty result; Baidu's geocoder resolves street-level addresses as well as
     * cities.
     */
    private JsonObject geocode(String address) {
        JsonObject r = new JsonObject();
        double[] ll = CITIES.get(cityName(address));
        if (ll == null) {
            // what the real geocoder answers for an address it cannot find
            r.addProperty("status", "OK");
            r.add("result", new JsonArray());
            return r;
        }
        JsonObject loc = new JsonObject();
        loc.addProperty("lng", ll[1]);
        loc.addProperty("lat", ll[0]);
        JsonObject result = new JsonObject();
        result.add("location", loc);
        r.addProperty("status", "OK");
        r.add("result", result);
        return r;
    }

    // ---- push ----

    private void notice(String userName, String type, JsonObject payload) {
        User u = users.get(userName);
        if (u != null) {
            JsonObject n = new JsonObject();
            n.addProperty("type", type);
            n.add("payload", payload);
            u.notices.add(n);
        }
    }

    private synchronized JsonArray poll(String alias) {
        JsonArray a = new JsonArray();
        User u = users.get(alias);
        if (u != null) {
            for (JsonObject n : u.notices) a.add(n);
            u.notices.clear();
        }
        return a;
    }

    // ---- JSON helpers ----

    private static JsonObject requestJson(FriendRequest r) {
        JsonObject j = new JsonObject();
        j.addProperty("id", r.id);
        j.addProperty("userName", r.from);
        j.addProperty("otherUserName", r.to);
        j.addProperty("requestStatus", r.status);
        return j;
    }

    private static JsonObject page(List<JsonElement> list, JsonObject in) {
        int index = (int) num(in, "pageIndex");
        int size = (int) num(in, "pageSize");
        if (size <= 0) size = 10;
        JsonArray content = new JsonArray();
        for (int i = index * size; i >= 0 && i < list.size() && i < (index + 1) * size; i++) content.add(list.get(i));
        JsonObject p = new JsonObject();
        p.add("content", content);
        p.addProperty("totalPages", (list.size() + size - 1) / size);
        p.addProperty("totalElements", list.size());
        p.addProperty("pageIndex", index);
        p.addProperty("pageSize", size);
        return p;
    }

    private static JsonObject api(int code, String message) {
        JsonObject j = new JsonObject();
        j.addProperty("code", code);
        j.addProperty("message", message);
        return j;
    }

    private JsonObject data(Object data) {
        JsonObject j = api(0, OK_MSG);
        j.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return j;
    }

    private static JsonObject head(String code, String msg) {
        JsonObject h = new JsonObject();
        h.addProperty("resultCode", code);
        h.addProperty("resultMsg", msg);
        JsonObject j = new JsonObject();
        j.add("head", h);
        return j;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static double num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }
}
