/*
 * The backend stand-in's endpoints of the movies, showtimes, seats, movie orders and tickets, the cinema member card
 * (its login page and card payments); games and prizes; promotions and coupons.
 * Data: stubs/data/movie.json ("cinema", "movieHalls", "movies", "movieShows", "movieOrders", "movieCards", "games",
 * "gamePlays", "gameAwards", "promotion*"); shop names from "shops", the mall from "malls", users from "users",
 * payments of movie orders and card recharges from "payments" (ShellApi keeps them: points pay a movie order there).
 * Showtimes are kept as a day offset (0 today) and a time, so that they are always today, tomorrow or the day after.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class MovieApi implements Backend.Module {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private Backend backend;

    @Override
    public void register(final Backend backend) {
        this.backend = backend;

        // ---- movies ----
        backend.route("/Movie/GetMovieListOnScreen", r -> {
            JSONObject cinema = backend.object("cinema");
            JSONArray d = new JSONArray();
            for (JSONObject m : Backend.list(backend.array("movies"))) {
                String next = "";
                for (JSONObject s : shows(m.optInt("id"))) {
                    String st = start(s);
                    if (next.isEmpty() || st.compareTo(next) < 0) next = st;
                }
                if (next.isEmpty()) next = m.optString("pr") + " 00:00:00";
                d.put(new JSONObject().put("id", m.optInt("id")).put("n", m.optString("n")).put("i3D", m.optBoolean("i3D"))
                        .put("im", m.optBoolean("im")).put("t", next.substring(0, 16)).put("l", m.optInt("l"))
                        .put("s", m.optString("s")).put("p", m.optString("p")));
            }
            return Backend.answer(1).put("n", cinema.optString("n")).put("sid", cinema.optInt("sid")).put("d", d);
        });
        backend.route("/Movie/GetMovieDetailsByID_V2", r -> {
            JSONObject m = movie(r.getInt("fid", 0)), cinema = backend.object("cinema");
            if (m == null || r.getInt("sid", 0) != cinema.optInt("sid")) return Backend.error(0, "没有找到该影片");
            JSONObject user = backend.user(r);
            boolean liked = user != null && has(m.optJSONArray("likedBy"), user.optString("u"));
            JSONArray sl = new JSONArray();
            boolean booking = false;
            for (JSONObject s : shows(m.optInt("id"))) {
                booking |= s.optInt("b") == 1;
                String day = start(s).substring(0, 10);
                JSONObject block = null;
                for (JSONObject b : Backend.list(sl)) {
                    if (b.optString("v").equals(s.optString("v")) && b.optString("l").equals(s.optString("l"))
                            && b.optString("s").equals(day)) block = b;
                }
                if (block == null) sl.put(block = new JSONObject().put("v", s.optString("v")).put("l", s.optString("l"))
                        .put("s", day).put("ml", new JSONArray()));
                block.getJSONArray("ml").put(new JSONObject().put("t", s.optString("time")).put("p", s.optInt("p")));
            }
            List<JSONObject> comments = comments(m.optInt("id"));
            JSONObject dc = new JSONObject();
            if (!comments.isEmpty()) {
                JSONObject c = comments.get(0);
                dc.put("nn", c.optString("n")).put("s", c.optString("s")).put("cs", c.optInt("f")).put("cc", c.optString("c"))
                        .put("ct", c.optString("d").length() >= 16 ? c.optString("d").substring(0, 16) : c.optString("d"))
                        .put("cp", c.optString("p").split(",")[0]);
            }
            JSONObject dm = new JSONObject().put("s", m.optString("s")).put("c", comments.size()).put("p", m.optString("p"))
                    .put("n", m.optString("n")).put("d", m.optString("d")).put("a", m.optString("a"))
                    .put("t", m.optString("t")).put("l", m.optString("lang")).put("mm", m.optString("mm"))
                    .put("pr", m.optString("pr")).put("md", m.optString("md"));
            JSONObject ds = new JSONObject().put("n", cinema.optString("n")).put("fn", cinema.optString("fn"))
                    .put("fid", cinema.optString("fid"));
            return Backend.answer(1).put("sr", cinema.optString("sr") + "《" + m.optString("n") + "》")
                    .put("wr", cinema.optString("wr")).put("wu", cinema.optString("wu") + "?fid=" + m.optInt("id"))
                    .put("l", liked ? "true" : "false").put("ib", booking).put("ds", ds).put("dm", dm).put("sl", sl)
                    .put("dc", dc);
        });
        backend.route("/Movie/AddLikeCount", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject m = movie(r.getInt("fid", 0));
            if (m == null) return Backend.error(0, "没有找到该影片");
            JSONArray by = m.optJSONArray("likedBy");
            if (by == null) m.put("likedBy", by = new JSONArray());
            boolean liked = has(by, user.optString("u"));
            if (r.getInt("t", 0) == 1 && !liked) {
                by.put(user.optString("u"));
                m.put("l", m.optInt("l") + 1);
            } else if (r.getInt("t", 0) == -1 && liked) {
                for (int i = by.length() - 1; i >= 0; i--) if (by.optString(i).equals(user.optString("u"))) by.remove(i);
                m.put("l", Math.max(0, m.optInt("l") - 1));
            } else {
                return Backend.error(0, liked ? "您已经喜欢过了" : "您还没有喜欢过");
            }
            return Backend.answer(1);
        });

        // ---- showtimes and seats ----
        backend.route("/Movie/GetMovieListOnScreenInDay", r -> {
            JSONArray d = new JSONArray();
            String day = r.get("dt").length() >= 10 ? r.get("dt").substring(0, 10) : "";
            for (JSONObject s : shows(r.getInt("fid", 0))) {
                if (!start(s).startsWith(day) || r.getInt("sid", 0) != backend.object("cinema").optInt("sid")) continue;
                int free = 0, all = 0;
                for (JSONObject seat : Backend.list(seats(s))) {
                    if (seat.optInt("t") == 5) continue;
                    all++;
                    if (seat.optInt("s") == 1) free++;
                }
                d.put(new JSONObject().put("pid", s.optInt("pid")).put("ut", s.optString("ut")).put("st", start(s))
                        .put("et", fmt(new Date(date(start(s)).getTime() + s.optInt("len") * 60000L), TIME))
                        .put("l", s.optString("l")).put("v", s.optString("v")).put("h", s.optString("h"))
                        .put("p", s.optInt("p")).put("b", s.optInt("b"))
                        .put("s", free == 0 ? 0 : free * 5 <= all ? 2 : 1));
            }
            return Backend.answer(1).put("d", d);
        });
        backend.route("/Movie/GetPlaySeatStatus", r -> {
            JSONObject s = show(r.getInt("pid", 0)), cinema = backend.object("cinema");
            if (s == null || !s.optString("ut").equals(r.get("ut"))) return Backend.error(0, "该场次不存在");
            JSONObject hall = backend.object("movieHalls").getJSONObject(s.optString("h"));
            return Backend.answer(1).put("x", hall.optInt("x")).put("y", hall.optInt("y")).put("c", cinema.optInt("max"))
                    .put("cid", cinema.optInt("cid")).put("smc", cinema.optInt("smc")).put("d", seats(s));
        });
        backend.route("/Movie/BuyAndLockSeat", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject s = show(r.getInt("pid", 0)), cinema = backend.object("cinema");
            if (s == null || !s.optString("ut").equals(r.get("ut")) || s.optInt("b") != 1) return Backend.error(0, "该场次不支持售票");
            String[] ids = r.get("id").split(",");
            if (r.get("id").isEmpty() || ids.length > cinema.optInt("max")) return Backend.error(0, "最多订" + cinema.optInt("max") + "张票");
            JSONArray taken = new JSONArray();
            for (String id : ids) {
                JSONObject seat = null;
                for (JSONObject x : Backend.list(seats(s))) if (x.optString("id").equals(id.trim())) seat = x;
                if (seat == null || seat.optInt("s") != 1 || seat.optInt("t") == 5) return Backend.error(0, "座位已被占用，请重新选择");
                taken.put(seat.optInt("id"));
            }
            if (r.getInt("p", -1) != s.optInt("p") * ids.length) return Backend.error(0, "票价有误，请重新选择");
            JSONObject card = r.get("t").isEmpty() ? null : card(r.get("t"));
            JSONObject order = new JSONObject().put("oid", nextOrder()).put("u", user.optString("u")).put("pid", s.optInt("pid"))
                    .put("seats", taken).put("t", r.get("sn")).put("c", ids.length).put("bp", s.optInt("p") * ids.length)
                    .put("cp", Math.round(s.optInt("p") * cinema.optDouble("vipRate", 1) * ids.length))
                    .put("mb", user.optString("mb")).put("ct", fmt(new Date(), TIME)).put("s", 1)
                    .put("card", card == null ? "" : card.optString("no"));
            backend.array("movieOrders").put(order);
            return Backend.answer(1).put("oid", String.valueOf(order.optInt("oid")));
        });

        // ---- movie orders and tickets ----
        backend.route("/Movie/GetOrderDetails", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject o = order(r.getInt("oid", 0), user);
            if (o == null) return Backend.error(0, "订单不存在");
            JSONObject d = row(o);
            JSONArray pay = new JSONArray()
                    .put(new JSONObject().put("pt", 2).put("pn", "支付宝").put("dec", "推荐有支付宝账号的用户使用").put("p", o.optInt("bp")))
                    .put(new JSONObject().put("pt", 5).put("pn", "银联支付").put("dec", "支持储蓄卡、信用卡").put("p", o.optInt("bp")))
                    .put(new JSONObject().put("pt", 99).put("pn", "积分兑换").put("dec", "当前积分" + user.optInt("point")).put("p", o.optInt("bp") * 5));
            if (backend.object("cinema").optInt("smc") == 1) {
                pay.put(new JSONObject().put("pt", 6).put("pn", "影城会员卡").put("dec", "会员价").put("p", o.optInt("cp")));
            }
            d.put("pay", pay).put("mb", o.optString("mb")).put("ct", o.optString("ct"))
                    .put("wt", String.valueOf(backend.object("cinema").optInt("wt"))).put("cid", backend.object("cinema").optInt("cid"))
                    .put("dt", fmt(new Date(), TIME));
            return Backend.answer(1).put("d", d);
        });
        backend.route("/Movie/CencelOrder", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject o = order(r.getInt("oid", 0), user);
            if (o == null) return Backend.error(0, "订单不存在");
            if (o.optInt("s") != 1) return Backend.error(0, o.optInt("s") == 2 ? "订单已支付，不能取消" : "订单已失效");
            o.put("s", -1);
            return Backend.answer(1);
        });
        backend.route("/movie/GetMyOrder", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject o : Backend.list(backend.array("movieOrders"))) {
                if (o.optString("u").equals(user.optString("u"))) mine.add(0, row(sync(o)).put("t", 1));
            }
            return Backend.page(mine, r.getInt("pi", 1), r.getInt("ps", 10));
        });
        backend.route("/movie/GetPayResult", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject o = order(r.getInt("oid", 0), user);
            if (o == null) return Backend.error(0, "订单不存在");
            int s = o.optInt("s");
            JSONObject d = row(o).put("u", backend.object("cinema").optString("u"))
                    .put("s", s == 2 ? 2 : s == 1 ? 1 : s == 3 ? 3 : -1)
                    .put("tf", s == 2 ? o.optString("tf") : "").put("tfc", s == 2 ? o.optString("tfc") : "");
            return Backend.answer(1).put("d", d);
        });
        // the ticket machine's QR: prints the tickets of a paid order once
        backend.route("/movie/GetTicketInfo", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject o = order(r.getInt("oid", 0), user);
            if (o == null || o.optInt("s") != 2) return Backend.error(0, "订单未支付，不能出票");
            if (!has(backend.object("cinema").optJSONArray("machines"), r.get("id"))) return Backend.error(0, "取票机不存在");
            if (o.optBoolean("printed")) return Backend.error(0, "该订单已出票");
            o.put("printed", true).put("machine", r.get("id"));
            return Backend.answer(1);
        });

        // ---- the cinema member card ----
        // the card login page (VipPaymentWebViewActivity): a form; a right card number and password log in
        backend.route("/Movie/CinemaCardLogin", r -> {
            JSONObject cinema = backend.object("cinema");
            String form = "<form method=\"post\"><input type=\"hidden\" name=\"cid\" value=\"" + r.getInt("cid", 0) + "\">"
                    + "卡号<input name=\"card\"><br>密码<input name=\"pw\" type=\"password\"><br><button>登录</button></form>";
            if (r.getInt("cid", 0) != cinema.optInt("cid")) return Backend.html("影城会员", "<p>该影城不支持会员卡</p>");
            if (r.get("card").isEmpty()) return Backend.html("影城会员", "<h3>" + cinema.optString("n") + "会员登录</h3>" + form);
            for (JSONObject c : Backend.list(backend.array("movieCards"))) {
                if (c.optString("no").equals(r.get("card")) && c.optString("pw").equals(r.get("pw"))) {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    String expires = fmt(new Date(System.currentTimeMillis() + 2 * 3600 * 1000L), TIME);
                    c.put("token", token).put("expires", expires);
                    return Backend.html("影城会员", "<p>登录成功</p><script>movie.loginSuccess('" + token + "','" + expires
                            + "','" + c.optString("c") + "');</script>");
                }
            }
            return Backend.html("影城会员", "<p class=\"error\">卡号或密码错误</p>" + form);
        });
        backend.route("/Movie/GetCardDetail", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject c = card(r.get("t"));
            if (c == null) return Backend.error(10110, "请登录影城会员");
            // a paid recharge of this card is put on its balance once
            for (JSONObject p : Backend.list(backend.array("payments"))) {
                if (p.optString("kind").equals("recharge") && p.optString("oid").equals(r.get("oid"))
                        && p.optInt("status") == 1 && !p.optBoolean("credited") && p.optString("card").equals(c.optString("c"))) {
                    c.put("b", c.optDouble("b") + p.optDouble("amount"));
                    p.put("credited", true);
                }
            }
            return Backend.answer(1).put("b", money(c.optDouble("b"))).put("c", c.optString("c")).put("p", c.optString("p"));
        });
        backend.route("/movie/CinemaCardPayOrder", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject c = card(r.get("t"));
            if (c == null) return Backend.error(10110, "请登录影城会员");
            JSONObject o = order(r.getInt("oid", 0), user);
            if (o == null || o.optInt("s") != 1) return Backend.error(0, "订单已失效");
            if (Math.abs(num(r.get("p")) - o.optInt("cp")) > 0.001) return Backend.error(0, "支付金额有误");
            if (c.optDouble("b") < o.optInt("cp")) return Backend.error(0, "会员卡余额不足");
            c.put("b", c.optDouble("b") - o.optInt("cp"));
            o.put("mb", r.get("mb")).put("card", c.optString("no"));
            paid(o, 6);
            return Backend.answer(1);
        });

        // ---- games ----
        backend.route("/mall/GameList", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            JSONArray d = new JSONArray();
            for (JSONObject g : Backend.list(backend.array("games"))) {
                d.put(new JSONObject().put("id", g.optString("id")).put("t", g.optInt("t")).put("n", g.optString("n"))
                        .put("c", String.valueOf(Math.max(0, g.optInt("c") - plays(user, g.optInt("id")))))
                        .put("u", "http://api.shop-app.example/game/play"));
            }
            if (d.length() == 0) return Backend.error(14108, "暂无游戏");
            return Backend.answer(1).put("d", d);
        });
        // the web game: one play uses one chance and wins the game's prize, handed to the app by gameOver(aid)
        backend.route("/game/play", r -> {
            JSONObject user = null, g = null;
            for (JSONObject u : Backend.list(backend.array("users"))) if (u.optString("t2").equals(r.get("token"))) user = u;
            for (JSONObject x : Backend.list(backend.array("games"))) if (x.optInt("id") == r.getInt("gid", 0)) g = x;
            if (user == null || g == null) return Backend.html("游戏", "<p>请先登录</p>");
            if (plays(user, g.optInt("id")) >= g.optInt("c")) return Backend.html("游戏", "<p>今天的机会已用完</p><script>game.gameQuit();</script>");
            backend.array("gamePlays").put(new JSONObject().put("u", user.optString("u")).put("gid", g.optInt("id")));
            int aid = 7000 + backend.array("gameAwards").length() + 1;
            backend.array("gameAwards").put(new JSONObject().put("id", aid).put("u", user.optString("u")).put("gid", g.optInt("id"))
                    .put("n", g.optString("prize")).put("an", g.optString("n")).put("d", g.optString("exchange"))
                    .put("t", fmt(new Date(), TIME)).put("v", String.valueOf(100000000000L + aid * 7919L))
                    .put("et", fmt(new Date(System.currentTimeMillis() + g.optInt("days") * 86400000L), TIME)).put("s", 0));
            return Backend.html(g.optString("n"), "<p>恭喜您获得" + g.optString("prize") + "</p><script>game.gameOver('" + aid + "');</script>");
        });
        backend.route("/mall/GameAwardsList", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            JSONArray d = new JSONArray();
            for (JSONObject a : Backend.list(backend.array("gameAwards"))) {
                if (!a.optString("u").equals(user.optString("u"))) continue;
                d.put(new JSONObject().put("id", a.optString("id")).put("n", a.optString("n")).put("an", a.optString("an"))
                        .put("t", a.optString("t")).put("s", awardState(a)));
            }
            return Backend.answer(1).put("d", d);
        });
        backend.route("/mall/GameAwardsDetails", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            for (JSONObject a : Backend.list(backend.array("gameAwards"))) {
                if (a.optInt("id") == r.getInt("aid", 0) && a.optString("u").equals(user.optString("u"))) {
                    return Backend.answer(1).put("v", a.optString("v")).put("n", a.optString("n")).put("d", a.optString("d"))
                            .put("s", awardState(a));
                }
            }
            return Backend.error(0, "奖品不存在");
        });

        // ---- promotions and coupons ----
        backend.route("/Promotion/GetPromotionList_V2", r -> {
            JSONObject user = backend.user(r);
            boolean starred = r.get("gf").equals("1");
            if (starred && user == null) return Backend.authError(r);
            List<JSONObject> found = new ArrayList<>();
            String key = r.get("sn").trim();
            for (JSONObject p : Backend.list(backend.array("promotions"))) {
                JSONObject shop = shop(p.optInt("sid"));
                if (r.getInt("c", 0) > 0 && shop.optInt("cid") != r.getInt("c", 0)) continue;
                if (starred && !starred(user, p.optInt("sid"))) continue;
                String sn = shop.optString("n");
                if (!key.isEmpty() && !sn.contains(key) && !p.optString("n").contains(key)) continue;
                int dis = 9999;
                if (r.getInt("im", 0) == 1 && shop.has("x")) {
                    dis = (int) Math.round(Math.hypot(num(r.get("x")) - shop.optDouble("x"), num(r.get("y")) - shop.optDouble("y")));
                }
                found.add(new JSONObject().put("id", p.optInt("id")).put("sn", sn).put("sc", category(shop.optInt("cid")))
                        .put("f", shopFloor(shop)).put("dis", dis).put("n", p.optString("n")).put("s", p.optString("s"))
                        .put("p", p.optString("p")).put("jc", p.optInt("jc")));
            }
            final int o = r.getInt("o", 1);
            found.sort((a, b) -> o == 2 ? a.optString("sn").compareTo(b.optString("sn"))
                    : o == 3 ? b.optString("sn").compareTo(a.optString("sn"))
                    : o == 4 ? b.optInt("jc") - a.optInt("jc")
                    : o == 5 ? Double.compare(b.optDouble("s"), a.optDouble("s"))
                    : r.getInt("im", 0) == 1 ? a.optInt("dis") - b.optInt("dis") : a.optInt("id") - b.optInt("id"));
            return Backend.page(found, r.getInt("pi", 1), r.getInt("ps", 10)).put("c", found.size())
                    .put("hfm", "您收藏的商户暂时没有优惠");
        });
        // suggestions while typing: the promotions whose name or shop name holds the text
        backend.route("/Promotion/Suggest", r -> {
            String key = r.get("n").trim();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject p : key.isEmpty() ? new ArrayList<JSONObject>() : Backend.list(backend.array("promotions"))) {
                if (p.optString("n").contains(key) || shop(p.optInt("sid")).optString("n").contains(key)) {
                    found.add(new JSONObject().put("id", p.optInt("id")).put("n", p.optString("n")));
                }
            }
            return Backend.page(found, 1, r.getInt("ps", 10));
        });
        backend.route("/Promotion/Details_V2", r -> {
            JSONObject p = promotion(r.getInt("pid", 0));
            if (p == null) return Backend.error(0, "该优惠不存在");
            JSONObject user = backend.user(r);
            JSONObject mine = null;
            for (JSONObject t : Backend.list(backend.array("promotionTickets"))) {
                if (user != null && t.optInt("pid") == p.optInt("id") && t.optString("u").equals(user.optString("u"))) mine = t;
            }
            boolean left = p.optInt("cl") == -1 || p.optInt("jc") < p.optInt("cl");
            JSONObject d = new JSONObject(p.toString()).put("ie", date(p.optString("et")).before(new Date()) ? 1 : 0)
                    .put("sn", shopName(p.optInt("sid"))).put("mn", mallName())
                    .put("sr", "推荐优惠：" + p.optString("n")).put("wr", p.optString("n"))
                    .put("wu", "http://api.retail-app.example/promotion/share?pid=" + p.optInt("id"));
            return Backend.answer(1).put("d", d).put("j", mine != null ? 1 : 0).put("rj", p.optInt("ra") == 1 && left ? 1 : 0)
                    .put("v", user != null && has(backend.array("promotionMembers"), user.optString("u")) ? 1 : 0)
                    .put("tid", mine == null ? 0 : mine.optInt("tid")).put("sid", p.optInt("sid"));
        });
        backend.route("/Promotion/JoinPromotion_V2", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject p = promotion(r.getInt("pid", 0));
            if (p == null || p.optInt("sid") != r.getInt("sid", 0)) return Backend.error(0, "该优惠不存在");
            if (date(p.optString("et")).before(new Date()) || date(p.optString("st")).after(new Date())) return Backend.error(0, "不在优惠期内");
            if (p.optInt("cl") != -1 && p.optInt("jc") >= p.optInt("cl")) return Backend.error(0, "优惠券已领完");
            if (p.optInt("at") >= 2 && !has(backend.array("promotionMembers"), user.optString("u"))) return Backend.error(0, "只限会员领取");
            for (JSONObject t : Backend.list(backend.array("promotionTickets"))) {
                if (p.optInt("ra") != 1 && t.optInt("pid") == p.optInt("id") && t.optString("u").equals(user.optString("u"))) {
                    return Backend.error(0, "您已领取过该优惠");
                }
            }
            int tid = 8000 + backend.array("promotionTickets").length() + 1;
            backend.array("promotionTickets").put(new JSONObject().put("tid", tid).put("pid", p.optInt("id"))
                    .put("u", user.optString("u")).put("v", String.valueOf(200000000000L + tid * 104729L)).put("st", 1)
                    .put("ct", fmt(new Date(), TIME)));
            p.put("jc", p.optInt("jc") + 1);
            return Backend.answer(1).put("tid", tid);
        });
        backend.route("/promotion/GetMyPromotions_V2", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject t : Backend.list(backend.array("promotionTickets"))) {
                if (!t.optString("u").equals(user.optString("u"))) continue;
                JSONObject c = coupon(t);
                if ((c.optInt("st") == 1) == r.get("t").equals("1")) found.add(0, c);
            }
            return Backend.page(found, r.getInt("pi", 1), r.getInt("ps", 10));
        });
        backend.route("/Promotion/TicketDetails_V2", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            for (JSONObject t : Backend.list(backend.array("promotionTickets"))) {
                if (t.optInt("tid") == r.getInt("tid", 0) && t.optString("u").equals(user.optString("u"))) {
                    JSONObject c = coupon(t);
                    return Backend.answer(1).put("d", c).put("sr", "我领到了" + c.optString("n")).put("wr", c.optString("n"))
                            .put("wu", "http://api.retail-app.example/promotion/share?pid=" + t.optInt("pid"));
                }
            }
            return Backend.error(0, "优惠券不存在");
        });
        // the online mall's sign-in for "use online": with the user's saved password, a one-time address
        backend.route("/v2/user/Wfj_MobileAuth", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            if (!user.optString("p").equals(UserApi.md5(r.get("p").trim()))) return Backend.error(0, "密码错误");
            String key = UUID.randomUUID().toString().replace("-", "");
            user.put("onlineKey", key);
            return Backend.answer(1).put("url", "http://api.shop.example/v2/user/OnlineMall?k=" + key);
        });
        backend.route("/v2/user/OnlineMall", r -> {
            for (JSONObject u : Backend.list(backend.array("users"))) {
                if (!r.get("k").isEmpty() && u.optString("onlineKey").equals(r.get("k"))) {
                    return Backend.html("网上商城", "<p>" + u.optString("n") + "，欢迎光临网上商城</p>");
                }
            }
            return Backend.html("网上商城", "<p>请先登录</p>");
        });
    }

    // ---- helpers ----

    private JSONObject movie(int fid) throws JSONException {
        for (JSONObject m : Backend.list(backend.array("movies"))) if (m.optInt("id") == fid) return m;
        return null;
    }

    private List<JSONObject> shows(int fid) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : Backend.list(backend.array("movieShows"))) if (s.optInt("fid") == fid) out.add(s);
        return out;
    }

    private JSONObject show(int pid) throws JSONException {
        for (JSONObject s : Backend.list(backend.array("movieShows"))) if (s.optInt("pid") == pid) return s;
        return null;
    }

    /** The show's start, "yyyy-MM-dd HH:mm:ss", on its day after today. */
    private static String start(JSONObject show) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, show.optInt("day"));
        return fmt(c.getTime(), "yyyy-MM-dd") + " " + show.optString("time") + ":00";
    }

    /** The seats of a show: t 2 lovers, 5 no seat, 1 normal; s 0 sold or held by an open order, 1 free. */
    private JSONArray seats(JSONObject show) throws JSONException {
        JSONObject hall = backend.object("movieHalls").getJSONObject(show.optString("h"));
        List<Integer> held = new ArrayList<>();
        for (JSONObject o : Backend.list(backend.array("movieOrders"))) {
            if (o.optInt("pid") != show.optInt("pid")) continue;
            int s = sync(o).optInt("s");
            if (s == 1 || s == 2) for (int i = 0; i < o.getJSONArray("seats").length(); i++) held.add(o.getJSONArray("seats").getInt(i));
        }
        JSONArray d = new JSONArray();
        for (int y = 1; y <= hall.optInt("y"); y++) {
            for (int x = 1; x <= hall.optInt("x"); x++) {
                int id = show.optInt("pid") * 100 + (y - 1) * hall.optInt("x") + x;
                int t = has(hall.optJSONArray("gaps"), y + "-" + x) ? 5 : y == hall.optInt("lovers") ? 2 : 1;
                boolean sold = held.contains(id) || has(show.optJSONArray("sold"), y + "-" + x);
                d.put(new JSONObject().put("id", id).put("x", x).put("y", y).put("r", String.valueOf(y))
                        .put("c", String.valueOf(x)).put("t", t).put("s", sold ? 0 : 1));
            }
        }
        return d;
    }

    private int nextOrder() throws JSONException {
        int max = 7000;
        for (JSONObject o : Backend.list(backend.array("movieOrders"))) max = Math.max(max, o.optInt("oid"));
        return max + 1;
    }

    private JSONObject order(int oid, JSONObject user) throws JSONException {
        for (JSONObject o : Backend.list(backend.array("movieOrders"))) {
            if (o.optInt("oid") == oid && o.optString("u").equals(user.optString("u"))) return sync(o);
        }
        return null;
    }

    /** Brings an order up to date: paid when its payment (ShellApi's "payments") is, timed out after "wt" minutes. */
    private JSONObject sync(JSONObject o) throws JSONException {
        if (o.optInt("s") != 1) return o;
        for (JSONObject p : Backend.list(backend.array("payments"))) {
            if (p.optString("kind").equals("movie") && p.optInt("oid") == o.optInt("oid") && p.optInt("status") == 1
                    && p.optString("u").equals(o.optString("u"))) {
                return paid(o, p.optInt("pt"));
            }
        }
        long end = date(o.optString("ct")).getTime() + backend.object("cinema").optInt("wt") * 60000L;
        if (System.currentTimeMillis() > end) o.put("s", -2);
        return o;
    }

    /** Marks an order paid and gives it its pick-up number and code. */
    private static JSONObject paid(JSONObject o, int pt) throws JSONException {
        int oid = o.optInt("oid");
        return o.put("s", 2).put("pt", pt).put("tf", String.format(Locale.US, "%08d", (oid * 48271L) % 100000000L))
                .put("tfc", String.format(Locale.US, "%04d", (oid * 7919L) % 10000L));
    }

    /** The fields of an order that the order, list and ticket screens show. */
    private JSONObject row(JSONObject o) throws JSONException {
        JSONObject s = show(o.optInt("pid"));
        JSONObject m = movie(s.optInt("fid"));
        return new JSONObject().put("oid", String.valueOf(o.optInt("oid"))).put("s", o.optInt("s"))
                .put("sid", backend.object("cinema").optInt("sid")).put("n", m.optString("n")).put("p", m.optString("p"))
                .put("mn", mallName()).put("sn", backend.object("cinema").optString("n")).put("hn", s.optString("h"))
                .put("st", start(s)).put("c", o.optInt("c")).put("t", o.optString("t"))
                .put("bp", String.valueOf(o.optInt("bp"))).put("cp", String.valueOf(o.optInt("cp")));
    }

    /** The card logged in with this token, while the login has not expired. */
    private JSONObject card(String token) throws JSONException {
        for (JSONObject c : Backend.list(backend.array("movieCards"))) {
            if (!token.isEmpty() && token.equals(c.optString("token")) && date(c.optString("expires")).after(new Date())) return c;
        }
        return null;
    }

    private int plays(JSONObject user, int gid) throws JSONException {
        int n = 0;
        for (JSONObject p : Backend.list(backend.array("gamePlays"))) {
            if (p.optString("u").equals(user.optString("u")) && p.optInt("gid") == gid) n++;
        }
        return n;
    }

    /** 1 redeemed, -1 expired, 0 not yet redeemed. */
    private static int awardState(JSONObject a) {
        return a.optInt("s") == 1 ? 1 : date(a.optString("et")).before(new Date()) ? -1 : 0;
    }

    private JSONObject promotion(int pid) throws JSONException {
        for (JSONObject p : Backend.list(backend.array("promotions"))) if (p.optInt("id") == pid) return p;
        return null;
    }

    /** A claimed coupon as the coupon screens read it: st 1 usable, -1 used, 0 expired. */
    private JSONObject coupon(JSONObject t) throws JSONException {
        JSONObject p = promotion(t.optInt("pid"));
        int st = t.optInt("st") == -1 ? -1 : date(p.optString("et")).before(new Date()) ? 0 : 1;
        return new JSONObject().put("id", t.optInt("tid")).put("sn", shopName(p.optInt("sid"))).put("mn", mallName())
                .put("n", p.optString("n")).put("c", p.optString("c")).put("d", p.optString("d")).put("p", p.optString("p"))
                .put("v", t.optString("v")).put("sv", 1).put("et", p.optString("et")).put("st", st)
                .put("surl", p.optString("surl")).put("url", p.optString("surl"));
    }

    /** A shop of the shop data ("shops"), or an empty one. */
    private JSONObject shop(int sid) throws JSONException {
        for (JSONObject s : Backend.list(backend.array("shops"))) if (s.optInt("sid") == sid) return s;
        return new JSONObject();
    }

    private String shopName(int sid) throws JSONException {
        return shop(sid).optString("n");
    }

    private static String shopFloor(JSONObject shop) {
        return shop.optInt("floor") < 0 ? "B" + -shop.optInt("floor") : (shop.optInt("floor") + 1) + "F";
    }

    /** The name of a shop category (the shop data's "shopCategories"). */
    private String category(int cid) throws JSONException {
        for (JSONObject c : Backend.list(backend.array("shopCategories"))) if (c.optInt("cid") == cid) return c.optString("val");
        return "";
    }

    /** Whether the user keeps the shop among the favourites (the shop data's "shopMarks", kind "fav"). */
    private boolean starred(JSONObject user, int sid) throws JSONException {
        for (JSONObject m : Backend.list(backend.array("shopMarks"))) {
            if (m.optInt("sid") == sid && m.optString("u").equals(user.optString("u")) && m.optString("k").equals("fav")) return true;
        }
        return false;
    }

    /** The movie's comments (the comment data's "commentRecords", t 2), newest first. */
    private List<JSONObject> comments(int fid) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : Backend.list(backend.array("commentRecords"))) {
            if (c.optInt("t") == 2 && c.optInt("rid") == fid) out.add(c);
        }
        out.sort((x, y) -> y.optString("d").compareTo(x.optString("d")));
        return out;
    }

    private String mallName() throws JSONException {
        JSONObject mall = backend.array("malls").optJSONObject(0);
        return mall == null ? "" : mall.optString("n");
    }

    private static boolean has(JSONArray a, String v) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(v)) return true;
        return false;
    }

    private static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.2f", v);
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String fmt(Date d, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(d);
    }

    private static Date date(String s) {
        for (String p : new String[]{TIME, "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(p, Locale.US).parse(s);
            } catch (Exception ignored) {
                // the next pattern
            }
        }
        return new Date(0);
    }
}
