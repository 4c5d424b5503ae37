/*
 * The backend stand-in's endpoints of the app shell: start (token, install and start counts, update check),
 * the mall (record, cities, mall lists, banner, hot recommendations, switches, share docs), messages, the More
 * page, check-in, the mall QR codes, nearby-shop notices, push, payment records, and the shell's web pages.
 * Data: stubs/data/shell.json ("malls", "apps", "users" in users.json, ...); images and
 * the APK are files of stubs/files/ named by the data. Users are known by the posted "m" (id) and "t2" (token).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public final class ShellApi implements Backend.Module {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private Backend backend;

    @Override
    public void register(final Backend backend) {
        this.backend = backend;
        // a new API token on every call
        backend.route("/APIToken/GetAPIAuthorization",
                r -> Backend.answer(1).put("at", UUID.randomUUID().toString().replace("-", "")));
        // counts the installs of each channel
        backend.route("/app/AddDownCount", r -> {
            String ct = r.get("ct");
            if (ct.isEmpty()) return Backend.error(0, "no channel");
            count("downCounts", ct);
            return Backend.answer(1);
        });
        backend.route("/app/LogSystemError", r -> {
            arr("systemErrors").put(r.get("e"));
            return Backend.answer(1);
        });

        // ---- start ----
        // counts the starts of the app in each mall
        backend.route("/Mall/StartApp", r -> {
            JSONObject mall = mall(r);
            if (mall == null) return Backend.answer(2101);
            count("startCounts", mall.optString("id"));
            return Backend.answer(1);
        });
        // the newest version of the posting app type; mv is the oldest version still allowed
        backend.route("/app/GetAPKVers", r -> {
            JSONObject app = obj("apps").optJSONObject(r.get("_at").trim());
            if (app == null) return Backend.error(0, "未知的应用");
            JSONObject newest = null;
            for (JSONObject v : Backend.list(app.optJSONArray("versions"))) {
                if (newest == null || num(v.optString("v")) > num(newest.optString("v"))) newest = v;
            }
            if (newest == null) return Backend.error(0, "暂无版本");
            return Backend.answer(1).put("mv", app.optString("mv")).put("mc", app.optString("mc"))
                    .put("v", newest.optString("v")).put("vn", newest.optString("vn")).put("n", newest.optString("n"))
                    .put("u", newest.optString("u")).put("c", newest.optString("c"));
        });

        // ---- the mall ----
        backend.route("/Mall/GetMall_V2", r -> {
            JSONObject mall = mall(r);
            if (mall == null) return Backend.answer(2101).put("d", new JSONObject());
            JSONObject d = new JSONObject();
            for (String k : new String[]{"id", "p", "n", "c", "dt", "adr", "idm", "nv", "hc", "hr", "gid", "url", "mcd",
                    "lng", "lat", "hp"}) {
                d.put(k, mall.opt(k));
            }
            return Backend.answer(1).put("d", d.put("dis", distanceText(r, mall, "_lo", "_la")));
        });
        backend.route("/mall/GetMallNameByID", r -> {
            JSONObject mall = mall(r);
            return mall == null ? Backend.answer(2101) : Backend.answer(1).put("mn", mall.optString("n"));
        });
        // the mall of an indoor-map building
        backend.route("/mall/GetMallIDAndName", r -> {
            for (JSONObject mall : Backend.list(arr("malls"))) {
                if (!r.get("bid").isEmpty() && r.get("bid").equals(mall.optString("bid"))) {
                    return Backend.answer(1).put("mid", mall.optString("id")).put("mn", mall.optString("n"));
                }
            }
            return Backend.answer(2101);
        });
        // the cities that have malls
        backend.route("/mall/GetCityList_V2", r -> {
            Set<String> cities = new LinkedHashSet<>();
            for (JSONObject mall : Backend.list(arr("malls"))) cities.add(mall.optString("c"));
            return Backend.answer(1).put("d", new JSONArray(cities));
        });
        // the malls of a city (all when no city), nearest first when a position is posted
        backend.route("/mall/GetCityList", r -> {
            String city = r.get("c").replace("市", "").trim();
            final double lng = num(r.get("lng")), lat = num(r.get("lat"));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject mall : Backend.list(arr("malls"))) {
                if (city.isEmpty() || mall.optString("c").replace("市", "").equals(city)) found.add(mall);
            }
            if (lng != 0 || lat != 0) {
                found.sort((a, b) -> Double.compare(distance(lng, lat, a), distance(lng, lat, b)));
            }
            JSONArray d = new JSONArray();
            for (JSONObject mall : found) {
                d.put(new JSONObject().put("id", mall.optString("id")).put("n", mall.optString("n"))
                        .put("adr", mall.optString("adr")).put("p", mall.optString("p"))
                        .put("dis", distanceText(r, mall, "lng", "lat")));
            }
            return Backend.answer(1).put("d", d);
        });
        // the banner of the mall, in its order
        backend.route("/mall/GetMallScrollPics",
                r -> mallItems(r, "scrollPics", "p", "t", "id", "url", "n"));
        backend.route("/Mall/GetMallHotRecommend",
                r -> mallItems(r, "hotRecommends", "photo", "category", "type", "activityID", "activityName", "url"));
        // the mall's feature switches (the app reads "data", not "d")
        backend.route("/Mall/MallConfig", r -> {
            JSONObject mall = mall(r);
            if (mall == null) return Backend.answer(2101).put("data", new JSONObject());
            JSONObject config = mall.optJSONObject("config");
            return Backend.answer(1).put("data", config == null ? new JSONObject() : config);
        });
        backend.route("/Mall/SupportNav", r -> {
            JSONObject mall = mall(r);
            return mall == null ? Backend.answer(2101) : Backend.answer(1).put("r", mall.optInt("nv"));
        });
        // the More page: the mall's switches, and the user's unread mall notices (t 21) and replies (t 20)
        backend.route("/Mall/GetMoreInfo", r -> {
            JSONObject mall = mall(r);
            if (mall == null) return Backend.answer(2101);
            JSONObject more = mall.optJSONObject("more");
            JSONObject user = backend.user(r);
            int nc = 0, rc = 0;
            if (user != null) {
                for (JSONObject n : notices(user)) {
                    if (n.optInt("readStatus") == 1) continue;
                    if (n.optInt("t") == 21) nc++;
                    if (n.optInt("t") == 20) rc++;
                }
            }
            return Backend.answer(1).put("sn", more == null ? 0 : more.optInt("sn")).put("sg", more == null ? 0 : more.optInt("sg"))
                    .put("sf", more == null ? 0 : more.optInt("sf")).put("nc", nc).put("rc", rc);
        });
        // the share text names the mall and its download page
        backend.route("/Mall/GetShareAppDocs", r -> {
            JSONObject mall = mall(r);
            if (mall == null) return Backend.answer(2101);
            String page = "http://m.portal.example/app?mid=" + mall.optString("id");
            return Backend.answer(1).put("sr", "我正在用「" + mall.optString("n") + "」APP逛商场、领优惠，快来下载吧：" + page)
                    .put("wr", mall.optString("n") + "APP：逛商场、领优惠，一手掌握").put("wu", page);
        });

        // ---- messages ----
        backend.route("/v2/UserNotice/GetList", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r).put("d", new JSONArray()).put("c", 0);
            List<JSONObject> list = notices(user);
            list.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject n : list) {
                JSONObject row = new JSONObject();
                for (String k : new String[]{"nid", "readStatus", "t", "aid", "url", "title", "content", "time"}) row.put(k, n.opt(k));
                rows.add(row);
            }
            return Backend.page(rows, Math.max(1, r.getInt("pi", 1)), Math.max(1, r.getInt("ps", 10))).put("c", rows.size());
        });
        backend.route("/v2/UserNotice/ReadUserNoticeByNoticeID", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            for (JSONObject n : notices(user)) {
                if (n.optString("nid").equals(r.get("nid"))) {
                    n.put("readStatus", 1);
                    return Backend.answer(1);
                }
            }
            return Backend.error(0, "消息不存在");
        });

        // ---- check-in: once a day per user and mall, near the mall ----
        backend.route("/mall/Checkin", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject mall = mall(r);
            if (mall == null) return Backend.answer(2101);
            double lng = num(r.get("lng")), lat = num(r.get("lat"));
            if (lng == 0 && lat == 0) return Backend.answer(21103);
            if (distance(lng, lat, mall) > mall.optDouble("checkinRadius", 1000)) return Backend.answer(21101);
            JSONObject c = checkin(user, mall, r.get("im"));
            if (c == null) return Backend.answer(21102);
            return Backend.answer(1).put("tid", 0).put("r", "签到成功，获得" + c.optInt("p") + "积分，当前积分"
                    + user.optInt("point"));
        });
        // after logging in; no position check
        backend.route("/v2/user/PartnerCheckin", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject mall = mall(r);
            if (mall == null) return Backend.answer(2101);
            JSONObject c = checkin(user, mall, r.get("im"));
            if (c == null) return Backend.answer(21102);
            JSONObject look = obj("partnerCheckin");
            return Backend.answer(1).put("title", look.optString("title")).put("photo", look.optString("photo"))
                    .put("notice", look.optString("notice"))
                    .put("msg", "您已在" + mall.optString("n") + "签到，获得" + c.optInt("p") + "积分，当前积分" + user.optInt("point"));
        });

        // ---- mall QR codes ----
        // a till receipt code gives points once
        backend.route("/Point/DealPosQRCode", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            String code = r.get("i");
            if (code.contains("#")) code = code.substring(0, code.indexOf('#'));
            JSONObject receipt = obj("posReceipts").optJSONObject(code.trim());
            if (receipt == null) return Backend.answer(17101);
            if (receipt.has("usedBy")) return Backend.answer(17103);
            JSONObject mall = mallById(receipt.optString("mid"));
            if (mall == null) return Backend.answer(2101);
            int p = (int) Math.floor(num(receipt.optString("mo")) * mall.optDouble("pointRate", 1));
            receipt.put("usedBy", user.optString("u"));
            user.put("point", user.optInt("point") + p);
            return Backend.answer(1).put("mn", mall.optString("n")).put("sn", receipt.optString("sn"))
                    .put("p", String.valueOf(p)).put("mo", receipt.optString("mo"));
        });
        // a point event's code at one of its shops: the event page, and points once per user while it runs
        backend.route("/PointEvent/QR", r -> {
            JSONObject event = null;
            for (JSONObject e : Backend.list(arr("pointEvents"))) {
                if (String.valueOf(e.optInt("id")).equals(r.get("peid").trim())) event = e;
            }
            if (event == null || !contains(event.optJSONArray("sids"), r.getInt("sid", -1))) return Backend.answer(17101);
            String now = new SimpleDateFormat(TIME, Locale.US).format(new Date());
            if (now.compareTo(event.optString("st")) < 0 || now.compareTo(event.optString("et")) > 0) {
                return Backend.error(0, "活动不在进行中");
            }
            JSONObject answer = Backend.answer(1).put("url", event.optString("url")).put("n", event.optString("n"));
            JSONObject user = backend.user(r);
            if (user == null) return answer.put("msg", "登录后扫码可获得积分");
            JSONArray scanned = event.optJSONArray("scanned");
            if (scanned == null) event.put("scanned", scanned = new JSONArray());
            for (int i = 0; i < scanned.length(); i++) {
                if (scanned.optString(i).equals(user.optString("u"))) return Backend.answer(17103);
            }
            scanned.put(user.optString("u"));
            user.put("point", user.optInt("point") + event.optInt("p"));
            return answer.put("msg", event.optString("msg"));
        });

        // ---- a shop's activity near the user's indoor position, sent once as a notice ----
        backend.route("/v2/MallEvent/GetShopActivityByInnerLoc", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            double x = num(r.get("x")), y = num(r.get("y"));
            JSONObject near = null;
            double best = Double.MAX_VALUE;
            for (JSONObject e : Backend.list(arr("beaconEvents"))) {
                double d = Math.hypot(e.optDouble("x") - x, e.optDouble("y") - y);
                if (e.optString("fid").equals(r.get("fid").trim()) && d <= e.optDouble("r") && d < best
                        && !sent(user, e)) {
                    near = e;
                    best = d;
                }
            }
            if (near == null) return Backend.answer(0);
            arr("beaconSent").put(new JSONObject().put("u", user.optString("u")).put("id", near.optInt("id")));
            JSONObject notice = new JSONObject().put("nid", nextNid()).put("u", user.optString("u"))
                    .put("t", noticeType(near.optInt("t"))).put("aid", near.optInt("aid")).put("url", near.optString("url"))
                    .put("title", near.optString("title")).put("content", near.optString("content"))
                    .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date())).put("readStatus", 0);
            arr("userNotices").put(notice);
            return Backend.answer(1).put("nid", notice.optString("nid")).put("t", near.optInt("t")).put("aid", near.optInt("aid"))
                    .put("url", near.optString("url")).put("title", near.optString("title")).put("content", near.optString("content"));
        });

        // ---- push ----
        // the push service's ids of a device (u user, c channel, a app), kept with the app user if any
        backend.route("/Push/AddPushConfig", r -> {
            if (r.get("u").isEmpty() || r.get("c").isEmpty()) return Backend.answer(4105);
            JSONObject config = null;
            for (JSONObject c : Backend.list(arr("pushConfigs"))) {
                if (c.optString("u").equals(r.get("u"))) config = c;
            }
            if (config == null) arr("pushConfigs").put(config = new JSONObject());
            config.put("u", r.get("u")).put("c", r.get("c")).put("a", r.get("a")).put("user", r.get("m"));
            return Backend.answer(1);
        });
        // the pushes not yet sent
        backend.route("/app/send", r -> {
            JSONArray d = new JSONArray();
            for (JSONObject p : Backend.list(arr("pushes"))) {
                if (p.optBoolean("sent")) continue;
                p.put("sent", true);
                JSONObject push = new JSONObject(p.toString());
                push.remove("sent");
                d.put(push);
            }
            return Backend.answer(1).put("d", d);
        });

        // ---- movie payments: a payment record per order; Alipay/UnionPay leave it unpaid, points pay it ----
        // (group-buy and sale orders are paid in GrouponSaleApi)
        backend.route("/Movie/AlipayPayOrder", r -> {
            JSONObject refused = checkMovieOrder(r, 1);
            return refused != null ? refused : payOrder(r, "movie", 2);
        });
        backend.route("/Movie/UnionPayPayOrder", r -> {
            JSONObject refused = checkMovieOrder(r, 1);
            return refused != null ? refused : payOrder(r, "movie", 5);
        });
        // points pay a movie order at once
        backend.route("/Movie/PointPayOrder", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            int oid = r.getInt("oid", 0), point = r.getInt("point", 0);
            if (oid <= 0 || point <= 0) return Backend.answer(4105);
            JSONObject refused = checkMovieOrder(r, 5); // the order's price in points: 5 a yuan
            if (refused != null) return refused;
            JSONObject pay = payment("movie", oid, user);
            if (pay != null && pay.optInt("status") == 1) return Backend.answer(6104);
            if (user.optInt("point") < point) return Backend.error(0, "积分不足，当前积分" + user.optInt("point"));
            if (pay == null) pay = newPayment("movie", oid, user, 0);
            user.put("point", user.optInt("point") - point);
            pay.put("pt", 3).put("point", point).put("status", 1);
            return Backend.answer(1);
        });
        // a card recharge: the pay fields come at the top level
        backend.route("/Movie/RechargeCard", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            double p = num(r.get("p"));
            if (p <= 0 || r.getInt("sid", 0) <= 0 || !isPayType(r.get("py"))) return Backend.answer(4105);
            JSONObject pay = newPayment("recharge", nextOid(), user, p).put("pt", r.getInt("py", 0))
                    .put("sid", r.getInt("sid", 0)).put("card", r.get("c"));
            JSONObject answer = Backend.answer(1);
            JSONObject info = payInfo(pay);
            for (String k : new String[]{"sn", "no", "ct", "oid"}) answer.put(k, info.opt(k));
            return answer;
        });

        // ---- the shell's web pages ----
        backend.route("/event", r -> {
            JSONObject event = null;
            for (JSONObject e : Backend.list(arr("pointEvents"))) {
                if (String.valueOf(e.optInt("id")).equals(r.get("id"))) event = e;
            }
            if (event == null) return Backend.html("活动不存在", "<p>活动不存在</p>");
            return Backend.html(event.optString("n"), "<h3>" + event.optString("n") + "</h3><p>活动时间：" + event.optString("st")
                    + " 至 " + event.optString("et") + "</p><p>到参与活动的商户扫描二维码，每人可得" + event.optInt("p")
                    + "积分。</p><button onclick=\"PointEvent.scanQR()\">扫一扫</button>"
                    + "<button onclick=\"PointEvent.openModule('1')\">商户列表</button>");
        });
        backend.route("/help", r -> {
            JSONObject mall = mall(r);
            String n = mall == null ? "商场" : mall.optString("n");
            return Backend.html("使用帮助", "<h3>" + n + "APP使用帮助</h3><p>首页：商户、活动、优惠、美食、会员卡、导航、停车、电影。</p>"
                    + "<p>消息：登录后查看商场推送给您的消息。</p><p>更多：商场通知、游戏、意见反馈、分享、版本更新。</p>"
                    + (mall == null ? "" : "<p>地址：" + mall.optString("adr") + "</p>"));
        });
        backend.route("/selected/list", r -> {
            JSONObject mall = mall(r);
            StringBuilder sb = new StringBuilder("<h3>每日精选</h3><ul>");
            for (JSONObject p : Backend.list(arr("dailyPicks"))) {
                if (mall != null && mall.optString("id").equals(p.optString("mid"))) {
                    sb.append("<li><a href=\"javascript:dailyPick.gotoActivity('").append(p.optInt("type")).append("','")
                            .append(p.optInt("id")).append("')\">").append(p.optString("n")).append("</a></li>");
                }
            }
            return Backend.html("每日精选", sb.append("</ul><button onclick=\"dailyPick.NotificationQuit()\">关闭</button>").toString());
        });
        backend.route("/app", r -> {
            JSONObject mall = mall(r);
            JSONObject app = obj("apps").optJSONObject("35");
            String u = "";
            for (JSONObject v : Backend.list(app == null ? null : app.optJSONArray("versions"))) u = v.optString("u");
            return Backend.html("下载", "<h3>" + (mall == null ? "" : mall.optString("n")) + "APP</h3><a href=\"" + u + "\">下载安装</a>");
        });
        // the user's check-in record (posted token, mid)
        backend.route("/sign", r -> {
            JSONObject user = null;
            for (JSONObject u : Backend.list(arr("users"))) {
                if (!r.get("token").isEmpty() && u.optString("t2").equals(r.get("token"))) user = u;
            }
            if (user == null) return Backend.html("我的签到", "<p>请先登录</p>");
            StringBuilder sb = new StringBuilder("<h3>我的签到</h3><p>当前积分：" + user.optInt("point") + "</p><ul>");
            for (JSONObject c : Backend.list(arr("checkins"))) {
                if (c.optString("u").equals(user.optString("u")) && c.optString("mid").equals(r.get("mid"))) {
                    sb.append("<li>").append(c.optString("date")).append(" +").append(c.optInt("p")).append("</li>");
                }
            }
            return Backend.html("我的签到", sb.append("</ul>").toString());
        });
    }

    // ---- data ----

    private JSONArray arr(String key) throws JSONException {
        return backend.array(key);
    }

    private JSONObject obj(String key) throws JSONException {
        return backend.object(key);
    }

    private void count(String key, String name) throws JSONException {
        JSONObject counts = obj(key);
        counts.put(name, counts.optInt(name) + 1);
    }

    /** The mall of the posted mid; with none, the mall of the posting app type (_at). */
    private JSONObject mall(Backend.Request r) throws JSONException {
        String mid = r.get("mid").trim();
        if (mid.isEmpty() || mid.equals("0")) {
            JSONObject app = obj("apps").optJSONObject(r.get("_at").trim());
            mid = app == null ? "" : app.optString("mid");
        }
        return mallById(mid);
    }

    private JSONObject mallById(String mid) throws JSONException {
        for (JSONObject mall : Backend.list(arr("malls"))) {
            if (!mid.isEmpty() && mall.optString("id").equals(mid)) return mall;
        }
        return null;
    }

    /** The mall's items of a list, in their order "o", with the keys the app reads. */
    private JSONObject mallItems(Backend.Request r, String key, String... keys) throws JSONException {
        JSONObject mall = mall(r);
        if (mall == null) return Backend.answer(2101).put("d", new JSONArray());
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject item : Backend.list(arr(key))) {
            if (item.optString("mid").equals(mall.optString("id"))) items.add(item);
        }
        items.sort((a, b) -> Integer.compare(a.optInt("o"), b.optInt("o")));
        JSONArray d = new JSONArray();
        for (JSONObject item : items) {
            JSONObject out = new JSONObject();
            for (String k : keys) out.put(k, item.opt(k));
            d.put(out);
        }
        return Backend.answer(1).put("d", d);
    }


    private List<JSONObject> notices(JSONObject user) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : Backend.list(arr("userNotices"))) {
            if (n.optString("u").equals(user.optString("u"))) out.add(n);
        }
        return out;
    }

    private String nextNid() throws JSONException {
        int max = 0;
        for (JSONObject n : Backend.list(arr("userNotices"))) max = Math.max(max, (int) num(n.optString("nid")));
        return String.valueOf(max + 1);
    }

    /** The message-list type of a nearby notice's type (1 activity, 2 promotion, 3 groupon, 5 sale, 8 game, 90 web). */
    private static int noticeType(int t) {
        switch (t) {
            case 1: return 5;
            case 2: return 4;
            case 3: return 16;
            case 5: return 18;
            case 8: return 30;
            default: return 999;
        }
    }

    private boolean sent(JSONObject user, JSONObject event) throws JSONException {
        for (JSONObject s : Backend.list(arr("beaconSent"))) {
            if (s.optString("u").equals(user.optString("u")) && s.optInt("id") == event.optInt("id")) return true;
        }
        return false;
    }

    /** Records today's check-in and its points, or null when the user has checked in at this mall today. */
    private JSONObject checkin(JSONObject user, JSONObject mall, String im) throws JSONException {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        for (JSONObject c : Backend.list(arr("checkins"))) {
            if (c.optString("u").equals(user.optString("u")) && c.optString("mid").equals(mall.optString("id"))
                    && c.optString("date").equals(today)) {
                return null;
            }
        }
        int p = mall.optInt("checkinPoint");
        JSONObject c = new JSONObject().put("u", user.optString("u")).put("mid", mall.optString("id")).put("date", today)
                .put("im", im.isEmpty() ? "0" : im).put("p", p);
        arr("checkins").put(c);
        user.put("point", user.optInt("point") + p);
        return c;
    }

    // ---- payments ----

    private static boolean isPayType(String pt) {
        return "2".equals(pt.trim()) || "5".equals(pt.trim());
    }

    private JSONObject payment(String kind, int oid, JSONObject user) throws JSONException {
        for (JSONObject p : Backend.list(arr("payments"))) {
            if (p.optString("kind").equals(kind) && p.optInt("oid") == oid && p.optString("u").equals(user.optString("u"))) {
                return p;
            }
        }
        return null;
    }

    /**
     * Null when the posted oid is the user's unpaid movie order (MovieApi's "movieOrders") and p (or point) is its price x rate;
     * the order then keeps the phone typed for it (mb), as /movie/CinemaCardPayOrder does.
     */
    private JSONObject checkMovieOrder(Backend.Request r, int rate) throws JSONException {
        JSONObject user = backend.user(r);
        if (user == null) return Backend.authError(r);
        for (JSONObject o : Backend.list(arr("movieOrders"))) {
            if (o.optInt("oid") != r.getInt("oid", 0) || !o.optString("u").equals(user.optString("u"))) continue;
            if (o.optInt("s") != 1) return Backend.error(0, "订单已失效");
            double paying = num(r.get(rate == 1 ? "p" : "point"));
            if (Math.abs(paying - o.optDouble("bp") * rate) > 0.001) return Backend.error(0, "支付金额有误");
            o.put("mb", r.get("mb"));
            return null;
        }
        return Backend.error(0, "订单不存在");
    }

    private int nextOid() throws JSONException {
        int max = 9000;
        for (JSONObject p : Backend.list(arr("payments"))) max = Math.max(max, p.optInt("oid"));
        return max + 1;
    }

    private JSONObject newPayment(String kind, int oid, JSONObject user, double amount) throws JSONException {
        JSONObject pay = new JSONObject().put("kind", kind).put("oid", oid).put("u", user.optString("u"))
                .put("amount", amount).put("status", 0)
                .put("no", "P" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + oid)
                .put("ct", new SimpleDateFormat(TIME, Locale.US).format(new Date()));
        arr("payments").put(pay);
        return pay;
    }

    /** What the pay stand-ins need: sn (order string for Alipay, sign for UnionPay), no, ct, oid. */
    private static JSONObject payInfo(JSONObject pay) throws JSONException {
        // The sn built here is only the hex of a Java String hashCode for UnionPay (pt 5), or, for
        // any other pt, an Alipay-style key=value string with no sign or sign_type field; Alipay's
        // app payment takes only an order string that carries a signature, and UnionPay's app
        // payment takes a transaction number issued by UnionPay's own server, so neither value
        // would be accepted by the real payment services.
        String sn = pay.optInt("pt") == 5
                ? Integer.toHexString((pay.optString("no") + pay.optDouble("amount")).hashCode())
                : "out_trade_no=\"" + pay.optString("no") + "\"&subject=\"" + pay.optString("kind") + "\"&total_fee=\""
                + pay.optDouble("amount") + "\"";
        return new JSONObject().put("sn", sn).put("no", pay.optString("no")).put("ct", pay.optString("ct"))
                .put("oid", pay.optInt("oid"));
    }

    /** Pay an order (oid, amount p) by Alipay (2) or UnionPay (5): the record stays unpaid until the payer says so. */
    private JSONObject payOrder(Backend.Request r, String kind, int pt) throws JSONException {
        JSONObject user = backend.user(r);
        if (user == null) return Backend.authError(r);
        int oid = r.getInt("oid", 0);
        if (oid <= 0) return Backend.answer(4105);
        JSONObject pay = payment(kind, oid, user);
        if (pay != null && pay.optInt("status") == 1) return Backend.answer(6104);
        if (pay == null) pay = newPayment(kind, oid, user, num(r.get("p")));
        pay.put("pt", pt);
        return Backend.answer(1).put("d", payInfo(pay));
    }

    // ---- helpers ----

    private static boolean contains(JSONArray a, int v) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optInt(i) == v) return true;
        return false;
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Metres from a position to a mall. */
    private static double distance(double lng, double lat, JSONObject mall) {
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(mall.optDouble("lat"));
        double dp = p2 - p1, dl = Math.toRadians(mall.optDouble("lng") - lng);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The distance to the mall from the posted position, "" when none was posted. */
    private static String distanceText(Backend.Request r, JSONObject mall, String lngKey, String latKey) {
        double lng = num(r.get(lngKey)), lat = num(r.get(latKey));
        if (lng == 0 && lat == 0) return "";
        double m = distance(lng, lat, mall);
        return m < 1000 ? Math.round(m) + "m" : String.format(Locale.US, "%.1fkm", m / 1000);
    }
}
