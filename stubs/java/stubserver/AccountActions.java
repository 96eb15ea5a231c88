// Replacement for the app's web server: accounts, profile, follows, favourites, address, feedback and identity checks (c=app_my_data, c=app_renzheng_data).
package stubserver;

import static stubserver.NewsActions.news;
import static stubserver.NewsActions.pick;
import static stubserver.NewsActions.sorted;
import static stubserver.StubServer.answer;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.str;

import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Passwords: users keep the salt the client chose at registration and the hash
 * md5(md5(password)+salt); app_login_code hands out the salt and app_login compares hashes. SMS codes
 * (table sms_codes: tel, purpose, client_ts, code, expires_at, used) are issued by the *_chkcode actions after
 * checking their sign, printed to standard output, and accepted once, for 10 minutes, with the same tel
 * and timestamp. Follows (table follows: id, follower_uid, target_uid) take ids from 1001 on, apart from user ids,
 * so that app_guanzhu_cancel can tell a follow id from a user id.
 */
final class AccountActions {

    static final List<String> ID_TYPES = Arrays.asList("身份证", "港澳居民来往内地通行证", "台湾居民来往内地通行证",
            "外国人永久居留身份证", "护照");
    private static final Random RANDOM = new Random();

    static void register(StubServer s) {
        s.register("app_my_data", "app_register_chkcode", r -> smsCode(s, r, "register"));
        s.register("app_my_data", "app_forget_chkcode", r -> smsCode(s, r, "forget"));
        s.register("app_my_data", "app_unbind_chkcode", r -> smsCode(s, r, "unbind"));
        s.register("app_my_data", "app_register", r -> {
            String tel = r.p("CustomAccount1");
            if (!tel.matches("1\\d{10}")) return fail("手机号码格式不正确");
            if (r.p("code").isEmpty() || r.p("CustomPwd1").isEmpty()) return fail("密码不能为空");
            if (s.find("users", "tel", tel) != null) return fail("该手机号已注册");
            if (!useCode(s, "register", tel, r.p("timestamp"), r.p("chkcode"))) return fail("短信验证码错误");
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("tel", tel);
            u.put("username", "");
            u.put("salt", r.p("code"));
            u.put("pwd_hash", r.p("CustomPwd1"));
            u.put("nickname", "用户" + tel.substring(7));
            for (String k : new String[]{"image", "sex", "province", "city", "mail_province", "mail_city",
                    "mail_address", "content"}) {
                u.put(k, "");
            }
            u.put("zh_type", "1");
            u.put("rz_status", "0");
            u.put("hits", "0");
            u.put("created_at", now());
            s.insert("users", u);
            return ok("注册成功", "");
        });
        s.register("app_my_data", "app_login_code", r -> {
            Map<String, Object> u = account(s, r.p("CustomAccount1"));
            return u == null ? fail("账号不存在") : ok(str(u.get("salt")));
        });
        s.register("app_my_data", "app_login", r -> {
            Map<String, Object> u = account(s, r.p("CustomAccount1"));
            if (u == null || !str(u.get("pwd_hash")).equals(r.p("CustomPwd1"))) return fail("账号或密码错误");
            return ok("登录成功", user(s, u));
        });
        s.register("app_my_data", "app_forget", r -> {
            Map<String, Object> u = s.find("users", "tel", r.p("CustomAccount1"));
            if (u == null) return fail("账号不存在");
            if (r.p("CustomPwd1").isEmpty()) return fail("密码不能为空");
            if (!useCode(s, "forget", r.p("CustomAccount1"), r.p("timestamp"), r.p("chkcode"))) return fail("短信验证码错误");
            u.put("pwd_hash", r.p("CustomPwd1"));
            return ok("密码修改成功", "");
        });
        s.register("app_my_data", "app_user_data", r -> {
            Map<String, Object> u = s.find("users", "id", r.p("uid"));
            return u == null ? fail("用户不存在") : ok(user(s, u));
        });
        s.register("app_my_data", "app_per_data", r -> {
            Map<String, Object> u = auth(s, r.p("CustomAccount"), r.p("CustomPwd"));
            if (u == null) return fail("账号或密码错误");
            Map<String, Object> d = pick(u, "nickname", "sex", "province", "city", "tel", "mail_province", "mail_city",
                    "mail_address", "content");
            d.put("hd_image", str(u.get("image")).isEmpty() ? "" : "/" + u.get("image"));
            return ok(d);
        });
        s.register("app_my_data", "app_update_per_data", r -> {
            Map<String, Object> old = r.obj("oldPersonMessage");
            Map<String, Object> u = auth(s, str(old.get("CustomAccount")), str(old.get("CustomPwd")));
            if (u == null) return fail("账号或密码错误");
            Map<String, Object> n = r.obj("newPersonMessage");
            List<String> changed = new ArrayList<>();
            String tel = str(n.get("tel"));
            if (!tel.isEmpty()) {
                if (!tel.matches("1\\d{10}")) return fail("手机号码格式不正确");
                if (s.find("users", "tel", tel) != null) return fail("该手机号已注册");
                if (!useCode(s, "unbind", tel, str(n.get("timestamp")), str(n.get("chkcode")))) return fail("短信验证码错误");
                u.put("tel", tel);
                changed.add(tel);
            }
            String image = str(n.get("hd_image"));
            if (!image.isEmpty()) {
                String path = "uploadfile/avatar/" + u.get("id") + "_" + System.currentTimeMillis() + ".png";
                s.files.put(path, Base64.getMimeDecoder().decode(image));
                u.put("image", path);
                changed.add(r.origin() + "/" + path);
            }
            for (String k : new String[]{"nickname", "sex", "province", "city", "mail_province", "mail_city",
                    "mail_address", "content"}) {
                String v = str(n.get(k));
                if (!v.isEmpty()) {
                    u.put(k, v);
                    changed.add(v);
                }
            }
            if (changed.isEmpty()) return fail("没有修改内容");
            return ok("修改成功", String.join(" ", changed));
        });
        s.register("app_my_data", "app_cancel", r -> {
            Map<String, Object> u = s.find("users", "tel", r.p("tel"));
            if (u == null) return answer("400", "账号不存在", new LinkedHashMap<>());
            String id = str(u.get("id"));
            s.table("users").remove(u);
            s.table("follows").removeIf(f -> str(f.get("follower_uid")).equals(id) || str(f.get("target_uid")).equals(id));
            s.table("addresses").removeIf(a -> str(a.get("uid")).equals(id));
            s.table("identities").removeIf(a -> str(a.get("uid")).equals(id));
            s.table("reactions").removeIf(a -> str(a.get("uid")).equals(id));
            return ok("注销成功", new LinkedHashMap<>());
        });
        s.register("app_my_data", "app_feedback", r -> {
            if (r.p("content").trim().isEmpty()) return fail("请填写反馈内容");
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("content", r.p("content"));
            f.put("tel", r.p("tel"));
            f.put("data_from", r.p("data_from"));
            f.put("created_at", now());
            s.insert("feedback", f);
            return ok("提交成功", "");
        });
        s.register("app_my_data", "app_mail_data", r -> {
            Map<String, Object> a = s.find("addresses", "uid", r.p("uid"));
            return ok(pick(a == null ? new LinkedHashMap<>() : a, "lx_name", "lx_tel", "lx_pname", "lx_cname", "lx_address"));
        });
        s.register("app_my_data", "app_mail_edit", r -> {
            if (s.find("users", "id", r.p("uid")) == null) return fail("请先登录");
            if (r.p("lx_name").trim().isEmpty() || r.p("lx_tel").trim().isEmpty() || r.p("lx_address").trim().isEmpty()) {
                return fail("请完善地址信息");
            }
            Map<String, Object> a = s.find("addresses", "uid", r.p("uid"));
            if (a == null) {
                a = new LinkedHashMap<>();
                a.put("uid", r.p("uid"));
                s.table("addresses").add(a);
            }
            for (String k : new String[]{"lx_name", "lx_tel", "lx_pname", "lx_cname", "lx_address"}) a.put(k, r.p(k));
            return ok("保存成功", "");
        });
        s.register("app_my_data", "app_guanzhu", r -> {
            String uid = r.p("uid");
            boolean fans = r.p("type").equals("2");
            List<Map<String, Object>> rows = sorted(s.table("follows"),
                    f -> str(f.get(fans ? "target_uid" : "follower_uid")).equals(uid));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> f : page(rows, r)) {
                String other = str(f.get(fans ? "follower_uid" : "target_uid"));
                Map<String, Object> u = s.find("users", "id", other);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", str(f.get("id")));
                item.put("dk_id", other);
                item.put("nickname", u == null ? "" : str(u.get("nickname")));
                item.put("thumb", u == null ? "" : str(u.get("image")));
                item.put("status", relation(s, uid, other));
                item.put("count", counters(s, other).get("fs_num"));
                item.put("sum", String.valueOf(rows.size()));
                out.add(item);
            }
            return ok(out);
        });
        s.register("app_my_data", "app_guanzhu_cancel", r -> {
            String uid = r.p("uid");
            if (s.find("users", "id", uid) == null) return fail("请先登录");
            String target = r.p("wh_id");
            if (StubServer.any(target)) {
                Map<String, Object> f = s.find("follows", "id", r.p("id"));
                if (f != null && str(f.get("follower_uid")).equals(uid)) target = str(f.get("target_uid"));
                else if (f != null && str(f.get("target_uid")).equals(uid)) target = str(f.get("follower_uid"));
                else target = r.p("id");
            }
            if (s.find("users", "id", target) == null || target.equals(uid)) return fail("用户不存在");
            final String t = target;
            s.table("follows").removeIf(f -> str(f.get("follower_uid")).equals(uid) && str(f.get("target_uid")).equals(t));
            if (r.p("flag").equals("1")) {
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("follower_uid", uid);
                f.put("target_uid", t);
                f.put("created_at", now());
                s.insert("follows", f);
            }
            return ok(r.p("flag").equals("1") ? "关注成功" : "已取消关注", counters(s, uid));
        });
        s.register("app_my_data", "app_fensi_del", r -> {
            Map<String, Object> f = s.find("follows", "id", r.p("id"));
            if (f == null) return fail("粉丝不存在");
            s.table("follows").remove(f);
            return ok("移除成功", counters(s, str(f.get("target_uid"))));
        });
        s.register("app_my_data", "app_shoucang_list", r -> {
            String uid = r.p("uid");
            boolean likes = r.p("type").equals("2");
            String sort = r.p("sort");
            List<Map<String, Object>> posts = new ArrayList<>();
            for (Map<String, Object> x : sorted(s.table("reactions"), x -> str(x.get("kind")).equals(likes ? "like" : "fav"))) {
                Map<String, Object> p = s.find("posts", "id", str(x.get("post_id")));
                if (p == null || posts.contains(p)) continue;
                if (!str(likes ? p.get("author_uid") : x.get("uid")).equals(uid)) continue;
                if (sort.equals("1") && !NewsActions.isArticle(p) || sort.equals("2") && NewsActions.isArticle(p)) continue;
                posts.add(p);
            }
            return ok(news(page(posts, r), s));
        });

