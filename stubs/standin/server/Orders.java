/*
 * Part of the STAND-IN backend (see StandinServer): orders made from cart lines, their listing,
 * detail and status changes, partner-credit SMS confirmation, and the pay host (plus
 * the accounts host's VIN-service orders, POST services/orders and services/orders/pay). There is no payment service here:
 * pay requests are answered, but every payment result stays unpaid (status 1) and the partner
 * credit is refused, unless test code has marked the order code paid (paidAt).
 * Statuses: 1 wait seller, 8 wait partner-credit confirmation, 9 to pay, 2 to ship, 3 shipped,
 * 4 done, 5 cancelled by buyer.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.server.StandinServer.csv;
import static standin.server.StandinServer.err;
import static standin.server.StandinServer.m;
import static standin.server.StandinServer.money;
import static standin.server.StandinServer.page;
import static standin.server.StandinServer.toInt;

final class Orders {
    private static final String[] STATUS_NAMES = {"", "待卖家确认", "待发货", "待收货", "已完成", "已取消", "卖家已取消",
            "已关闭", "待授信支付", "待付款"};

    private final StandinServer s;
    private final Data d;
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    /** order code -> {buyer id, amount, name} of everything payable (parts and VIN-service orders) */
    private final Map<String, Object[]> payables = new LinkedHashMap<>();
    /** order code -> paid time, written by test code alone (src/test/java/standin/server/TestBilling) */
    final Map<String, String> paidAt = new LinkedHashMap<>();
    private int seq = 1;

    private static final class Order {
        int id;
        int buyerId;
        int sellerId;
        int status;
        int prevStatus;
        int receiverAreaId;
        String code;
        String paymentType;
        String invoiceType;
        String deliveryType;
        String transportType;
        String remarks;
        String receiver;
        String receiverPhone;
        String receiverAddress;
        String createdAt;
        String partnerKey;
        final List<int[]> lines = new ArrayList<>();
        final List<Double> prices = new ArrayList<>();
    }

    Orders(StandinServer s) {
        this.s = s;
        this.d = s.data;
        register();
    }

    private void register() {
        s.on("GET", "orders/app", r -> list(r, r.user(), csv(r.p("status")), ""));
        s.on("GET", "orders/keyWord-search", r -> list(r, r.user(), new ArrayList<String>(), r.p("keyWord")));
        s.on("GET", "orders/app/{id}", r -> row(order(r.user(), r.var("id"))));
        s.on("POST", "orders", this::create);
        s.on("POST", "orders/captcha/verify/{code}", r -> {
            Account a = r.user();
            Order o = creditOrder(a, r.var("code"));
            s.checkSms(a.phone, "order:" + o.code, r.js("captcha"));
            if (!paidAt.containsKey(o.code)) {
                throw err("pay-unpaid", "授信支付未成功");
            }
            setStatus(o, 1, "授信支付已确认", "订单" + o.code + "已完成授信支付，等待卖家确认");
            return null;
        });
        s.on("POST", "orders/captcha/{code}", r -> {
            Account a = r.user();
            s.sendSms(a.phone, "order:" + creditOrder(a, r.var("code")).code);
            return null;
        });
        s.on("POST", "orders/{id}/pay", r -> {
            Order o = order(r.user(), r.var("id"));
            if (o.status != 9) {
                throw err("status-err", "订单当前状态不能支付");
            }
            // The charge id is random and "paid" is always false here, and no payment service
            // records the charge; token-sign/pay accepts it only by checking that its order_no is
            // a known payable code.
            String charge = "ch_" + s.random(12);
            return m("url", r.base() + "pay/charges/" + charge, "dataString", StandinServer.GSON.toJson(m("id", charge,
                    "object", "charge", "order_no", o.code, "amount", Math.round(total(o) * 100), "paid", false)));
        });
        s.on("POST", "orders/{id}", this::update);
        s.on("GET", "pay/list", r -> {
            r.user();
            return d.root.get("payTypes");
        });
        s.on("POST", "token-sign/pay/{payType}", r -> {
            r.user();
            JsonObject charge;
            try {
                charge = new com.google.gson.JsonParser().parse(r.js("payData")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw err("param-err", "支付数据无效");
            }
            if (!payables.containsKey(Data.s(charge, "order_no"))) {
                throw err("order-missing", "订单不存在");
            }
            return "credential_" + r.var("payType") + "_" + Data.s(charge, "id");
        });
        s.on("GET", "token-sign/result", r -> {
            Account a = r.user();
            Map<String, Object> out = new LinkedHashMap<>();
            Object[] p = payables.get(r.p("code"));
            if (p != null && (Integer) p[0] == a.id) {
                out.put(r.p("code"), m("status", paidAt.containsKey(r.p("code")) ? 2 : 1, "finalPrice", money((Double) p[1]),
                        "name", p[2], "paidTime", paidAt.getOrDefault(r.p("code"), "")));
            }
            return out;
        });
        s.on("POST", "services/orders", r -> {
            Account a = r.user();
            JsonObject pkg = s.accountsApi.vinPackage(r.js("vinCode"));
            String code = "VS" + StandinServer.today().replace("-", "") + String.format("%04d", seq++);
            payables.put(code, new Object[]{a.id, pkg.get("price").getAsDouble() * Math.max(1, r.ji("vinCount", 1)),
                    Data.s(pkg, "name").split("\n")[0]});
            return code;
        });
        s.on("POST", "services/orders/pay", r -> {
            Account a = r.user();
            Object[] p = payables.get(r.js("orderCode"));
            if (p == null || (Integer) p[0] != a.id) {
                throw err("order-missing", "订单不存在");
            }
            String ts = "" + System.currentTimeMillis() / 1000;
            // The prepay id and the sign are random strings rather than values issued and signed
            // by the payment service, and the sign is not computed over the other fields, so a
            // client that verifies the signature or opens a real payment with these parameters
            // cannot complete it.
            return m("appid", "wx-standin", "partnerid", "standin", "prepayid", "wx" + s.random(12),
                    "package", "Sign=WXPay", "noncestr", s.random(8), "timestamp", ts, "sign", s.random(16));
        });
    }

    private Order order(Account a, String id) {
        Order o = orders.get(toInt(id, 0));
        if (o == null || o.buyerId != a.id) {
            throw err("order-missing", "订单不存在");
        }
        return o;
    }

    private Order creditOrder(Account a, String code) {
        for (Order o : orders.values()) {
            if (o.code.equals(code) && o.buyerId == a.id) {
                if (o.status != 8 || o.partnerKey.isEmpty()) {
                    throw err("status-err", "该订单无需授信支付");
                }
                return o;
            }
        }
        throw err("order-missing", "订单不存在");
    }

    private static double total(Order o) {
        double sum = 0;
        for (int i = 0; i < o.lines.size(); i++) {
            sum += o.prices.get(i) * o.lines.get(i)[1];
        }
        return sum;
    }

    // ---- listing ----

    private Object list(StandinServer.Req r, Account a, List<String> statuses, String keyWord) {
        List<Object> rows = new ArrayList<>();
        List<Order> mine = new ArrayList<>(orders.values());
        java.util.Collections.reverse(mine);
        for (Order o : mine) {
            if (o.buyerId != a.id || (!statuses.isEmpty() && !statuses.contains("" + o.status))) {
                continue;
            }
            Map<String, Object> row = row(o);
            if (keyWord.isEmpty() || StandinServer.GSON.toJson(m("c", o.code, "s", row.get("sellerName"),
                    "d", row.get("details"))).contains(keyWord)) {
                rows.add(row);
            }
        }
        return page(rows, r.pi("page", 1), r.pi("pageSize", 10));
    }

    private Map<String, Object> row(Order o) {
        JsonObject seller = d.seller(o.sellerId);
        List<Object> details = new ArrayList<>();
        int qty = 0;
        for (int i = 0; i < o.lines.size(); i++) {
            Data.Sku k = d.skus.get(o.lines.get(i)[0]);
            JsonObject p = d.part(k.oe);
            qty += o.lines.get(i)[1];
            details.add(m("id", o.lines.get(i)[2], "skuId", k.id, "sellerId", o.sellerId, "oeCode", k.oe,
                    "stdOeCode", k.code, "stdName", Data.s(p, "stdName"), "swBrand", k.brand, "property", k.property,
                    "swProductionPlace", k.place, "price", money(o.prices.get(i)), "qty", o.lines.get(i)[1],
                    "termQty", 0));
        }
        String total = money(total(o)).toPlainString();
        return m("id", o.id, "orderCode", o.code, "status", o.status, "prevStatus", o.prevStatus,
                "statusName", STATUS_NAMES[o.status], "sellerId", o.sellerId, "sellerName", Data.s(seller, "name"),
                "sellerPhone", Data.s(seller, "phone"), "totalPrice", total, "finalPrice", total,
                "totalQty", "" + qty, "finalQty", "" + qty, "categories", o.lines.size(), "createdAt", o.createdAt,
                "paymentType", o.paymentType, "invoiceType", o.invoiceType, "deliveryType", o.deliveryType,
                "transportType", o.transportType, "remarks", o.remarks, "receiver", o.receiver,
                "receiverPhone", o.receiverPhone, "receiverAddress", o.receiverAddress,
                "receiverAreaId", o.receiverAreaId, "receiverAreaName", d.areaText(o.receiverAreaId),
                "partnerKey", o.partnerKey, "partnerName", o.partnerKey.isEmpty() ? "" : Data.s(s.accountsApi.partner(o.partnerKey), "name"),
                "paidTime", "", "deliveryTime", "", "transportCompany", "", "transportNo", "", "deliverMan", "",
                "deliverPhone", "", "details", details);
    }

    // ---- placing and changing orders ----

    /** One order a seller group; a group fails as a whole (stocks-lack, price-change, not-enough). */
    private Object create(StandinServer.Req r) {
        Account a = r.user();
        Account.Address ad = a.address(r.ji("addressId", 0));
        if (!r.j().has("sellers")) {
            throw err("param-err", "请选择要下单的商品");
        }
        for (JsonElement e : r.j().getAsJsonArray("sellers")) {
            for (String id : Data.strs(e.getAsJsonObject(), "cartIds")) {
                Account.Cart c = a.cart(toInt(id, 0));
                if (c == null || c.sellerId != Data.i(e.getAsJsonObject(), "sellerCompanyId")) {
                    throw err("cart-missing", "购物车商品不存在，请刷新后重试");
                }
            }
        }
        List<Object> results = new ArrayList<>();
        for (JsonElement e : r.j().getAsJsonArray("sellers")) {
            JsonObject g = e.getAsJsonObject();
            int sellerId = Data.i(g, "sellerCompanyId");
            List<Account.Cart> carts = new ArrayList<>();
            List<String> prices = Data.strs(g, "prices");
            List<Object> lack = new ArrayList<>();
            List<Object> changed = new ArrayList<>();
            List<Object> few = new ArrayList<>();
            for (String id : Data.strs(g, "cartIds")) {
                Account.Cart c = a.cart(toInt(id, 0));
                Data.Sku k = d.skus.get(c.skuId);
                int i = carts.size();
                carts.add(c);
                Map<String, Object> detail = m("id", c.id, "skuId", k.id, "qty", c.qty, "rtQty", "" + k.stock,
                        "rtPrice", money(k.price).toPlainString(), "swMinBuyQty", "" + k.minBuy);
                if (c.qty > k.stock) {
                    lack.add(detail);
                }
                if (i < prices.size() && Math.abs(toDouble(prices.get(i)) - k.price) > 0.005) {
                    changed.add(detail);
                }
                if (c.qty < k.minBuy) {
                    few.add(detail);
                }
            }
            JsonObject seller = d.seller(sellerId);
            Map<String, Object> res = m("sellerId", sellerId, "sellerCompanyId", sellerId, "sellerName", Data.s(seller, "name"),
                    "partnerKey", Data.s(seller, "partnerKey"));
            if (carts.isEmpty()) {
                throw err("param-err", "请选择要下单的商品");
            } else if (!lack.isEmpty()) {
                res.putAll(m("code", "stocks-lack", "message", "库存不足", "status", "0", "details", lack));
            } else if (!changed.isEmpty()) {
                res.putAll(m("code", "price-change", "message", "商品价格已变化", "status", "0", "details", changed));
            } else if (!few.isEmpty()) {
                res.putAll(m("code", "not-enough", "message", "未达到最小起订量", "status", "0", "details", few));
            } else {
                Order o = place(a, ad, g, seller, carts);
                List<Object> details = new ArrayList<>();
                for (Account.Cart c : carts) {
                    details.add(cartDetail(c));
                }
                res.putAll(m("code", "ok", "message", "下单成功", "status", "1", "id", o.id, "orderCode", o.code,
                        "totalPrice", money(total(o)).toPlainString(), "details", details));
            }
            results.add(res);
        }
        return results;
    }

    private Map<String, Object> cartDetail(Account.Cart c) {
        Map<String, Object> line = s.goods.cartLine(c);
        line.put("rtQty", "" + line.get("rtQty"));
        line.put("rtPrice", "" + line.get("rtPrice"));
        line.put("swMinBuyQty", "" + line.get("swMinBuyQty"));
        return line;
    }

    private Order place(Account a, Account.Address ad, JsonObject g, JsonObject seller, List<Account.Cart> carts) {
        Order o = new Order();
        o.id = s.nextId();
        o.buyerId = a.id;
        o.sellerId = Data.i(seller, "id");
        o.code = "SO" + StandinServer.today().replace("-", "") + String.format("%04d", seq++);
        o.paymentType = pick(g, seller, "paymentType");
        o.invoiceType = pick(g, seller, "invoiceType");
        o.deliveryType = pick(g, seller, "deliveryType");
        o.transportType = pick(g, seller, "transportType");
        o.remarks = Data.s(g, "remarks");
        o.partnerKey = "";
        String partnerKey = Data.s(seller, "partnerKey");
        if (!partnerKey.isEmpty() && Data.s(s.accountsApi.partner(partnerKey), "name").equals(o.paymentType)) {
            o.partnerKey = partnerKey;
            o.status = 8;
        } else {
            o.status = "在线支付".equals(o.paymentType) ? 9 : 1;
        }
        setReceiver(o, ad);
        o.createdAt = StandinServer.time(System.currentTimeMillis());
        for (Account.Cart c : carts) {
            Data.Sku k = d.skus.get(c.skuId);
            k.stock -= c.qty;
            o.lines.add(new int[]{k.id, c.qty, s.nextId()});
            o.prices.add(k.price);
            a.carts.remove(c);
        }
        orders.put(o.id, o);
        payables.put(o.code, new Object[]{a.id, total(o), "配件订单"});
        s.notice(a, "订单已提交", Data.s(seller, "name"), "订单" + o.code + "已提交，当前状态：" + STATUS_NAMES[o.status],
                "order", o.id);
        return o;
    }

    /** The chosen type if the seller offers it, else the seller's first. */
    private static String pick(JsonObject g, JsonObject seller, String type) {
        List<String> offered = Data.strs(seller, type);
        String chosen = Data.s(g, type);
        if (offered.contains(chosen)) {
            return chosen;
        }
        if (!chosen.isEmpty() && !chosen.equals("无")) {
            throw err("type-err", "供应商不支持" + chosen);
        }
        return offered.isEmpty() ? "" : offered.get(0);
    }

    private static double toDouble(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void setReceiver(Order o, Account.Address ad) {
        o.receiver = ad.receiver;
        o.receiverPhone = ad.phone;
        o.receiverAddress = ad.address;
        o.receiverAreaId = ad.areaId;
    }

    /** Buyer actions: cancel (5), confirm receipt (4), or the same status with a new addressId. */
    private Object update(StandinServer.Req r) {
        Account a = r.user();
        Order o = order(a, r.var("id"));
        int status = r.ji("status", -1);
        if (r.j().has("remarks")) {
            o.remarks = r.js("remarks");
        }
        if (status == 5 && (o.status == 1 || o.status == 8 || o.status == 9 || (o.status == 2 && o.prevStatus == 1))) {
            for (int[] line : o.lines) {
                d.skus.get(line[0]).stock += line[1];
            }
            setStatus(o, 5, "订单已取消", "订单" + o.code + "已取消");
        } else if (status == 4 && o.status == 3) {
            setStatus(o, 4, "订单已完成", "订单" + o.code + "已确认收货");
        } else if (status == o.status && r.ji("addressId", 0) > 0) {
            if (o.status != 1) {
                throw err("status-err", "卖家已确认，不能修改收货地址");
            }
            setReceiver(o, a.address(r.ji("addressId", 0)));
            s.notice(a, "收货地址已修改", Data.s(d.seller(o.sellerId), "name"), "订单" + o.code + "的收货地址已修改", "order", o.id);
        } else if (!r.j().has("remarks") || status != o.status) {
            throw err("status-err", "订单当前状态不允许此操作");
        }
        return null;
    }

    private void setStatus(Order o, int status, String title, String content) {
        o.prevStatus = o.status;
        o.status = status;
        s.notice(s.accounts.get(o.buyerId), title, Data.s(d.seller(o.sellerId), "name"), content, "order", o.id);
    }

    void sellerSetStatus(int orderId, int status, boolean paid) {
        Order o = orders.get(orderId);
        if (o == null || status < 1 || status >= STATUS_NAMES.length) {
            throw new IllegalArgumentException("order " + orderId + " / status " + status);
        }
        if (!paid && (o.status == 8 || o.status == 9) && status >= 2 && status <= 4) {
            throw new IllegalStateException("order " + orderId + " is not paid");
        }
        setStatus(o, status, "订单状态更新", "订单" + o.code + "：" + STATUS_NAMES[status]);
    }
}
