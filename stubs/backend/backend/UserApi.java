/*
 * The backend stand-in's endpoints of the user account: login, register (also a group-2 mall's member registration), SMS codes,
 * profile, VIP cards list, check-in gifts, feedback.
 * Data: "users" (users.json: u id, t2 token, n real name, nn nickname, mb phone, g gender, p md5 of the password, a avatar;
 * the passwords of the two users are lin123456 and zhou123456), and in user.json "userConfig" (ic 1: registering needs
 * an SMS code), "platformAccounts" (accounts of the group platform, a name + p md5; with no bound user "u" a login
 * answers -99: bind a phone), "smsCodes" and "smsOutbox" (the codes made and the SMS "sent"), "signGifts" (check-in gift coupons; the usable ones' share text links the mall's app page), "appFeedbacks". Uploaded images are kept in memory and served at
 * /<fileFolder>/<name>.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Answers the user-account routes from in-memory JSON data: register() hooks each path onto the
 * Backend, and every handler reads or changes the shared arrays and objects that backend.array and
 * backend.object hand out. Signed-in calls resolve the user through backend.user(r) and answer an
 * auth error when there is none. SMS codes follow a set order: send records a code for a phone and
 * purpose (ct 1 register, 2 reset, 3 change phone). codeError then accepts only the newest
 * matching code within codeSeconds, and useCode drops every code of that phone and purpose once it
 * succeeds. Login tries the users first and falls back to the platform accounts, whose bound "u"
 * picks the user.
 */
public final class UserApi implements Backend.Module {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String PHONE = "^1[34578]\\d{9}$";

    private Backend backend;
    private final Random random = new Random();

    @Override
    public void register(final Backend backend) {
        this.backend = backend;

        // ---- login: phone, nickname or id + password (md5; type 15 apps send it plain) ----
        backend.route("/user/Login", r -> login(r.get("a").trim(), r.get("p").trim()));
        backend.route("/v2/user/Login", r -> login(r.get("a").trim(), md5(r.get("p").trim())));
        // binds the platform account (plain password) to the signed-in user
        backend.route("/v2/user/BindAccount", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            JSONObject account = platform(r.get("a").trim());
            if (account == null || !account.optString("p").equals(md5(r.get("p").trim()))) return Backend.answer(1127);
            if (!account.optString("u").isEmpty()) return Backend.error(1113, "该账号已绑定其他手机号");
            account.put("u", user.optString("u"));
            return Backend.answer(1);
        });