        s.register("app_renzheng_data", "app_identity", r -> {
            Map<String, Object> i = s.find("identities", "uid", r.p("uid"));
            if (i == null) return answer("400", "未提交认证", "");
            return ok(pick(i, "name", "idtype", "idcard", "idcard_pic1", "idcard_pic2", "check_status", "check_log"));
        });
        s.register("app_renzheng_data", "app_update_identity", r -> {
            Map<String, Object> u = s.find("users", "id", r.p("uid"));
            if (u == null) return fail("请先登录");
            if (r.p("name").trim().isEmpty() || r.p("idcard").trim().isEmpty()) return fail("请填写姓名和证件号码");
            if (!ID_TYPES.contains(r.p("idtype"))) return fail("请选择证件类型");
            Map<String, Object> i = s.find("identities", "uid", r.p("uid"));
            if (i == null) {
                i = new LinkedHashMap<>();
                i.put("uid", r.p("uid"));
                i.put("check_log", new ArrayList<>());
                s.table("identities").add(i);
            }
            for (String k : new String[]{"idcard_pic1", "idcard_pic2"}) {
                String v = r.p(k).trim();
                if (v.isEmpty()) return fail("请上传证件照片");
                if (!v.startsWith("uploadfile/")) {
                    String path = "uploadfile/idcard/" + r.p("uid") + "_" + k + "_" + System.currentTimeMillis() + ".png";
                    s.files.put(path, Base64.getMimeDecoder().decode(v));
                    v = path;
                }
                i.put(k, v);
            }
            i.put("name", r.p("name"));
            i.put("idtype", r.p("idtype"));
            i.put("idcard", r.p("idcard"));
            i.put("updated_at", now());
            // The check: a 身份证 number must be 18 characters with its check digit right; the other papers are
            // taken as they are. Passing sets status 2, failing status 1 with the reason in check_log.
            boolean pass = !r.p("idtype").equals("身份证") || idCardValid(r.p("idcard"));
            i.put("check_status", pass ? "2" : "1");
            u.put("rz_status", pass ? "2" : "0");
            Map<String, Object> log = new LinkedHashMap<>();
            log.put("check_time", now());
            log.put("name", r.p("name"));
            log.put("check_tip", pass ? "审核通过" : "审核未通过");
            log.put("check_content", pass ? "" : "证件号码有误");
            log.put("check_name", "系统");
            @SuppressWarnings("unchecked")
            List<Object> logs = i.get("check_log") instanceof List ? (List<Object>) i.get("check_log") : new ArrayList<>();
            logs.add(log);
            i.put("check_log", logs);
            return ok(pass ? "认证成功" : "认证未通过:证件号码有误", "");
        });
    }

    /** Issues an SMS code after checking the request's sign. */
    private static Object smsCode(StubServer s, StubServer.Req r, String purpose) {
        String tel = r.p("tel");
        String ts = r.p("timestamp");
        String expected = r.p("signType").equals("1")
                ? md5("tel=" + tel + "&timestamp=" + ts + "&tel=" + tel + "&signType=1")
                : md5("timestamp=" + ts + "&tel=" + tel + "&timestamp=" + ts + "&signType=2");
        if (!r.p("sign").equalsIgnoreCase(expected)) return fail("签名错误");
        if (!tel.matches("1\\d{10}")) return fail("手机号码格式不正确");
        boolean exists = s.find("users", "tel", tel) != null;
        if (purpose.equals("forget") && !exists) return fail("账号不存在");
        if (!purpose.equals("forget") && exists) return fail("该手机号已注册");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("tel", tel);
        c.put("purpose", purpose);
        c.put("client_ts", ts);
        c.put("code", code);
        c.put("expires_at", String.valueOf(System.currentTimeMillis() + 10 * 60 * 1000));
        c.put("used", "0");
        s.insert("sms_codes", c);
        System.out.println("SMS code for " + tel + " (" + purpose + "): " + code);
        return ok("验证码已发送", "");
    }

    /** Accepts an issued, unused, unexpired code for the tel and timestamp, once. */
    private static boolean useCode(StubServer s, String purpose, String tel, String ts, String code) {
        for (Map<String, Object> c : s.table("sms_codes")) {
            if (str(c.get("purpose")).equals(purpose) && str(c.get("tel")).equals(tel) && str(c.get("client_ts")).equals(ts)
                    && str(c.get("code")).equals(code) && str(c.get("used")).equals("0")
                    && Long.parseLong(str(c.get("expires_at"))) > System.currentTimeMillis()) {
                c.put("used", "1");
                return true;
            }
        }
        return false;
    }

    /** The user with this phone or user name. */
    private static Map<String, Object> account(StubServer s, String account) {
        if (account.isEmpty()) return null;
        Map<String, Object> u = s.find("users", "tel", account);
        return u != null ? u : s.find("users", "username", account);
    }

    private static Map<String, Object> auth(StubServer s, String account, String hash) {
        Map<String, Object> u = account(s, account);
        return u != null && !hash.isEmpty() && str(u.get("pwd_hash")).equals(hash) ? u : null;
    }

    /** The user object of login and app_user_data. */
    static Map<String, Object> user(StubServer s, Map<String, Object> u) {
        Map<String, Object> d = pick(u, "id", "zh_type", "username", "tel", "nickname", "image", "rz_status");
        d.putAll(counters(s, str(u.get("id"))));
        return d;
    }

    /** Likes received, people followed and fans of a user. */
    static Map<String, Object> counters(StubServer s, String uid) {
        int likes = 0;
        for (Map<String, Object> x : s.table("reactions")) {
            Map<String, Object> p = s.find("posts", "id", str(x.get("post_id")));
            if (str(x.get("kind")).equals("like") && p != null && str(p.get("author_uid")).equals(uid)) likes++;
        }
        int following = 0, fans = 0;
        for (Map<String, Object> f : s.table("follows")) {
            if (str(f.get("follower_uid")).equals(uid)) following++;
            if (str(f.get("target_uid")).equals(uid)) fans++;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("dz_num", String.valueOf(likes));
        m.put("gz_num", String.valueOf(following));
        m.put("fs_num", String.valueOf(fans));
        return m;
    }

    /** Between viewer and other: 0 none, 1 mutual, 2 viewer follows, 3 other follows the viewer. */
    static String relation(StubServer s, String viewer, String other) {
        boolean mine = false, theirs = false;
        for (Map<String, Object> f : s.table("follows")) {
            if (str(f.get("follower_uid")).equals(viewer) && str(f.get("target_uid")).equals(other)) mine = true;
            if (str(f.get("follower_uid")).equals(other) && str(f.get("target_uid")).equals(viewer)) theirs = true;
        }
        return mine && theirs ? "1" : mine ? "2" : theirs ? "3" : "0";
    }

    /** An 18-character 身份证 number with the right check character. */
    static boolean idCardValid(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int k = 0; k < 17; k++) sum += (id.charAt(k) - '0') * w[k];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
