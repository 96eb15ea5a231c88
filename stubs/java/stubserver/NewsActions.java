// Replacement for the app's web server: the article, video, expert and celebrity actions (c=app_news_data, c=app_video).
package stubserver;

import static stubserver.StubServer.any;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.str;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Table posts: articles and videos (kind article|video), with type (channel), catname (sub-channel), parent (the
 * sub-channel a catname belongs to, for the filter tabs), province, title, thumb1..3, tag, smode, author,
 * author_uid, daren_cat (1 expert article / 2 expert video), hits, date, is_featured, xcid/escid/zlid, and for
 * videos videourl, coverurl, city, uid. Lists are newest first (highest id), 10 a page.
 */
final class NewsActions {

    static final String PAGES = "https://www.sampleapp.example/";

    static void register(StubServer s) {
        s.register("app_news_data", "app_focus_images", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> b : sorted(s.table("banners"), b -> str(b.get("scope")).equals("home"))) {
                out.add(pick(b, "id", "thumb", "stitle", "link"));
            }
            return ok(out);
        });
        s.register("app_news_data", "app_latest_news", r ->
                ok(news(page(sorted(s.table("posts"), p -> str(p.get("is_featured")).equals("1")), r), s)));
        s.register("app_news_data", "app_news_all", r ->
                ok(news(page(sorted(s.table("posts"), channel(r.p("type"), r.p("catname"))), r), s)));
        s.register("app_news_data", "app_screen_data", r ->
                ok(news(page(sorted(s.table("posts"), channel(r.p("type"), r.p("catname"))
                        .and(p -> any(r.p("province")) || str(p.get("province")).equals(r.p("province")))), r), s)));
        s.register("app_news_data", "app_screen_list", r -> {
            Set<String> provinces = new LinkedHashSet<>();
            Set<String> types = new LinkedHashSet<>();
            for (Map<String, Object> p : sorted(s.table("posts"), channel(r.p("type"), r.p("catname")))) {
                if (!str(p.get("province")).isEmpty()) provinces.add(str(p.get("province")));
                if (!any(r.p("catname")) && str(p.get("parent")).equals(r.p("catname"))) types.add(str(p.get("catname")));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("province", new ArrayList<>(provinces));
            data.put("type", new ArrayList<>(types));
            return ok(data);
        });
        s.register("app_news_data", "app_news_search", r -> {
            String k = r.p("k").trim();
            if (k.isEmpty()) return ok(new ArrayList<>());
            return ok(news(page(sorted(s.table("posts"), p -> !str(p.get("videourl")).isEmpty() || isArticle(p))
                    .stream().filter(p -> (str(p.get("title")) + " " + str(p.get("author")) + " " + str(p.get("catname")))
                            .contains(k)).collect(java.util.stream.Collectors.toList()), r), s));
        });
        s.register("app_news_data", "app_news_push", r -> {
            List<Map<String, Object>> rows = new ArrayList<>(s.table("hot_keywords"));
            rows.sort(Comparator.comparingInt(h -> num(h.get("sort"))));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> h : rows) out.add(pick(h, "brand"));
            return ok(out);
        });
        s.register("app_news_data", "app_news_daren", r -> {
            String kind = r.p("catid").equals("2") ? "video" : "article";
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : page(sorted(s.table("posts"), p -> str(p.get("kind")).equals(kind)
                    && !str(p.get("daren_cat")).isEmpty()), r)) {
                out.add(expert(p, s));
            }
            return ok(out);
        });
        s.register("app_news_data", "app_news_dakaxiu", r -> {
            if (!any(r.p("catname")) && !r.p("catname").equals("达人秀")) {
                return ok(news(page(sorted(s.table("posts"), channel("大咖秀", r.p("catname"))), r), s));
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> u : page(sorted(s.table("users"), u -> str(u.get("zh_type")).equals("3")), r)) {
                Map<String, Object> c = pick(u, "id", "nickname", "image", "content", "zh_type");
                c.put("date", str(u.get("created_at")));
                out.add(c);
            }
            return ok(out);
        });
        s.register("app_news_data", "app_news_wanghong", r ->
                ok(news(page(sorted(s.table("posts"), p -> str(p.get("author_uid")).equals(r.p("id"))), r), s)));
        s.register("app_news_data", "app_wanghong", r -> {
            Map<String, Object> u = s.find("users", "id", r.p("id"));
            if (u == null) return fail("用户不存在");
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("id", str(u.get("id")));
            d.put("nickname", str(u.get("nickname")));
            d.put("thumb", str(u.get("image")));
            d.put("content", str(u.get("content")));
            d.put("zh_type", str(u.get("zh_type")));
            d.put("hits", str(u.get("hits")));
            d.putAll(AccountActions.counters(s, str(u.get("id"))));
            d.put("gz_id", str(u.get("id")));
            d.put("gz_status", AccountActions.relation(s, r.p("uid"), str(u.get("id"))));
            return ok(d);
        });

        s.register("app_video", "app_video_list", r ->
                ok(news(page(sorted(s.table("posts"), p -> str(p.get("kind")).equals("video")
                        && !str(p.get("videourl")).isEmpty()
                        && (any(r.p("catname")) || str(p.get("catname")).equals(r.p("catname")))), r), s)));
        s.register("app_video", "app_video_info", r -> {
            Map<String, Object> v = s.find("posts", "id", r.p("id"));
            if (v == null || !str(v.get("kind")).equals("video")) return fail("视频不存在");
            Map<String, Object> d = pick(v, "catname", "title", "province", "city", "videourl", "coverurl");
            d.put("thumb", str(v.get("thumb1")));
            return ok(d);
        });
        s.register("app_video", "app_video_sign", r -> {
            Map<String, Object> u = s.find("users", "id", r.p("uid"));
            if (u == null) return fail("请先登录");
            if (!str(u.get("rz_status")).equals("2")) return fail("请先完成实名认证");
            if (r.p("title").trim().isEmpty()) return fail("请填写标题");
            Map<String, Object> v = !r.p("id").isEmpty() ? s.find("posts", "id", r.p("id")) : null;
            if (!r.p("id").isEmpty() && (v == null || !str(v.get("uid")).equals(r.p("uid")))) return fail("视频不存在");
            if (v == null) {
                Map<String, Object> n = new LinkedHashMap<>();
                n.put("kind", "video");
                n.put("type", "视频");
                n.put("tag", "2");
                n.put("smode", "1");
                n.put("uid", r.p("uid"));
                n.put("author", str(u.get("nickname")));
                n.put("author_uid", r.p("uid"));
                n.put("hits", "0");
                n.put("date", java.time.LocalDate.now().toString());
                n.put("videourl", "");
                n.put("coverurl", "");
                v = s.insert("posts", n);
            }
            for (String k : new String[]{"catname", "title", "province", "city"}) v.put(k, r.p(k));
            return ok(r.p("status").equals("1") ? "修改成功" : "请上传文件", str(v.get("id")));
        });
        // The video cloud store's stand-in: the raw bytes of one file for a video (see StubServer's comment).
        s.register("app_video", "app_video_upload", r -> {
            Map<String, Object> v = s.find("posts", "id", r.p("id"));
            if (v == null || !str(v.get("kind")).equals("video")) return fail("视频不存在");
            if (r.body.length == 0) return fail("文件为空");
            boolean cover = r.p("kind").equals("cover");
            String name = r.p("name").replaceAll("[^A-Za-z0-9._-]", "");
            String path = "uploadfile/video/" + v.get("id") + "/" + (cover ? "cover_" : "") + (name.isEmpty() ? "file" : name);
            s.files.put(path, r.body);
            v.put(cover ? "coverurl" : "videourl", path);
            if (cover) v.put("thumb1", path);
            return ok("上传成功", path);
        });
    }

    /** Posts of a channel: type (any = all), catname matching the sub-channel or its parent (any = all). */
    static Predicate<Map<String, Object>> channel(String type, String catname) {
        return p -> (any(type) || str(p.get("type")).equals(type))
                && (any(catname) || str(p.get("catname")).equals(catname) || str(p.get("parent")).equals(catname));
    }

    static boolean isArticle(Map<String, Object> p) {
        return !str(p.get("kind")).equals("video");
    }

    /** Rows matching the filter, newest (highest id) first. */
    static List<Map<String, Object>> sorted(List<Map<String, Object>> rows, Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows) if (filter.test(row)) out.add(row);
        out.sort((a, b) -> Long.compare(num(b.get("id")), num(a.get("id"))));
        return out;
    }

    static int num(Object o) {
        try {
            return Integer.parseInt(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The listed columns of a row, "" where absent. */
    static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, row.containsKey(k) ? row.get(k) : "");
        return m;
    }

    /** The page address of a post, by channel. */
    static String link(Map<String, Object> p) {
        String id = str(p.get("id"));
        if (str(p.get("kind")).equals("video")) return PAGES + "video.php?id=" + id;
        if (!str(p.get("daren_cat")).isEmpty() || str(p.get("type")).equals("大咖秀")) return PAGES + "dakaxiu.php?a=dk_wz_list&id=" + id;
        switch (str(p.get("type"))) {
            case "营地生活":
                return PAGES + "luyingdi.php?id=" + id;
            case "房车展":
                return PAGES + "zhanhui.php?id=" + id;
            case "自驾线路":
                return PAGES + "zijiaxianlu.php?id=" + id;
            default:
                return PAGES + "news.php?id=" + id;
        }
    }

    /** News items. */
    static List<Object> news(List<Map<String, Object>> posts, StubServer s) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : posts) {
            Map<String, Object> n = pick(p, "id", "title", "thumb1", "thumb2", "thumb3", "tag", "smode", "type", "catname",
                    "author", "hits", "date", "xcid", "escid", "zlid");
            if (str(n.get("tag")).isEmpty()) n.put("tag", "0");
            n.put("link", link(p));
            Map<String, Object> author = s.find("users", "id", str(p.get("author_uid")));
            n.put("dk_name", author == null ? "" : str(author.get("nickname")));
            out.add(n);
        }
        return out;
    }

    /** An expert post. */
    static Map<String, Object> expert(Map<String, Object> p, StubServer s) {
        boolean video = str(p.get("kind")).equals("video");
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("id", str(p.get("id")));
        e.put("c_title", str(p.get("title")));
        Map<String, Object> author = s.find("users", "id", str(p.get("author_uid")));
        e.put("nickname", author == null ? str(p.get("author")) : str(author.get("nickname")));
        e.put("c_date", str(p.get("date")));
        e.put("z_hits", str(p.get("hits")));
        e.put("c_hits", str(p.get("hits")));
        e.put("c_type", str(p.get("catname")));
        e.put("thumb", str(p.get("thumb1")));
        e.put("url", link(p));
        e.put("n_id", video ? "0" : str(p.get("id")));
        e.put("v_id", video ? str(p.get("id")) : "0");
        e.put("zh_type", author == null ? "" : str(author.get("zh_type")));
        return e;
    }
}
