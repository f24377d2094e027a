/*
 * Part of the STAND-IN backend (see StandinServer): the catalogue a real backend would already
 * hold, read from catalogue.json beside this class (the classpath resource /standin/server/catalogue.json,
 * or, when run from the project directory without it on the class path, stubs/standin/server/catalogue.json).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Data {
    final JsonObject root;
    final Map<Integer, JsonObject> areas = new LinkedHashMap<>();
    final Map<Integer, JsonObject> sellers = new LinkedHashMap<>();
    final Map<String, JsonObject> parts = new LinkedHashMap<>();
    final Map<Integer, Sku> skus = new LinkedHashMap<>();
    final Map<String, JsonObject> invites = new HashMap<>();
    final List<JsonObject> staffs;

    /** One seller's offer of a part; stock changes as orders are placed and cancelled. */
    static final class Sku {
        int id;
        int sellerId;
        int stock;
        int minBuy;
        boolean original;
        double price;
        /** the OE code the offer is for, and the offer's own part code (= oe for originals) */
        String oe;
        String code;
        String brand;
        String place;
        String unit;
        String property;
        /** names of the offer's photos (served by Goods under sku-images/) */
        List<String> images;
    }

    private Data(JsonObject root) {
        this.root = root;
        for (JsonObject o : list(root, "areas")) {
            areas.put(i(o, "id"), o);
        }
        for (JsonObject o : list(root, "sellers")) {
            sellers.put(i(o, "id"), o);
        }
        for (JsonObject o : list(root, "parts")) {
            parts.put(s(o, "oe"), o);
        }
        for (JsonObject o : list(root, "invites")) {
            invites.put(s(o, "code"), o);
        }
        for (JsonObject o : list(root, "skus")) {
            Sku k = new Sku();
            k.id = i(o, "id");
            k.sellerId = i(o, "sellerId");
            k.stock = i(o, "stock");
            k.minBuy = Math.max(1, i(o, "minBuy"));
            k.original = o.get("original").getAsBoolean();
            k.price = o.get("price").getAsDouble();
            k.oe = s(o, "oe");
            k.code = o.has("code") ? s(o, "code") : k.oe;
            k.brand = s(o, "brand");
            k.place = s(o, "place");
            k.unit = s(o, "unit");
            k.property = k.original ? "原厂件" : "品牌件";
            k.images = strs(o, "images");
            skus.put(k.id, k);
        }
        staffs = list(root, "staffs");
    }

    static Data load() throws IOException {
        InputStream in = Data.class.getResourceAsStream("catalogue.json");
        if (in == null) {
            in = new FileInputStream("stubs/standin/server/catalogue.json");
        }
        try (Reader rd = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Data(new JsonParser().parse(rd).getAsJsonObject());
        }
    }

    // ---- lookups ----

    JsonObject part(String oe) {
        JsonObject p = parts.get(oe);
        return p == null ? new JsonObject() : p;
    }

    /** The seeded account's own value of key (as "hasPay", "permissions"), else the catalogue's one for every other account. */
    JsonElement ofAccount(String phone, String key) {
        for (JsonObject o : list(root, "accounts")) {
            if (s(o, "phone").equals(phone) && o.has(key)) {
                return o.get(key);
            }
        }
        return root.get(key);
    }

    JsonObject seller(int id) {
        JsonObject o = sellers.get(id);
        return o == null ? new JsonObject() : o;
    }

    String areaName(int id) {
        JsonObject a = areas.get(id);
        return a == null ? "" : s(a, "name");
    }

    /** {province, city, district} ids of an area (0 where the area is above that level). */
    int[] chain(int id) {
        int[] out = new int[3];
        JsonObject a = areas.get(id);
        while (a != null) {
            int type = i(a, "type");
            if (type >= 2 && type <= 4) {
                out[type - 2] = i(a, "id");
            }
            a = areas.get(i(a, "parenId"));
        }
        return out;
    }

    /** "省 市 区" text of an area. */
    String areaText(int id) {
        StringBuilder sb = new StringBuilder();
        for (int x : chain(id)) {
            if (x != 0) {
                sb.append(sb.length() > 0 ? " " : "").append(areaName(x));
            }
        }
        return sb.toString();
    }

    int sellerCity(int sellerId) {
        return chain(i(seller(sellerId), "areaId"))[1];
    }

    // ---- JSON access ----

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k) {
        return StandinServer.toInt(s(o, k), 0);
    }

    static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = o.get(k);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.getAsJsonObject());
            }
        }
        return out;
    }

    static List<String> strs(JsonObject o, String k) {
        List<String> out = new ArrayList<>();
        JsonElement e = o.get(k);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : (JsonArray) e) {
                out.add(x.getAsString());
            }
        }
        return out;
    }
}
