// Replacement for the app's web server: car database, mall, dealers, rentals, enquiries and orders (c=app_car_data, app_mall_data, app_company_data, app_zulin_data, app_mall_dingdan).
package stubserver;

import static stubserver.NewsActions.num;
import static stubserver.NewsActions.pick;
import static stubserver.NewsActions.sorted;
import static stubserver.StubServer.answer;
import static stubserver.StubServer.any;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.str;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

/**
 * Tables: car_brands (id, brand, logo, initial, mall_link, show_in_mall), car_models (id, brand_id, model, thumb,
 * ranliao, pailiang, zhidaojia, jibie, length, width, height, etime, bianxu, dipan, price_band), dealers (id,
 * kind shop|company, cs_name, cs_sname, cs_logo, cs_address, cs_position, cs_map, area, p_name, brand, xs_name,
 * xs_tel, lx_name, lx_tel), listings (id, kind xinche|ershouche|huwai|zulin, dealer_id, publisher_uid,
 * price_band, hits, focus [paths], and the m_*, s_title, b_name keys the app reads), leads, orders.
 * Filter option lists are the distinct values of the filtered column, in id order.
 */
final class MallActions {

    private static final Random RANDOM = new Random();
    /** Detail keys the screens compare with 暂无, so never absent. */
    private static final String[] SPECS = {"s_title", "m_name", "m_value", "m_price", "m_dingjin", "m_xinghao", "m_type",
            "b_name", "m_dipan", "m_level", "m_chicun", "m_mileage", "m_date", "m_times", "m_age", "m_tag", "m_fadongji",
            "m_zhouju", "m_pailiang", "m_zhiliang", "m_lunju", "m_gonglv", "m_luntai", "m_biansuxiang", "m_ranliao",
            "m_qianxuan", "m_pname", "m_cname", "m_content", "m_sort", "m_author", "m_press", "m_publish_time", "m_kaiben",
            "m_paper", "m_package", "m_taozhuang", "m_isbn", "m_diyong", "m_wz_size", "m_mianliao", "m_zhangdi",
            "m_zhijia", "m_peijian", "m_zhongliang", "m_bz_size", "m_paizhao", "m_hezai", "m_chuangwei"};

