/*
 * The backend stand-in's endpoints of the group-buy deals and orders, coupons, refunds; products on sale, sale orders and
 * pick-up coupons; the pay types offered; and the deal and product web pages.
 * Data: stubs/data/groupon.json ("grouponDeals", "grouponShops" (more about the shops of shops.json), "grouponOrders",
 * "grouponCoupons", "refundReasons", "saleProducts", "saleOrders", "saleCoupons", "payTypes").
 * An order locks its stock; cancelling it (or a sale order's pay window running out) gives the stock back. A payment
 * is made by the payer (Alipay/UnionPay): the app reports it with DealPayingOrder only after its payer said paid, and
 * the order is then paid and its coupons made. A refund freezes the coupon (pt 1) and gives its stock back.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class GrouponSaleApi implements Backend.Module {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String[] TICKET = {"已过期", "", "未使用", "已使用"};
    private static final String[] REFUND = {"", "退款中", "已退款", "退款失败"};

    private Backend backend;

    /** An endpoint for a signed-in user. */
    private interface UserEndpoint {
        Object answer(Backend.Request r, JSONObject user) throws Exception;
    }

    private void user(String path, boolean list, UserEndpoint e) {
        backend.route(path, r -> {
            JSONObject user = backend.user(r);
            if (user == null) return list ? Backend.authError(r).put("d", new JSONArray()) : Backend.authError(r);
            return e.answer(r, user);
        });
    }

    @Override
    public void register(final Backend backend) {
        this.backend = backend;

        // ---- group-buy deals ----
        backend.route("/groupon/List", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject g : Backend.list(arr("grouponDeals"))) {
                if (!r.get("mid").isEmpty() && !r.get("mid").equals(g.optString("mid"))) continue;
                rows.add(pick(g, "id", "n", "p", "gp", "op", "bc", "r"));
            }
            return Backend.page(rows, r.getInt("pi", 1), r.getInt("ps", 10));
        });
        backend.route("/groupon/Details", r -> {
            JSONObject g = deal(r.getInt("gid", 0));
            if (g == null) return Backend.error(7101, "团购不存在");
            JSONObject d = pick(g, "rc", "p", "n", "gp", "op", "bc", "c", "d").put("et", ended(g) ? 1 : 0);
            JSONArray sl = new JSONArray();
            for (int i = 0; i < g.optJSONArray("sl").length(); i++) sl.put(shop(g.optJSONArray("sl").optInt(i)));
            String url = "http://m.portal.example/groupon/info?gid=" + g.optInt("id");
            return Backend.answer(1).put("d", d.put("sl", sl)).put("wu", url)
                    .put("sr", "【团购】" + g.optString("n") + " 仅需￥" + g.optString("gp") + "，快来抢：" + url)
                    .put("wr", g.optString("n") + " 仅需￥" + g.optString("gp"));
        });
        backend.route("/groupon/info", r -> {
            JSONObject g = deal(r.getInt("gid", 0));
            if (g == null) return Backend.html("团购", "<p>团购不存在</p>");
            return Backend.html(g.optString("n"), "<h3>" + g.optString("n") + "</h3><p>" + g.optString("c") + "</p><p>"
                    + g.optString("d") + "</p><h4>退款说明</h4><p>未使用的团购券可随时申请退款，过期券可退；已使用的券不能退款。"
                    + (g.optInt("gt") == 1 ? "组合团购只接受整套券退款。" : "") + "</p>");
        });

        // ---- group-buy orders and payment ----
        user("/groupon/pay", false, (r, u) -> {
            int c = r.getInt("c", 0), pt = r.getInt("pt", 0), oid = r.getInt("oid", 0);
            if (c <= 0 || (pt != 2 && pt != 5)) return Backend.answer(4105);
            if (!r.get("mb").matches("1\\d{10}")) return Backend.answer(1107);
            JSONObject o = null, g;
            int free;
            if (oid > 0) {
                o = find("grouponOrders", "oid", oid, u);
                if (o == null) return Backend.answer(6102);
                if (o.optInt("status") != 0 || o.optInt("pay") != 0) return Backend.answer(6104);
                g = deal(o.optInt("gid"));
                free = g.optInt("rc") + o.optInt("c");
            } else {
                g = deal(r.getInt("gid", 0));
                if (g == null) return Backend.error(7101, "团购不存在");
                if (ended(g)) return Backend.error(7102, "团购已结束");
                free = g.optInt("rc");
            }
            if (c > free) return Backend.error(7103, free <= 0 ? "已卖光了" : "库存不足，最多可买" + free + "个");
            if (o == null) {
                o = newOrder("grouponOrders", "G", u).put("gid", g.optInt("id")).put("c", 0).put("status", 0).put("pay", 0);
            }
            g.put("rc", free - c);
            o.put("c", c).put("mb", r.get("mb")).put("pt", pt).put("tp", money(c * num(g.optString("gp"))));
            return Backend.answer(1).put("d", payInfo(o, g.optString("n")));
        });
        user("/Groupon/AliPay", false, (r, u) -> payAgain(r, u, 2));
        user("/Groupon/UnionPay", false, (r, u) -> payAgain(r, u, 5));
        user("/Groupon/DealPayingOrder", false, (r, u) -> {
            JSONObject o = find("grouponOrders", "oid", r.getInt("oid", 0), u);
            if (o == null) return Backend.answer(6102);
            if (o.optInt("status") == -1) return Backend.answer(6104);
            if (o.optInt("status") == 0) {
                JSONObject g = deal(o.optInt("gid"));
                o.put("status", 1).put("pay", 1).put("paid", now());
                g.put("bc", g.optInt("bc") + o.optInt("c"));
                String et = later(g.optInt("vd"));
                for (int i = 0; i < o.optInt("c"); i++) {
                    JSONObject cp = coupon(o, g, 0, -1, et);
                    JSONArray parts = g.optJSONArray("parts");
                    for (int k = 0; parts != null && k < parts.length(); k++) coupon(o, g, cp.optInt("cid"), k, et);
                }
            }
            return Backend.answer(1).put("gs", 1);
        });
        user("/groupon/ConfirmPay", false, (r, u) -> {
            JSONObject o = find("grouponOrders", "oid", r.getInt("oid", 0), u);
            if (o == null) return Backend.answer(6102);
            if (o.optInt("status") != 0) return Backend.answer(6104);
            JSONObject g = deal(o.optInt("gid"));
            return Backend.answer(1).put("d", new JSONObject().put("rc", g.optInt("rc") + o.optInt("c")).put("bc", o.optInt("c"))
                    .put("gc", num(g.optString("gp"))).put("oid", o.optInt("oid")).put("pt", o.optInt("pt"))
                    .put("gn", g.optString("n")).put("mb", o.optString("mb")));
        });
        user("/groupon/Cancel", false, (r, u) -> {
            JSONObject o = find("grouponOrders", "oid", r.getInt("oid", 0), u);
            if (o == null) return Backend.answer(6102);
            if (o.optInt("status") != 0 || o.optInt("pay") != 0) return Backend.answer(6104);
            JSONObject g = deal(o.optInt("gid"));
            g.put("rc", g.optInt("rc") + o.optInt("c"));
            o.put("status", -1);
            return Backend.answer(1);
        });
        // tabs: 1 unpaid, 2 paid with a coupon still to use, 3 cancelled (t -1) or done (t -3)
        user("/Groupon/OrderList", true, (r, u) -> {
            int t = r.getInt("t", 1);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : mine("grouponOrders", u)) {
                int status = o.optInt("status"), tab = status == 0 ? 1 : status == 1 && live(o) ? 2 : 3;
                if (tab != t) continue;
                JSONObject g = deal(o.optInt("gid"));
                String otn = status == 0 ? (o.optInt("pay") == 0 ? "待付款" : "支付处理中") : tab == 2 ? "已付款" : status == -1 ? "已取消" : "已完成";
                rows.add(pick(o, "oid", "gid", "c", "tp", "pay", "pt").put("gn", g.optString("n")).put("p", g.optString("p"))
                        .put("otn", otn).put("t", tab == 3 ? (status == -1 ? -1 : -3) : tab));
            }
            return Backend.page(rows, r.getInt("pi", 1), r.getInt("ps", 10));
        });
        user("/groupon/OrderDetails", false, (r, u) -> {
            JSONObject o = find("grouponOrders", "oid", r.getInt("oid", 0), u);
            if (o == null) return Backend.answer(6102);
            JSONObject g = deal(o.optInt("gid"));
            JSONArray cl = new JSONArray();
            for (JSONObject cp : Backend.list(arr("grouponCoupons"))) {
                if (cp.optInt("oid") == o.optInt("oid") && cp.optInt("set") == 0) cl.put(couponRow(cp).put("ut", cp.optString("ut")));
            }
            String otn = o.optInt("status") == 0 ? "待付款" : o.optInt("status") == -1 ? "已取消" : live(o) ? "已付款" : "已完成";
            String url = "http://m.portal.example/groupon/info?gid=" + g.optInt("id");
            return Backend.answer(1).put("sr", "我在团购" + g.optString("n") + "：" + url).put("wu", url).put("wr", g.optString("n"))
                    .put("d", new JSONObject().put("no", o.optString("no")).put("c", o.optInt("c")).put("gn", g.optString("n"))
                            .put("p", o.optString("tp")).put("pt", o.optString("paid")).put("otn", otn).put("cl", cl));
        });

        // ---- group-buy coupons and refunds ----
        // tabs: 1 unused, 2 expired, 3 used or refunded; a combination set is one row
        user("/Groupon/CouponList", true, (r, u) -> {
            int t = r.getInt("t", 1);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject cp : mine("grouponCoupons", u)) {
                int s = state(cp), tab = cp.optInt("pt") != 0 || s == 2 ? 3 : s == 1 ? 1 : 2;
                if (cp.optInt("set") == 0 && tab == t) rows.add(couponRow(cp).put("gp", deal(cp.optInt("gid")).optString("gp")));
            }
            return Backend.page(rows, r.getInt("pi", 1), r.getInt("ps", 10)).put("c", rows.size());
        });
        user("/groupon/GetMyCoupon", false, (r, u) -> {
            JSONObject cp = find("grouponCoupons", "cid", r.getInt("cid", 0), u);
            if (cp == null) return Backend.error(7104, "团购券不存在");
            JSONObject g = deal(cp.optInt("gid"));
            JSONArray l = new JSONArray();
            for (int i = 0; i < g.optJSONArray("sl").length(); i++) {
                JSONObject s = shop(g.optJSONArray("sl").optInt(i));
                l.put(new JSONObject().put("n", s.optString("sn")).put("sc", s.optString("sc")).put("f", s.optString("f"))
                        .put("p", s.optString("p")).put("sid", s.optInt("id")));
            }
            return Backend.answer(1).put("d", couponRow(cp).put("gid", g.optInt("id")).put("c", g.optString("c"))
                    .put("d", g.optString("d")).put("v", cp.optString("v")).put("l", l));
        });
        user("/Groupon/GroupCouponDetails", false, (r, u) -> {
            JSONObject set = find("grouponCoupons", "cid", r.getInt("cid", 0), u);
            if (set == null || set.optInt("gt") != 1 || set.optInt("set") != 0) return Backend.error(7104, "团购券不存在");
            JSONObject g = deal(set.optInt("gid"));
            JSONArray l = new JSONArray();
            for (JSONObject cp : parts(set)) {
                JSONObject row = couponRow(cp);
                l.put(row.put("n", row.optString("t")).put("ut", cp.optString("ut")));
            }
            return Backend.answer(1).put("d", new JSONObject().put("t", g.optString("n")).put("gid", g.optInt("id"))
                    .put("c", g.optString("c")).put("d", "有效期至" + set.optString("et").substring(0, 10)).put("l", l));
        });
        user("/Groupon/GotoRefund", false, (r, u) -> {
            JSONObject cp = find("grouponCoupons", "cid", r.getInt("cid", 0), u);
            String why = refusal(cp);
            if (why != null) return Backend.error(7105, why);
            JSONObject g = deal(cp.optInt("gid"));
            return Backend.answer(1).put("gid", g.optInt("id")).put("n", g.optString("n")).put("gp", g.optString("gp"))
                    .put("t", "退款将退回原支付账户，" + (cp.optInt("gt") == 1 ? "整套券一起退款，" : "") + "申请后券将被冻结")
                    .put("rl", arr("refundReasons"));
        });
        user("/Groupon/Refund", false, (r, u) -> {
            JSONObject cp = find("grouponCoupons", "cid", r.getInt("cid", 0), u);
            String why = refusal(cp);
            if (why != null) return Backend.error(7105, why);
            Object bad = reason(r);
            if (bad != null) return bad;
            List<JSONObject> all = parts(cp);
            all.add(cp);
            for (JSONObject c : all) c.put("pt", 1).put("rat", now()).put("rid", r.getInt("rid", 0)).put("r", r.get("r"));
            JSONObject g = deal(cp.optInt("gid"));
            g.put("rc", g.optInt("rc") + 1).put("bc", Math.max(0, g.optInt("bc") - 1));
            return Backend.answer(1);
        });

        // ---- products on sale ----
        backend.route("/Product/List", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : Backend.list(arr("saleProducts"))) {
                if (!r.get("mid").isEmpty() && !r.get("mid").equals(p.optString("mid"))) continue;
                rows.add(pick(p, "pid", "n", "op", "bc", "p").put("up", lowest(p)));
            }
            return Backend.page(rows, r.getInt("pi", 1), r.getInt("ps", 10));
        });
        backend.route("/Product/Details", r -> {
            JSONObject p = product(r.getInt("pid", 0));
            if (p == null) return Backend.error(7201, "商品不存在");
            int st = 0;
            for (JSONObject s : Backend.list(p.optJSONArray("specs"))) st += s.optInt("st");
            JSONArray specs = p.optJSONArray("specs");
            return Backend.answer(1).put("d", pick(p, "n", "d", "p", "op", "szl", "cll")
                    .put("up", specs.length() == 1 ? specs.optJSONObject(0).optString("up") : lowest(p)).put("st", st));
        });
        backend.route("/Product/UpdateSpec", r -> {
            JSONObject p = product(r.getInt("pid", 0));
            if (p == null) return Backend.error(7201, "商品不存在");
            JSONObject s = spec(p, r.get("sz"), r.get("cl"));
            if (s == null) return Backend.error(7202, "没有此规格");
            return Backend.answer(1).put("d", pick(s, "up", "st").put("op", p.optString("op")));
        });
        user("/Product/BuyAndLock", false, (r, u) -> {
            JSONObject p = product(r.getInt("pid", 0));
            if (p == null) return Backend.error(7201, "商品不存在");
            JSONObject s = spec(p, r.get("sz"), r.get("cl"));
            int c = r.getInt("c", 0);
            if (s == null || c <= 0) return Backend.answer(4105);
            if (c > s.optInt("st")) return Backend.error(7203, s.optInt("st") <= 0 ? "已卖光了" : "库存不足，最多可买" + s.optInt("st") + "件");
            s.put("st", s.optInt("st") - c);
            JSONObject o = newOrder("saleOrders", "S", u).put("pid", p.optInt("pid")).put("sz", r.get("sz")).put("cl", r.get("cl"))
                    .put("c", c).put("up", s.optString("up")).put("tp", money(c * num(s.optString("up")))).put("status", 0)
                    .put("pay", 0).put("wt", p.optInt("wt")).put("un", u.optString("n")).put("mb", u.optString("mb"));
            return Backend.answer(1).put("d", new JSONObject().put("oid", o.optInt("oid")));
        });

        // ---- sale orders and payment ----
        user("/Product/ConfirmPay", false, (r, u) -> {
            JSONObject o = saleOrder(r, u);
            if (o == null) return Backend.answer(6102);
            if (o.optInt("status") != 0) return Backend.answer(o.optInt("status") == -2 ? 6103 : 6104);
            JSONObject p = product(o.optInt("pid"));
            return Backend.answer(1).put("d", saleRow(o).put("d", p.optString("d")).put("un", o.optString("un"))
                    .put("mb", o.optString("mb")).put("wt", o.optInt("wt")).put("ct", o.optString("ct")).put("dt", now()));
        });
        user("/Product/Pay", false, (r, u) -> {
            JSONObject o = saleOrder(r, u);
            int pt = r.getInt("pt", 0);
            if (o == null) return Backend.answer(6102);
            if (o.optInt("status") == -2) return Backend.answer(6103);
            if (o.optInt("status") != 0 || o.optInt("pay") != 0) return Backend.answer(6104);
            if ((pt != 2 && pt != 5) || r.get("n").trim().isEmpty()) return Backend.answer(4105);
            if (!r.get("t").matches("1[34578]\\d{9}")) return Backend.answer(1107);
            o.put("pt", pt).put("un", r.get("n").trim()).put("mb", r.get("t"));
            return Backend.answer(1).put("d", payInfo(o, product(o.optInt("pid")).optString("n")));
        });
        user("/Product/DealPayingOrder", false, (r, u) -> {
            JSONObject o = saleOrder(r, u);
            if (o == null) return Backend.answer(6102);
            if (o.optInt("status") < 0) return Backend.answer(6104);
            if (o.optInt("status") == 0) {
                JSONObject p = product(o.optInt("pid"));
                o.put("status", 1).put("pay", 1).put("paid", now());
                p.put("bc", p.optInt("bc") + o.optInt("c"));
                arr("saleCoupons").put(new JSONObject().put("cid", nextId("saleCoupons", "cid", 8000)).put("oid", o.optInt("oid"))
                        .put("u", u.optString("u")).put("pid", p.optInt("pid")).put("c", o.optInt("c")).put("tp", o.optString("tp"))
                        .put("v", code()).put("s", 1).put("pt", 0).put("ept", later(p.optInt("vd"))));
            }
            return Backend.answer(1).put("gs", 1);
        });
        user("/Product/CancelOrder", false, (r, u) -> {
            JSONObject o = saleOrder(r, u);
            if (o == null) return Backend.answer(6102);
            if (o.optInt("status") != 0 || o.optInt("pay") != 0) return Backend.answer(6104);
            release(o, -1);
            return Backend.answer(1);
        });
        // tabs: 1 unpaid, 2 paid with its coupon to pick up, 3 cancelled, timed out or done
        user("/Product/OrderList", true, (r, u) -> {
            int t = r.getInt("t", 1);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : mine("saleOrders", u)) {
                expire(o);
                if (tab(o) == t) rows.add(saleRow(o).put("oid", o.optInt("oid")).put("pay", o.optInt("pay")).put("otn", otn(o)));
            }
            return Backend.page(rows, r.getInt("pi", 1), r.getInt("ps", 10));
        });
        user("/Product/OrderDetails", false, (r, u) -> {
            JSONObject o = saleOrder(r, u);
            if (o == null) return Backend.answer(6102);
            JSONArray l = new JSONArray();
            for (JSONObject cp : mine("saleCoupons", u)) if (cp.optInt("oid") == o.optInt("oid")) l.put(saleCoupon(cp));
            return Backend.answer(1).put("d", saleRow(o).put("no", o.optString("no")).put("otn", otn(o)).put("ct", o.optString("ct"))
                    .put("pay", o.optInt("pay")).put("l", l));
        });

        // ---- pick-up coupons and refunds ----
        // tabs: 1 to pick up, 2 picked up, 3 expired or refunded
        user("/Product/CouponList", true, (r, u) -> {
            int t = r.getInt("t", 1);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject cp : mine("saleCoupons", u)) {
                int s = state(cp), tab = cp.optInt("pt") != 0 || s == -1 ? 3 : s;
                if (tab == t) rows.add(saleCoupon(cp));
            }
            return Backend.page(rows, r.getInt("pi", 1), r.getInt("ps", 10)).put("c", rows.size());
        });
        user("/Product/CouponDetails", false, (r, u) -> {
            JSONObject cp = find("saleCoupons", "cid", r.getInt("cid", 0), u);
            if (cp == null) return Backend.error(7204, "提货券不存在");
            JSONObject o = find("saleOrders", "oid", cp.optInt("oid"), u), p = product(cp.optInt("pid"));
            return Backend.answer(1).put("d", saleCoupon(cp).put("pid", p.optInt("pid")).put("d", p.optString("d"))
                    .put("v", cp.optString("v")).put("sz", specName(p, "szl", o.optString("sz"))).put("cl", specName(p, "cll", o.optString("cl"))));
        });
        user("/Product/GotoRefund", false, (r, u) -> {
            JSONObject cp = find("saleCoupons", "cid", r.getInt("cid", 0), u);
            if (cp == null) return Backend.error(7204, "提货券不存在");
            if (cp.optInt("pt") != 0 || state(cp) != 1) return Backend.error(7105, "该提货券不能退款");
            JSONObject p = product(cp.optInt("pid"));
            return Backend.answer(1).put("gid", p.optInt("pid")).put("n", p.optString("n")).put("gp", cp.optString("tp"))
                    .put("t", "退款将退回原支付账户，申请后提货券将被冻结").put("rl", arr("refundReasons"));
        });
        user("/Product/Refund", false, (r, u) -> {
            JSONObject cp = find("saleCoupons", "cid", r.getInt("cid", 0), u);
            if (cp == null) return Backend.error(7204, "提货券不存在");
            if (cp.optInt("pt") != 0 || state(cp) != 1) return Backend.error(7105, "该提货券不能退款");
            Object bad = reason(r);
            if (bad != null) return bad;
            cp.put("pt", 1).put("rat", now()).put("rid", r.getInt("rid", 0)).put("r", r.get("r"));
            release(find("saleOrders", "oid", cp.optInt("oid"), u), 1);
            return Backend.answer(1);
        });
        backend.route("/product/rules", r -> {
            JSONObject p = product(r.getInt("pid", 0));
            if (p == null) return Backend.html("退款纠纷", "<p>商品不存在</p>");
            return Backend.html("退款纠纷", "<h3>" + p.optString("n") + "</h3><p>未提货的提货券可申请退款，" + p.optInt("vd")
                    + "天内未提货自动过期；已提货的商品如有质量问题请联系商场客服。</p>");
        });

        // ---- pay types of a payment set (ptt), with the fee on the amount p ----
        backend.route("/pay/GetPayType", r -> {
            JSONArray d = new JSONArray();
            for (JSONObject t : Backend.list(arr("payTypes"))) {
                JSONArray sets = t.optJSONArray("ptt");
                for (int i = 0; sets != null && i < sets.length(); i++) {
                    if (sets.optInt(i) != r.getInt("ptt", 0)) continue;
                    d.put(pick(t, "pt", "pn", "dec").put("p", (int) Math.round(num(r.get("p")) * t.optDouble("rate"))));
                }
            }
            return Backend.answer(1).put("d", d);
        });
    }

    // ---- group-buy ----

    private JSONObject deal(int gid) throws JSONException {
        for (JSONObject g : Backend.list(arr("grouponDeals"))) if (g.optInt("id") == gid) return g;
        return null;
    }

    private static boolean ended(JSONObject g) {
        return now().compareTo(g.optString("end")) > 0;
    }

    /** A shop row of a deal: the shop of shops.json, its mall, and the details of "grouponShops". */
    private JSONObject shop(int sid) throws JSONException {
        JSONObject more = backend.object("grouponShops").optJSONObject(String.valueOf(sid)), s = new JSONObject(), mall = null;
        for (JSONObject x : Backend.list(arr("shops"))) if (x.optString("sid").equals(String.valueOf(sid))) s = x;
        for (JSONObject m : Backend.list(arr("malls"))) if (m.optString("id").equals(s.optString("mid"))) mall = m;
        return new JSONObject().put("id", sid).put("sn", s.optString("n")).put("mn", mall == null ? "" : mall.optString("n"))
                .put("p", more == null ? "" : more.optString("p")).put("sc", more == null ? "" : more.optString("sc"))
                .put("f", more == null ? "" : more.optString("f")).put("s", more == null ? "0" : more.optString("s"));
    }

    /** Pay again an unpaid order (quick pay from the order list) by Alipay (2) or UnionPay (5). */
    private JSONObject payAgain(Backend.Request r, JSONObject u, int pt) throws JSONException {
        JSONObject o = find("grouponOrders", "oid", r.getInt("oid", 0), u);
        if (o == null) return Backend.answer(6102);
        if (o.optInt("status") != 0 || o.optInt("pay") != 0) return Backend.answer(6104);
        o.put("pt", pt);
        return Backend.answer(1).put("d", payInfo(o, deal(o.optInt("gid")).optString("n")));
    }

    /** A paid order's coupon: a single one, a combination set (part -1 of a gt 1 deal) or one of its parts. */
    private JSONObject coupon(JSONObject o, JSONObject g, int set, int part, String et) throws JSONException {
        JSONObject cp = new JSONObject().put("cid", nextId("grouponCoupons", "cid", 7000)).put("oid", o.optInt("oid"))
                .put("u", o.optString("u")).put("gid", g.optInt("id")).put("gt", g.optInt("gt")).put("set", set)
                .put("v", g.optInt("gt") == 1 && set == 0 ? "" : code()).put("s", 1).put("pt", 0).put("et", et);
        if (set > 0) cp.put("part", part);
        arr("grouponCoupons").put(cp);
        return cp;
    }

    private List<JSONObject> parts(JSONObject set) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject cp : Backend.list(arr("grouponCoupons"))) if (cp.optInt("set") == set.optInt("cid")) out.add(cp);
        return out;
    }

    /** 1 unused, 2 used, -1 expired; a set is used when all its parts are, and expired with them. */
    private int state(JSONObject cp) throws JSONException {
        if (cp.has("gid") && cp.optInt("gt") == 1 && cp.optInt("set") == 0) {
            boolean used = true;
            for (JSONObject p : parts(cp)) used &= p.optInt("s") == 2;
            if (used) return 2;
        } else if (cp.optInt("s") == 2) {
            return 2;
        }
        return now().compareTo(cp.optString(cp.has("gid") ? "et" : "ept")) > 0 ? -1 : 1;
    }

    /** The row of a group-buy coupon (or a part of a set, named after its part). */
    private JSONObject couponRow(JSONObject cp) throws JSONException {
        JSONObject g = deal(cp.optInt("gid"));
        int s = state(cp), pt = cp.optInt("pt");
        String t = cp.optInt("set") > 0 ? g.optJSONArray("parts").optString(cp.optInt("part")) : g.optString("n");
        return new JSONObject().put("cid", cp.optInt("cid")).put("gt", cp.optInt("gt")).put("t", t).put("p", g.optString("p"))
                .put("pt", pt).put("pn", REFUND[pt]).put("s", s).put("sn", TICKET[s + 1]).put("et", cp.optString("et"));
    }

    /** Why a coupon cannot be refunded, or null. */
    private String refusal(JSONObject cp) throws JSONException {
        if (cp == null) return "团购券不存在";
        if (cp.optInt("set") > 0) return "组合团购只接受整套券退款，不可单张退款";
        if (cp.optInt("pt") != 0) return "该券已申请退款";
        if (state(cp) == 2) return "该券已使用，不能退款";
        for (JSONObject p : parts(cp)) if (p.optInt("s") == 2) return "组合券已有使用，不能退款";
        return null;
    }

    /** A chosen reason (rid) is needed; "other" (9999) needs its text. */
    private Object reason(Backend.Request r) throws JSONException {
        int rid = r.getInt("rid", -1);
        boolean known = false;
        for (JSONObject k : Backend.list(arr("refundReasons"))) known |= k.optInt("k") == rid;
        if (!known) return Backend.error(7106, "请选择一种退款原因");
        if (rid == 9999 && r.get("r").trim().isEmpty()) return Backend.error(7107, "请输入退款原因");
        return null;
    }

    /** A paid order still has a coupon to use. */
    private boolean live(JSONObject o) throws JSONException {
        for (JSONObject cp : Backend.list(arr("grouponCoupons"))) {
            if (cp.optInt("oid") == o.optInt("oid") && cp.optInt("set") == 0 && cp.optInt("pt") == 0 && state(cp) == 1) return true;
        }
        return false;
    }

    // ---- sale ----

    private JSONObject product(int pid) throws JSONException {
        for (JSONObject p : Backend.list(arr("saleProducts"))) if (p.optInt("pid") == pid) return p;
        return null;
    }

    private static JSONObject spec(JSONObject p, String sz, String cl) {
        for (JSONObject s : Backend.list(p.optJSONArray("specs"))) {
            if (s.optString("sz").equals(sz) && s.optString("cl").equals(cl)) return s;
        }
        return null;
    }

    private static String lowest(JSONObject p) {
        String up = "";
        for (JSONObject s : Backend.list(p.optJSONArray("specs"))) {
            if (up.isEmpty() || num(s.optString("up")) < num(up)) up = s.optString("up");
        }
        return up;
    }

    private static String specName(JSONObject p, String key, String k) {
        for (JSONObject s : Backend.list(p.optJSONArray(key))) if (s.optString("k").equals(k)) return s.optString("v");
        return "";
    }

    private JSONObject saleOrder(Backend.Request r, JSONObject u) throws JSONException {
        JSONObject o = find("saleOrders", "oid", r.getInt("oid", 0), u);
        if (o != null) expire(o);
        return o;
    }

    /** An unpaid order whose pay window (wt minutes from ct) has passed times out and gives its stock back. */
    private void expire(JSONObject o) throws JSONException {
        if (o.optInt("status") != 0 || o.optInt("pay") != 0) return;
        try {
            Date end = new Date(new SimpleDateFormat(TIME, Locale.US).parse(o.optString("ct")).getTime() + o.optInt("wt") * 60000L);
            if (new Date().after(end)) release(o, -2);
        } catch (java.text.ParseException ignored) {
            // an order without a time does not time out
        }
    }

    /** Gives an order's stock back and sets its status (-1 cancelled, -2 timed out; a refund keeps it). */
    private void release(JSONObject o, int status) throws JSONException {
        JSONObject s = spec(product(o.optInt("pid")), o.optString("sz"), o.optString("cl"));
        if (s != null) s.put("st", s.optInt("st") + o.optInt("c"));
        if (status < 0) o.put("status", status);
    }

    private int tab(JSONObject o) throws JSONException {
        if (o.optInt("status") == 0) return 1;
        if (o.optInt("status") < 0) return 3;
        for (JSONObject cp : Backend.list(arr("saleCoupons"))) {
            if (cp.optInt("oid") == o.optInt("oid") && cp.optInt("pt") == 0 && state(cp) == 1) return 2;
        }
        return 3;
    }

    private String otn(JSONObject o) throws JSONException {
        int status = o.optInt("status");
        if (status == 0) return o.optInt("pay") == 0 ? "待付款" : "支付处理中";
        return status == -1 ? "已取消" : status == -2 ? "已过期" : tab(o) == 2 ? "待提货" : "已完成";
    }

    private JSONObject saleRow(JSONObject o) throws JSONException {
        JSONObject p = product(o.optInt("pid"));
        return pick(o, "c", "up", "tp").put("pid", p.optInt("pid")).put("n", p.optString("n")).put("p", p.optString("p"))
                .put("sz", specName(p, "szl", o.optString("sz"))).put("cl", specName(p, "cll", o.optString("cl")));
    }

    private JSONObject saleCoupon(JSONObject cp) throws JSONException {
        JSONObject p = product(cp.optInt("pid"));
        int s = state(cp), pt = cp.optInt("pt");
        return pick(cp, "cid", "c", "tp", "ept", "ut", "rat", "rst").put("n", p.optString("n")).put("p", p.optString("p"))
                .put("pt", pt).put("pn", REFUND[pt]).put("s", s).put("sn", s == 1 ? "待提货" : s == 2 ? "已提货" : "已过期");
    }

    // ---- shared ----

    private JSONArray arr(String key) throws JSONException {
        return backend.array(key);
    }

    private JSONObject find(String key, String id, int value, JSONObject user) throws JSONException {
        for (JSONObject x : Backend.list(arr(key))) {
            if (x.optInt(id) == value && x.optString("u").equals(user.optString("u"))) return x;
        }
        return null;
    }

    /** The user's records of a table, newest first. */
    private List<JSONObject> mine(String key, JSONObject user) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : Backend.list(arr(key))) if (x.optString("u").equals(user.optString("u"))) out.add(0, x);
        return out;
    }

    private JSONObject newOrder(String key, String prefix, JSONObject user) throws JSONException {
        int oid = nextId(key, "oid", prefix.equals("G") ? 5000 : 6000);
        JSONObject o = new JSONObject().put("oid", oid).put("u", user.optString("u")).put("ct", now())
                .put("no", prefix + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + oid);
        arr(key).put(o);
        return o;
    }

    private int nextId(String key, String id, int first) throws JSONException {
        int max = first;
        for (JSONObject x : Backend.list(arr(key))) max = Math.max(max, x.optInt(id));
        return max + 1;
    }

    /** What the payers need: sn (Alipay order string, or the UnionPay sign), no, ct, oid. */
    private static JSONObject payInfo(JSONObject o, String subject) throws JSONException {
        String sn = o.optInt("pt") == 5 ? Integer.toHexString((o.optString("no") + o.optString("tp")).hashCode())
                : "out_trade_no=\"" + o.optString("no") + "\"&subject=\"" + subject + "\"&total_fee=\"" + o.optString("tp") + "\"";
        return new JSONObject().put("sn", sn).put("no", o.optString("no")).put("ct", o.optString("ct")).put("oid", o.optInt("oid"));
    }

    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) out.put(k, from.opt(k) == null ? "" : from.opt(k));
        return out;
    }

    private static String code() {
        return String.valueOf(100000000000L + (long) (Math.random() * 899999999999L));
    }

    private static String money(double v) {
        return java.math.BigDecimal.valueOf(v).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat(TIME, Locale.US).format(new Date());
    }

    private static String later(int days) {
        return new SimpleDateFormat(TIME, Locale.US).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }
}