        // ---- register and SMS codes ----
        backend.route("/V2/User/GetConfig", r -> Backend.answer(1).put("ic", backend.object("userConfig").optInt("ic", 1)));
        // t 1 register (must be new), 2 reset (must exist), 3 change the bound phone (must be new)
        backend.route("/V2/User/CheckMobileExist", r -> {
            String b = r.get("b").trim();
            String err = "";
            if (!b.matches(PHONE)) err = "请输入正确的手机号码";
            else if (r.getInt("t", 1) == 2 ? byPhone(b) == null : byPhone(b) != null) {
                err = r.getInt("t", 1) == 2 ? "该手机号尚未注册" : r.getInt("t", 1) == 3 ? "该手机号已绑定其他账户" : "该手机号已注册，请直接登录";
            }
            return Backend.answer(1).put("err", err);
        });
        backend.route("/user/SendCheckCode", r -> {
            String b = r.get("b").trim();
            if (!b.matches(PHONE)) return Backend.answer(1107);
            return byPhone(b) != null ? Backend.answer(1103) : send(b, 1);
        });
        backend.route("/user/FindPwd", r -> {
            String b = r.get("b").trim();
            return byPhone(b) == null ? Backend.answer(1123) : send(b, 2);
        });
        backend.route("/user/SendCodeForUpdate", r -> {
            if (backend.user(r) == null) return Backend.authError(r);
            String b = r.get("b").trim();
            if (!b.matches(PHONE)) return Backend.answer(1107);
            return byPhone(b) != null ? Backend.answer(1103) : send(b, 3);
        });
        backend.route("/V2/User/CheckCode", r -> Backend.answer(1).put("err", codeError(r.get("b").trim(), r.getInt("ct", 1), r.get("co").trim())));
        // ic 1: the code sent for registering must be given
        backend.route("/V2/User/Register", r -> register(r, r.get("b").trim(), r.get("p").trim()));
        // group-2 malls: registers as above with the member info (name, gender, ID, birthday), and opens the mall's card
        // when the mall has one (isopen 1: the app asks for the card profile next)
        backend.route("/v2/mallcard/YGXYAppRegister", r -> {
            String n = r.get("n").trim(), c = r.get("c").trim(), mid = r.get("mid").trim();
            if (n.isEmpty()) return Backend.answer(14301);
            if (c.isEmpty()) return Backend.answer(14303);
            JSONObject a = register(r, r.get("t").trim(), r.get("pwd").trim());
            if (a.optInt("m") != 1) return a;
            JSONObject look = backend.object("vipMallCards").optJSONObject(mid);
            find("users", "u", a.optString("u")).put("n", n).put("g", r.getInt("g", 1));
            if (look == null) return a.put("isopen", 0).put("msg", "注册成功");
            int next = 1;
            for (JSONObject o : Backend.list(backend.array("vipCards"))) if (o.optString("mid").equals(mid)) next++;
            String cn = look.optString("prefix") + String.format(Locale.US, "%04d", next);
            backend.array("vipCards").put(new JSONObject().put("u", a.optString("u")).put("mid", mid).put("cn", cn).put("n", n)
                    .put("t", r.get("t").trim()).put("c", c).put("ct", r.get("ct")).put("g", r.getInt("g", 1)).put("b", r.get("b").trim()).put("bound", 0));
            return a.put("isopen", 1).put("msg", "注册成功，已为您开通会员卡，卡号" + cn + "，请完善会员信息");
        });
        // the password is posted plain; the user is signed in afterwards
        backend.route("/v2/user/ResetPassword", r -> {
            String b = r.get("b").trim(), p = r.get("p").trim();
            JSONObject user = byPhone(b);
            if (user == null) return Backend.answer(1123);
            if (p.length() < 6 || p.length() > 20) return Backend.answer(1124);
            String err = codeError(b, 2, r.get("co").trim());
            if (!err.isEmpty()) return Backend.error(1111, err);
            useCode(b, 2);
            user.put("p", md5(p));
            return Backend.answer(1).put("u", user.optString("u")).put("t2", user.optString("t2"));
        });