    static void register(StubServer s) {
        // ---- car database
        s.register("app_car_data", "app_car_brand", r -> {
            Map<String, Object> groups = new java.util.TreeMap<>();
            for (Map<String, Object> b : s.table("car_brands")) {
                if (str(b.get("initial")).isEmpty()) continue;
                @SuppressWarnings("unchecked")
                List<Object> g = (List<Object>) groups.computeIfAbsent(str(b.get("initial")), k -> new ArrayList<>());
                g.add(pick(b, "id", "brand", "logo", "initial"));
            }
            return ok(groups);
        });
        s.register("app_car_data", "app_sales_model", r ->
                models(s, r, m -> str(m.get("brand_id")).equals(r.p("pid"))));
        s.register("app_car_data", "app_screen", r ->
                models(s, r, eq("price_band", r.p("price")).and(eq("jibie", r.p("level"))).and(eq("pailiang", r.p("pailiang")))
                        .and(eq("bianxu", r.p("bianxu"))).and(eq("dipan", r.p("dipan")))));
        s.register("app_car_data", "app_screen_list", r -> {
            Map<String, Object> d = new LinkedHashMap<>();
            String[][] groups = {{"价格", "price_band"}, {"级别", "jibie"}, {"排量", "pailiang"}, {"变速箱", "bianxu"}, {"底盘", "dipan"}};
            for (String[] g : groups) {
                List<String> values = new ArrayList<>();
                values.add("不限");
                values.addAll(distinct(s.table("car_models"), m -> true, g[1]));
                d.put(g[0], values);
            }
            return ok(d);
        });
        s.register("app_car_data", "app_baoming", r ->
                lead(s, r, "car_baoming", s.find("car_models", "id", r.p("modelid")) != null));

        // ---- mall
        s.register("app_mall_data", "app_index_data", r -> {
            List<Object> focus = new ArrayList<>();
            for (Map<String, Object> b : s.table("banners")) if (str(b.get("scope")).equals("mall")) focus.add(pick(b, "thumb", "stitle"));
            List<Object> brands = new ArrayList<>();
            for (Map<String, Object> b : s.table("car_brands")) {
                if (!str(b.get("show_in_mall")).equals("1")) continue;
                Map<String, Object> m = pick(b, "brand", "logo");
                m.put("link", str(b.get("mall_link")));
                brands.add(m);
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("focus", focus);
            d.put("brand", brands);
            return ok(d);
        });
        s.register("app_mall_data", "app_index_model", r ->
                ok(cars(s, page(sorted(s.table("listings"), kind(carKind(r.p("catid")))), r))));
        s.register("app_mall_data", "app_reserve", r -> {
            if (!r.p("tel").matches("1\\d{10}")) return fail("请输入正确的手机号码");
            Map<String, Object> l = new LinkedHashMap<>();
            l.put("kind", "reserve");
            l.put("tel", r.p("tel"));
            l.put("from", r.p("from"));
            l.put("created_at", now());
            s.insert("leads", l);
            return ok("提交成功", "");
        });
        s.register("app_mall_data", "app_model_screen_list", r -> {
            Predicate<Map<String, Object>> k = kind(carKind(r.p("catid")));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("brand", distinct(s.table("listings"), k, "b_name"));
            d.put("price", distinct(s.table("listings"), k, "price_band"));
            d.put("type", distinct(s.table("listings"), k, "m_type"));
            d.put("dipan", distinct(s.table("listings"), k, "m_dipan"));
            if (r.p("catid").equals("2")) {
                d.put("age", distinct(s.table("listings"), k, "m_age"));
                d.put("tag", distinct(s.table("listings"), k, "m_tag"));
            }
            return ok(d);
        });
        s.register("app_mall_data", "app_model_screen_data", r ->
                ok(cars(s, page(sorted(s.table("listings"), kind(carKind(r.p("catid"))).and(eq("b_name", r.p("brand")))
                        .and(eq("price_band", r.p("price"))).and(eq("m_type", r.p("type"))).and(eq("m_dipan", r.p("dipan")))
                        .and(eq("m_age", r.p("age"))).and(eq("m_tag", r.p("tag")))), r))));
        s.register("app_mall_data", "app_model_detail", r -> {
            Map<String, Object> l = s.find("listings", "id", r.p("id"));
            if (l == null || !str(l.get("kind")).equals(carKind(r.p("catid")))) return fail("车辆不存在");
            Map<String, Object> d = detail(s, l);
            List<Map<String, Object>> related = new ArrayList<>();
            for (Map<String, Object> o : sorted(s.table("listings"), kind(str(l.get("kind"))))) {
                if (o != l && related.size() < 6 && (str(o.get("dealer_id")).equals(str(l.get("dealer_id")))
                        || str(o.get("b_name")).equals(str(l.get("b_name"))))) {
                    related.add(o);
                }
            }
            d.put("link_list", cars(s, related));
            return ok(d);
        });
        s.register("app_mall_data", "app_shop_screen_list", r -> dealerOptions(s, "shop"));
        s.register("app_mall_data", "app_shop_screen_data", r -> dealers(s, r, "shop"));
        s.register("app_company_data", "app_company_screen_list", r -> dealerOptions(s, "company"));
        s.register("app_company_data", "app_company_screen_data", r -> dealers(s, r, "company"));
        // The dealer / company page (DealerDetailMallActivity): its new and used RVs, rentals and news.
        s.register("app_mall_data", "app_shop_detail", r -> dealerPage(s, r, "shop"));
        s.register("app_company_data", "app_company_detail", r -> dealerPage(s, r, "company"));
        s.register("app_mall_data", "app_huwai_screen_list", r -> {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("brand", distinct(s.table("listings"), kind("huwai"), "b_name"));
            d.put("area", distinct(s.table("listings"), kind("huwai"), "m_pname"));
            return ok(d);
        });
        s.register("app_mall_data", "app_huwai_screen_data", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> l : page(sorted(s.table("listings"), kind("huwai").and(eq("b_name", r.p("brand")))
                    .and(eq("m_pname", r.p("area")))), r)) {
                out.add(equipment(s, l));
            }
            return ok(out);
        });
        s.register("app_mall_data", "app_huwai_detail", r -> {
            Map<String, Object> l = s.find("listings", "id", r.p("id"));
            if (l == null || !str(l.get("kind")).equals("huwai")) return fail("商品不存在");
            Map<String, Object> d = detail(s, l);
            List<Object> like = new ArrayList<>();
            for (Map<String, Object> o : sorted(s.table("listings"), kind("huwai").and(eq("m_sort", str(l.get("m_sort")))))) {
                if (o != l && like.size() < 4) like.add(equipment(s, o));
            }
            d.put("like_list", like);
            return ok(d);
        });
        s.register("app_mall_data", "app_baoming", r -> {
            Map<String, Object> l = s.find("listings", "id", r.p("modelid"));
            return lead(s, r, "mall_baoming", l != null && str(l.get("kind")).equals(carKind(r.p("catid"))));
        });

