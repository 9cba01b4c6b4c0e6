/*
 * Every request goes through one synchronized handler, so the maps and the shared id counter
 * change only under the instance lock, as do the test-side methods. The handler reads the body as
 * a JSON object (empty or non-object text becomes an empty one), maps the token header to a user
 * name, and routes the path after the prefix. Endpoints in the first switch need no token, and any
 * other path under the prefix answers code 900 without a known token. Replies are a
 * Gson-serialized Response of code, message and data; a runtime exception becomes code 1. Paths
 * outside the prefix, and unmatched paths under it when a known token is sent, get a 404 body.
 * Friend requests and location asks queue push texts per user, which takePushes drains.
 */
package stubserver;

// Stands in for the app's web server behind CommonApiService (POST JSON at /xly/webcloud/...): an in-memory
// backend on the JDK's HttpServer and Gson. Also the billing stand-in: orders change state only by markOrder.

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class StubServer {

    static final String PREFIX = "/xly/webcloud/";
    static final int TOKEN_INVALID = 900;
    static final int NO_ACCOUNT = 101;
    static final int ALREADY_FRIEND = 102;
    static final int FAILED = 1;
    static final int FRIEND_PAGE_SIZE = 20;
    /** A day of uploads at most one a minute fits one page of the track. */
    static final int HISTORY_PAGE_SIZE = 1440;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final SimpleDateFormat isoUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private HttpServer http;

    private final Map<String, String> passwords = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();              // token -> user name
    private final Map<String, String> smsCodes = new HashMap<>();            // phone -> last code sent
    private final Map<String, String> configs = new LinkedHashMap<>();
    private final Set<String> freeCities = new HashSet<>();
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, Map<String, String>> friends = new HashMap<>(); // user -> (friend -> remark)
    private final Map<String, List<Location>> locations = new HashMap<>();
    private final Map<String, Long> updateTimes = new HashMap<>();
    private final Set<String> notSharing = new HashSet<>();
    private final List<Ask> asks = new ArrayList<>();
    private final List<JsonObject> deviceUsers = new ArrayList<>();
    private final List<Product> products = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, List<UserFeature>> features = new HashMap<>();
    private final Map<String, List<String>> pushes = new HashMap<>();      // alias -> push texts not yet taken
    private long nextId = 1;

    public StubServer() {
        isoUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
        configs.put("ischarge", "true");
        configs.put("firstFree", "false");
        configs.put("needSmsVerificationCode", "false");
        configs.put("wxAppId", "wx0000000000000000");
        configs.put("disableAlipay", "false");
        configs.put("app_download_url", "http://127.0.0.1/app/download");
        configs.put("dw_show_addfriend_tip", "false");
        products.add(new Product("LOCATION_MONTH", "月度会员", 18.8, 38.0, 1, "MONTH"));
        products.add(new Product("LOCATION_QUARTER", "季度会员", 38.8, 98.0, 3, "MONTH"));
        products.add(new Product("LOCATION_YEAR", "年度会员", 98.0, 298.0, 1, "YEAR"));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new StubServer().start(port);
        System.out.println("StubServer running on http://127.0.0.1:" + port + PREFIX);
    }

    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    // ---- test side: what a real server would get from elsewhere ----

    /** The last SMS code sent to this number, or null. */
    public synchronized String getSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized void setConfig(String key, String value) {
        configs.put(key, value);
    }

    public synchronized void setCityFree(String city, boolean free) {
        if (free) {
            freeCities.add(city);
        } else {
            freeCities.remove(city);
        }
    }

    /** The billing side's answer: PAID, CLOSED or REFUNDED. PAID gives the buyer the product's features. */
    public synchronized void markOrder(String orderNo, String status) {
        Order order = orders.get(orderNo);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderNo);
        }
        if ("PAID".equals(status) && !"PAID".equals(order.payStatus)) {
            grantFeatures(order.userName, findProduct(order.sku));
            order.payTime = System.currentTimeMillis();
        }
        order.payStatus = status;
    }

    /** The newest order number of a user, or null. */
    public synchronized String lastOrderNo(String userName) {
        String last = null;
        for (Order order : orders.values()) {
            if (order.userName.equals(userName)) {
                last = order.orderNo;
            }
        }
        return last;
    }

    /** Push texts ({"sendType":n,"data":{..}}) waiting for this alias; taking them empties the queue. */
    public synchronized List<String> takePushes(String alias) {
        List<String> list = pushes.remove(alias);
        return list == null ? new ArrayList<String>() : list;
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Object reply;
        try {
            JsonObject body = readBody(exchange.getRequestBody());
            String user = tokens.get(exchange.getRequestHeaders().getFirst("token"));
            reply = path.startsWith(PREFIX) ? route(path.substring(PREFIX.length()), body, user) : null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = fail(FAILED, "服务器错误：" + e);
        }
        byte[] bytes = reply == null ? "{\"code\":404,\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8)
                : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        String text = new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private Object route(String endpoint, JsonObject b, String user) {
        switch (endpoint) {
            case "user/register": return register(str(b, "userName"), str(b, "password"));
            case "user/send_register_sms_code": return sendSmsCode(str(b, "phone"));
            case "user/register_by_sms_code": return registerBySmsCode(b);
            case "user/login": return login(str(b, "userName"), str(b, "password"));
            case "user/register_login": return registerLogin(str(b, "userName"), str(b, "password"));
            case "config/configs": return ok(new LinkedHashMap<>(configs));
            case "config/is_city_free": return ok(freeCities.contains(str(b, "city")));
            case "deviceuser/newuser": deviceUsers.add(b); return ok();
            case "product/list": return productList(str(b, "feature"));
        }
        if (user == null) {
            return fail(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        switch (endpoint) {
            case "user/delete_user_by_self": return deleteUser(user, str(b, "password"));
            case "user/user_features": return ok(currentFeatures(user));
            case "friend/is_not_friend": return isNotFriend(user, str(b, "otherUserName"));
            case "friend/request_friend": return requestFriend(user, b);
            case "friend/request_list": return requestList(user, num(b, "pageIndex"));
            case "friend/process_request": return processRequest(user, (long) num(b, "requestId"), bool(b, "accept"));
            case "friend/friend_list": return friendList(user, num(b, "pageIndex"));
            case "friend/delete_friend": return deleteFriend(user, str(b, "otherUserName"));
            case "location/add_location": return addLocation(user, b);
            case "location/update_location_time": return updateLocationTime(user);
            case "location/last_location": return lastLocation(user, str(b, "otherUserName"));
            case "location/history": return history(user, str(b, "otherUserName"), str(b, "day"), num(b, "pageIndex"));
            case "location/is_user_location_shared": return ok(passwords.containsKey(str(b, "userName")) && !notSharing.contains(str(b, "userName")));
            case "location/set_sharing_my_location": return setSharing(user, bool(b, "share"));
            case "location/ask_for_friend_location": return askForLocation(user, str(b, "friendUserName"));
            case "location/reply_ask_for_friend_location": return replyAsk(user, str(b, "friendUserName"), num(b, "requestCode"), bool(b, "agreement"));
            case "order/confirm_order": return confirmOrder(user, b);
            case "order/order_status": return orderStatus(user, str(b, "orderNo"));
        }
        return null;
    }

    // ---- users ----

    private Object register(String userName, String password) {
        if (empty(userName) || empty(password)) {
            return fail(FAILED, "用户名或密码不能为空");
        }
        if (passwords.containsKey(userName)) {
            return fail(FAILED, "该用户已注册");
        }
        passwords.put(userName, password);
        return ok();
    }

    private Object sendSmsCode(String phone) {
        if (empty(phone)) {
            return fail(FAILED, "手机号不能为空");
        }
        if (passwords.containsKey(phone)) {
            return fail(FAILED, "该手机号已注册");
        }
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("StubServer SMS to " + phone + ": " + code);
        return ok();
    }

    private Object registerBySmsCode(JsonObject b) {
        String phone = str(b, "phone");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(str(b, "smsCode"))) {
            return fail(FAILED, "验证码错误");
        }
        Object result = register(str(b, "userName"), str(b, "password"));
        if (result instanceof Response && ((Response) result).code == 0) {
            smsCodes.remove(phone);
        }
        return result;
    }

    private Object login(String userName, String password) {
        if (userName == null || password == null || !password.equals(passwords.get(userName))) {
            return fail(FAILED, "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userName);
        LoginVO vo = new LoginVO();
        vo.userName = userName;
        vo.token = token;
        vo.configs = new LinkedHashMap<>(configs);
        vo.userFeatures = currentFeatures(userName);
        return ok(vo);
    }

    private Object registerLogin(String userName, String password) {
        if (!empty(userName) && !passwords.containsKey(userName)) {
            Object result = register(userName, password);
            if (((Response) result).code != 0) {
                return result;
            }
        }
        return login(userName, password);
    }

    private Object deleteUser(String user, String password) {
        if (!passwords.get(user).equals(password)) {
            return fail(FAILED, "密码错误");
        }
        passwords.remove(user);
        tokens.values().removeIf(user::equals);
        Map<String, String> mine = friends.remove(user);
        if (mine != null) {
            for (String friend : mine.keySet()) {
                friends.get(friend).remove(user);
            }
        }
        requests.removeIf(r -> r.userName.equals(user) || r.otherUserName.equals(user));
        locations.remove(user);
        updateTimes.remove(user);
        notSharing.remove(user);
        features.remove(user);
        return ok("注销成功");
    }

    // ---- friends ----

    private boolean areFriends(String a, String b) {
        return friendsOf(a).containsKey(b);
    }

    private Map<String, String> friendsOf(String user) {
        Map<String, String> map = friends.get(user);
        if (map == null) {
            map = new LinkedHashMap<>();
            friends.put(user, map);
        }
        return map;
    }

    private Object isNotFriend(String user, String other) {
        if (other == null || !passwords.containsKey(other)) {
            return fail(NO_ACCOUNT, "该号码还未注册");
        }
        if (areFriends(user, other)) {
            return fail(ALREADY_FRIEND, "对方已是您的好友");
        }
        if (other.equals(user)) {
            return fail(FAILED, "不能添加自己为好友");
        }
        return ok();
    }

    private Object requestFriend(String user, JsonObject b) {
        String other = str(b, "otherUserName");
        Object check = isNotFriend(user, other);
        if (((Response) check).code != 0) {
            return check;
        }
        Request request = new Request();
        request.id = nextId++;
        request.userName = user;
        request.otherUserName = other;
        request.requestRemark = str(b, "requestRemark");
        request.friendRemark = str(b, "friendRemark");
        request.requestStatus = "PENDING";
        request.requestTime = System.currentTimeMillis();
        requests.add(request);
        push(other, 1, request);
        return ok("好友请求已发送");
    }

    private Object requestList(String user, int pageIndex) {
        List<Request> mine = new ArrayList<>();
        for (Request request : requests) {
            if (request.otherUserName.equals(user) && "PENDING".equals(request.requestStatus)) {
                mine.add(request);
            }
        }
        return ok(page(mine, pageIndex, FRIEND_PAGE_SIZE));
    }

    private Object processRequest(String user, long requestId, boolean accept) {
        Request request = null;
        for (Request r : requests) {
            if (r.id == requestId && r.otherUserName.equals(user)) {
                request = r;
            }
        }
        if (request == null) {
            return fail(FAILED, "好友请求不存在");
        }
        if (!"PENDING".equals(request.requestStatus)) {
            return fail(FAILED, "好友请求已处理");
        }
        request.requestStatus = accept ? "ACCEPT" : "DENIED";
        if (accept) {
            friendsOf(request.userName).put(user, request.friendRemark);
            if (!friendsOf(user).containsKey(request.userName)) {
                friendsOf(user).put(request.userName, null);
            }
        }
        push(request.userName, 2, request);
        return ok();
    }

    private Object friendList(String user, int pageIndex) {
        List<UserVO> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : friendsOf(user).entrySet()) {
            UserVO vo = new UserVO();
            vo.userName = entry.getKey();
            vo.friendRemark = entry.getValue();
            list.add(vo);
        }
        return ok(page(list, pageIndex, FRIEND_PAGE_SIZE));
    }

    private Object deleteFriend(String user, String other) {
        if (other == null || !areFriends(user, other)) {
            return fail(FAILED, "对方不是您的好友");
        }
        friendsOf(user).remove(other);
        friendsOf(other).remove(user);
        return ok("删除成功");
    }

    // ---- locations ----

    private Object addLocation(String user, JsonObject b) {
        Location location = new Location();
        location.id = nextId++;
        location.userName = user;
        location.latituide = dbl(b, "latituide");
        location.logituide = dbl(b, "logituide");
        location.address = str(b, "address");
        location.netName = str(b, "netName");
        location.time = System.currentTimeMillis();
        List<Location> list = locations.get(user);
        if (list == null) {
            list = new ArrayList<>();
            locations.put(user, list);
        }
        list.add(location);
        updateTimes.put(user, location.time);
        return ok();
    }

    private Object updateLocationTime(String user) {
        updateTimes.put(user, System.currentTimeMillis());
        return ok();
    }

    /** Null when the user may see the other's locations, else the failure to answer. */
    private Response checkLocationAccess(String user, String other) {
        if (other.equals(user)) {
            return null;
        }
        if (!passwords.containsKey(other)) {
            return fail(NO_ACCOUNT, "该号码还未注册");
        }
        if (!areFriends(user, other)) {
            return fail(FAILED, "对方不是您的好友");
        }
        if (notSharing.contains(other)) {
            return fail(FAILED, "对方已关闭定位和运动轨迹分享");
        }
        return null;
    }

    private Location copyFor(String user, Location location, long time) {
        Location copy = new Location();
        copy.id = location.id;
        copy.userName = location.userName;
        copy.latituide = location.latituide;
        copy.logituide = location.logituide;
        copy.address = location.address;
        copy.netName = location.netName;
        copy.time = time;
        copy.locationTime = isoUtc.format(new Date(time));
        copy.friendRemark = location.userName.equals(user) ? null : friendsOf(user).get(location.userName);
        return copy;
    }

    private Object lastLocation(String user, String other) {
        if (empty(other)) {
            other = user;
        }
        Response denied = checkLocationAccess(user, other);
        if (denied != null) {
            return denied;
        }
        List<Location> list = locations.get(other);
        if (list == null || list.isEmpty()) {
            return fail(FAILED, "暂无对方的位置信息");
        }
        Location last = list.get(list.size() - 1);
        Long updated = updateTimes.get(other);
        return ok(copyFor(user, last, Math.max(last.time, updated == null ? 0 : updated)));
    }

    private Object history(String user, String other, String day, int pageIndex) {
        if (empty(other)) {
            other = user;
        }
        Response denied = checkLocationAccess(user, other);
        if (denied != null) {
            return denied;
        }
        List<Location> ofDay = new ArrayList<>();
        List<Location> list = locations.get(other);
        if (list != null) {
            for (Location location : list) {
                if (dayFormat.format(new Date(location.time)).equals(day)) {
                    ofDay.add(copyFor(user, location, location.time));
                }
            }
        }
        return ok(page(ofDay, pageIndex, HISTORY_PAGE_SIZE));
    }

    private Object setSharing(String user, boolean share) {
        if (share) {
            notSharing.remove(user);
        } else {
            notSharing.add(user);
        }
        return ok();
    }

    private Object askForLocation(String user, String friend) {
        if (friend == null || !areFriends(user, friend)) {
            return fail(FAILED, "对方不是您的好友");
        }
        Ask ask = new Ask();
        ask.requestCode = (int) nextId++;
        ask.from = user;
        ask.to = friend;
        asks.add(ask);
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("requestCode", ask.requestCode);
        msg.put("friendUserName", user);
        msg.put("friendRemark", friendsOf(friend).get(user));
        push(friend, 3, msg);
        return ok("请求已发送，请等待对方答复");
    }

    private Object replyAsk(String user, String asker, int requestCode, boolean agreement) {
        Ask ask = null;
        for (Ask a : asks) {
            if (a.requestCode == requestCode && a.to.equals(user) && a.from.equals(asker)) {
                ask = a;
            }
        }
        if (ask == null) {
            return fail(FAILED, "请求不存在");
        }
        ask.agreement = agreement;
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("requestCode", requestCode);
        msg.put("friendUserName", user);
        msg.put("agreement", agreement);
        msg.put("friendRemark", friendsOf(asker).get(user));
        push(asker, 4, msg);
        return ok();
    }

    // ---- membership and orders ----

    private Product findProduct(String sku) {
        for (Product product : products) {
            if (product.sku.equals(sku)) {
                return product;
            }
        }
        return null;
    }

    private Object productList(String feature) {
        List<Product> list = new ArrayList<>();
        for (Product product : products) {
            for (ProductFeature pf : product.productFeatures) {
                if (feature == null || pf.feature.equals(feature)) {
                    list.add(product);
                    break;
                }
            }
        }
        return ok(list);
    }

    private Object confirmOrder(String user, JsonObject b) {
        Product product = findProduct(str(b, "sku"));
        if (product == null) {
            return fail(FAILED, "商品不存在");
        }
        Order order = new Order();
        order.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", nextId++);
        order.userName = user;
        order.sku = product.sku;
        order.payType = str(b, "payType");
        order.remark = str(b, "remark");
        order.payAppsStatus = str(b, "payAppsStatus");
        order.price = product.price;
        order.payStatus = "PENDING";
        order.createTime = System.currentTimeMillis();
        orders.put(order.orderNo, order);

        ConfirmOrderVO vo = new ConfirmOrderVO();
        vo.orderNo = order.orderNo;
        // What the pay SDKs would be handed: Alipay's order string, WeChat's prepay fields.
        vo.alipayOrderInfo = "app_id=stub&biz_content={\"out_trade_no\":\"" + order.orderNo + "\",\"total_amount\":\""
                + order.price + "\",\"subject\":\"" + product.name + "\"}&method=alipay.trade.app.pay&sign=stub";
        vo.wxPartnerId = "stub-partner";
        vo.wxPrepayId = "wx" + order.orderNo;
        vo.wxPackageValue = "Sign=WXPay";
        vo.wxNonceStr = UUID.randomUUID().toString().replace("-", "");
        vo.wxTimeStamp = String.valueOf(order.createTime / 1000);
        vo.wxSign = "stub";
        return ok(vo);
    }

    private Object orderStatus(String user, String orderNo) {
        Order order = orders.get(orderNo);
        if (order == null || !order.userName.equals(user)) {
            return fail(FAILED, "订单不存在");
        }
        return ok(order);
    }

    private void grantFeatures(String user, Product product) {
        List<UserFeature> held = features.get(user);
        if (held == null) {
            held = new ArrayList<>();
            features.put(user, held);
        }
        long now = System.currentTimeMillis();
        for (ProductFeature pf : product.productFeatures) {
            UserFeature current = null;
            for (UserFeature uf : held) {
                if (uf.feature.equals(pf.feature)) {
                    current = uf;
                }
            }
            if (current == null) {
                current = new UserFeature();
                current.feature = pf.feature;
                held.add(current);
            }
            if (!pf.limitExpireTime) {
                current.expireTime = 0;   // permanent
                continue;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(current.expireTime > now ? current.expireTime : now);
            calendar.add("YEAR".equals(pf.expireUnit) ? Calendar.YEAR
                    : "MONTH".equals(pf.expireUnit) ? Calendar.MONTH : Calendar.DAY_OF_MONTH, pf.expireLength);
            current.expireTime = calendar.getTimeInMillis();
        }
    }

    private List<UserFeature> currentFeatures(String user) {
        List<UserFeature> list = new ArrayList<>();
        List<UserFeature> held = features.get(user);
        if (held != null) {
            long now = System.currentTimeMillis();
            for (Iterator<UserFeature> it = held.iterator(); it.hasNext(); ) {
                UserFeature uf = it.next();
                if (uf.expireTime != 0 && uf.expireTime <= now) {
                    it.remove();
                } else {
                    list.add(uf);
                }
            }
        }
        return list;
    }

    // ---- helpers ----

    private void push(String alias, int sendType, Object data) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("sendType", sendType);
        message.put("data", data);
        List<String> list = pushes.get(alias);
        if (list == null) {
            list = new ArrayList<>();
            pushes.put(alias, list);
        }
        list.add(gson.toJson(message));
    }

    private static <T> PagedList<T> page(List<T> all, int pageIndex, int pageSize) {
        PagedList<T> page = new PagedList<>();
        page.pageIndex = Math.max(pageIndex, 0);
        page.pageSize = pageSize;
        page.totalCount = all.size();
        page.totalPages = (all.size() + pageSize - 1) / pageSize;
        int from = Math.min(page.pageIndex * pageSize, all.size());
        page.content = new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size())));
        return page;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static double dbl(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static boolean bool(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static Response ok() {
        return ok("成功");
    }

    private static Response ok(String message) {
        Response r = new Response();
        r.message = message;
        return r;
    }

    private static Response ok(Object data) {
        Response r = ok();
        r.data = data;
        return r;
    }

    private static Response fail(int code, String message) {
        Response r = new Response();
        r.code = code;
        r.message = message;
        return r;
    }

    // ---- wire shapes (field names are the app's DTO / VO field names); transient fields stay on the server ----

    static class Response {
        int code;
        String message;
        Object data;
    }

    static class PagedList<T> {
        List<T> content;
        int totalPages;
        int pageIndex;
        int pageSize;
        int totalCount;
    }

    static class LoginVO {
        String userName;
        String token;
        Map<String, String> configs;
        List<UserFeature> userFeatures;
    }

    static class UserFeature {
        String feature;
        long expireTime;
    }

    static class UserVO {
        String userName;
        String friendRemark;
    }

    /** A friend request, sent as the app's JPushBean (the remarks stay on the server). */
    static class Request {
        long id;
        String userName;
        String otherUserName;
        String requestStatus;
        transient String requestRemark;
        transient String friendRemark;
        transient long requestTime;
    }

    /** A location, sent as the app's LocationHistory. */
    static class Location {
        long id;
        String address;
        double latituide;
        String locationTime;
        double logituide;
        String netName;
        String userName;
        String friendRemark;
        transient long time;
    }

    static class Ask {
        int requestCode;
        String from;
        String to;
        Boolean agreement;
    }

    static class ProductFeature {
        String feature;
        boolean limitAmount;
        String amountDesc;
        boolean limitExpireTime;
        int expireLength;
        String expireUnit;
    }

    static class Product {
        String sku;
        double price;
        double oldPrice;
        List<ProductFeature> productFeatures = new ArrayList<>();
        transient String name;

        Product(String sku, String name, double price, double oldPrice, int expireLength, String expireUnit) {
            this.sku = sku;
            this.name = name;
            this.price = price;
            this.oldPrice = oldPrice;
            ProductFeature pf = new ProductFeature();
            pf.feature = "LOCATION";
            pf.limitExpireTime = true;
            pf.expireLength = expireLength;
            pf.expireUnit = expireUnit;
            productFeatures.add(pf);
        }
    }

    static class ConfirmOrderVO {
        String orderNo;
        String alipayOrderInfo;
        String wxPartnerId;
        String wxPrepayId;
        String wxPackageValue;
        String wxNonceStr;
        String wxTimeStamp;
        String wxSign;
    }

    /** An order, sent as the app's OrderVO. */
    static class Order {
        String orderNo;
        String payStatus;
        transient String userName;
        transient String sku;
        transient String payType;
        transient String remark;
        transient String payAppsStatus;
        transient double price;
        transient long createTime;
        transient long payTime;
    }
}
