/*
 * The backend stand-in's endpoints of the mall VIP card (and a group-2 mall's card profile) and points, gifts, shops,
 * the user's followed shops, comments, search.
 * Data: stubs/data/vipshop.json (cards, point log, gifts, floors, categories, shop cards, comments) and
 * stubs/data/shops.json (the shops). The card's points are the user's "point" (users.json), which the
 * check-in and receipt endpoints also add to.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class VipShopApi implements Backend.Module {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String[] PROFILE = {"PHONE", "BGDH", "E_MAIL", "TXDZ", "YZBM", "JHJNR", "GZDW", "CPH", "BZ", "ZYID",
            "ZSCSJID", "XLID", "JTSRID", "JTGJID", "CBL_YYAH", "CBL_CXXX", "CBL_XXFS"};
    private Backend b;

    @Override
    public void register(final Backend backend) {
        b = backend;
        try {
            for (String key : new String[] {"vipPointLog", "commentRecords"}) {
                for (JSONObject e : Backend.list(backend.array(key))) {
                    if (e.has("ago")) e.put("d", daysAgo(e.getInt("ago")));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        // ---- the mall VIP card ----
        backend.route("/MallCard/MyMallCard_V2", r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject mall = mall(r.get("mid"));
            if (mall == null) return Backend.answer(2101);
            JSONObject look = b.object("vipMallCards").optJSONObject(r.get("mid"));
            if (look == null) return Backend.answer(2103);
            JSONObject card = card(user, r.get("mid"));
            JSONObject config = mall.optJSONObject("config");
            JSONObject a = Backend.answer(1).put("mcn", look.optString("mcn"))
                    .put("oc", card == null && config != null && config.optInt("ecard") == 1 ? 1 : 0)
                    .put("bc", card == null ? 1 : 0)
                    .put("pc", config == null ? 0 : config.optInt("pointCheck"))
                    .put("pe", config == null ? 0 : config.optInt("pointExchange"))
                    .put("pq", config == null ? 0 : config.optInt("pointQuery"))
                    .put("ubc", card != null ? 1 : 0);
            if (card == null) return a.put("d", new JSONObject());
            return a.put("d", new JSONObject().put("mn", mall.optString("n")).put("g", level(look, user))
                    .put("cn", card.optString("cn")).put("b", String.valueOf(user.optInt("point")))
                    .put("n", card.optString("n", "null")).put("bg", look.optString("bg"))
                    .put("bp", look.optString("bp")).put("fc", look.optString("fc")));
        });
        Backend.Endpoint refresh = r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject card = card(user, r.get("mid"));
            if (card == null) return Backend.answer(14103);
            JSONObject look = b.object("vipMallCards").optJSONObject(r.get("mid"));
            return Backend.answer(1).put("cn", card.optString("cn")).put("n", card.optString("n"))
                    .put("p", String.valueOf(user.optInt("point"))).put("cg", level(look, user))
                    .put("bgi", look.optString("bp")).put("fc", look.optString("bg"));
        };
        backend.route("/Refresh", refresh);
        backend.route("/v2/mallcard/Refresh", refresh);
        backend.route("/MallCard/UnbindMallCard", r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject card = card(user, r.get("mid"));
            if (card == null) return Backend.answer(14103);
            remove(b.array("vipCards"), card);
            return Backend.answer(1);
        });
        // group-2 malls: the card holder's profile, kept on the card in the keys the form reads (posted in lower case;
        // a multiple choice is answered with a closing ";"); a new card's profile has the card's phone
        backend.route("/v2/mallcard/YGXYGetAllCardInfo", r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject card = card(user, r.get("mid"));
            if (card == null) return Backend.answer(14103);
            JSONObject info = card.optJSONObject("info");
            return Backend.answer(1).put("d", info != null ? info : new JSONObject().put("BGDH", card.optString("t")));
        });
        backend.route("/v2/mallcard/YGXYUpdateCardInfo", r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject card = card(user, r.get("mid"));
            if (card == null) return Backend.answer(14103);
            JSONObject info = new JSONObject();
            for (String k : PROFILE) {
                String v = r.get(k.toLowerCase(Locale.US)).trim();
                info.put(k, k.startsWith("CBL_") && !v.isEmpty() ? v + ";" : v);
            }
            card.put("info", info);
            return Backend.answer(1);
        });
        backend.route("/MallCard/GetMallCardQrCode", r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject card = card(user, r.get("mid"));
            if (card == null) return Backend.answer(14103);
            return Backend.answer(1).put("r", "MALLCARD:" + card.optString("mid") + ":" + card.optString("cn"));
        });

        // apply for an e-card
        Backend.Endpoint register = r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            String mid = r.get("mid");
            JSONObject mall = mall(mid), look = b.object("vipMallCards").optJSONObject(mid);
            if (mall == null) return Backend.answer(2101);
            if (look == null || mall.optJSONObject("config") == null
                    || mall.optJSONObject("config").optInt("ecard") != 1) return Backend.answer(14110);
            if (card(user, mid) != null) return Backend.answer(14101);
            String n = r.get("n").trim(), t = r.get("t").trim(), c = r.get("c").trim();
            if (n.isEmpty()) return Backend.answer(14301);
            if (!t.matches("1\\d{10}")) return Backend.answer(1107);
            if (c.isEmpty()) return Backend.answer(14303);
            if (c.length() > 50) return Backend.answer(14309);
            if (!r.get("b").matches("\\d{4}-\\d{2}-\\d{2}")) return Backend.error(14102, "生日格式不正确");
            for (JSONObject o : Backend.list(b.array("vipCards"))) {
                if (!o.optString("mid").equals(mid)) continue;
                if (o.optString("t").equals(t)) return Backend.answer(14307);
                if (o.optString("c").equals(c)) return Backend.answer(14308);
            }
            int next = 1;
            for (JSONObject o : Backend.list(b.array("vipCards"))) {
                if (o.optString("mid").equals(mid)) next++;
            }
            JSONObject card = new JSONObject().put("u", user.optString("u")).put("mid", mid)
                    .put("cn", look.optString("prefix") + String.format(Locale.US, "%04d", next)).put("n", n).put("t", t)
                    .put("c", c).put("ct", r.get("ct")).put("g", r.getInt("g", 1)).put("b", r.get("b")).put("bound", 0);
            b.array("vipCards").put(card);
            return shared(card, mall);
        };
        backend.route("/Register", register);
        backend.route("/v2/mallcard/register", register);
        // bind a physical card: name, phone and document must match the card's record
        Backend.Endpoint bind = r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            String mid = r.get("mid");
            JSONObject mall = mall(mid);
            if (mall == null) return Backend.answer(2101);
            if (card(user, mid) != null) return Backend.answer(14101);
            JSONObject pc = null;
            for (JSONObject o : Backend.list(b.array("vipPhysicalCards"))) {
                if (o.optString("mid").equals(mid) && o.optString("cn").equals(r.get("cn").trim())) pc = o;
            }
            if (pc == null || pc.has("u")) return Backend.answer(14109);
            if (!pc.optString("n").equals(r.get("n").trim())) return Backend.answer(14304);
            if (!pc.optString("t").equals(r.get("t").trim())) return Backend.answer(14305);
            if (!pc.optString("c").equalsIgnoreCase(r.get("c").trim())) return Backend.answer(14306);
            pc.put("u", user.optString("u"));
            user.put("point", user.optInt("point") + pc.optInt("p"));
            pc.put("p", 0);
            JSONObject card = new JSONObject().put("u", user.optString("u")).put("mid", mid).put("cn", pc.optString("cn"))
                    .put("n", pc.optString("n")).put("t", pc.optString("t")).put("c", pc.optString("c")).put("bound", 1);
            b.array("vipCards").put(card);
            return shared(card, mall);
        };
        backend.route("/Bind", bind);
        backend.route("/v2/mallcard/GroupBindCard", bind);

        // ---- points ----
        Backend.Endpoint query = r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            if (card(user, r.get("mid")) == null) return Backend.answer(14103);
            String from = r.get("bd").isEmpty() ? "" : day(r.get("bd")), to = r.get("ed").isEmpty() ? "9" : day(r.get("ed")) + "~";
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject e : log(user)) {
                if (e.optString("d").compareTo(from) >= 0 && e.optString("d").compareTo(to) <= 0) rows.add(e);
            }
            return Backend.page(rows, r.getInt("pi", 1), r.getInt("ps", 10)).put("c", rows.size())
                    .put("p", String.valueOf(user.optInt("point")));
        };
        backend.route("/QueryPoint", query);
        backend.route("/v2/MallCard/QueryPoint", query);
        // partner malls: this year's points per mall, one day's points per mall, one mall's entries of a day
        backend.route("/QueryYearPoint", r -> perMall(r, String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        backend.route("/QueryDayPoint", r -> perMall(r, day(r.get("date"))));
        backend.route("/QueryPointDetail", r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject e : log(user)) {
                if (e.optString("mc").equals(r.get("mc")) && e.optString("d").startsWith(day(r.get("date")))) rows.add(e);
            }
            return Backend.page(rows, 1, Math.max(1, rows.size())).put("c", rows.size());
        });

        // ---- gifts for points ----
        backend.route("/V2/Gift/GetMallGiftList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject g : Backend.list(b.array("vipGifts"))) {
                if (g.optString("mid").equals(r.get("mid"))) {
                    rows.add(new JSONObject().put("gid", g.optString("gid")).put("n", g.optString("n"))
                            .put("b", String.valueOf(g.optInt("b"))).put("p", g.optString("p")));
                }
            }
            return Backend.page(rows, r.getInt("pi", 1), r.getInt("ps", 10)).put("c", rows.size());
        });
        backend.route("/V2/Gift/Details", r -> {
            JSONObject g = gift(r);
            if (g == null) return Backend.error(0, "礼品不存在");
            JSONObject user = b.user(r);
            int et = g.optInt("stock") <= 0 ? -1 : user != null && coupon(user, g) != null ? 2 : 1;
            return Backend.answer(1).put("d", new JSONObject().put("n", g.optString("n")).put("b", String.valueOf(g.optInt("b")))
                    .put("c", g.optString("c")).put("p", g.optString("p")).put("et", et).put("ec", g.optInt("ec"))
                    .put("d", g.optString("d")).put("isReserve", g.optInt("isReserve"))
                    .put("sr", "我在商场用积分兑换了" + g.optString("n")).put("wr", g.optString("p"))
                    .put("wu", "http://m.portal.example/gift?gid=" + g.optString("gid")));
        });
        backend.route("/V2/Gift/DoExchange", r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject g = gift(r);
            if (g == null) return Backend.error(0, "礼品不存在");
            if (card(user, g.optString("mid")) == null) return Backend.answer(14108);
            if (g.optInt("stock") <= 0) return Backend.error(0, "礼品已兑完");
            if (coupon(user, g) != null) return Backend.error(0, "您已兑换过此礼品");
            if (user.optInt("point") < g.optInt("b")) return Backend.error(0, "积分不足");
            user.put("point", user.optInt("point") - g.optInt("b"));
            g.put("stock", g.optInt("stock") - 1).put("ec", g.optInt("ec") + 1);
            JSONArray coupons = b.array("vipGiftCoupons");
            String now = now(0), cid = String.valueOf(coupons.length() + 1);
            coupons.put(new JSONObject().put("cid", cid).put("u", user.optString("u")).put("gid", g.optString("gid"))
                    .put("xd", now).put("st", now(0).substring(0, 10)).put("et", now(30).substring(0, 10)).put("ut", "")
                    .put("v", String.format(Locale.US, "%04d%04d%04d", Integer.parseInt(g.optString("gid")), Integer.parseInt(cid),
                            (user.optString("u").hashCode() & 0x7fffffff) % 10000)));
            b.array("vipPointLog").put(new JSONObject().put("u", user.optString("u")).put("mc", g.optString("mid")).put("d", now)
                    .put("n", "兑换 " + g.optString("n")).put("p", -g.optInt("b")).put("m", "0").put("t", "兑换"));
            return Backend.answer(1).put("gcid", cid);
        });
        backend.route("/V2/Gift/CouponList", r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : Backend.list(b.array("vipGiftCoupons"))) {
                JSONObject g = giftById(c.optString("gid"));
                if (!c.optString("u").equals(user.optString("u")) || g == null) continue;
                rows.add(0, new JSONObject().put("cid", c.optString("cid")).put("n", g.optString("n")).put("p", g.optString("p"))
                        .put("et", c.optString("xd").substring(0, 10)).put("ct", c.optString("xd")));
            }
            return Backend.page(rows, r.getInt("pi", 1), r.getInt("ps", 10)).put("c", rows.size());
        });
        backend.route("/V2/Gift/CouponDetails", r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            for (JSONObject c : Backend.list(b.array("vipGiftCoupons"))) {
                JSONObject g = giftById(c.optString("gid"));
                if (!c.optString("cid").equals(r.get("cid")) || !c.optString("u").equals(user.optString("u")) || g == null) continue;
                return Backend.answer(1).put("d", new JSONObject().put("sr", "我用积分兑换了" + g.optString("n"))
                        .put("wr", g.optString("p")).put("wu", "http://m.portal.example/gift?gid=" + g.optString("gid"))
                        .put("p", g.optString("p")).put("n", g.optString("n")).put("b", String.valueOf(g.optInt("b")))
                        .put("ct", c.optString("xd")).put("d", g.optString("d")).put("ut", c.optString("ut"))
                        .put("st", c.optString("st")).put("et", c.optString("et")).put("v", c.optString("v")));
            }
            return Backend.error(0, "礼品券不存在");
        });

        // ---- shops ----
        backend.route("/mall/Getfloorlist", r -> {
            JSONArray floors = b.object("shopFloors").optJSONArray(r.get("mid"));
            return Backend.answer(1).put("d", floors == null ? new JSONArray() : floors);
        });
        backend.route("/mall/GetCategory", r -> Backend.answer(1).put("c", b.array("shopCategories")));
        backend.route("/shop/GetList_V2", r -> {
            JSONObject user = b.user(r);
            boolean fav = r.get("gf").equals("1");
            if (fav && user == null) return Backend.authError(r);
            String key = r.get("n").trim().toLowerCase(), o = r.get("o");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject s : shops(r.get("mid"))) {
                if (fav && !marked(s, user, "fav")) continue;
                if (!key.isEmpty() && !s.optString("n").toLowerCase().contains(key) && !category(s).contains(key)) continue;
                if (!r.get("f").isEmpty() && !s.optString("floor").equals(r.get("f"))) continue;
                if (!r.get("c").isEmpty() && !s.optString("cid").equals(r.get("c"))) continue;
                int dis = 9999;
                if (r.get("im").equals("1") && !r.get("x").isEmpty() && s.optString("floor").equals(r.get("cf"))) {
                    dis = (int) Math.round(Math.hypot(s.optDouble("x") - num(r.get("x")), s.optDouble("y") - num(r.get("y"))) / 10);
                }
                rows.add(new JSONObject().put("id", s.optInt("sid")).put("s", s.optString("s")).put("n", s.optString("n"))
                        .put("cn", category(s)).put("lc", String.valueOf(s.optInt("lc"))).put("f", floorName(s))
                        .put("dn", s.optString("dn")).put("dis", dis).put("vip", s.optInt("vip")).put("hg", s.optInt("hg"))
                        .put("hp", s.optInt("hp")).put("p", s.optString("logo")));
            }
            rows.sort((x, y) -> {
                switch (o) {
                    case "2": return x.optInt("dis") - y.optInt("dis");
                    case "3": return Double.compare(num(y.optString("s")), num(x.optString("s")));
                    case "4": return Integer.parseInt(y.optString("lc")) - Integer.parseInt(x.optString("lc"));
                    case "5": return y.optInt("hp") - x.optInt("hp");
                    case "6": return y.optInt("hg") - x.optInt("hg");
                    case "7": return y.optInt("vip") - x.optInt("vip");
                    case "8": return Collator.getInstance(Locale.CHINA).compare(x.optString("n"), y.optString("n"));
                    case "9": return Collator.getInstance(Locale.CHINA).compare(y.optString("n"), x.optString("n"));
                    default: return x.optInt("id") - y.optInt("id");
                }
            });
            return Backend.page(rows, r.getInt("pi", 1), r.getInt("ps", 10)).put("c", rows.size())
                    .put("hfm", "您还没有收藏商家，去商家页点击收藏吧");
        });
        backend.route("/shop/BasicInfo", r -> {
            JSONObject s = shop(r.get("sid"));
            if (s == null) return Backend.answer(3101);
            JSONObject user = b.user(r);
            int comments = 0;
            double sum = 0;
            for (JSONObject c : comments(1, s.optString("sid"))) {
                comments++;
                sum += num(c.optString("s"));
            }
            String score = comments == 0 ? s.optString("s") : String.format(Locale.US, "%.1f", sum / comments);
            return Backend.answer(1).put("l", marked(s, user, "like") ? 1 : 0).put("f", marked(s, user, "fav") ? 1 : 0)
                    .put("lc", s.optInt("lc")).put("d", new JSONObject().put("sr", "推荐" + s.optString("n") + "，快来看看")
                            .put("wu", "http://m.portal.example/shop?sid=" + s.optString("sid")).put("wr", s.optString("logo"))
                            .put("pct", s.optDouble("pct")).put("score", score).put("n", s.optString("n"))
                            .put("fid", s.optString("floor")).put("f", floorName(s)).put("cn", category(s))
                            .put("tel", s.optString("tel")).put("dn", s.optString("dn")).put("desc", s.optString("desc"))
                            .put("logo", s.optString("logo")).put("s", s.optInt("sh")).put("lu", s.optInt("lu"))
                            .put("bk", s.optInt("bk")).put("hm", s.optInt("hm")));
        });
        backend.route("/shop/NewProducts", r -> {
            JSONObject s = shop(r.get("sid"));
            return Backend.answer(s == null ? 3101 : 1).put("d", s == null ? new JSONArray() : s.optJSONArray("photos"));
        });
        backend.route("/shop/SeatsInfo", r -> {
            JSONObject s = shop(r.get("sid"));
            return Backend.answer(s == null ? 3101 : 1).put("d", s == null ? new JSONArray() : s.optJSONArray("seats"));
        });
        backend.route("/shop/CardAndPromotions", r -> {
            JSONObject s = shop(r.get("sid"));
            if (s == null) return Backend.answer(3101);
            JSONObject card = b.object("shopCards").optJSONObject(s.optString("sid"));
            return Backend.answer(1).put("v", card == null ? "" : card.optString("dc") + "：" + card.optString("d"))
                    .put("g", s.optJSONArray("g")).put("p", s.optJSONArray("p")).put("pt", s.optString("pt"));
        });
        backend.route("/shop/addlikecount", r -> mark(r, "like", !r.get("t").equals("-1")));
        backend.route("/favorite/addshop", r -> mark(r, "fav", !r.get("t").equals("-1")));
        // my follows: the user's followed shops, the last followed first; Delete unfollows one
        backend.route("/Favorite/GetList", r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : Backend.list(b.array("shopMarks"))) {
                JSONObject s = shop(m.optString("sid"));
                if (s == null || !m.optString("k").equals("fav") || !m.optString("u").equals(user.optString("u"))) continue;
                rows.add(0, new JSONObject().put("sid", s.optInt("sid")).put("n", s.optString("n"))
                        .put("d", s.optString("desc")).put("p", s.optString("logo")));
            }
            return Backend.page(rows, r.getInt("pi", 1), r.getInt("ps", 10)).put("c", rows.size());
        });
        backend.route("/Favorite/Delete", r -> mark(r, "fav", false));
        backend.route("/shop/GetShopSuggest", r -> {
            String key = r.get("n").trim().toLowerCase();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject s : key.isEmpty() ? new ArrayList<JSONObject>() : shops(r.get("mid"))) {
                if (s.optString("n").toLowerCase().contains(key) || category(s).contains(key)) {
                    rows.add(new JSONObject().put("id", s.optString("sid")).put("n", s.optString("n"))
                            .put("f", floorName(s)).put("fid", s.optString("floor")));
                }
            }
            return Backend.page(rows, 1, r.getInt("ps", 10));
        });

        // ---- a shop's member card ----
        backend.route("/UsersCard/ShopCardDetails_V2", r -> {
            JSONObject s = shop(r.get("sid"));
            JSONObject card = s == null ? null : b.object("shopCards").optJSONObject(s.optString("sid"));
            if (card == null) return Backend.error(3101, "该商家暂无会员卡");
            JSONObject user = b.user(r), held = null;
            for (JSONObject h : Backend.list(b.array("shopCardHolders"))) {
                if (user != null && h.optString("sid").equals(s.optString("sid")) && h.optString("u").equals(user.optString("u"))) held = h;
            }
            JSONObject mall = mall(s.optString("mid"));
            return Backend.answer(1).put("p", card.optJSONArray("discounts")).put("d", new JSONObject().put("p", card.optString("p"))
                    .put("sn", s.optString("n")).put("mn", mall == null ? "" : mall.optString("n"))
                    .put("cn", held == null ? "" : held.optString("cn")).put("n", held == null ? "" : held.optString("n"))
                    .put("bc", card.optString("bc")).put("dc", card.optString("dc")).put("d", card.optString("d")));
        });
        backend.route("/UsersCard/GetShopCard_V2", r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject s = shop(r.get("sid"));
            if (s == null || !b.object("shopCards").has(s.optString("sid"))) return Backend.error(3101, "该商家暂无会员卡");
            for (String k : new String[] {"n", "t", "b", "c"}) {
                if (r.get(k).trim().isEmpty()) return Backend.error(14102, "请填写完整的资料");
            }
            JSONArray holders = b.array("shopCardHolders");
            int count = 1;
            for (JSONObject h : Backend.list(holders)) {
                if (!h.optString("sid").equals(s.optString("sid"))) continue;
                if (h.optString("u").equals(user.optString("u"))) return Backend.error(14101, "您已领取过该商家的会员卡");
                count++;
            }
            holders.put(new JSONObject().put("sid", s.optString("sid")).put("u", user.optString("u"))
                    .put("cn", s.optString("sid") + String.format(Locale.US, "%04d", count)).put("n", r.get("n").trim())
                    .put("t", r.get("t").trim()).put("b", r.get("b").trim()).put("c", r.get("c").trim()).put("g", r.getInt("g", 1)));
            return Backend.answer(1);
        });

        // ---- comments (t 1 shop, 2 movie) ----
        backend.route("/Shop/CommentInfo", r -> {
            List<JSONObject> list = comments(1, r.get("sid"));
            return Backend.answer(1).put("c", list.size()).put("d", list.isEmpty() ? new JSONObject() : list.get(0));
        });
        backend.route("/Comment/GetList_V2", r -> Backend.page(comments(r.getInt("t", 1), r.get("rid")),
                r.getInt("pi", 1), r.getInt("ps", 10)));
        backend.route("/Comment/AddShopComment_V2", r -> addComment(r, 1, r.get("sid")));
        backend.route("/Comment/AddMovieComment_V2", r -> addComment(r, 2, r.get("fid")));
    }

    private Object addComment(Backend.Request r, int t, String rid) throws Exception {
        JSONObject user = b.user(r);
        if (user == null) return Backend.authError(r);
        if (t == 1 && shop(rid) == null) return Backend.answer(3101);
        int s = (int) Math.round(num(r.get("s")));
        if (s < 1 || s > 10) return Backend.error(0, "请给出评分");
        JSONArray photos = new JSONArray(r.get("p").trim().isEmpty() ? "[]" : r.get("p"));
        if (photos.length() == 0 && r.get("c").trim().length() < 5) return Backend.answer(5101);
        StringBuilder p = new StringBuilder();
        for (JSONObject ph : Backend.list(photos)) {
            String url = ph.optString("Url");
            p.append(p.length() > 0 ? "," : "").append(url.startsWith("http") ? url : "http://files.example/" + url);
        }
        String f = r.get("_pm").toLowerCase().contains("iphone") ? "2" : "1";
        b.array("commentRecords").put(new JSONObject().put("t", t).put("rid", rid).put("u", user.optString("u"))
                .put("n", user.optString("n")).put("d", now(0)).put("f", Integer.parseInt(f)).put("s", String.valueOf(s))
                .put("c", r.get("c").trim()).put("p", p.toString()));
        return Backend.answer(1);
    }

    /** A type's comments on one shop or movie, newest first, as the lists read them. */
    private List<JSONObject> comments(int t, String rid) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : Backend.list(b.array("commentRecords"))) {
            if (c.optInt("t") != t || !c.optString("rid").equals(rid)) continue;
            out.add(new JSONObject().put("n", c.optString("n")).put("t", c.optString("d").substring(0, 16)).put("d", c.optString("d"))
                    .put("f", c.optInt("f")).put("s", c.optString("s")).put("c", c.optString("c")).put("p", c.optString("p")));
        }
        out.sort((x, y) -> y.optString("d").compareTo(x.optString("d")));
        return out;
    }

    /** Like or favourite (want: add, else take back) by the signed-in user. */
    private Object mark(Backend.Request r, String kind, boolean want) throws Exception {
        JSONObject user = b.user(r);
        if (user == null) return Backend.authError(r);
        JSONObject s = shop(r.get("sid"));
        if (s == null) return Backend.answer(3101);
        boolean on = marked(s, user, kind);
        if (on == want) return Backend.answer(1);
        JSONArray marks = b.array("shopMarks");
        if (want) {
            marks.put(new JSONObject().put("sid", s.optString("sid")).put("u", user.optString("u")).put("k", kind));
        } else {
            for (JSONObject m : Backend.list(marks)) {
                if (m.optString("sid").equals(s.optString("sid")) && m.optString("u").equals(user.optString("u"))
                        && m.optString("k").equals(kind)) remove(marks, m);
            }
        }
        if (kind.equals("like")) s.put("lc", s.optInt("lc") + (want ? 1 : -1));
        return Backend.answer(1);
    }

    private boolean marked(JSONObject s, JSONObject user, String kind) {
        if (user == null) return false;
        for (JSONObject m : Backend.list(b.data().optJSONArray("shopMarks"))) {
            if (m.optString("sid").equals(s.optString("sid")) && m.optString("u").equals(user.optString("u"))
                    && m.optString("k").equals(kind)) return true;
        }
        return false;
    }

    private Object perMall(Backend.Request r, String prefix) throws Exception {
        JSONObject user = b.user(r);
        if (user == null) return Backend.authError(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : Backend.list(b.array("vipPartnerMalls"))) {
            int p = 0;
            for (JSONObject e : log(user)) {
                if (e.optString("mc").equals(m.optString("mc")) && e.optString("d").startsWith(prefix)) p += e.optInt("p");
            }
            rows.add(new JSONObject().put("mc", m.optString("mc")).put("mn", m.optString("mn")).put("p", String.valueOf(p)));
        }
        return Backend.page(rows, 1, Math.max(1, rows.size())).put("c", rows.size());
    }

    /** The user's point entries, newest first. */
    private List<JSONObject> log(JSONObject user) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : Backend.list(b.array("vipPointLog"))) {
            if (e.optString("u").equals(user.optString("u"))) out.add(e);
        }
        out.sort((x, y) -> y.optString("d").compareTo(x.optString("d")));
        return out;
    }

    private JSONObject shared(JSONObject card, JSONObject mall) throws Exception {
        return Backend.answer(1).put("sr", "我在" + mall.optString("n") + "开通了会员卡，卡号" + card.optString("cn"))
                .put("wr", "http://files.example/img/checkin.png").put("wu", "http://m.portal.example/card?cn=" + card.optString("cn"));
    }

    private String level(JSONObject look, JSONObject user) {
        String g = "";
        for (JSONObject l : Backend.list(look.optJSONArray("levels"))) {
            if (user.optInt("point") >= l.optInt("from")) g = l.optString("g");
        }
        return g;
    }

    private JSONObject card(JSONObject user, String mid) throws Exception {
        for (JSONObject c : Backend.list(b.array("vipCards"))) {
            if (c.optString("u").equals(user.optString("u")) && c.optString("mid").equals(mid)) return c;
        }
        return null;
    }

    private JSONObject coupon(JSONObject user, JSONObject gift) throws Exception {
        for (JSONObject c : Backend.list(b.array("vipGiftCoupons"))) {
            if (c.optString("u").equals(user.optString("u")) && c.optString("gid").equals(gift.optString("gid"))) return c;
        }
        return null;
    }

    private JSONObject gift(Backend.Request r) throws Exception {
        return giftById(r.get("gid").trim());
    }

    private JSONObject giftById(String gid) throws Exception {
        for (JSONObject g : Backend.list(b.array("vipGifts"))) {
            if (g.optString("gid").equals(gid)) return g;
        }
        return null;
    }

    private JSONObject mall(String mid) throws Exception {
        for (JSONObject m : Backend.list(b.array("malls"))) {
            if (m.optString("id").equals(mid)) return m;
        }
        return null;
    }

    private List<JSONObject> shops(String mid) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : Backend.list(b.array("shops"))) {
            if (s.optString("mid").equals(mid)) out.add(s);
        }
        return out;
    }

    private JSONObject shop(String sid) throws Exception {
        for (JSONObject s : Backend.list(b.array("shops"))) {
            if (s.optString("sid").equals(sid.trim())) return s;
        }
        return null;
    }

    private String category(JSONObject s) throws Exception {
        for (JSONObject c : Backend.list(b.array("shopCategories"))) {
            if (c.optString("cid").equals(s.optString("cid"))) return c.optString("val");
        }
        return "";
    }

    private String floorName(JSONObject s) throws Exception {
        for (JSONObject f : Backend.list(b.object("shopFloors").optJSONArray(s.optString("mid")))) {
            if (String.valueOf(f.optInt("ID")).equals(s.optString("floor"))) return f.optString("Name");
        }
        return "";
    }

    private static void remove(JSONArray array, JSONObject item) {
        for (int i = array.length() - 1; i >= 0; i--) {
            if (array.opt(i) == item) array.remove(i);
        }
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A posted date "yyyy-M-d" as "yyyy-MM-dd". */
    private static String day(String s) {
        String[] p = s.trim().split("-");
        if (p.length != 3) return s.trim();
        return String.format(Locale.US, "%s-%02d-%02d", p[0], (int) num(p[1]), (int) num(p[2]));
    }

    private static String now(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return new SimpleDateFormat(TIME, Locale.US).format(c.getTime());
    }

    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, days % 60);
        return new SimpleDateFormat(TIME, Locale.US).format(new Date(c.getTimeInMillis()));
    }
}