        // ---- rentals
        s.register("app_zulin_data", "app_zulin_screen_list", r -> {
            Map<String, Object> d = new LinkedHashMap<>();
            String[][] groups = {{"province", "m_pname"}, {"dipan", "m_dipan"}, {"type", "m_type"}, {"hezai", "m_hezai"},
                    {"paizhao", "m_paizhao"}, {"biansuxiang", "m_biansuxiang"}};
            for (String[] g : groups) d.put(g[0], distinct(s.table("listings"), kind("zulin"), g[1]));
            return ok(d);
        });
        s.register("app_zulin_data", "app_zulin_screen_data", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> l : page(sorted(s.table("listings"), kind("zulin").and(eq("m_pname", r.p("province")))
                    .and(eq("m_dipan", r.p("dipan"))).and(eq("m_type", r.p("type"))).and(eq("m_hezai", r.p("hezai")))
                    .and(eq("m_paizhao", r.p("paizhao"))).and(eq("m_biansuxiang", r.p("biansuxiang")))), r)) {
                out.add(rent(s, l));
            }
            return ok(out);
        });
        s.register("app_zulin_data", "app_zulin_detail", r -> {
            Map<String, Object> l = s.find("listings", "id", r.p("id"));
            if (l == null || !str(l.get("kind")).equals("zulin")) return fail("租赁信息不存在");
            Map<String, Object> d = detail(s, l);
            d.put("fb_name", rent(s, l).get("fb_name"));
            List<Object> like = new ArrayList<>();
            for (Map<String, Object> o : sorted(s.table("listings"), kind("zulin"))) if (o != l && like.size() < 4) like.add(rent(s, o));
            d.put("like_list", like);
            return ok(d);
        });

        // ---- orders and payment
        s.register("app_mall_dingdan", "app_pay_zhifubao", r -> {
            Object o = order(s, r, "支付宝");
            if (o instanceof String) return fail((String) o);
            @SuppressWarnings("unchecked")
            Map<String, Object> order = (Map<String, Object>) o;
            // An Alipay order-info string built from the order; no merchant key here, so sign stays empty.
            Map<String, Object> biz = new LinkedHashMap<>();
            biz.put("out_trade_no", order.get("out_trade_no"));
            biz.put("total_amount", order.get("fee"));
            biz.put("subject", orderItem(s, order).get("m_name"));
            return "app_id=&biz_content=" + enc(StubServer.GSON.toJson(biz)) + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2"
                    + "&timestamp=" + enc(now()) + "&version=1.0&sign=";
        });
        s.register("app_mall_dingdan", "app_pay_zhifubao_status", r -> {
            Map<String, Object> order = s.find("orders", "out_trade_no", r.p("out_trade_no"));
            if (order == null) return fail("订单不存在");
            if (!sameAmount(str(order.get("fee")), r.p("fee"))) return fail("支付金额不符");
            // Payment counts as done only when the test set paidForTest holds this out_trade_no;
            // nothing here asks Alipay for the trade's real state, and the amount check above
            // compares only against the stored order.
            if (!s.paidForTest.contains(r.p("out_trade_no"))) return fail("未支付");
            paid(order, "支付宝");
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("ddid", str(order.get("id")));
            return ok("支付成功", d);
        });
        s.register("app_mall_dingdan", "app_pay_weixin", r -> {
            Object o = order(s, r, "微信");
            if (o instanceof String) return fail((String) o);
            @SuppressWarnings("unchecked")
            Map<String, Object> order = (Map<String, Object>) o;
            // WeChat's prepay fields for the order; no merchant account here, so appid, partnerid and sign stay empty.
            order.put("prepay_id", "wx" + System.currentTimeMillis() + RANDOM.nextInt(1000));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("appid", "");
            d.put("partnerid", "");
            d.put("prepayid", order.get("prepay_id"));
            d.put("noncestr", Long.toHexString(RANDOM.nextLong()));
            d.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            d.put("sign", "");
            d.put("out_trade_no", order.get("out_trade_no"));
            return d;
        });
        s.register("app_mall_dingdan", "app_pay_weixin_status", r -> {
            Map<String, Object> order = s.find("orders", "out_trade_no", r.p("out_trade_no"));
            if (order == null) return fail("订单不存在");
            if (!s.paidForTest.contains(r.p("out_trade_no"))) return fail("未支付");
            paid(order, "微信");
            Map<String, Object> l = s.find("listings", "id", str(order.get("car_id")));
            Map<String, Object> d = detail(s, l == null ? new LinkedHashMap<>() : l);
            Map<String, Object> card = pick(d, "id", "m_name", "cs_id", "cs_name", "xs_tel", "cs_address", "cs_position",
                    "m_value", "b_name", "m_dingjin");
            card.put("m_image", l == null ? "" : str(l.get("m_image")));
            return ok("支付成功", card);
        });
        s.register("app_mall_dingdan", "app_dingdan_list2", r -> {
            String status = r.p("status");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> o : page(sorted(s.table("orders"), o -> str(o.get("uid")).equals(r.p("uid"))
                    && (status.equals("1") ? str(o.get("zf_status")).equals("已支付")
                    : !status.equals("0") || str(o.get("zf_status")).equals("未支付"))), r)) {
                out.add(orderItem(s, o, "id", "out_trade_no", "car_id", "car_type", "car_price", "car_dingjin", "dealer_id",
                        "zf_status"));
            }
            return ok(out);
        });
        s.register("app_mall_dingdan", "app_dingdan_del", r -> {
            Map<String, Object> o = s.find("orders", "id", r.p("id"));
            if (o == null) return fail("订单不存在");
            s.table("orders").remove(o);
            return ok("删除成功", "");
        });
        s.register("app_mall_dingdan", "app_dingdan_detail", r -> {
            Map<String, Object> o = s.find("orders", "id", r.p("id"));
            if (o == null) return fail("订单不存在");
            return ok(orderItem(s, o, "id", "out_trade_no", "trade_no", "car_type", "car_price", "car_dingjin", "buy_from",
                    "zf_status", "pay_type", "tidan_time", "buy_time"));
        });
    }

    // ---- helpers ------------------------------------------------------------------------------------------

    static String carKind(String catid) {
        return catid.equals("1") ? "xinche" : "ershouche";
    }

    static Predicate<Map<String, Object>> kind(String kind) {
        return l -> str(l.get("kind")).equals(kind);
    }

    /** column equals value, or value asks for anything. */
    static Predicate<Map<String, Object>> eq(String column, String value) {
        return row -> any(value) || str(row.get(column)).equals(value);
    }

    static List<String> distinct(List<Map<String, Object>> rows, Predicate<Map<String, Object>> filter, String column) {
        List<Map<String, Object>> ordered = new ArrayList<>(rows);
        ordered.sort((a, b) -> Integer.compare(num(a.get("id")), num(b.get("id"))));
        LinkedHashSet<String> out = new LinkedHashSet<>();
        for (Map<String, Object> row : ordered) {
            if (filter.test(row) && !str(row.get(column)).isEmpty()) out.add(str(row.get(column)));
        }
        List<String> values = new ArrayList<>(out);
        if (column.equals("price_band")) values.sort(Comparator.comparingDouble(MallActions::lowerBound));
        return values;
    }

    /** Where a price band starts: its first number, a band "…以下" before the one starting at that number. */
    private static double lowerBound(String band) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+(\\.\\d+)?").matcher(band);
        double n = m.find() ? Double.parseDouble(m.group()) : 0;
        return band.contains("以下") ? n - 0.5 : n;
    }

    /** Car models (app_sales_model, app_screen): code 400 once a page is empty. */
    private static Object models(StubServer s, StubServer.Req r, Predicate<Map<String, Object>> filter) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : page(sorted(s.table("car_models"), filter), r)) {
            Map<String, Object> c = pick(m, "id", "thumb", "ranliao", "pailiang", "zhidaojia", "jibie", "length", "width",
                    "height", "etime", "model");
            Map<String, Object> b = s.find("car_brands", "id", str(m.get("brand_id")));
            c.put("brand", b == null ? "" : str(b.get("brand")));
            out.add(c);
        }
        return out.isEmpty() ? answer("400", "没有更多数据了", out) : ok(out);
    }

    private static Object lead(StubServer s, StubServer.Req r, String kind, boolean known) {
        if (r.p("name").trim().isEmpty()) return fail("请输入您的姓名");
        if (!r.p("tel").matches("1\\d{10}")) return fail("请输入正确的手机号码");
        if (!known) return fail("车型不存在");
        Map<String, Object> l = new LinkedHashMap<>();
        l.put("kind", kind);
        for (String k : new String[]{"name", "tel", "modelid", "catid", "from"}) l.put(k, r.p(k));
        l.put("created_at", now());
        s.insert("leads", l);
        return ok("提交成功", "");
    }

    private static Map<String, Object> dealer(StubServer s, Map<String, Object> listing) {
        Map<String, Object> d = s.find("dealers", "id", str(listing.get("dealer_id")));
        return d == null ? new LinkedHashMap<>() : d;
    }

    /** Car_mall items. */
    private static List<Object> cars(StubServer s, List<Map<String, Object>> rows) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> l : rows) {
            Map<String, Object> c = pick(l, "id", "s_title", "m_name", "m_image", "m_value", "m_price", "b_name", "m_type",
                    "m_cname", "m_mileage", "m_date");
            if (str(c.get("m_price")).isEmpty()) c.put("m_price", "暂无");
            c.put("cs_sname", str(dealer(s, l).get("cs_sname")));
            out.add(c);
        }
        return out;
    }

    private static Map<String, Object> equipment(StubServer s, Map<String, Object> l) {
        Map<String, Object> e = pick(l, "id", "m_name", "m_image", "m_sort", "m_press", "m_publish_time", "b_name",
                "m_pname", "m_cname", "m_value");
        e.put("cs_sname", str(dealer(s, l).get("cs_sname")));
        return e;
    }

    private static Map<String, Object> rent(StubServer s, Map<String, Object> l) {
        Map<String, Object> e = pick(l, "id", "s_title", "m_image", "m_value", "m_biansuxiang", "m_hezai", "m_cname",
                "b_name", "m_name");
        Map<String, Object> u = s.find("users", "id", str(l.get("publisher_uid")));
        e.put("fb_name", u != null ? str(u.get("nickname")) : str(dealer(s, l).get("cs_name")));
        return e;
    }

    /** A detail object: the listing's keys (暂无 where a spec is absent), its dealer, z_hits; counts the view. */
    private static Map<String, Object> detail(StubServer s, Map<String, Object> l) {
        if (l.containsKey("id")) l.put("hits", String.valueOf(num(l.get("hits")) + 1));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", str(l.get("id")));
        for (String k : SPECS) d.put(k, "暂无");
        for (Map.Entry<String, Object> e : l.entrySet()) {
            if (e.getKey().startsWith("m_") || e.getKey().equals("s_title") || e.getKey().equals("b_name")) {
                d.put(e.getKey(), e.getValue());
            }
        }
        if (str(d.get("s_title")).equals("暂无")) d.put("s_title", "");
        d.put("focus", l.get("focus") instanceof List ? l.get("focus") : new ArrayList<>());
        d.put("z_hits", str(l.get("hits")));
        Map<String, Object> dl = dealer(s, l);
        d.putAll(pick(dl, "cs_name", "cs_sname", "cs_address", "cs_position", "cs_map", "p_name", "xs_name", "xs_tel",
                "lx_name", "lx_tel"));
        d.put("cs_id", str(dl.get("id")));
        return d;
    }

    private static Object dealerOptions(StubServer s, String kind) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("brand", distinct(s.table("dealers"), kind(kind), "brand"));
        d.put("area", distinct(s.table("dealers"), kind(kind), "area"));
        return ok(d);
    }

    private static Object dealers(StubServer s, StubServer.Req r, String kind) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> d : page(sorted(s.table("dealers"), kind(kind).and(eq("brand", r.p("brand")))
                .and(eq("area", r.p("area")))), r)) {
            out.add(pick(d, "id", "cs_logo", "cs_name", "cs_address", "xs_tel"));
        }
        return ok(out);
    }

    /** A dealer's listings by kind, and the posts about them (posts.xcid, escid or zlid names one of them). */
    private static Object dealerPage(StubServer s, StubServer.Req r, String kind) {
        Map<String, Object> d = s.find("dealers", "id", r.p("id"));
        if (d == null || !str(d.get("kind")).equals(kind)) return fail("商家不存在");
        Predicate<Map<String, Object>> own = eq("dealer_id", r.p("id"));
        List<Object> rentals = new ArrayList<>();
        for (Map<String, Object> l : sorted(s.table("listings"), kind("zulin").and(own))) rentals.add(rent(s, l));
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("model_list", cars(s, sorted(s.table("listings"), kind("xinche").and(own))));
        page.put("esc_list", cars(s, sorted(s.table("listings"), kind("ershouche").and(own))));
        page.put("zulin_list", rentals);
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (Map<String, Object> l : sorted(s.table("listings"), own)) ids.add(str(l.get("id")));
        page.put("news_list", NewsActions.news(sorted(s.table("posts"), p -> ids.contains(str(p.get("xcid")))
                || ids.contains(str(p.get("escid"))) || ids.contains(str(p.get("zlid")))), s));
        return ok(page);
    }

    /**
     * Creates the order of a pay call, or takes the unpaid one named by out_trade_no; returns it, or the reason it
     * can't. fee is what is paid now: the deposit for an RV, the price times the number for gear.
     */
    private static Object order(StubServer s, StubServer.Req r, String payType) {
        if (s.find("users", "id", r.p("uid")) == null) return "请先登录";
        if (!r.p("out_trade_no").isEmpty()) {
            Map<String, Object> o = s.find("orders", "out_trade_no", r.p("out_trade_no"));
            if (o == null || !str(o.get("uid")).equals(r.p("uid"))) return "订单不存在";
            if (str(o.get("zf_status")).equals("已支付")) return "订单已支付";
            o.put("pay_type", payType);
            return o;
        }
        Map<String, Object> l = s.find("listings", "id", r.p("car_id"));
        String type = r.p("car_type");
        if (l == null || !str(l.get("kind")).equals(type)) return "商品不存在";
        int n = Math.max(1, num(r.p("buy_num")));
        String fee;
        try {
            fee = type.equals("huwai") ? new BigDecimal(r.p("car_price")).multiply(BigDecimal.valueOf(n)).toPlainString()
                    : new BigDecimal(r.p("car_dingjin")).toPlainString();
        } catch (NumberFormatException e) {
            return "金额有误";
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("out_trade_no", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", RANDOM.nextInt(10000)));
        o.put("uid", r.p("uid"));
        o.put("car_id", r.p("car_id"));
        o.put("dealer_id", r.p("dealer_id").isEmpty() ? str(l.get("dealer_id")) : r.p("dealer_id"));
        o.put("car_type", type);
        o.put("car_price", r.p("car_price"));
        o.put("car_dingjin", r.p("car_dingjin"));
        o.put("buy_num", String.valueOf(n));
        o.put("fee", fee);
        o.put("pay_platform", r.p("pay_platform"));
        o.put("pay_type", payType);
        o.put("zf_status", "未支付");
        o.put("trade_no", "");
        o.put("tidan_time", now());
        o.put("buy_time", "");
        o.put("buy_from", r.p("pay_platform").equals("3") ? "安卓客户端" : "");
        return s.insert("orders", o);
    }

    private static void paid(Map<String, Object> order, String payType) {
        if (!str(order.get("zf_status")).equals("已支付")) {
            order.put("zf_status", "已支付");
            order.put("pay_type", payType);
            order.put("buy_time", now());
            // The trade number is made up here from the date and a random number of up to eight
            // digits, where a real payment would carry the number Alipay or WeChat Pay assigns.
            order.put("trade_no", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + Math.abs(RANDOM.nextLong() % 100000000L));
        }
    }

    private static boolean sameAmount(String a, String b) {
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b)) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** An order with its listing's names and image and its dealer's name. */
    private static Map<String, Object> orderItem(StubServer s, Map<String, Object> o, String... keys) {
        Map<String, Object> out = pick(o, keys);
        Map<String, Object> l = s.find("listings", "id", str(o.get("car_id")));
        Map<String, Object> d = s.find("dealers", "id", str(o.get("dealer_id")));
        out.put("m_name", l == null ? "" : str(l.get("m_name")));
        out.put("s_title", l == null ? "" : str(l.get("s_title")));
        out.put("m_image", l == null ? "" : str(l.get("m_image")));
        out.put("cs_name", d == null ? "" : str(d.get("cs_name")));
        return out;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return s;
        }
    }

    static String now() {
        return AccountActions.now();
    }
}
