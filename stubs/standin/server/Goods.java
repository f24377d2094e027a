/*
 * Part of the STAND-IN backend (see StandinServer): goods-stocks paths (part search by OE code or
 * keyword, sellers' offers of originals and replacements, filters, sku detail, categories), the
 * cart paths of the orders host, and the basic host's VIN record; the offers'
 * photos (catalogue skuImages, base64) are served under sku-images/<name>.
 * Offers are shown only from the buyer's accepted suppliers; seller counts cover every seller.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.server.StandinServer.csv;
import static standin.server.StandinServer.err;
import static standin.server.StandinServer.m;
import static standin.server.StandinServer.money;
import static standin.server.StandinServer.page;
import static standin.server.StandinServer.toInt;

final class Goods {
    private final StandinServer s;
    private final Data d;
    private final List<Map<String, Object>> vins = new ArrayList<>();

    Goods(StandinServer s) {
        this.s = s;
        this.d = s.data;
        register();
    }

    private void register() {
        s.on("GET", "company-skus/sellers-count", r -> {
            r.user();
            List<Object> out = new ArrayList<>();
            for (String code : csv(r.p("codes"))) {
                out.add(m("oeCode", code, "sellersCount", sellersCount(code, r.p("replMode"))));
            }
            return out;
        });
        s.on("GET", "company-skus/filters", this::filters);
        s.on("GET", "company-skus/app-search", this::appSearch);
        s.on("GET", "company-skus/{id}", this::detail);
        s.on("GET", "sku-images/{name}", r -> {
            JsonElement b = d.root.getAsJsonObject("skuImages").get(r.var("name"));
            return b == null ? StandinServer.Raw.json(404, m("error", "file not found"))
                    : StandinServer.Raw.of(200, "image/png", Base64.getDecoder().decode(b.getAsString()));
        });
        s.on("POST", "company-skus/search", this::search);
        s.on("GET", "alliances/qwp/categories", r -> {
            r.user();
            return d.root.get("categories");
        });
        s.on("GET", "carts/sum-qty", r -> sumQty(r.user()));
        s.on("GET", "carts/app", this::listCarts);
        s.on("POST", "carts/create", r -> {
            Account a = r.user();
            return m("id", addCart(a, r.ji("sellerCompanyId", 0), r.ji("skuId", 0), r.ji("qty", 0), r.js("remarks")).id);
        });
        s.on("POST", "carts/bulk", r -> {
            Account a = r.user();
            for (JsonElement e : r.json().getAsJsonArray()) {
                setQty(a, cart(a, Data.i(e.getAsJsonObject(), "id")), Data.i(e.getAsJsonObject(), "qty"));
            }
            return null;
        });
        s.on("POST", "carts/checked/{ids}", r -> {
            Account a = r.user();
            for (String id : csv(r.var("ids"))) {
                cart(a, toInt(id, 0)).checked = "true".equals(r.p("checked"));
            }
            return null;
        });
        s.on("POST", "carts/remove", r -> removeCarts(r.user(), r.p("ids")));
        s.on("POST", "carts/{id}", r -> {
            Account a = r.user();
            Account.Cart c = a.cart(toInt(r.var("id"), 0));
            if (c == null) {
                c = addCart(a, r.ji("sellerCompanyId", 0), r.ji("skuId", 0), r.ji("qty", 0), r.js("remarks"));
            } else {
                setQty(a, c, r.ji("qty", -1));
            }
            if (r.j().has("remarks")) {
                c.remarks = r.js("remarks");
            }
            return null;
        });
        s.on("DELETE", "carts/{ids}", r -> removeCarts(r.user(), r.var("ids")));
        s.on("POST", "vins/create", r -> {
            String vin = r.js("vin").toUpperCase();
            if (!vin.matches("[A-HJ-NPR-Z0-9]{17}")) {
                throw err("vin-err", "VIN码格式不正确");
            }
            vins.add(m("vin", vin, "vehBrand", r.js("vehBrand"), "vehModel", r.js("vehModel"), "time", r.js("time"),
                    "sweptVolume", r.js("sweptVolume"), "transmission", r.js("transmission")));
            return null;
        });
    }

    // ---- search ----

    private static String norm(String code) {
        return code.toUpperCase().replaceAll("[^A-Z0-9]", "");
    }

    /** Offers for the codes: replMode "" originals, "only" replacements, "both" all; matchMethod "any" = contains. */
    private List<Data.Sku> match(String codes, String matchMethod, String replMode) {
        List<Data.Sku> out = new ArrayList<>();
        for (Data.Sku k : d.skus.values()) {
            boolean mode = replMode.equals("both") || (replMode.equals("only") ? !k.original : k.original);
            if (!mode) {
                continue;
            }
            for (String c : csv(codes)) {
                String n = norm(c);
                boolean hit = matchMethod.equals("any")
                        ? norm(k.oe).contains(n) || norm(k.code).contains(n)
                        : norm(k.oe).equals(n) || norm(k.code).equals(n);
                if (hit && !n.isEmpty()) {
                    out.add(k);
                    break;
                }
            }
        }
        return out;
    }

    private int sellersCount(String code, String replMode) {
        Set<Integer> sellers = new LinkedHashSet<>();
        for (Data.Sku k : match(code, "", replMode.isEmpty() ? "both" : replMode)) {
            sellers.add(k.sellerId);
        }
        return sellers.size();
    }

    private List<Data.Sku> ofSuppliers(Account a, List<Data.Sku> skus) {
        List<Integer> mine = a.acceptedSuppliers();
        List<Data.Sku> out = new ArrayList<>();
        for (Data.Sku k : skus) {
            if (mine.contains(k.sellerId)) {
                out.add(k);
            }
        }
        return out;
    }

    private Object search(StandinServer.Req r) {
        Account a = r.user();
        if (a.acceptedSuppliers().isEmpty()) {
            throw err("no-alliances-or-suppliers", "您还没有已通过审核的供应商");
        }
        boolean repl = r.p("replMode").equals("only");
        List<String> cities = csv(r.p("cities"));
        List<String> brands = csv(r.p(repl ? "replBrands" : "brands"));
        List<String> sellers = csv(r.p("sellers"));
        List<Data.Sku> rows = new ArrayList<>();
        for (Data.Sku k : ofSuppliers(a, match(r.p("codes"), r.p("matchMethod"), r.p("replMode")))) {
            if ((cities.isEmpty() || cities.contains("" + d.sellerCity(k.sellerId)))
                    && (brands.isEmpty() || brands.contains(k.brand))
                    && (sellers.isEmpty() || sellers.contains("" + k.sellerId))) {
                rows.add(k);
            }
        }
        Comparator<Data.Sku> byPrice = Comparator.comparingDouble(k -> k.price);
        Collections.sort(rows, r.p("order").equals("price-desc") ? byPrice.reversed() : byPrice);
        double min = 0;
        List<Object> out = new ArrayList<>();
        for (Data.Sku k : rows) {
            min = out.isEmpty() ? k.price : Math.min(min, k.price);
            JsonObject seller = d.seller(k.sellerId);
            out.add(m("id", k.id, "companyId", k.sellerId, "companyName", Data.s(seller, "name"),
                    "price", money(k.price), "stockQty", k.stock, "property", k.property, "stdOeCode", k.code,
                    "swProductionPlace", k.place, "swBrand", k.brand, "bookQty", 0, "spotQty", k.stock,
                    "stockEnough", k.stock > 0, "swMinBuyQty", k.minBuy, "relation", k.original ? "original" : "replacement",
                    "swUnitName", k.unit, "unverified", false, "insurCertType", "", "phone", Data.s(seller, "phone")));
        }
        Map<String, Object> res = page(out, r.pi("page", 1), r.pi("perPage", 20));
        res.put("minPrice", money(min));
        return res;
    }

    private Object filters(StandinServer.Req r) {
        Account a = r.user();
        Map<Integer, Object> cities = new LinkedHashMap<>();
        Set<String> brands = new LinkedHashSet<>();
        Map<Integer, Object> sellers = new LinkedHashMap<>();
        for (Data.Sku k : ofSuppliers(a, match(r.p("codes"), r.p("matchMethod"), r.p("replMode")))) {
            int city = d.sellerCity(k.sellerId);
            cities.put(city, m("id", city, "name", d.areaName(city)));
            brands.add(k.brand);
            sellers.put(k.sellerId, m("id", k.sellerId, "name", Data.s(d.seller(k.sellerId), "shortName")));
        }
        List<String> targets = csv(r.p("targets").isEmpty() ? "cities,brands,sellers" : r.p("targets"));
        Map<String, Object> out = m();
        if (targets.contains("cities")) {
            out.put("cities", new ArrayList<>(cities.values()));
        }
        if (targets.contains("brands")) {
            out.put("brands", new ArrayList<>(brands));
        }
        if (targets.contains("sellers")) {
            out.put("sellers", new ArrayList<>(sellers.values()));
        }
        return out;
    }

    /** Parts by OE code (searchType "oe") or by name (otherwise), narrowed by vehModel when given. */
    private Object appSearch(StandinServer.Req r) {
        r.user();
        String key = r.p("keyword");
        String model = r.p("vehModel");
        boolean oe = r.p("searchType").equals("oe");
        if (key.isEmpty()) {
            throw err("param-err", "请输入搜索内容");
        }
        List<Object> rows = new ArrayList<>();
        for (JsonObject p : d.parts.values()) {
            String name = Data.s(p, "stdName") + " " + Data.s(p, "oeName");
            boolean hit = oe ? norm(Data.s(p, "oe")).contains(norm(key)) : name.contains(key);
            boolean fits = model.isEmpty() || model.contains(Data.s(p, "vehBrand")) || model.contains(Data.s(p, "vehicle"));
            if (hit && fits) {
                rows.add(m("oeCode", Data.s(p, "oe"), "stdName", Data.s(p, "stdName"), "oeName", Data.s(p, "oeName"),
                        "vehBrand", Data.s(p, "vehBrand"), "vehicle", Data.s(p, "vehicle"), "year", Data.s(p, "year"),
                        "image", "", "price4s", Data.s(p, "price4s"), "brandClass", Data.s(p, "brandClass"),
                        "matchWay", oe ? "oe" : "name", "source", "catalogue", "location", "",
                        "sellersCount", sellersCount(Data.s(p, "oe"), "both")));
            }
        }
        int size = Math.max(1, r.pi("perPage", 20));
        int from = Math.min((Math.max(1, r.pi("page", 1)) - 1) * size, rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private Object detail(StandinServer.Req r) {
        r.user();
        Data.Sku k = d.skus.get(toInt(r.var("id"), 0));
        if (k == null || (!r.p("sellerId").isEmpty() && r.pi("sellerId", 0) != k.sellerId)) {
            throw err("sku-missing", "商品不存在");
        }
        JsonObject p = d.part(k.oe);
        List<Object> repl = new ArrayList<>();
        if (!k.original) {
            repl.add(m("oeCode", k.oe, "stdName", Data.s(p, "stdName"), "oeName", Data.s(p, "oeName"),
                    "type", 1, "brand", Data.s(p, "vehBrand")));
        }
        Set<String> seen = new LinkedHashSet<>();
        for (Data.Sku x : match(k.oe, "", "only")) {
            if (x != k && seen.add(x.code)) {
                repl.add(m("oeCode", x.code, "stdName", Data.s(p, "stdName"), "oeName", Data.s(p, "oeName"),
                        "type", 2, "brand", x.brand));
            }
        }
        List<String> images = new ArrayList<>();
        for (String name : k.images) {
            images.add(r.base() + "sku-images/" + name);
        }
        List<Integer> alliance = new ArrayList<>();
        if (k.stock > 0) {
            alliance.add(d.root.get("allianceId").getAsInt());
        }
        return m("id", k.id, "companyId", k.sellerId, "swPartId", k.id, "partId", k.id, "property", k.property,
                "hasStock", k.stock > 0, "stockQty", k.stock, "price", money(k.price), "oeName", Data.s(p, "oeName"),
                "swUnitName", k.unit, "stdName", Data.s(p, "stdName"), "stdOeCode", k.code, "swBrand", k.brand,
                "vehSeries", Data.s(p, "vehicle"), "swProductionPlace", k.place, "swLength", "", "swWidth", "",
                "swHeight", "", "swVolume", "", "swWeight", "", "swImageUrls", "", "imageUrls", images,
                "hasStockAllianceIds", alliance, "replacements", repl, "bookQty", 0, "spotQty", k.stock,
                "stockEnough", k.stock > 0, "swMinBuyQty", k.minBuy, "relation", k.original ? "original" : "replacement");
    }

    // ---- carts ----

    int sumQty(Account a) {
        int sum = 0;
        for (Account.Cart c : a.carts) {
            sum += c.qty;
        }
        return sum;
    }

    private Account.Cart cart(Account a, int id) {
        Account.Cart c = a.cart(id);
        if (c == null) {
            throw err("cart-missing", "购物车商品不存在");
        }
        return c;
    }

    private Account.Cart addCart(Account a, int sellerId, int skuId, int qty, String remarks) {
        Data.Sku k = d.skus.get(skuId);
        if (k == null || k.sellerId != sellerId) {
            throw err("sku-missing", "商品不存在");
        }
        if (!a.acceptedSuppliers().contains(sellerId)) {
            throw err("not-supplier", "该商家还不是您的供应商");
        }
        if (qty < 1) {
            throw err("qty-err", "数量至少为1");
        }
        for (Account.Cart c : a.carts) {
            if (c.skuId == skuId) {
                c.qty += qty;
                return c;
            }
        }
        Account.Cart c = new Account.Cart();
        c.id = s.nextId();
        c.skuId = skuId;
        c.sellerId = sellerId;
        c.qty = qty;
        c.remarks = remarks;
        a.carts.add(c);
        return c;
    }

    private void setQty(Account a, Account.Cart c, int qty) {
        if (qty < 0) {
            throw err("qty-err", "数量不正确");
        }
        if (qty == 0) {
            a.carts.remove(c);
        } else {
            c.qty = qty;
        }
    }

    private Object removeCarts(Account a, String ids) {
        List<String> list = csv(ids);
        for (Iterator<Account.Cart> it = a.carts.iterator(); it.hasNext(); ) {
            if (list.contains("" + it.next().id)) {
                it.remove();
            }
        }
        return null;
    }

    Map<String, Object> cartLine(Account.Cart c) {
        Data.Sku k = d.skus.get(c.skuId);
        JsonObject p = d.part(k.oe);
        JsonObject seller = d.seller(k.sellerId);
        return m("id", c.id, "sellerId", k.sellerId, "companyId", k.sellerId, "skuId", k.id, "qty", c.qty,
                "checked", c.checked, "enabled", true, "sellerName", Data.s(seller, "name"),
                "sellerPhone", Data.s(seller, "phone"), "stdName", Data.s(p, "stdName"), "stdOeCode", k.code,
                "oeCode", k.oe, "swOeName", Data.s(p, "oeName"), "property", k.property, "swBrand", k.brand,
                "swProductionPlace", k.place, "swUnitName", k.unit, "rtPrice", money(k.price),
                "currentPrice", money(k.price), "rtQty", k.stock, "bookQty", 0, "spotQty", k.stock,
                "swMinBuyQty", k.minBuy, "stockEnough", k.stock >= c.qty, "relation", k.original ? "original" : "replacement",
                "unverified", false, "remarks", c.remarks);
    }

    /** Flat lines, or with group=seller one group a seller (with the seller's dict types when dict=true). */
    private Object listCarts(StandinServer.Req r) {
        Account a = r.user();
        List<String> ids = csv(r.p("ids"));
        boolean dict = "true".equals(r.p("dict"));
        Map<Integer, Map<String, Object>> groups = new LinkedHashMap<>();
        List<Object> flat = new ArrayList<>();
        for (Account.Cart c : a.carts) {
            if (!ids.isEmpty() && !ids.contains("" + c.id)) {
                continue;
            }
            Map<String, Object> line = cartLine(c);
            flat.add(line);
            Map<String, Object> g = groups.get(c.sellerId);
            if (g == null) {
                JsonObject seller = d.seller(c.sellerId);
                g = m("id", c.sellerId, "sellerId", c.sellerId, "sellerName", Data.s(seller, "name"),
                        "sellerPhone", Data.s(seller, "phone"), "partnerKey", Data.s(seller, "partnerKey"),
                        "areaName", d.areaText(Data.i(seller, "areaId")), "remarks", "", "enabled", true,
                        "checked", true, "carts", new ArrayList<Object>());
                if (dict) {
                    for (String type : new String[]{"paymentType", "invoiceType", "deliveryType", "transportType"}) {
                        g.put(type, Data.strs(seller, type));
                    }
                    g.put("delivery", Data.strs(seller, "deliveryType").get(0));
                    g.put("transport", Data.strs(seller, "transportType").get(0));
                }
                groups.put(c.sellerId, g);
            }
            @SuppressWarnings("unchecked")
            List<Object> lines = (List<Object>) g.get("carts");
            lines.add(line);
            g.put("checked", (Boolean) g.get("checked") && c.checked);
        }
        return "seller".equals(r.p("group")) ? new ArrayList<>(groups.values()) : flat;
    }
}
