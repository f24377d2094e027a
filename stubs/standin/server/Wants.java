/*
 * Part of the STAND-IN backend (see StandinServer): parts demands ("求购"). A demand is
 * published by one account and received by every other account (all hold the receive permission).
 */
package standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.server.StandinServer.err;
import static standin.server.StandinServer.m;
import static standin.server.StandinServer.toInt;

final class Wants {
    private final StandinServer s;
    private final Data d;
    final List<Want> wants = new ArrayList<>();

    static final class Want {
        int id;
        int publisherId;
        int quantity;
        int cityId;
        long time;
        boolean deleted;
        String brand;
        String description;
        final Set<Integer> readBy = new HashSet<>();
    }

    Wants(StandinServer s) {
        this.s = s;
        this.d = s.data;
        register();
    }

    void seed() {
        for (JsonObject o : Data.list(d.root, "wants")) {
            add(s.byPhone.get(Data.s(o, "phone")), Data.s(o, "brand"), Data.s(o, "description"), Data.i(o, "quantity"),
                    Data.i(o, "cityId"), System.currentTimeMillis() - Data.i(o, "daysAgo") * 24L * 3600 * 1000);
        }
    }

    private void register() {
        s.on("POST", "wants", r -> {
            Account a = r.user();
            JsonObject area = r.j().getAsJsonObject("area");
            int city = area == null ? 0 : Data.i(area, "id");
            int qty = r.ji("quantity", 0);
            if (r.js("brand").isEmpty() || r.js("description").isEmpty()) {
                throw err("param-err", "请填写品牌和需求描述");
            }
            if (qty < 1 || qty > 100) {
                throw err("param-err", "数量须为1-100");
            }
            if (d.chain(city)[1] != city || city == 0) {
                throw err("area-err", "请选择收货城市");
            }
            return item(add(a, r.js("brand"), r.js("description"), qty, city, System.currentTimeMillis()), a);
        });
        s.on("GET", "wants/published/{type}", r -> {
            Account a = r.user();
            return list(r, a, r.var("type"), true);
        });
        s.on("GET", "wants/received/{type}", r -> {
            Account a = r.user();
            return list(r, a, r.var("type"), false);
        });
        s.on("GET", "wants/last", r -> {
            Account a = r.user();
            for (int i = wants.size() - 1; i >= 0; i--) {
                Want w = wants.get(i);
                if (w.publisherId == a.id) {
                    int province = d.chain(w.cityId)[0];
                    return m("brand", w.brand, "area", m("id", w.cityId, "parent", province,
                            "childName", d.areaName(w.cityId), "parentName", d.areaName(province)));
                }
            }
            return null;
        });
        s.on("DELETE", "wants/{wantId}", r -> {
            Account a = r.user();
            for (Want w : wants) {
                if (w.id == toInt(r.var("wantId"), 0) && !w.deleted) {
                    if (w.publisherId != a.id) {
                        throw err("no-permission", "只能删除自己发布的需求");
                    }
                    w.deleted = true;
                    return null;
                }
            }
            throw err("want-missing", "需求不存在");
        });
    }

    private Want add(Account a, String brand, String description, int qty, int cityId, long time) {
        Want w = new Want();
        w.id = s.nextId();
        w.publisherId = a.id;
        w.brand = brand;
        w.description = description;
        w.quantity = qty;
        w.cityId = cityId;
        w.time = time;
        wants.add(w);
        return w;
    }

    private static boolean isToday(Want w) {
        return StandinServer.time(w.time).startsWith(StandinServer.today());
    }

    /** Own (published) or others' (received) demands of today or earlier ("history"), newest first. */
    private Object list(StandinServer.Req r, Account a, String type, boolean published) {
        if (!type.equals("today") && !type.equals("history")) {
            throw err("not-found", "接口不存在");
        }
        List<Want> hits = new ArrayList<>();
        for (int i = wants.size() - 1; i >= 0; i--) {
            Want w = wants.get(i);
            if (!w.deleted && (w.publisherId == a.id) == published && isToday(w) == type.equals("today")) {
                hits.add(w);
            }
        }
        Map<String, Object> page = StandinServer.page(hits, r.pi("page", 1), r.pi("pageSize", 10));
        List<Object> rows = new ArrayList<>();
        for (Object o : (List<?>) page.get("rows")) {
            rows.add(item((Want) o, a));
            ((Want) o).readBy.add(a.id);
        }
        page.put("rows", rows);
        return page;
    }

    private Map<String, Object> item(Want w, Account viewer) {
        Account p = s.accounts.get(w.publisherId);
        return m("wantId", w.id, "brand", w.brand, "description", w.description, "quantity", w.quantity,
                "shippingCity", d.areaText(w.cityId), "publishedAt", StandinServer.time(w.time),
                "publisher", p.displayName(), "tel", p.phone, "company", p.id, "userid", p.id,
                "hasRead", w.publisherId == viewer.id || w.readBy.contains(viewer.id) ? 1 : 0);
    }

    /** Today's demands of others the account has not yet seen. */
    int unread(Account a) {
        int n = 0;
        for (Want w : wants) {
            n += !w.deleted && w.publisherId != a.id && isToday(w) && !w.readBy.contains(a.id) ? 1 : 0;
        }
        return n;
    }
}
