// Stand-in for the app's API server (https://api.example/Gapi/), which can't be had: a small HTTP
// server on 127.0.0.1 answering the endpoints the app calls, from in-memory state seeded from
// stubs/server/seed.json. Requests carry the form fields u (device JSON) and v (request JSON).
// start() sets the system property zoo.server, which points the app's HTTP client here.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ApiServer {
    private static HttpServer http;
    private static String url;
    /** The server's data: members, devices, posts... */
    public static JSONObject state;
    private static final Map<String, String> codes = new HashMap<>();
    private static final Random random = new Random();
    /** Files the app downloads from the code's download hosts, built at start, by path. */
    private static final Map<String, byte[]> DOWNLOADS = new HashMap<>();
    /** Uploaded images by the path the stand-in hands back for them. */
    private static final Map<String, byte[]> UPLOADS = new HashMap<>();
    /** The profile fields a member edits (MyinfoSetVar's "var"). */
    private static final java.util.Set<String> PROFILE_FIELDS = java.util.Set.of("nickname");
    /** API methods and files answered "not found" (by their path's end), as a dropped connection would fail them, until start() again. */
    public static final java.util.Set<String> failing = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** The files of the multipart request being answered. */
    private static List<byte[]> uploaded = new ArrayList<>();

    /** Starts the server once (state fresh from the seed on every call) and returns its address. */
    public static synchronized String start() throws Exception {
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", ApiServer::handle);
            DOWNLOADS.put("/wgt/h5.zip", zip("index.html", "<html><body><h1>共享好码</h1></body></html>"));
            DOWNLOADS.put("/apk/__UNI__APPID.wgt", zip("manifest.json", "{\"id\":\"__UNI__APPID\"}"));
            DOWNLOADS.put("/apk/haoma.apk", zip("AndroidManifest.xml", "<manifest package=\"com.mivenia.zoo\"/>"));
            http.start();
            url = "http://127.0.0.1:" + http.getAddress().getPort();
        }
        state = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        codes.clear();
        UPLOADS.clear();
        failing.clear();
        System.setProperty("zoo.server", url);
        return url;
    }

    /** The last SMS code issued for a mobile (the stand-in logs it instead of sending it). */
    public static synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            if (failing.stream().anyMatch(path::endsWith)) path = "/failed" + path;
            Object reply = null;
            byte[] file = DOWNLOADS.get(path);
            if (path.startsWith("/upload/")) {
                synchronized (ApiServer.class) {
                    file = image(path);
                }
            }
            if (file != null) {
                exchange.sendResponseHeaders(200, file.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(file);
                }
                return;
            }
            if (path.startsWith("/Gapi/")) {
                Map<String, String> form = new HashMap<>();
                List<byte[]> files = parseForm(exchange, form);
                JSONObject u = new JSONObject(form.getOrDefault("u", "{}"));
                String v = form.getOrDefault("v", "{}");
                synchronized (ApiServer.class) {
                    uploaded = files;
                    reply = answer(path.substring("/Gapi/".length()), u, (v.startsWith("{") ? new JSONObject(v) : new JSONObject()).put("_files", files.size()));
                }
            }
            byte[] body = reply == null ? "not found".getBytes() : reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply == null ? "text/plain" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /**
     * An image the stand-in names: an uploaded one's bytes, else a placeholder for a path in its
     * data or a member's QR code; null for any other path.
     */
    private static byte[] image(String path) throws Exception {
        if (UPLOADS.containsKey(path)) return UPLOADS.get(path);
        String code = path.replaceAll("^/upload/qrcode/[^/]+/([^/]+)\\.jpg$", "$1");
        if (!state.toString().replace("\\/", "/").contains("https://app.example" + path)
                && (code.equals(path) || find(state.getJSONArray("members"), "mcode", code) == null)) return null;
        // Any path the data names gets a generated picture, not a stored one: a 64x64 square in a
        // single colour taken from the low 24 bits of the path's hash. It is written as PNG even
        // though these paths end in .jpg.
        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D paint = picture.createGraphics();
        paint.setColor(new Color(path.hashCode() & 0xFFFFFF));
        paint.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        return png.toByteArray();
    }

    /** Keeps the request's uploaded files at name_1.jpg, name_2.jpg...; returns their URLs, "|" between. */
    private static String keep(String name) {
        StringBuilder urls = new StringBuilder();
        for (int i = 1; i <= uploaded.size(); i++) {
            UPLOADS.put(name + "_" + i + ".jpg", uploaded.get(i - 1));
            urls.append(i > 1 ? "|" : "").append("https://app.example").append(name).append('_').append(i).append(".jpg");
        }
        return urls.toString();
    }

    /** Reads the url-encoded or multipart form into fields; returns the files it carried. */
    private static List<byte[]> parseForm(HttpExchange exchange, Map<String, String> form) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(bytes);
        }
        String body = bytes.toString(StandardCharsets.ISO_8859_1);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        List<byte[]> files = new ArrayList<>();
        if (type != null && type.startsWith("multipart/form-data")) {
            for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) {
                    files.add(part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    String value = part.substring(split + 4, part.length() - 2);
                    form.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            return files;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return files;
    }

    private static Object answer(String method, JSONObject u, JSONObject v) throws Exception {
        switch (method) {
            case "member_login":
                return memberLogin(v);
            case "Member/getcode":
                return sendCode(v);
            case "Member/gologin":
                return login(v);
            case "Member/reg":
                return register(v);
            case "Member/resetPass":
                return resetPassword(u, v);
            case "Member/logout":
                return logout(u);
            case "Order/wechat":
                return createOrder(u, v, "wechat");
            case "Order/alipay":
                return createOrder(u, v, "alipay");
            case "Order/getstatus":
                return orderStatus(v);
            case "Index/getIndexInfo":
                return state.getJSONObject("index");
            case "Index/update":
                return update(v);
            case "Index/updateWgt":
                return updateWgt(v);
            case "User/getinfo":
                return userInfo(u);
            case "Task/getinfo":
                return page(state.getJSONArray("tasks"), v, t -> true).put("can_task", rules().getString("can_task"))
                        .put("can_task_msg", rules().getString("can_task_msg")).put("use_ad", rules().getString("use_ad"))
                        .put("use_cp", rules().getString("use_cp"));
            case "Task/setTaskClick":
                return taskClick(u, v);
            case "Task/gethb":
                return taskReward(u, v);
            case "Task/getnum":
                return taskNumbers(u);
            case "Diamond/getnum":
                return diamonds(u);
            case "Diamond/duihuan":
                return spendDiamonds(u, v, true);
            case "Diamond/tixian":
                return spendDiamonds(u, v, false);
            case "Game/gamelist":
                return page(state.getJSONArray("games"), v, g -> true);
            case "Article/getindexlist":
                return articleIndex(v);
            case "Article/getlist":
                return posts(u, v);
            case "Article/loveit":
                return love(u, v);
            case "Article/manageit":
                return manage(u, v);
            case "Article/getcomment":
                return comments(v);
            case "Article/replyit":
                return reply(u, v);
            case "Article/fabu":
                return publish(u, v);
            case "User/gettixianlist":
                return page(state.getJSONArray("withdraw_amounts"), v, a -> true).put("need_wechat", "yes".equals(member(u).optString("wechat_bound")) ? "no" : "yes")
                        .put("hb_money", member(u).optString("hb_money", "0")).put("num_fund", member(u).optString("num_fund", "0"));
            case "User/gettixianhistory":
                return page(state.getJSONArray("money_log"), v, own(u));
            case "User/submittixian":
                return withdraw(u, v);
            case "user/getdonglist":
                return page(state.getJSONArray("score_log"), v, own(u));
            case "user/getmoneylist":
                return page(state.getJSONArray("money_log"), v, own(u)).getJSONArray("list");
            case "user/getgoodslist":
                return page(state.getJSONArray("goods_log"), v, own(u)).getJSONArray("list");
            case "User/getTuanList":
                return team(u, v);
            case "Member/updateData":
                if (!PROFILE_FIELDS.contains(v.optString("f_name"))) return refuse("该项不能修改");
                member(u).put(v.optString("f_name"), v.optString("f_value"));
                return new JSONObject().put("success", "yes").put("str", "信息已更新");
            case "Member/getMobileCode":
                return sendCode(new JSONObject().put("mobile", member(u).optString("mobile")));
            case "Hongliang/getvipinfo":
                return new JSONObject().put("vip_content", state.getString("hongliang_vip"));
            case "Hongliang/getnew":
                return apply(u, v);
            case "Svip/getinfo":
                return orderStatus(v).put("is_vip", member(u).optInt("is_vip"));
            case "Psell/getlist":
                return page(state.getJSONArray("goods"), v, g -> g.getInt("cid") == v.optInt("cid"));
            case "Trade/jylist":
                return tradeList(v);
            case "Trade/numlist":
                return tradeAmounts(u);
            case "Trade/fabu":
                return sell(u, v);
            case "Trade/myrecord":
                return page(state.getJSONArray("trades"), v, t -> t.optString("uid").equals(u.optString("uid")));
            default:
                return null;
        }
    }

    // ---- device session ----

    private static JSONObject memberLogin(JSONObject v) throws Exception {
        String uuid = v.optString("uuid");
        if (uuid.isEmpty() || contains(state.getJSONArray("banned_uuids"), uuid)) {
            return new JSONObject().put("e", "设备不可用");
        }
        JSONObject device = find(state.getJSONArray("devices"), "uuid", uuid);
        if (device == null) {
            int n = state.getJSONArray("devices").length() + 1;
            device = new JSONObject().put("uuid", uuid).put("uid", "g" + n).put("nickname", "游客" + n)
                    .put("avator", "").put("is_vip", 0).put("sso_id", "").put("channel", v.optString("from_channel"));
            state.getJSONArray("devices").put(device);
        }
        return new JSONObject().put("member_login", new JSONObject(device.toString())
                .put("status", "ok").put("need_login", "yes"));
    }

    // ---- members ----

    private static JSONObject sendCode(JSONObject v) throws Exception {
        String mobile = v.optString("mobile");
        if (!mobile.matches("\\d{11}")) {
            return new JSONObject().put("success", "no").put("str", "手机号不正确");
        }
        // No SMS leaves this server. The random four-digit code (nextInt giving 42 becomes "0042")
        // is only printed and kept per mobile, where register and resetPassword compare it and
        // then drop it, though the reply still reports it as sent. The real service delivers it by
        // text message.
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(mobile, code);
        System.out.println("[api stand-in] SMS code for " + mobile + ": " + code);
        return new JSONObject().put("success", "yes").put("str", "验证码已发送");
    }

    private static JSONObject login(JSONObject v) throws Exception {
        JSONObject member = find(state.getJSONArray("members"), "mobile", v.optString("mobile"));
        if (member == null || !member.getString("password").equals(v.optString("code"))) {
            return refuse("手机号或密码错误");
        }
        return signedIn(member);
    }

    private static JSONObject register(JSONObject v) throws Exception {
        String mobile = v.optString("mobile");
        if (!v.optString("code").equals(codes.get(mobile))) return refuse("验证码不正确");
        if (find(state.getJSONArray("members"), "mobile", mobile) != null) return refuse("手机号已注册");
        JSONObject inviter = find(state.getJSONArray("members"), "mcode", v.optString("ycode"));
        if (inviter == null) return refuse("邀请码不正确");
        JSONArray members = state.getJSONArray("members");
        String uid = String.valueOf(1001 + members.length());
        JSONObject member = new JSONObject().put("uid", uid).put("mobile", mobile).put("password", v.optString("password"))
                .put("nickname", "用户" + mobile.substring(7)).put("avator", "").put("sso_id", "s" + uid)
                .put("mcode", "M" + uid).put("is_auditing", 0).put("pass_im", "im" + uid).put("is_vip", 0)
                .put("inviter", inviter.getString("uid"));
        members.put(member);
        codes.remove(mobile);
        return signedIn(member);
    }

    /** A forgotten password (by mobile), or the signed-in member's own ("editpass"), reset with an SMS code. */
    private static JSONObject resetPassword(JSONObject u, JSONObject v) throws Exception {
        String mobile = "editpass".equals(v.optString("is_login")) ? member(u).optString("mobile") : v.optString("mobile");
        JSONObject member = find(state.getJSONArray("members"), "mobile", mobile);
        if (member == null) return refuse("手机号未注册");
        if (!v.optString("code").equals(codes.get(mobile))) return refuse("验证码不正确");
        member.put("password", v.optString("password"));
        codes.remove(mobile);
        return signedIn(member);
    }

    private static JSONObject signedIn(JSONObject member) throws Exception {
        member.put("skey", "k" + member.getString("uid") + "x" + random.nextInt(1000000));
        return new JSONObject().put("success", "yes").put("str", "登录成功")
                .put("uid", member.getString("uid")).put("nickname", member.getString("nickname"))
                .put("sso_id", member.getString("sso_id")).put("mobile", member.getString("mobile"))
                .put("pass_im", member.getString("pass_im")).put("skey", member.getString("skey"))
                .put("is_auditing", member.getInt("is_auditing")).put("mcode", member.getString("mcode"))
                .put("im_sig", "sig-" + member.getString("uid"));
    }

    private static JSONObject logout(JSONObject u) throws Exception {
        JSONObject member = find(state.getJSONArray("members"), "uid", u.optString("uid"));
        if (member != null) member.remove("skey");
        return new JSONObject().put("success", "yes").put("str", "已退出");
    }

    // ---- orders ----

    /** Marks an order paid, as the payment provider's notice would (a test's own call). */
    public static synchronized void markPaid(String orderId) throws Exception {
        find(state.getJSONArray("orders"), "orderid", orderId).put("paid", true);
    }

    private static JSONObject createOrder(JSONObject u, JSONObject v, String payType) throws Exception {
        JSONArray orders = state.getJSONArray("orders");
        String orderId = "O" + (10001 + orders.length());
        orders.put(new JSONObject().put("orderid", orderId).put("uid", u.optString("uid"))
                .put("pay_data", v.optString("pay_data")).put("pay_type", payType).put("paid", false));
        JSONObject reply = new JSONObject().put("success", "yes").put("need_pay", "yes")
                .put("orderid", orderId).put("pay_type", payType);
        if (payType.equals("wechat")) {
            // These WeChat Pay fields are made up here: the partner id is fixed, the prepay id is
            // "wx" plus the order id, and the sign is a string hash. WeChat Pay issued none of
            // them, so its SDK cannot complete a payment with them. An order only turns paid when
            // markPaid is called.
            reply.put("partnerid", "1900000109").put("prepayid", "wx" + orderId)
                    .put("noncestr", Integer.toHexString(random.nextInt())).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("sign", Integer.toHexString((orderId + payType).hashCode()));
        } else {
            // The Alipay order string carries a hash where Alipay expects its own verifiable
            // signature, so no real payment follows. As with WeChat orders, only markPaid sets
            // paid.
            reply.put("sign_info", "app_id=stand-in&out_trade_no=" + orderId + "&sign=" + Integer.toHexString(orderId.hashCode()));
        }
        return reply;
    }

    private static JSONObject orderStatus(JSONObject v) throws Exception {
        JSONObject order = find(state.getJSONArray("orders"), "orderid", v.optString("orderid"));
        if (order != null) order.put("polls", order.optInt("polls") + 1);
        return order != null && order.getBoolean("paid")
                ? new JSONObject().put("success", "yes").put("str", "已支付")
                : new JSONObject().put("success", "no").put("str", "未支付");
    }

    // ---- home ----

    private static JSONObject update(JSONObject v) throws Exception {
        JSONObject app = state.getJSONObject("app_version");
        JSONObject reply = new JSONObject(app.toString())
                .put("status", v.optInt("version_code") < app.getInt("version_code") ? "yes" : "no")
                .put("web_version", state.getString("web_version"))
                .put("need_download_web", state.getString("web_version").equals(v.optString("web_version")) ? "no" : "yes")
                .put("pop_img", state.getString("pop_img"));
        return reply;
    }

    private static JSONObject updateWgt(JSONObject v) throws Exception {
        JSONObject wgt = state.getJSONObject("wgt");
        return update(v).put("need_download_wgt", wgt.getString("version").equals(v.optString("wgt_version")) ? "no" : "yes")
                .put("wgtUrl", wgt.getString("url")).put("wgtName", wgt.getString("name")).put("wgt_version", wgt.getString("version"));
    }

    private static JSONObject userInfo(JSONObject u) throws Exception {
        JSONObject m = find(state.getJSONArray("members"), "uid", u.optString("uid"));
        if (m == null) return new JSONObject().put("success", "no").put("str", "请先登录");
        JSONObject reply = new JSONObject(state.getJSONObject("menus").toString())
                .put("nickname", m.getString("nickname")).put("mobile", m.getString("mobile")).put("userid", m.getString("uid"))
                .put("mem_type", m.optString("mem_type")).put("mem_star", m.optString("mem_star")).put("mem_vip", m.optString("mem_vip"));
        JSONArray nums = new JSONArray();
        String[][] cells = {{"金豆", "num_gmd"}, {"银豆", "num_gmb"}, {"贡献", "num_jkb"}, {"宝箱", "num_box"}};
        for (String[] c : cells) nums.put(new JSONObject().put("name", c[0]).put("num", m.optString(c[1], "0")));
        return reply.put("list0", nums);
    }

    /** Article lists by type, paged with limit and offset; for documents a cate_id above 0 filters them. */
    private static JSONObject articleIndex(JSONObject v) throws Exception {
        int cate = "doc".equals(v.optString("type")) ? v.optInt("cate_id") : 0;
        JSONObject reply = page(state.getJSONArray("articles"), v, a -> a.getString("type").equals(v.optString("type"))
                && (cate <= 0 || a.optInt("cate_id") == cate));
        if (state.has("article_cates")) reply.put("cate_list", state.getJSONArray("article_cates"));
        return reply;
    }

    // ---- my lists and forms ----

    private static Filter own(JSONObject u) {
        return item -> item.optString("uid").equals(u.optString("uid"));
    }

    private static JSONObject withdraw(JSONObject u, JSONObject v) throws Exception {
        JSONObject m = member(u);
        JSONObject amount = find(state.getJSONArray("withdraw_amounts"), "id", v.optString("select_money"));
        if (amount == null || amount.getInt("is_can") == 0) return refuse("该金额暂不可提现");
        String source = "fund".equals(v.optString("money_type")) ? "num_fund" : "hb_money";
        float left = Float.parseFloat(m.optString(source, "0")) - Float.parseFloat(amount.getString("money"));
        if (left < 0) return refuse("余额不足");
        m.put(source, String.valueOf(left));
        state.put("money_log", first(new JSONObject().put("uid", m.getString("uid")).put("name1", "提现")
                .put("name2", today()).put("name3", "-" + amount.getString("money") + "元"), state.getJSONArray("money_log")));
        return new JSONObject().put("success", "yes").put("str", "提现申请已提交").put("hb_money", m.optString("hb_money"));
    }

    /** The members a member invited (sso1), or those they invited in turn (sso2). */
    private static JSONObject team(JSONObject u, JSONObject v) throws Exception {
        String uid = u.optString("uid");
        JSONArray members = state.getJSONArray("members");
        java.util.Set<String> direct = new java.util.HashSet<>();
        for (int i = 0; i < members.length(); i++) {
            if (uid.equals(members.getJSONObject(i).optString("inviter"))) direct.add(members.getJSONObject(i).getString("uid"));
        }
        boolean second = "sso2".equals(v.optString("stype"));
        Filter level = m -> second ? direct.contains(m.optString("inviter")) : direct.contains(m.getString("uid"));
        JSONObject reply = page(members, v, level);
        int team = 0, active = 0;
        for (int i = 0; i < members.length(); i++) {
            if (!level.keep(members.getJSONObject(i))) continue;
            team++;
            if ("yes".equals(members.getJSONObject(i).optString("active"))) active++;
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < reply.getJSONArray("list").length(); i++) {
            JSONObject m = reply.getJSONArray("list").getJSONObject(i);
            list.put(new JSONObject().put("avator", m.optString("avator")).put("nickname", m.getString("nickname"))
                    .put("reg_time", m.optString("reg_time")).put("status", "yes".equals(m.optString("active")) ? "活跃" : "未激活"));
        }
        return reply.put("list", list).put("num_tuan", String.valueOf(team)).put("num_active", String.valueOf(active));
    }

    /** A service-provider application: an order to pay by WeChat or Alipay. */
    private static JSONObject apply(JSONObject u, JSONObject v) throws Exception {
        JSONObject order = createOrder(u, new JSONObject().put("pay_data", "hongliang," + v.optString("type")),
                "alipay".equals(v.optString("type")) ? "alipay" : "wechat");
        find(state.getJSONArray("orders"), "orderid", order.getString("orderid")).put("application", v)
                .put("pictures", keep("/upload/hl/" + order.getString("orderid")));
        return order.put("str", "申请已提交");
    }

    // ---- tasks and energy ----

    private static JSONObject rules() throws Exception {
        return state.getJSONObject("task_rules");
    }

    private static JSONObject member(JSONObject u) throws Exception {
        JSONObject m = find(state.getJSONArray("members"), "uid", u.optString("uid"));
        return m != null ? m : new JSONObject();
    }

    private static void add(JSONObject m, String key, int amount) throws Exception {
        m.put(key, String.valueOf(m.optInt(key) + amount));
    }

    private static JSONObject taskClick(JSONObject u, JSONObject v) throws Exception {
        JSONObject m = member(u);
        m.put("clicked_task", v.optString("tid"));
        return new JSONObject().put("success", "yes");
    }

    /** The numbers of the task tab; right after a watched ad, the prize of the clicked task too (points, no money). */
    private static JSONObject taskReward(JSONObject u, JSONObject v) throws Exception {
        JSONObject m = member(u);
        int jifen = 0;
        if ("yes".equals(v.optString("is_ad_start")) && m.has("clicked_task")) {
            jifen = find(state.getJSONArray("tasks"), "id", m.optString("clicked_task")).optInt("prize");
            add(m, "num_video", 1);
            add(m, "num_jifen", jifen);
            m.remove("clicked_task");
        }
        return new JSONObject().put("num_video", m.optString("num_video", "0")).put("num_jifen", m.optString("num_jifen", "0"))
                .put("num_diamond", m.optString("num_diamond", "0")).put("num_task_box", m.optString("num_task_box", "0"))
                .put("hb_money", 0).put("jifen", jifen);
    }

    private static JSONObject taskNumbers(JSONObject u) throws Exception {
        JSONObject m = member(u);
        return new JSONObject().put("num_gongxian", m.optString("num_gongxian", "0")).put("num_zt_gongxian", "0")
                .put("num_video", m.optString("num_video", "0")).put("num_diamond", m.optString("num_diamond", "0"))
                .put("num_all_gongxian", m.optString("num_gongxian", "0"));
    }

    private static JSONObject diamonds(JSONObject u) throws Exception {
        JSONObject m = member(u);
        return new JSONObject().put("num_diamond", m.optString("num_diamond", "0")).put("num_liangzi", m.optString("num_liangzi", "0"))
                .put("num_gongxian", m.optString("num_gongxian", "0")).put("vip_content", state.getString("vip_content"));
    }

    /** Exchange (to 灵豆) or withdrawal of energy, at least 100 and at most the balance. */
    private static JSONObject spendDiamonds(JSONObject u, JSONObject v, boolean exchange) throws Exception {
        JSONObject m = member(u);
        int amount = v.optInt("dui_diamond");
        if (amount < 100) return refuse("最低兑换100");
        if (amount > m.optInt("num_diamond")) return refuse("您能量不足");
        add(m, "num_diamond", -amount);
        if (exchange) add(m, "num_liangzi", amount);
        return new JSONObject().put("success", "yes").put("str", exchange ? "兑换成功" : "提现申请已提交");
    }

    // ---- community posts ----

    private static JSONObject posts(JSONObject u, JSONObject v) throws Exception {
        String uid = u.optString("uid");
        boolean mine = "yes".equals(v.optString("ismy"));
        JSONObject reply = page(state.getJSONArray("posts"), v, p -> !mine || p.getString("uid").equals(uid));
        JSONArray list = new JSONArray();
        for (int i = 0; i < reply.getJSONArray("list").length(); i++) {
            JSONObject p = reply.getJSONArray("list").getJSONObject(i);
            JSONArray comments = p.getJSONArray("comments");
            boolean commented = false;
            for (int c = 0; c < comments.length(); c++) commented |= comments.getJSONObject(c).getString("uid").equals(uid);
            list.put(new JSONObject().put("id", p.getInt("id")).put("nickname", p.getString("nickname")).put("avator", p.getString("avator"))
                    .put("content", p.getString("content")).put("tdate", p.getString("tdate")).put("images", p.getString("images"))
                    .put("num_love", p.getJSONArray("loves").length()).put("num_comment", comments.length())
                    .put("is_love", contains(p.getJSONArray("loves"), uid) ? "yes" : "no").put("is_comment", commented ? "yes" : "no"));
        }
        return reply.put("list", list).put("is_manage", "yes".equals(member(u).optString("is_admin")) ? "yes" : "no");
    }

    private static JSONObject love(JSONObject u, JSONObject v) throws Exception {
        JSONObject post = find(state.getJSONArray("posts"), "id", v.optString("tid"));
        if (post == null) return refuse("内容不存在");
        if (contains(post.getJSONArray("loves"), u.optString("uid"))) return refuse("已经赞过了");
        post.getJSONArray("loves").put(u.optString("uid"));
        return new JSONObject().put("success", "yes").put("str", "点赞成功");
    }

    /** Manage replies say result/msg, not success/str. An admin manages any post; a member deletes their own. */
    private static JSONObject manage(JSONObject u, JSONObject v) throws Exception {
        boolean admin = "yes".equals(member(u).optString("is_admin"));
        JSONArray posts = state.getJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            JSONObject p = posts.getJSONObject(i);
            if (!p.optString("id").equals(v.optString("id"))) continue;
            boolean del = "del".equals(v.optString("type"));
            if (!admin && !(del && p.optString("uid").equals(u.optString("uid")))) {
                return new JSONObject().put("result", "fail").put("msg", "没有管理权限");
            }
            if (del) {
                posts.remove(i);
                return new JSONObject().put("result", "success").put("msg", "已删除");
            }
            p.put("is_recommend", v.optInt("is_recommend"));
            return new JSONObject().put("result", "success").put("msg", "已推荐");
        }
        return new JSONObject().put("result", "fail").put("msg", "内容不存在");
    }

    private static JSONObject comments(JSONObject v) throws Exception {
        JSONObject post = find(state.getJSONArray("posts"), "id", v.optString("tid"));
        JSONArray all = post == null ? new JSONArray() : post.getJSONArray("comments");
        return page(all, v, c -> true).put("totalCount", all.length());
    }

    private static JSONObject reply(JSONObject u, JSONObject v) throws Exception {
        JSONObject post = find(state.getJSONArray("posts"), "id", v.optString("tid"));
        if (post == null) return refuse("内容不存在");
        JSONObject m = member(u);
        post.put("comments", first(new JSONObject().put("uid", u.optString("uid")).put("nickname", m.optString("nickname", "游客"))
                .put("avator", m.optString("avator")).put("content", v.optString("msg")), post.getJSONArray("comments")));
        return new JSONObject().put("success", "yes").put("str", "评论成功");
    }

    /** A new post, first in the list, with one uploaded image per file; it costs 1 银豆. Ids never repeat. */
    private static JSONObject publish(JSONObject u, JSONObject v) throws Exception {
        JSONObject m = member(u);
        if (!m.has("uid")) return refuse("请先登录");
        if (m.optInt("num_gmb") < 1) return refuse("银豆不足，发布需要1个银豆");
        add(m, "num_gmb", -1);
        JSONArray posts = state.getJSONArray("posts");
        int id = state.optInt("next_post_id", 100);
        state.put("next_post_id", id + 1);
        String images = keep("/upload/p/new" + id);
        JSONObject post = new JSONObject().put("id", id).put("uid", m.getString("uid")).put("nickname", m.getString("nickname"))
                .put("avator", m.optString("avator")).put("content", v.optString("content")).put("tdate", today())
                .put("images", images).put("is_recommend", 0).put("loves", new JSONArray()).put("comments", new JSONArray());
        state.put("posts", first(post, posts));
        return new JSONObject().put("success", "yes").put("str", "信息已提交，正在等待审核");
    }

    // ---- market ----

    private static JSONObject tradeList(JSONObject v) throws Exception {
        int cid = v.optInt("cid");
        String search = v.optString("search");
        return page(state.getJSONArray("trades"), v, t -> (cid <= 0 || t.getInt("cid") == cid) && String.valueOf(t.getInt("num")).contains(search));
    }

    private static JSONObject tradeAmounts(JSONObject u) throws Exception {
        JSONObject member = find(state.getJSONArray("members"), "uid", u.optString("uid"));
        JSONArray payTypes = new JSONArray();
        JSONArray own = member == null ? new JSONArray() : member.optJSONArray("pay_types");
        for (int i = 0; own != null && i < own.length(); i++) payTypes.put(new JSONObject().put("type", own.getString(i)));
        return new JSONObject().put("list", state.getJSONArray("trade_amounts"))
                .put("pay_type_list", payTypes).put("fee", state.getString("trade_fee"));
    }

    /** A sale of one amount: the member's listing, shown in the hall and in their records. */
    private static JSONObject sell(JSONObject u, JSONObject v) throws Exception {
        JSONObject member = find(state.getJSONArray("members"), "uid", u.optString("uid"));
        if (member == null) return refuse("请先登录");
        if (!contains(member.optJSONArray("pay_types"), v.optString("pay_type"))) return refuse("请先设置该收款方式");
        JSONObject amount = find(state.getJSONArray("trade_amounts"), "id", v.optString("select_id"));
        if (amount == null) return refuse("数量不正确");
        if (amount.getInt("num") > member.optInt("num_gmd")) return refuse("金豆不足");
        JSONArray trades = state.getJSONArray("trades");
        trades.put(new JSONObject().put("id", trades.length() + 1).put("num", amount.getInt("num")).put("cid", 1)
                .put("uid", member.getString("uid")).put("pay_type", v.optString("pay_type")).put("status", "待成交"));
        return new JSONObject().put("success", "yes").put("str", "已提交出售");
    }

    // ---- helpers ----

    /** A new array: item, then the list. */
    static JSONArray first(Object item, JSONArray list) throws Exception {
        JSONArray out = new JSONArray().put(item);
        for (int i = 0; i < list.length(); i++) out.put(list.get(i));
        return out;
    }

    interface Filter {
        boolean keep(JSONObject item) throws Exception;
    }

    /** One page (limit, offset) of the items the filter keeps, as {"list": [...]}. */
    static JSONObject page(JSONArray all, JSONObject v, Filter filter) throws Exception {
        JSONArray list = new JSONArray();
        int skip = v.optInt("offset"), limit = v.optInt("limit", 20);
        for (int i = 0; i < all.length() && list.length() < limit; i++) {
            JSONObject item = all.getJSONObject(i);
            if (!filter.keep(item)) continue;
            if (skip-- > 0) continue;
            list.put(item);
        }
        return new JSONObject().put("list", list);
    }

    /** Today as the lists show dates, e.g. "12-13". */
    private static String today() {
        return new java.text.SimpleDateFormat("MM-dd").format(new java.util.Date());
    }

    private static JSONObject refuse(String why) throws Exception {
        return new JSONObject().put("success", "no").put("str", why);
    }

    static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && value.equals(item.optString(key))) return item;
        }
        return null;
    }

    static boolean contains(JSONArray list, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (value.equals(list.optString(i))) return true;
        }
        return false;
    }
}