        // ---- profile ----
        backend.route("/User/GetUserInfoFromCache", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            return Backend.answer(1).put("n", user.optString("n")).put("mb", user.optString("mb"))
                    .put("g", user.optInt("g", 1)).put("b", user.optString("b"));
        });
        backend.route("/user/GetUserByID", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            return Backend.answer(1).put("nn", user.optString("nn")).put("g", String.valueOf(user.optInt("g", 1)))
                    .put("n", user.optString("n")).put("mb", user.optString("mb")).put("a", user.optString("a"));
        });
        backend.route("/user/UpdateName", r -> update(r, "n", false));
        backend.route("/user/UpdateNickName", r -> update(r, "nn", true));
        backend.route("/user/UpdateGender", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            int g = r.getInt("g", 0);
            if (g != 1 && g != 2) return Backend.answer(4105);
            user.put("g", g);
            return Backend.answer(1);
        });
        // the old password md5 (Dyc apps: plain)
        backend.route("/user/UpdatePassword", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            String o = r.get("o").trim(), n = r.get("n").trim();
            if (o.isEmpty()) return Backend.answer(1120);
            if (n.isEmpty()) return Backend.answer(1121);
            boolean plain = !o.matches("[0-9a-f]{32}");
            if (!user.optString("p").equals(plain ? md5(o) : o)) return Backend.answer(1122);
            user.put("p", plain ? md5(n) : n);
            return Backend.answer(1);
        });
        backend.route("/V2/User/UpdateMobile", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            String b = r.get("b").trim();
            if (byPhone(b) != null) return Backend.answer(1103);
            String err = codeError(b, 3, r.get("co").trim());
            if (!err.isEmpty()) return Backend.error(1111, err);
            useCode(b, 3);
            user.put("mb", b);
            return Backend.answer(1);
        });
        // a raw image body; answers the stored name (the app adds "<fileFolder>/")
        backend.route("/uploadstream/uploadimages", r -> {
            String folder = r.get("fileFolder").trim(), name = r.get("filename").trim();
            if (r.body.length == 0 || folder.isEmpty() || name.isEmpty()) return null;
            JSONArray uploads = backend.array("uploads");
            String stored = "up" + (uploads.length() + 1) + "_" + name;
            final byte[] bytes = r.body;
            backend.route("/" + folder + "/" + stored, q -> bytes);
            uploads.put(new JSONObject().put("path", folder + "/" + stored).put("size", bytes.length));
            return stored;
        });
        // a path of an uploaded image
        backend.route("/user/UpdateAvatar", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            String a = r.get("a").trim();
            for (JSONObject up : Backend.list(backend.array("uploads"))) {
                if (!a.isEmpty() && up.optString("path").equals(a)) {
                    user.put("a", a);
                    return Backend.answer(1);
                }
            }
            return Backend.error(4105, "头像上传失败，请重试");
        });

        // ---- the Mine tab ----
        // unread messages, favourite shops (the shops' "shopMarks" of k fav), check-ins at the mall
        backend.route("/v2/user/GetNoticeFavoriteAndCheckinCount", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            String u = user.optString("u");
            int nc = 0, fc = 0, cc = 0;
            for (JSONObject n : Backend.list(backend.array("userNotices"))) {
                if (n.optString("u").equals(u) && n.optInt("readStatus") != 1) nc++;
            }
            for (JSONObject f : Backend.list(backend.array("shopMarks"))) {
                if (f.optString("u").equals(u) && f.optString("k").equals("fav")) fc++;
            }
            for (JSONObject c : Backend.list(backend.array("checkins"))) {
                if (c.optString("u").equals(u) && c.optString("mid").equals(r.get("mid").trim())) cc++;
            }
            return Backend.answer(1).put("nc", nc).put("fc", fc).put("cc", cc);
        });
        // the user's cards of the VIP area's data: t 2 mall cards ("vipCards"), t 1 shop cards ("shopCardHolders")
        backend.route("/UsersCard/MyCards_V2", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r).put("d", new JSONArray());
            boolean mall = r.getInt("t", 2) == 2;
            List<JSONObject> cards = new ArrayList<>();
            for (JSONObject c : Backend.list(backend.array(mall ? "vipCards" : "shopCardHolders"))) {
                if (c.optString("u").equals(user.optString("u"))) cards.add(mall ? mallCard(c, user) : shopCard(c));
            }
            return Backend.page(cards, Math.max(1, r.getInt("pi", 1)), Math.max(1, r.getInt("ps", 10))).put("c", cards.size());
        });
        // newest first; st 1 usable, 2 used (et = when), -1 expired (et = expiry)
        backend.route("/ActivityGiftCoupon/GetList", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r).put("d", new JSONArray());
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject g : gifts(user)) rows.add(gift(g, false));
            return Backend.page(rows, Math.max(1, r.getInt("pi", 1)), Math.max(1, r.getInt("ps", 10))).put("c", rows.size());
        });
        backend.route("/ActivityGiftCoupon/GetDetails", r -> {
            JSONObject user = backend.user(r);
            if (user == null) return Backend.authError(r);
            for (JSONObject g : gifts(user)) {
                if (g.optString("cid").equals(r.get("cid").trim())) return Backend.answer(1).put("d", gift(g, true));
            }
            return Backend.error(4101, "礼品券不存在");
        });

        // ---- feedback (signed in or not) ----
        backend.route("/Mall/AddAppFeedBack", r -> {
            String c = r.get("c").trim();
            if (c.isEmpty()) return Backend.answer(4105);
            JSONObject user = backend.user(r);
            backend.array("appFeedbacks").put(new JSONObject().put("u", user == null ? "" : user.optString("u"))
                    .put("mid", r.get("mid")).put("c", c).put("time", now()));
            return Backend.answer(1);
        });
    }

    /** Makes the user of phone b and password md5 p (with the code when r's ic is 1): {m, u, t2}. */
    private JSONObject register(Backend.Request r, String b, String p) throws JSONException {
        if (!b.matches(PHONE)) return Backend.answer(1107);
        if (byPhone(b) != null) return Backend.answer(1103);
        if (p.isEmpty() || p.equals(md5(""))) return Backend.answer(1118);
        if (r.getInt("ic", 1) == 1) {
            String err = codeError(b, 1, r.get("co").trim());
            if (!err.isEmpty()) return Backend.error(1111, err);
            useCode(b, 1);
        }
        int id = 10000;
        for (JSONObject u : Backend.list(backend.array("users"))) id = Math.max(id, Integer.parseInt(u.optString("u")));
        String u = String.valueOf(id + 1);
        JSONObject user = new JSONObject().put("u", u).put("t2", "t" + u + Integer.toHexString(0x100000 + random.nextInt(0xeffff)))
                .put("n", "").put("nn", "手机用户" + b.substring(7)).put("mb", b).put("g", 1).put("point", 0).put("p", p).put("a", "");
        backend.array("users").put(user);
        return Backend.answer(1).put("u", u).put("t2", user.optString("t2"));
    }

    private JSONObject login(String a, String p) throws JSONException {
        if (a.isEmpty()) return Backend.answer(1119);
        if (p.isEmpty() || p.equals(md5(""))) return Backend.answer(1118);
        for (JSONObject user : Backend.list(backend.array("users"))) {
            if (a.equals(user.optString("mb")) || a.equals(user.optString("nn")) || a.equals(user.optString("u"))) {
                if (!user.optString("p").equals(p)) return Backend.error(1114, "密码错误，请重新输入");
                return Backend.answer(1).put("u", user.optString("u")).put("t2", user.optString("t2"));
            }
        }
        JSONObject account = platform(a);
        if (account == null) return Backend.error(1127, "账号不存在，请先注册");
        if (!account.optString("p").equals(p)) return Backend.error(1114, "密码错误，请重新输入");
        for (JSONObject user : Backend.list(backend.array("users"))) {
            if (user.optString("u").equals(account.optString("u"))) {
                return Backend.answer(1).put("u", user.optString("u")).put("t2", user.optString("t2"));
            }
        }
        return Backend.error(-99, "请绑定手机号");
    }

    private JSONObject update(Backend.Request r, String key, boolean unique) throws JSONException {
        JSONObject user = backend.user(r);
        if (user == null) return Backend.authError(r);
        String n = r.get("n").trim();
        if (n.length() < 2 || n.length() > 20) return Backend.answer(1125);
        for (JSONObject other : Backend.list(backend.array("users"))) {
            if (unique && other != user && n.equals(other.optString(key))) return Backend.answer(1105);
        }
        user.put(key, n);
        return Backend.answer(1);
    }

    /** Makes a 6-digit code for the phone and purpose ct, and "sends" it by SMS. */
    private JSONObject send(String b, int ct) throws JSONException {
        String co = String.valueOf(100000 + random.nextInt(900000));
        backend.array("smsCodes").put(new JSONObject().put("b", b).put("ct", ct).put("co", co).put("time", System.currentTimeMillis()));
        backend.array("smsOutbox").put(new JSONObject().put("to", b).put("time", now())
                .put("text", "【商场】您的验证码是" + co + "，十分钟内有效，请勿告诉他人。"));
        return Backend.answer(1);
    }

    /** "" when co is the newest unexpired code sent to b for ct, else the reason. */
    private String codeError(String b, int ct, String co) throws JSONException {
        if (co.isEmpty()) return "验证码不能为空";
        JSONObject last = null;
        for (JSONObject c : Backend.list(backend.array("smsCodes"))) {
            if (c.optString("b").equals(b) && c.optInt("ct") == ct) last = c;
        }
        if (last == null || !last.optString("co").equals(co)) return "验证码错误，请重新输入";
        long age = System.currentTimeMillis() - last.optLong("time");
        return age > backend.object("userConfig").optInt("codeSeconds", 600) * 1000L ? "验证码已过期，请重新获取" : "";
    }

    private void useCode(String b, int ct) throws JSONException {
        JSONArray codes = backend.array("smsCodes");
        for (int i = codes.length() - 1; i >= 0; i--) {
            if (codes.optJSONObject(i).optString("b").equals(b) && codes.optJSONObject(i).optInt("ct") == ct) codes.remove(i);
        }
    }

    private JSONObject byPhone(String b) throws JSONException {
        for (JSONObject user : Backend.list(backend.array("users"))) {
            if (!b.isEmpty() && b.equals(user.optString("mb"))) return user;
        }
        return null;
    }

    private JSONObject platform(String a) throws JSONException {
        for (JSONObject account : Backend.list(backend.array("platformAccounts"))) {
            if (account.optString("a").equals(a)) return account;
        }
        return null;
    }

    private JSONObject mallCard(JSONObject c, JSONObject user) throws JSONException {
        JSONObject look = backend.object("vipMallCards").optJSONObject(c.optString("mid"));
        String level = "";
        for (JSONObject l : Backend.list(look == null ? null : look.optJSONArray("levels"))) {
            if (user.optInt("point") >= l.optInt("from")) level = l.optString("g");
        }
        return new JSONObject().put("mid", c.optInt("mid")).put("mn", find("malls", "id", c.optString("mid")).optString("n"))
                .put("sn", level).put("cn", c.optString("cn")).put("n", c.optString("n")).put("bg", look == null ? "" : look.optString("bg"));
    }

    private JSONObject shopCard(JSONObject c) throws JSONException {
        JSONObject shop = find("shops", "sid", c.optString("sid"));
        JSONObject card = backend.object("shopCards").optJSONObject(c.optString("sid"));
        return new JSONObject().put("sid", c.optInt("sid")).put("mid", shop.optInt("mid"))
                .put("mn", find("malls", "id", shop.optString("mid")).optString("n")).put("sn", shop.optString("n"))
                .put("cn", c.optString("cn")).put("n", c.optString("n")).put("logo", shop.optString("logo"))
                .put("bg", card == null ? "" : card.optString("bc"));
    }

    /** The record of the data array with the key's value, or an empty one. */
    private JSONObject find(String array, String key, String value) throws JSONException {
        for (JSONObject o : Backend.list(backend.array(array))) {
            if (o.optString(key).equals(value)) return o;
        }
        return new JSONObject();
    }

    private List<JSONObject> gifts(JSONObject user) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : Backend.list(backend.array("signGifts"))) {
            if (g.optString("u").equals(user.optString("u"))) out.add(g);
        }
        out.sort((x, y) -> y.optString("ct").compareTo(x.optString("ct")));
        return out;
    }

    private JSONObject gift(JSONObject g, boolean withCode) throws JSONException {
        boolean used = !g.optString("ut").isEmpty();
        int st = used ? 2 : now().compareTo(g.optString("exp")) > 0 ? -1 : 1;
        JSONObject row = new JSONObject().put("cid", g.optString("cid")).put("n", g.optString("n")).put("p", g.optString("p"))
                .put("ct", g.optString("ct")).put("et", used ? g.optString("ut") : g.optString("exp")).put("st", st);
        if (!withCode) return row;
        String page = "http://m.portal.example/app?mid=" + g.optString("mid");
        return row.put("v", g.optString("v")).put("wu", page).put("wr", "签到领好礼：" + g.optString("n"))
                .put("str", "我每天签到领到了「" + g.optString("n") + "」，快来一起签到吧：" + page);
    }

    private static String now() {
        return new SimpleDateFormat(TIME, Locale.US).format(new Date());
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
