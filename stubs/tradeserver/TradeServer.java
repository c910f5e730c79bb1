// Stand-in for the app's trade server (the real server can't be had), written for runs and tests.
// Plain JDK HttpServer on 127.0.0.1, in-memory state seeded at each start from /tradeserver/seed.json.
// Every answer is {"resultCode":1|0,"resultMsg":"...","data":...}; a refusal has resultCode 0 and a
// short message in data, as the screens toast it.
package tradeserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sk.weichat.util.crypto.PasswordEncryptor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TradeServer {

    static final long DAY = 24L * 3600 * 1000;
    static final int MAX_NUM = 2000;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /** A seeded user (fields as in seed.json). */
    public static class User {
        public int id, isAuth, inviter, points;
        public String nick, phone, token, tradePassword;
    }

    /** A buy order; once sold into: sellId, deal (traded quantity) and subnum = num - deal. */
    static class Order {
        int id, buyId, sellId, num, subnum, minnum, deal, status;
        double price;
        String orderNum, img = "";
        long createTime, matchTime, payTime, confirmTime;
    }

    static class Complaint {
        int id, orderId, status;
        String reason, img;
        long time;
    }

    static class Rent {
        int id, userId, taskId, drawn;
        long time;
    }

    /** A business refusal: answered with resultCode 0 and the message as data. */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Refusal(String msg) { super(msg); }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> tasks = new LinkedHashMap<>();
    private final JSONArray notices;
    private final double seedPrice;
    private final String fee;
    private final List<Order> orders = new ArrayList<>();
    private final List<Complaint> complaints = new ArrayList<>();
    private final List<Rent> rents = new ArrayList<>();
    private final List<JSONObject> pointLog = new ArrayList<>();
    private final Map<String, String[]> bizIds = new HashMap<>();   // bizid -> {userId, state}
    private final Map<String, byte[]> files = new HashMap<>();      // path -> bytes
    private final Map<String, String> fileTypes = new HashMap<>();  // path -> content type
    private int nextId = 1;
    /** Each answer waits this long first, as on a slow network (tests set it). */
    public volatile int latencyMillis;

    private TradeServer(int port) throws IOException {
        JSONObject seed = JSON.parseObject(readSeed(), Feature.OrderedField);
        seedPrice = seed.getDoubleValue("price");
        fee = seed.getString("fee");
        for (User u : seed.getJSONArray("users").toJavaList(User.class)) users.put(u.id, u);
        for (Object o : seed.getJSONArray("tasks")) tasks.put(((JSONObject) o).getIntValue("id"), (JSONObject) o);
        notices = seed.getJSONArray("notices");
        // Without TCP_NODELAY each answer waits ~40 ms for a delayed ACK.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "trade-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    private static String readSeed() throws IOException {
        try (InputStream in = TradeServer.class.getResourceAsStream("/tradeserver/seed.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Fallback for a run from the project folder without the resource on the classpath.
        return new String(Files.readAllBytes(Paths.get("stubs/tradeserver/seed.json")), StandardCharsets.UTF_8);
    }

    /** Starts a server with fresh seeded state on 127.0.0.1; port 0 takes any free port. */
    public static TradeServer start(int port) {
        try {
            return new TradeServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("trade server could not start on port " + port, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        TradeServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8092);
        System.out.println("Trade server stand-in at " + s.baseUrl());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            LockSupport.parkNanos(latencyMillis * 1_000_000L);
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            if (path.startsWith("files/")) {
                serveFile(ex, path);
                return;
            }
            Map<String, String> p = parseParams(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                p.putAll(parseParams(new String(body, StandardCharsets.UTF_8)));
            }
            int code = 1;
            Object data;
            try {
                synchronized (this) {
                    data = path.equals("upload/file") ? upload(type, body, p) : route(path, p);
                }
            } catch (Refusal r) {
                code = 0;
                data = r.getMessage();
            } catch (NumberFormatException e) {
                code = 0;
                data = "参数错误";
            }
            if (data == null) reply(ex, 404, 0, "未知接口");
            else reply(ex, 200, code, data);
        } catch (RuntimeException e) {
            reply(ex, 500, 0, "服务器错误");
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int http, int code, Object data) throws IOException {
        JSONObject env = obj("resultCode", code, "resultMsg", code == 1 ? "成功" : String.valueOf(data), "data", data);
        byte[] out = JSON.toJSONString(env, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        send(ex, http, "application/json; charset=utf-8", out);
    }

    private static void send(HttpExchange ex, int http, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(http, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream o = ex.getResponseBody()) { o.write(body); }
        }
    }

    private static Map<String, String> parseParams(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** A JSON object from key, value pairs, keys in the given order. */
    private static JSONObject obj(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    private Object route(String path, Map<String, String> p) {
        switch (path) {
            case "trade/info": user(p); return tradeInfo();
            case "trade/config": return tradeConfig(user(p));
            case "trade/order/list": user(p); return marketList();
            case "trade/order/mine": return myOrders(user(p));
            case "trade/order/create": return createOrder(user(p), p);
            case "trade/order/sell": return sell(user(p, "sellId"), p);
            case "trade/order/pay": return pay(user(p), p);
            case "trade/order/confirm": return confirm(user(p), p);
            case "trade/order/cancel": return cancel(user(p), p);
            case "trade/order/detail": return orderDetail(user(p), p);
            case "trade/complain/submit": return complain(user(p), p);
            case "trade/complain/detail": return complainDetail(user(p), p);
            case "trade/complain/list": return complainList(user(p));
            case "user/points/log": return pointsLog(user(p), p);
            case "user/team/info": return teamInfo(user(p));
            case "user/team/detail": return teamDetail(user(p), p);
            case "task/list": user(p); return new JSONArray(new ArrayList<>(tasks.values()));
            case "task/rent": return rent(user(p), p);
            case "task/draw": return draw(user(p));
            case "task/daily": return dailyProfit(user(p), p);
            case "task/mine": return myTasks(user(p));
            case "notice/list": user(p); return notices;
            case "user/realauth/token": return realAuthToken(user(p), p);
            case "user/realauth/result": return realAuthResult(user(p), p);
            default: return null;
        }
    }

    // ---- checks and helpers ----

    /** The user named by userId / userid (or the given key), whose token must match access_token. */
    private User user(Map<String, String> p, String... keys) {
        String id = null;
        for (String k : keys.length > 0 ? keys : new String[]{"userId", "userid"}) {
            if (id == null || id.trim().isEmpty()) id = p.get(k);
        }
        User u = null;
        try {
            u = id == null ? null : users.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException ignored) {
        }
        if (u == null || !u.token.equals(p.get("access_token"))) throw new Refusal("登录已失效");
        return u;
    }

    private static void checkPassword(User u, Map<String, String> p) {
        String sent = p.get("password");
        if (sent == null || !sent.equalsIgnoreCase(PasswordEncryptor.encrypt(String.valueOf(u.id), u.tradePassword))) {
            throw new Refusal("交易密码错误");
        }
    }

    private static int intParam(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null) throw new Refusal("参数错误");
        return Integer.parseInt(v.trim());
    }

    /** The order named by orderId (its id, or its orderNum). */
    private Order order(Map<String, String> p) {
        String key = p.getOrDefault("orderId", "").trim();
        for (Order o : orders) if (String.valueOf(o.id).equals(key) || o.orderNum.equals(key)) return o;
        throw new Refusal("订单不存在");
    }

    private Order orderById(int id) {
        for (Order o : orders) if (o.id == id) return o;
        return null;
    }

    private static boolean party(Order o, User u) { return o.buyId == u.id || o.sellId == u.id; }

    /** Points not held by the user's matched, still unconfirmed sells. */
    private int available(User u) {
        int held = 0;
        for (Order o : orders) if (o.sellId == u.id && (o.status == 1 || o.status == 2)) held += o.deal;
        return u.points - held;
    }

    private void log(User u, int type, int amount, String remark) {
        pointLog.add(obj("id", nextId++, "userId", u.id, "type", type, "amount", amount, "balance", u.points,
                "remark", remark, "time", time(System.currentTimeMillis())));
    }

    private static String time(long t) {
        return t == 0 ? "" : TIME.format(Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()));
    }

    private String nick(int id) { User u = users.get(id); return u == null ? "" : u.nick; }

    private String phone(int id) { User u = users.get(id); return u == null ? "" : u.phone; }

    // ---- trade ----

    private double currentPrice() {
        Order last = null;
        for (Order o : orders) if (o.matchTime != 0 && (last == null || o.matchTime >= last.matchTime)) last = o;
        return last == null ? seedPrice : last.price;
    }

    private JSONObject tradeInfo() {
        long now = System.currentTimeMillis();
        LocalDate today = LocalDate.now();
        int tfcnt = 0, buyCnt = 0, daycnt = 0;
        for (Order o : orders) {
            if (o.status == 0) buyCnt += o.num;
            if (o.matchTime == 0) continue;
            if (now - o.matchTime <= DAY) tfcnt += o.deal;
            if (Instant.ofEpochMilli(o.matchTime).atZone(ZoneId.systemDefault()).toLocalDate().equals(today)) daycnt++;
        }
        double price = currentPrice();
        String zf = String.format(Locale.ROOT, "%.2f%%", seedPrice == 0 ? 0 : (price - seedPrice) / seedPrice * 100);
        return obj("nPrice", price, "tfcnt", tfcnt, "buyCnt", buyCnt, "zf", zf, "daycnt", daycnt, "sxf", fee);
    }

    private JSONObject tradeConfig(User u) {
        return obj("price", currentPrice(), "sxf", fee, "minNum", 1, "maxNum", MAX_NUM,
                "points", u.points, "isAuth", u.isAuth);
    }

    private JSONObject orderJson(Order o, int type) {
        return obj("id", o.id, "orderNum", o.orderNum, "buyId", o.buyId, "sellId", o.sellId, "num", o.num,
                "subnum", o.subnum, "minnum", o.minnum, "price", o.price, "type", type, "status", o.status,
                "createTime", time(o.createTime), "matchTime", time(o.matchTime), "payTime", time(o.payTime),
                "confirmTime", time(o.confirmTime));
    }

    private JSONArray marketList() {
        JSONArray a = new JSONArray();
        for (Order o : orders) if (o.status == 0) a.add(orderJson(o, 0));
        return a;
    }

    /** All of the user's orders: type 0 as buyer, 1 as seller; the type/status params are ignored. */
    private JSONArray myOrders(User u) {
        JSONArray a = new JSONArray();
        for (Order o : orders) {
            if (o.buyId == u.id) a.add(orderJson(o, 0));
            if (o.sellId == u.id) a.add(orderJson(o, 1));
        }
        return a;
    }

    private String createOrder(User u, Map<String, String> p) {
        checkPassword(u, p);
        int num = intParam(p, "num"), minnum = intParam(p, "minnum");
        double price = Double.parseDouble(p.getOrDefault("price", "").trim());
        if (num < 1 || num > MAX_NUM || minnum < 1 || minnum > num) throw new Refusal("数量超出范围");
        if (!(price > 0)) throw new Refusal("价格错误");
        Order o = new Order();
        o.id = orders.size() + 1;
        o.createTime = System.currentTimeMillis();
        o.orderNum = STAMP.format(Instant.ofEpochMilli(o.createTime).atZone(ZoneId.systemDefault()))
                + String.format(Locale.ROOT, "%04d", o.id);
        o.buyId = u.id;
        o.num = num;
        o.subnum = num;
        o.minnum = minnum;
        o.price = price;
        orders.add(o);
        return "下单成功";
    }

    private String sell(User seller, Map<String, String> p) {
        checkPassword(seller, p);
        Order o = order(p);
        String buyId = p.getOrDefault("buyId", "").trim();
        if (!buyId.isEmpty() && !buyId.equals(String.valueOf(o.buyId))) throw new Refusal("订单信息不符");
        if (o.status != 0) throw new Refusal("订单状态不符");
        if (o.buyId == seller.id) throw new Refusal("不能卖给自己");
        int num = intParam(p, "num");
        if (num < 1 || num < o.minnum || num > o.num) throw new Refusal("数量超出范围");
        if (available(seller) < num) throw new Refusal("积分不足");
        o.status = 1;
        o.sellId = seller.id;
        o.deal = num;
        o.subnum = o.num - num;
        o.matchTime = System.currentTimeMillis();
        return "卖出成功";
    }

    private String pay(User u, Map<String, String> p) {
        Order o = order(p);
        if (o.buyId != u.id) throw new Refusal("不是你的订单");
        if (o.status != 1) throw new Refusal("订单状态不符");
        o.status = 2;
        o.img = p.getOrDefault("img", "");
        o.payTime = System.currentTimeMillis();
        return "付款成功";
    }

    private String confirm(User u, Map<String, String> p) {
        Order o = order(p);
        if (o.sellId != u.id) throw new Refusal("不是你的订单");
        if (o.status != 2) throw new Refusal("订单状态不符");
        if (u.points < o.deal) throw new Refusal("积分不足");
        User buyer = users.get(o.buyId);
        o.status = 3;
        o.confirmTime = System.currentTimeMillis();
        u.points -= o.deal;
        buyer.points += o.deal;
        log(u, 1, -o.deal, "卖出 订单" + o.orderNum);
        log(buyer, 1, o.deal, "买入 订单" + o.orderNum);
        return "确认收款成功";
    }

    private String cancel(User u, Map<String, String> p) {
        Order o = order(p);
        if (o.buyId != u.id) throw new Refusal("不是你的订单");
        if (o.status != 0) throw new Refusal("订单状态不符");
        o.status = 4;
        return "取消成功";
    }

    /** type 1: just the payment image url ("" when none); else the order with both parties. */
    private Object orderDetail(User u, Map<String, String> p) {
        Order o = order(p);
        if (!party(o, u)) throw new Refusal("不是你的订单");
        if ("1".equals(p.get("type"))) return o.img;
        JSONObject j = orderJson(o, o.sellId == u.id ? 1 : 0);
        j.put("num", o.deal == 0 ? o.num : o.deal);
        j.putAll(obj("bnick", nick(o.buyId), "bphone", phone(o.buyId), "snick", nick(o.sellId),
                "sphone", phone(o.sellId), "img", o.img));
        return j;
    }

    // ---- complaints ----

    private JSONObject complaintJson(Order o, Complaint c) {
        JSONObject j = c == null ? obj() : obj("id", c.id, "status", c.status, "time", time(c.time));
        j.putAll(obj("orderId", o.id, "bnick", nick(o.buyId), "bphone", phone(o.buyId), "snick", nick(o.sellId),
                "sphone", phone(o.sellId), "reason", c == null ? "" : c.reason, "img", c == null ? "" : c.img));
        return j;
    }

    private Complaint complaintOf(Order o) {
        for (Complaint c : complaints) if (c.orderId == o.id) return c;
        return null;
    }

    /** One complaint per order; a second submit replaces its reason and image. */
    private String complain(User u, Map<String, String> p) {
        Order o = order(p);
        if (!party(o, u)) throw new Refusal("不是你的订单");
        if (o.status == 0 || o.status == 4) throw new Refusal("订单状态不符");
        Complaint c = complaintOf(o);
        if (c == null) {
            c = new Complaint();
            c.id = complaints.size() + 1;
            c.orderId = o.id;
            complaints.add(c);
        }
        c.status = 0;
        c.reason = p.getOrDefault("reason", "");
        c.img = p.getOrDefault("img", "");
        c.time = System.currentTimeMillis();
        return "申诉提交成功";
    }

    /** type 1: by complaint id; type 0: by order id (its complaint, or its parties with empty reason/img). */
    private JSONObject complainDetail(User u, Map<String, String> p) {
        int id = intParam(p, "id");
        if ("1".equals(p.get("type"))) {
            for (Complaint c : complaints) {
                if (c.id != id) continue;
                Order o = orderById(c.orderId);
                if (!party(o, u)) throw new Refusal("不是你的订单");
                return complaintJson(o, c);
            }
            throw new Refusal("申诉不存在");
        }
        Order o = orderById(id);
        if (o == null) throw new Refusal("订单不存在");
        if (!party(o, u)) throw new Refusal("不是你的订单");
        return complaintJson(o, complaintOf(o));
    }

    private JSONArray complainList(User u) {
        JSONArray a = new JSONArray();
        for (Complaint c : complaints) {
            if (party(orderById(c.orderId), u)) {
                a.add(obj("id", c.id, "orderId", c.orderId, "status", c.status, "reason", c.reason, "time", time(c.time)));
            }
        }
        return a;
    }

    // ---- points, team ----

    /** The user's point movements, newest first; type 1 trades, 2 rents, 3 draws, 0 all. */
    private JSONArray pointsLog(User u, Map<String, String> p) {
        int type = p.containsKey("type") ? intParam(p, "type") : 0;
        int size = p.containsKey("pageSize") ? intParam(p, "pageSize") : Integer.MAX_VALUE;
        long skip = p.containsKey("page") ? (intParam(p, "page") - 1L) * size : 0;
        JSONArray a = new JSONArray();
        for (int i = pointLog.size() - 1; i >= 0 && a.size() < size; i--) {
            JSONObject j = pointLog.get(i);
            if (j.getIntValue("userId") == u.id && (type == 0 || j.getIntValue("type") == type) && skip-- <= 0) a.add(j);
        }
        return a;
    }

    /** Members at the given invite depth below the user (1 = invited directly). */
    private List<User> level(User u, int depth) {
        List<User> cur = new ArrayList<>(List.of(u));
        for (int d = 0; d < depth && !cur.isEmpty(); d++) {
            List<User> next = new ArrayList<>();
            for (User m : users.values()) {
                for (User c : cur) if (m.inviter == c.id && m.id != u.id) next.add(m);
            }
            cur = next;
        }
        return cur;
    }

    private JSONObject teamInfo(User u) {
        int total = 0;
        for (int d = 1; d <= users.size(); d++) total += level(u, d).size();
        return obj("level1", level(u, 1).size(), "level2", level(u, 2).size(), "total", total, "points", u.points);
    }

    private JSONArray teamDetail(User u, Map<String, String> p) {
        int depth = intParam(p, "level");
        if (depth < 1) throw new Refusal("参数错误");
        JSONArray a = new JSONArray();
        for (User m : level(u, depth)) a.add(obj("id", m.id, "nick", m.nick, "phone", m.phone));
        return a;
    }

    // ---- tasks ----

    private JSONObject task(Map<String, String> p) {
        JSONObject t = tasks.get(intParam(p, "taskId"));
        if (t == null) throw new Refusal("任务不存在");
        return t;
    }

    /** Profit earned so far: the daily profit for each started day since renting, up to the task's days. */
    private int accrued(Rent r) {
        JSONObject t = tasks.get(r.taskId);
        long days = Math.min(t.getIntValue("days"), (System.currentTimeMillis() - r.time) / DAY + 1);
        return (int) (days * t.getIntValue("dailyProfit"));
    }

    private String rent(User u, Map<String, String> p) {
        JSONObject t = task(p);
        int price = t.getIntValue("price");
        if (available(u) < price) throw new Refusal("积分不足");
        Rent r = new Rent();
        r.id = rents.size() + 1;
        r.userId = u.id;
        r.taskId = t.getIntValue("id");
        r.time = System.currentTimeMillis();
        rents.add(r);
        u.points -= price;
        log(u, 2, -price, "租用" + t.getString("name"));
        return "租用成功";
    }

    /** Pays what the user's rented tasks have accrued and not yet paid. */
    private String draw(User u) {
        int total = 0;
        for (Rent r : rents) {
            if (r.userId != u.id) continue;
            int due = accrued(r) - r.drawn;
            total += due;
            r.drawn += due;
        }
        if (total <= 0) throw new Refusal("暂无可领取收益");
        u.points += total;
        log(u, 3, total, "领取任务收益");
        return "领取成功，获得" + total + "积分";
    }

    private JSONObject dailyProfit(User u, Map<String, String> p) {
        JSONObject t = task(p);
        int count = 0;
        for (Rent r : rents) if (r.userId == u.id && r.taskId == t.getIntValue("id")) count++;
        if (count == 0) throw new Refusal("未租用该任务");
        return obj("taskId", t.getIntValue("id"), "name", t.getString("name"),
                "dailyProfit", t.getIntValue("dailyProfit") * count);
    }

    private JSONArray myTasks(User u) {
        JSONArray a = new JSONArray();
        for (Rent r : rents) {
            if (r.userId != u.id) continue;
            JSONObject t = tasks.get(r.taskId);
            a.add(obj("id", r.id, "taskId", r.taskId, "name", t.getString("name"), "price", t.getIntValue("price"),
                    "dailyProfit", t.getIntValue("dailyProfit"), "days", t.getIntValue("days"),
                    "rentTime", time(r.time), "earned", accrued(r), "drawn", r.drawn));
        }
        return a;
    }

    // ---- real-name check (nobody verifies in the stand-in) ----

    private String realAuthToken(User u, Map<String, String> p) {
        String biz = p.getOrDefault("bizid", "").trim();
        String[] known = bizIds.get(biz);
        if (biz.isEmpty() || known != null && !known[0].equals(String.valueOf(u.id))) throw new Refusal("参数错误");
        bizIds.put(biz, new String[]{String.valueOf(u.id), "未认证"});
        return "rp-" + UUID.randomUUID();
    }

    private String realAuthResult(User u, Map<String, String> p) {
        String[] known = bizIds.get(p.getOrDefault("bizid", "").trim());
        if (known == null || !known[0].equals(String.valueOf(u.id))) throw new Refusal("认证记录不存在");
        return known[1];
    }

    // ---- files ----

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

    /** multipart/form-data: text fields access_token, userId, validTime and one or more file parts. */
    private JSONObject upload(String contentType, byte[] body, Map<String, String> p) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) throw new Refusal("参数错误");
        byte[] delim = ("--" + contentType.substring(b + 9).split(";")[0].trim().replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<String[]> names = new ArrayList<>();   // {filename, content type}
        List<byte[]> parts = new ArrayList<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;   // past the boundary and its CRLF (or "--" at the end)
            if (start > body.length || body[start - 2] == '-' && body[start - 1] == '-') break;
            int next = indexOf(body, delim, start), he = indexOf(body, headEnd, start);
            if (next < 0 || he < 0 || he > next) break;
            String head = new String(body, start, he - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, he + 4, Math.max(he + 4, next - 2));
            Matcher n = NAME.matcher(head), f = FILENAME.matcher(head), t = PART_TYPE.matcher(head);
            if (f.find()) {
                names.add(new String[]{f.group(1), t.find() ? t.group(1) : null});
                parts.add(data);
            } else if (n.find()) {
                p.put(n.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        user(p);
        if (parts.isEmpty()) throw new Refusal("没有上传文件");
        JSONArray images = new JSONArray();
        for (int i = 0; i < parts.size(); i++) {
            String original = names.get(i)[0], type = names.get(i)[1];
            String clean = original.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
            String path = "files/" + (nextId++) + "-" + (clean.isEmpty() ? "file" : clean);
            if (type == null || type.equals("application/octet-stream")) type = URLConnection.guessContentTypeFromName(clean);
            files.put(path, parts.get(i));
            fileTypes.put(path, type == null ? "application/octet-stream" : type);
            images.add(obj("originalUrl", baseUrl() + path, "oFileName", original));
        }
        return obj("images", images, "success", images.size(), "failure", 0);
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] data;
        String type;
        synchronized (this) {
            data = files.get(path);
            type = fileTypes.get(path);
        }
        if (data == null) reply(ex, 404, 0, "文件不存在");
        else send(ex, 200, type, data);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int k = 0; k < needle.length; k++) if (hay[i + k] != needle[k]) continue outer;
            return i;
        }
        return -1;
    }
}
