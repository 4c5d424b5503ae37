/*
 * The backend stand-in's endpoints of the parking (car parks, my parking records, find my car by plate,
 * occupied spaces), restaurants (list, queue numbers, table bookings, menus), mall pages (introduction,
 * notifications, feedback questions, activities: the promotions of movie.json). Data: stubs/data/parkfood.json; restaurants are shops of shops.json
 * with their own "foodShops" record keyed by shop id; parking spaces are POIs of map.json.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class ParkFoodApi implements Backend.Module {

    private Backend backend;

    @Override
    public void register(final Backend b) {
        backend = b;

        // ---- parking ----
        b.route("/Mall/GetMallParkInfo", r -> {
            String mid = r.get("mid");
            JSONObject pm = b.object("parkMalls").optJSONObject(mid);
            if (pm == null) return Backend.error(0, "该商场暂无停车场信息");
            JSONObject user = b.user(r);
            int active = 0;
            JSONObject mine = null;
            for (JSONObject log : Backend.list(b.array("parkLogs"))) {
                if (!log.optString("mid").equals(mid) || !log.optString("lt").isEmpty()) continue;
                active++;
                if (user != null && log.optString("u").equals(user.optString("u"))) mine = log;
            }
            int used = pm.optInt("used");
            return Backend.answer(1).put("d", new JSONObject().put("mn", mallName(mid)).put("pp", pm.optString("pp"))
                    .put("tc", pm.optInt("tc")).put("uc", used < 0 ? -1 : Math.max(0, pm.optInt("tc") - used - active))
                    .put("nav", pm.optInt("nav")).put("ut", now()).put("tp", pm.optString("tp"))
                    .put("plid", mine == null ? 0 : mine.optInt("id")).put("tt", pm.optInt("tt")));
        });

        // nearby car parks: filtered by city, district, name; nearest first when a position is given
        b.route("/Park/GetList_V2", r -> {
            final double lat = parse(r.get("lat")), lng = parse(r.get("lng"));
            List<JSONObject> parks = new ArrayList<>();
            for (JSONObject p : Backend.list(b.array("parks"))) {
                if (has(r, "c") && !p.optString("c").equals(r.get("c"))) continue;
                if (has(r, "d") && !p.optString("d").equals(r.get("d"))) continue;
                if (has(r, "n") && !p.optString("n").contains(r.get("n"))) continue;
                parks.add(p);
            }
            if (lng > 0) parks.sort((x, y) -> Double.compare(dist(x, lat, lng), dist(y, lat, lng)));
            return Backend.page(parks, r.getInt("pi", 1), r.getInt("ps", 10));
        });

        b.route("/Park/Details_V2", r -> {
            JSONObject park = find(b.array("parks"), "id", r.get("id"));
            if (park == null) return Backend.error(0, "停车场不存在");
            JSONObject user = b.user(r);
            int plid = 0;
            for (JSONObject log : Backend.list(b.array("parkLogs"))) {
                if (user != null && log.optString("u").equals(user.optString("u")) && log.optString("lt").isEmpty()
                        && log.optInt("pid") == park.optInt("id")) plid = log.optInt("id");
            }
            return Backend.answer(1).put("d", park).put("plid", plid);
        });

        // a parking record: d = {MallID, MallName, ParkID, ParkName, Address, Desc, Photo, Type, ParkTime,
        // Location {longitude, latitude} | InnerLoc {X, Y} + FloorID}; the user's open record of that mall is closed
        b.route("/ParkLog/Add", r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject d = new JSONObject(r.get("d").isEmpty() ? "{}" : r.get("d"));
            int type = d.optInt("Type");
            if (d.optString("MallID").isEmpty() || d.optString("Desc").trim().isEmpty()) return Backend.error(0, "请输入位置信息");
            if (type == 1 && d.optString("FloorID").isEmpty()) return Backend.error(0, "请选择车位");
            for (JSONObject log : Backend.list(b.array("parkLogs"))) {
                if (log.optString("u").equals(user.optString("u")) && log.optString("mid").equals(d.optString("MallID"))
                        && log.optString("lt").isEmpty()) log.put("lt", now());
            }
            JSONObject loc = d.optJSONObject("Location"), inner = d.optJSONObject("InnerLoc");
            int id = nextId(b.array("parkLogs"), "id");
            b.array("parkLogs").put(new JSONObject().put("id", id).put("u", user.optString("u"))
                    .put("mid", d.optString("MallID")).put("pid", d.optInt("ParkID")).put("n", d.optString("ParkName"))
                    .put("a", d.optString("Address")).put("d", d.optString("Desc")).put("p", d.optString("Photo"))
                    .put("t", type).put("f", d.optString("FloorID"))
                    .put("x", inner == null ? "" : inner.optString("X")).put("y", inner == null ? "" : inner.optString("Y"))
                    .put("lat", loc == null ? 0 : loc.optDouble("latitude", 0)).put("lng", loc == null ? 0 : loc.optDouble("longitude", 0))
                    .put("pt", d.optString("ParkTime", now())).put("lt", ""));
            return Backend.answer(1).put("plid", id);
        });

        b.route("/ParkLog/GetList_V2", r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject log : Backend.list(b.array("parkLogs"))) {
                if (log.optString("u").equals(user.optString("u"))) mine.add(0, log);
            }
            return Backend.page(mine, 1, Math.max(1, mine.size()));
        });

        b.route("/ParkLog/Details_V2", r -> {
            JSONObject log = myLog(r);
            return log == null ? logError(r) : Backend.answer(1).put("d", log);
        });

        b.route("/ParkLog/LeavePark", r -> {
            JSONObject log = myLog(r);
            if (log == null) return logError(r);
            if (!log.optString("lt").isEmpty()) return Backend.error(0, "该车辆已取走");
            log.put("lt", now());
            return Backend.answer(1);
        });

        // find my car by plate: the car park's card records give the space; the map gives its floor and name
        b.route("/Park/GetMyCardLoc", r -> {
            String cph = norm(r.get("cph"));
            for (JSONObject card : Backend.list(b.array("parkCards"))) {
                if (!norm(card.optString("cph")).equals(cph) || !card.optString("mid").equals(r.get("mid"))) continue;
                String[] space = space(r.get("mid"), card.optString("pid"));
                if (space == null) break;
                return Backend.answer(1).put("d", new JSONObject().put("pid", card.optString("pid"))
                        .put("cwh", space[1]).put("fid", space[0]).put("f", b.object("floorNames").optString(space[0])));
            }
            return Backend.error(0, "抱歉，未能查出您爱车的位置！");
        });

        // the spaces of a floor taken by cars with a parking card
        b.route("/Park/GetHaveCardParkNumList", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject card : Backend.list(b.array("parkCards"))) {
                String[] space = space(card.optString("mid"), card.optString("pid"));
                if (card.optString("mid").equals(r.get("mid")) && space != null && space[0].equals(r.get("fid")))
                    list.put(new JSONObject().put("id", card.optString("pid")));
            }
            return Backend.answer(1).put("list", list);
        });

        // ---- mall pages ----
        b.route("/Mall/GetMallDesc", r -> {
            JSONObject mall = find(b.array("malls"), "id", r.get("mid"));
            JSONObject desc = b.object("mallDescs").optJSONObject(r.get("mid"));
            if (mall == null || desc == null) return Backend.error(0, "暂无商场简介").put("d", new JSONObject());
            JSONObject d = new JSONObject(desc.toString()).put("n", mall.optString("n")).put("a", mall.optString("adr"))
                    .put("lat", mall.optDouble("lat", 0)).put("lng", mall.optDouble("lng", 0));
            return Backend.answer(1).put("d", d);
        });

        b.route("/Notification/GetList", r -> Backend.page(newest(ofMall(b.array("mallNotices"), r), "ct"),
                r.getInt("pi", 1), r.getInt("ps", 10)));

        b.route("/Notification/GetDetails", r -> {
            JSONObject n = find(b.array("mallNotices"), "id", r.get("nid"));
            return n == null ? Backend.error(0, "通知不存在") : Backend.answer(1).put("d", n);
        });

        // the signed-in user's own questions, with the user's picture
        b.route("/Mall/MallCommentList", r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            List<JSONObject> qs = newest(ofMall(b.array("mallQuestions"), r), "qt");
            qs.removeIf(q -> !q.optString("u").equals(user.optString("u")));
            JSONObject mall = find(b.array("malls"), "id", r.get("mid"));
            return Backend.page(qs, r.getInt("pi", 1), r.getInt("ps", 10)).put("c", qs.size())
                    .put("mp", mall == null ? "" : mall.optString("p")).put("up", user.optString("a"));
        });

        b.route("/Mall/AddComment", r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            if (r.get("c").trim().isEmpty()) return Backend.error(0, "亲，写几个字再提交呗~");
            b.array("mallQuestions").put(new JSONObject().put("id", nextId(b.array("mallQuestions"), "id"))
                    .put("mid", r.get("mid")).put("u", user.optString("u")).put("q", r.get("c").trim())
                    .put("qt", now()).put("a", "").put("at", ""));
            return Backend.answer(1);
        });

        // ---- mall activities: the running promotions of the mall's shops, latest first ----
        b.route("/Promotion/GetActivityList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : Backend.list(b.array("promotions"))) {
                JSONObject shop = find(b.array("shops"), "sid", p.optString("sid"));
                if (shop == null || !shop.optString("mid").equals(r.get("mid")) || time(p.optString("et")) < System.currentTimeMillis()) continue;
                rows.add(new JSONObject().put("id", p.optInt("id")).put("n", p.optString("n")).put("sn", shop.optString("n"))
                        .put("st", p.optString("st")).put("et", p.optString("et")).put("p", p.optString("p")));
            }
            newest(rows, "st");
            return Backend.page(rows, r.getInt("pi", 1), r.getInt("ps", 10)).put("c", rows.size());
        });

        // ---- restaurants ----
        b.route("/mall/GetDinningCategory_V2", r -> Backend.answer(1).put("c", b.array("foodCategories")));

        b.route("/V2/Food/GetFoodShopList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject shop : Backend.list(b.array("shops"))) {
                JSONObject food = food(shop.optString("sid"));
                if (food == null || !shop.optString("mid").equals(r.get("mid"))) continue;
                if (has(r, "n") && !shop.optString("n").contains(r.get("n").trim())) continue;
                if (has(r, "f") && !shop.optString("floor").equals(r.get("f"))) continue;
                if (has(r, "c") && !food.optString("cid").equals(r.get("c"))) continue;
                JSONArray sit = new JSONArray();
                for (JSONObject s : Backend.list(food.optJSONArray("sits")))
                    sit.put(new JSONObject().put("st", s.optString("st")).put("wc", waiting(shop.optString("sid"), s.optInt("sitid"), Integer.MAX_VALUE)));
                rows.add(new JSONObject().put("id", shop.optInt("sid")).put("n", shop.optString("n"))
                        .put("f", floor(shop)).put("ct", food.optString("ct")).put("ap", food.optString("ap"))
                        .put("p", food.optString("p")).put("sit", sit));
            }
            return Backend.page(rows, r.getInt("pi", 1), r.getInt("ps", 10)).put("c", rows.size());
        });

        b.route("/V2/Food/SitInfoList", r -> {
            JSONObject food = food(r.get("sid"));
            if (food == null) return Backend.error(0, "该商家暂不支持排号");
            JSONArray d = new JSONArray();
            for (JSONObject s : Backend.list(food.optJSONArray("sits")))
                d.put(new JSONObject(s.toString()).put("wc", waiting(r.get("sid"), s.optInt("sitid"), Integer.MAX_VALUE)));
            return Backend.answer(1).put("sn", shopName(r.get("sid"))).put("d", d);
        });

        // a queue number: the seat type's letter and the shop's next number of that type; a seat type's id is its
        // capacity pc (the shop page's seat row passes pc as sitid)
        b.route("/V2/Food/LineUp", r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject food = food(r.get("sid"));
            if (food == null) return Backend.error(0, "该商家暂不支持排号");
            List<JSONObject> sits = Backend.list(food.optJSONArray("sits"));
            int k = 0;
            while (k < sits.size() && sits.get(k).optInt("sitid") != r.getInt("sitid", -1)) k++;
            if (k == sits.size()) return Backend.error(0, "请选择座位类型");
            if (r.get("n").trim().isEmpty() || r.get("b").trim().isEmpty()) return Backend.error(0, "请填写姓名和手机号");
            int seq = 1;
            for (JSONObject q : Backend.list(b.array("foodQueues"))) {
                if (q.optString("sid").equals(r.get("sid")) && q.optInt("sitid") == sits.get(k).optInt("sitid")) {
                    if (q.optString("u").equals(user.optString("u")) && q.optInt("ts") == 1) return Backend.error(0, "您已在排队中");
                    seq++;
                }
            }
            b.array("foodQueues").put(new JSONObject().put("id", nextId(b.array("foodQueues"), "id")).put("u", user.optString("u"))
                    .put("sid", r.get("sid")).put("sitid", sits.get(k).optInt("sitid")).put("seq", seq)
                    .put("td", (char) ('A' + k) + String.format("%03d", seq)).put("n", r.get("n").trim()).put("b", r.get("b").trim())
                    .put("g", r.get("g")).put("gt", now()).put("ts", 1));
            return Backend.answer(1);
        });

        // my tickets; wc = a waiting ticket's place in its seat type's line, counting itself (1 for the first)
        b.route("/V2/Food/GetLineUpList", r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject q : Backend.list(b.array("foodQueues"))) {
                if (!q.optString("u").equals(user.optString("u"))) continue;
                JSONObject shop = find(b.array("shops"), "sid", q.optString("sid")), food = food(q.optString("sid"));
                JSONObject sit = find(food.optJSONArray("sits"), "sitid", q.optString("sitid"));
                long waited = (System.currentTimeMillis() - time(q.optString("gt"))) / 60000;
                rows.add(0, new JSONObject().put("sid", q.optString("sid")).put("sn", shop.optString("n"))
                        .put("mn", mallName(shop.optString("mid"))).put("ut", "").put("stel", food.optString("tel"))
                        .put("f", floor(shop)).put("dn", sit.optString("st") + "(" + sit.optInt("pc") + "人位)")
                        .put("td", q.optString("td")).put("gt", q.optString("gt")).put("ts", q.optInt("ts"))
                        .put("wc", q.optInt("ts") == 1 ? waiting(q.optString("sid"), q.optInt("sitid"), q.optInt("seq")) : 0)
                        .put("ct", "").put("wt", waited));
            }
            return Backend.page(rows, r.getInt("pi", 1), r.getInt("ps", 10)).put("c", rows.size());
        });

        // the times bookable: each of the shop's times on the next two days
        b.route("/V2/Food/GetBookTime", r -> {
            JSONObject food = food(r.get("sid"));
            if (food == null) return Backend.error(0, "该商家暂不支持订座");
            JSONArray d = new JSONArray();
            for (String day : nextDays(2)) {
                for (int i = 0; i < food.optJSONArray("times").length(); i++)
                    d.put(new JSONObject().put("t", day + " " + food.optJSONArray("times").optString(i)));
            }
            return Backend.answer(1).put("sn", shopName(r.get("sid"))).put("d", d);
        });

        // a booking is taken (1, with a code) when a table for pc people is free at that time, else full (-2)
        b.route("/V2/Food/Book", r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject food = food(r.get("sid"));
            if (food == null) return Backend.error(0, "该商家暂不支持订座");
            String ot = r.get("ot");
            boolean offered = false;
            for (String day : nextDays(2)) for (int i = 0; i < food.optJSONArray("times").length(); i++)
                offered |= ot.equals(day + " " + food.optJSONArray("times").optString(i));
            if (!offered) return Backend.error(0, "请选择用餐时间");
            int pc = r.getInt("pc", 0);
            if (pc <= 0 || r.get("n").trim().isEmpty() || r.get("b").trim().isEmpty()) return Backend.error(0, "请填写完整的预订信息");
            int tables = 0, taken = 0;
            for (JSONObject s : Backend.list(food.optJSONArray("sits"))) if (s.optInt("pc") >= pc) tables++;
            for (JSONObject bk : Backend.list(b.array("foodBooks")))
                if (bk.optString("sid").equals(r.get("sid")) && bk.optString("ot").equals(ot) && bk.optInt("s") == 1 && bk.optInt("pc") >= pc) taken++;
            int id = nextId(b.array("foodBooks"), "bid"), s = taken < tables ? 1 : -2;
            b.array("foodBooks").put(new JSONObject().put("bid", id).put("u", user.optString("u")).put("sid", r.get("sid"))
                    .put("pc", pc).put("ot", ot).put("sitn", r.get("sitn")).put("n", r.get("n").trim()).put("b", r.get("b").trim())
                    .put("g", r.get("g")).put("s", s).put("v", s == 1 ? String.format("%08d", 20240000 + id * 7919 % 10000) : ""));
            return Backend.answer(1).put("bid", id);
        });

        b.route("/V2/Food/GetBookList", r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject bk : Backend.list(b.array("foodBooks")))
                if (bk.optString("u").equals(user.optString("u"))) rows.add(0, booking(bk));
            return Backend.page(rows, r.getInt("pi", 1), r.getInt("ps", 10));
        });

        b.route("/V2/Food/BookDetails", r -> {
            JSONObject bk = myRecord(r, "foodBooks", "bid");
            if (bk == null) return b.user(r) == null ? Backend.authError(r) : Backend.error(0, "订座单不存在");
            JSONObject d = booking(bk);
            return Backend.answer(1).put("d", d.put("st", d.optInt("s")).put("b", bk.optString("b")).put("v", bk.optString("v")));
        });

        b.route("/V2/Food/CancelBook", r -> {
            JSONObject bk = myRecord(r, "foodBooks", "bid");
            if (bk == null) return b.user(r) == null ? Backend.authError(r) : Backend.error(0, "订座单不存在");
            if (bk.optInt("s") != 0 && bk.optInt("s") != 1) return Backend.error(0, "该订座单不能取消");
            bk.put("s", -1);
            return Backend.answer(1);
        });

        b.route("/V2/Food/GetMenuCategoryList", r -> {
            JSONObject food = food(r.get("sid"));
            JSONArray d = new JSONArray();
            for (JSONObject c : Backend.list(food == null ? null : food.optJSONArray("menu")))
                d.put(new JSONObject().put("cid", c.optString("cid")).put("n", c.optString("n")));
            return Backend.answer(1).put("d", d);
        });

        b.route("/V2/Food/GetMenuList", r -> {
            JSONObject food = food(r.get("sid"));
            JSONObject c = food == null ? null : find(food.optJSONArray("menu"), "cid", r.get("cid"));
            return Backend.answer(1).put("d", c == null ? new JSONArray() : c.optJSONArray("dishes"));
        });

        // save a menu (new, or meid > 0: my menu changed); d = [{id, c}]
        b.route("/V2/Food/PostUserMenu", r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject food = food(r.get("sid"));
            if (food == null) return Backend.error(0, "该商家暂不支持点菜");
            JSONArray in = new JSONArray(r.get("d").isEmpty() ? "[]" : r.get("d")), dishes = new JSONArray();
            double total = 0;
            StringBuilder names = new StringBuilder();
            for (JSONObject item : Backend.list(in)) {
                JSONObject dish = dish(food, item.optString("id"));
                if (dish == null || item.optInt("c") <= 0) return Backend.error(0, "菜品不存在");
                dishes.put(new JSONObject(dish.toString()).put("c", item.optInt("c")));
                total += Double.parseDouble(dish.optString("p")) * item.optInt("c");
                names.append(names.length() == 0 ? "" : "、").append(dish.optString("n")).append("x").append(item.optInt("c"));
            }
            if (dishes.length() == 0) return Backend.error(0, "请先点菜");
            JSONObject menu = r.getInt("meid", 0) > 0 ? myRecord(r, "foodMenus", "meid") : null;
            if (r.getInt("meid", 0) > 0 && menu == null) return Backend.error(0, "点菜单不存在");
            if (menu == null) {
                int id = nextId(b.array("foodMenus"), "meid");
                b.array("foodMenus").put(menu = new JSONObject().put("meid", id).put("u", user.optString("u"))
                        .put("sid", r.getInt("sid", 0)).put("pn", String.format("M%06d", 100000 + id)));
            }
            menu.put("d", dishes).put("ct", now()).put("tp", String.valueOf(Math.round(total * 100) / 100.0).replaceAll("\\.0$", ""))
                    .put("dn", names.toString());
            return Backend.answer(1).put("meid", menu.optInt("meid"));
        });

        b.route("/V2/Food/GetMyMenuDetails", r -> {
            JSONObject menu = myRecord(r, "foodMenus", "meid");
            return menu == null ? Backend.error(0, "点菜单不存在") : Backend.answer(1).put("d", menu.optJSONArray("d"));
        });

        b.route("/V2/Food/GetMyMenuList", r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : Backend.list(b.array("foodMenus"))) {
                if (!m.optString("u").equals(user.optString("u"))) continue;
                rows.add(0, new JSONObject().put("meid", m.optInt("meid")).put("sid", m.optInt("sid")).put("sn", shopName(m.optString("sid")))
                        .put("pn", m.optString("pn")).put("ct", m.optString("ct")).put("tp", m.optString("tp")).put("dn", m.optString("dn")));
            }
            return Backend.page(rows, r.getInt("pi", 1), r.getInt("ps", 10)).put("c", rows.size());
        });

        b.route("/V2/Food/DeleteUserMenu", r -> {
            JSONObject menu = myRecord(r, "foodMenus", "meid");
            if (menu == null) return b.user(r) == null ? Backend.authError(r) : Backend.error(0, "点菜单不存在");
            JSONArray menus = b.array("foodMenus");
            for (int i = 0; i < menus.length(); i++) if (menus.optJSONObject(i) == menu) menus.remove(i);
            return Backend.answer(1);
        });

        // the restaurant's printer: the menu of number pn for that shop, scanned at its table
        b.route("/V2/Food/PrintMenu", r -> {
            JSONObject user = b.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject menu = find(b.array("foodMenus"), "pn", r.get("pn"));
            if (menu == null || !menu.optString("u").equals(user.optString("u"))) return Backend.error(0, "点菜单不存在");
            if (!menu.optString("sid").equals(r.get("sid"))) return Backend.error(0, "请到点菜的餐厅打印菜单");
            menu.put("printed", menu.optInt("printed") + 1);
            return Backend.answer(1);
        });
    }

    // ---- helpers ----

    private JSONObject myLog(Backend.Request r) throws Exception {
        return myRecord(r, "parkLogs", "id", r.get("plid"));
    }

    private Object logError(Backend.Request r) throws Exception {
        return backend.user(r) == null ? Backend.authError(r) : Backend.error(0, "停车记录不存在");
    }

    private JSONObject myRecord(Backend.Request r, String table, String key) throws Exception {
        return myRecord(r, table, key, r.get(key));
    }

    /** The record of the signed-in user whose key is id, or null. */
    private JSONObject myRecord(Backend.Request r, String table, String key, String id) throws Exception {
        JSONObject user = backend.user(r), rec = find(backend.array(table), key, id);
        return user == null || rec == null || !rec.optString("u").equals(user.optString("u")) ? null : rec;
    }

    private JSONObject booking(JSONObject bk) throws Exception {
        JSONObject shop = find(backend.array("shops"), "sid", bk.optString("sid")), food = food(bk.optString("sid"));
        int s = bk.optInt("s");
        if ((s == 0 || s == 1) && time(bk.optString("ot") + ":00") < System.currentTimeMillis()) s = -3;
        return new JSONObject().put("bid", bk.optInt("bid")).put("sid", bk.optInt("sid")).put("sn", shop.optString("n"))
                .put("mn", mallName(shop.optString("mid"))).put("fn", floor(shop)).put("dn", food.optString("dn"))
                .put("tel", food.optString("tel")).put("n", bk.optString("n")).put("ot", bk.optString("ot"))
                .put("sitn", bk.optString("sitn")).put("pc", bk.optInt("pc")).put("s", s);
    }

    /** Tickets still waiting for this shop and seat type, numbered up to seq. */
    private int waiting(String sid, int sitid, int seq) throws Exception {
        int n = 0;
        for (JSONObject q : Backend.list(backend.array("foodQueues")))
            if (q.optString("sid").equals(sid) && q.optInt("sitid") == sitid && q.optInt("ts") == 1 && q.optInt("seq") <= seq) n++;
        return n;
    }

    /** {floor num, space name} of a parking space (a POI of the mall's map), or null. */
    private String[] space(String mid, String pid) throws Exception {
        JSONObject building = backend.object("mapBuildings").optJSONObject(mid);
        for (JSONObject f : Backend.list(building == null ? null : building.optJSONArray("floors")))
            for (JSONObject poi : Backend.list(f.optJSONArray("bizList")))
                if (poi.optString("bizId").equals(pid)) return new String[]{f.optString("num"), poi.optString("name")};
        return null;
    }

    private JSONObject food(String sid) throws Exception {
        return backend.object("foodShops").optJSONObject(sid.trim());
    }

    private static JSONObject dish(JSONObject food, String id) {
        for (JSONObject c : Backend.list(food.optJSONArray("menu")))
            for (JSONObject d : Backend.list(c.optJSONArray("dishes"))) if (d.optString("id").equals(id)) return d;
        return null;
    }

    private String floor(JSONObject shop) throws Exception {
        return backend.object("floorNames").optString(shop.optString("floor"));
    }

    private String shopName(String sid) throws Exception {
        JSONObject shop = find(backend.array("shops"), "sid", sid);
        return shop == null ? "" : shop.optString("n");
    }

    private String mallName(String mid) throws Exception {
        JSONObject mall = find(backend.array("malls"), "id", mid);
        return mall == null ? "" : mall.optString("n");
    }

    private List<JSONObject> ofMall(JSONArray all, Backend.Request r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : Backend.list(all)) if (o.optString("mid").equals(r.get("mid"))) out.add(o);
        return out;
    }

    private static List<JSONObject> newest(List<JSONObject> list, String timeKey) {
        list.sort((x, y) -> y.optString(timeKey).compareTo(x.optString(timeKey)));
        return list;
    }

    static JSONObject find(JSONArray array, String key, String value) {
        for (JSONObject o : Backend.list(array)) if (o != null && o.optString(key).equals(value.trim())) return o;
        return null;
    }

    private static int nextId(JSONArray array, String key) {
        int max = 0;
        for (JSONObject o : Backend.list(array)) max = Math.max(max, o.optInt(key));
        return max + 1;
    }

    private static boolean has(Backend.Request r, String name) {
        return !r.get(name).trim().isEmpty();
    }

    private static String norm(String plate) {
        return plate.replace(".", "").replace(" ", "").trim().toUpperCase();
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double dist(JSONObject p, double lat, double lng) {
        double dy = p.optDouble("lat") - lat, dx = (p.optDouble("lng") - lng) * Math.cos(Math.toRadians(lat));
        return dx * dx + dy * dy;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static long time(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static List<String> nextDays(int n) {
        List<String> days = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < n; i++) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            days.add(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
        }
        return Collections.unmodifiableList(days);
    }
}
