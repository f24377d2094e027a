/*
 * Part of the STAND-IN backend (see StandinServer): the accounts host:
 * sign-up, password login, new-device SMS authorisation, profile, addresses, suppliers,
 * phone change, password reset, push client ids, notices, permissions, dictionaries, areas, brands,
 * app version, VIN-query membership. WeChat sign-in binds the WeChat user id the app passes (the
 * WeChat service itself is not here) to an account whose phone an SMS code proved, or to the
 * logged-in account (wx-login/app-bind, a WeChat user bound to another account is refused); wx-login/remove-bind unbinds it.
 * Seeded demo accounts come from the catalogue ("accounts"): 13800000001 / demo1234,
 * 13800000002 / demo5678 and 13800000003 / demo9012 (its own permissions and has-pay: it may not
 * receive demands and has no online payment).
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static standin.server.StandinServer.csv;
import static standin.server.StandinServer.err;
import static standin.server.StandinServer.m;
import static standin.server.StandinServer.page;
import static standin.server.StandinServer.toInt;

final class Accounts {
    private final StandinServer s;
    private final Data d;
    /** phone -> WeChat user id, for a phone proved by POST wx-login/bind that has no account yet */
    private final Map<String, String> wxPending = new HashMap<>();

    Accounts(StandinServer s) {
        this.s = s;
        this.d = s.data;
        register();
    }

    void seed() {
        for (JsonObject o : Data.list(d.root, "accounts")) {
            Account a = s.newAccount(Data.s(o, "phone"), Data.s(o, "password"));
            a.name = Data.s(o, "name");
            a.areaId = Data.i(o, "areaId");
            for (String id : Data.strs(o, "suppliers")) {
                Account.Supplier sp = new Account.Supplier();
                sp.status = 1;
                sp.createdAt = StandinServer.time(System.currentTimeMillis());
                a.suppliers.put(toInt(id, 0), sp);
            }
            for (JsonObject ad : Data.list(o, "addresses")) {
                saveAddress(a, new Account.Address(), ad);
            }
        }
    }

    private void register() {
        s.on("POST", "captchas/sms", this::sendSms);
        s.on("POST", "register-new", this::registerNew);
        s.on("POST", "password-login", this::passwordLogin);
        s.on("POST", "wx-login/app", r -> {
            Account a = byWx(r.js("openId"));
            return a == null ? null : deviceLogin(r, a, r.js("device"), r.js("clientId"));
        });
        s.on("POST", "wx-login/bind", this::wxBind);
        s.on("POST", "wx-login/complete", this::wxComplete);
        s.on("POST", "wx-login/app-bind", r -> {
            Account a = r.user();
            if (r.js("openId").isEmpty()) {
                throw err("param-err", "缺少微信用户信息");
            }
            Account bound = byWx(r.js("openId"));
            if (bound != null && bound != a) {
                throw err("wx-bound", "该微信已绑定其他账号");
            }
            bindWx(a, r.js("openId"), r.js("nickname"));
            return null;
        });
        s.on("GET", "wx-login/remove-bind", r -> {
            Account a = r.user();
            if (a.wxOpenId == null) {
                throw err("wx-unbound", "当前账号未绑定微信");
            }
            bindWx(a, null, null);
            return null;
        });
        s.on("POST", "device/auth/sms", r -> {
            s.sendSms(known(r.js("phone")).phone, "deviceAuth");
            return null;
        });
        s.on("POST", "device/auth", this::deviceAuth);
        s.on("POST", "customers", this::addSupplier);
        s.on("GET", "customers/dict-types", this::dictTypes);
        s.on("GET", "addresses", r -> addresses(r.user()));
        s.on("POST", "addresses", r -> m("id", saveAddress(r.user(), new Account.Address(), r.j()).id));
        s.on("POST", "addresses/{id}/set-default", r -> {
            Account a = r.user();
            Account.Address ad = a.address(toInt(r.var("id"), 0));
            for (Account.Address x : a.addresses) {
                x.isDefault = x == ad;
            }
            return null;
        });
        s.on("POST", "addresses/{id}", r -> {
            Account a = r.user();
            return m("id", saveAddress(a, a.address(toInt(r.var("id"), 0)), r.j()).id);
        });
        s.on("DELETE", "addresses/{id}", r -> {
            Account a = r.user();
            Account.Address ad = a.address(toInt(r.var("id"), 0));
            a.addresses.remove(ad);
            if (ad.isDefault && !a.addresses.isEmpty()) {
                a.addresses.get(0).isDefault = true;
            }
            return null;
        });
        s.on("POST", "change-phone", this::changePhone);
        s.on("GET", "suppliers", this::suppliers);
        s.on("DELETE", "suppliers/{id}", r -> {
            removeSuppliers(r.user(), r.var("id"));
            return null;
        });
        s.on("DELETE", "suppliers", r -> {
            removeSuppliers(r.user(), r.js("supplierIds"));
            return null;
        });
        s.on("POST", "check-phone", r -> {
            known(r.p("phone"));
            s.checkSms(r.p("phone"), "resetPassword", r.p("smsCaptcha"));
            s.resetAllowed.add(r.p("phone"));
            return null;
        });
        s.on("GET", "check-accounts", r -> {
            Account a = r.user();
            if (!a.phone.equals(r.p("phone"))) {
                throw err("phone-err", "手机号与当前账号不符");
            }
            s.checkSms(a.phone, "checkPhone", r.p("smsCaptcha"));
            a.phoneChecked = true;
            return null;
        });
        s.on("POST", "password/reset", r -> {
            String phone = r.js("phone");
            Account a = known(phone);
            if (!s.resetAllowed.contains(phone)) {
                throw err("verify-first", "请先验证手机号");
            }
            a.password = password(r.js("password"));
            s.resetAllowed.remove(phone);
            return null;
        });
        s.on("POST", "clients/update", r -> {
            Account a = r.user();
            a.clientIds.remove(r.p("oldClientId"));
            addClient(a, r.p("newClientId"));
            return null;
        });
        s.on("POST", "clients/delete", r -> {
            r.user().clientIds.remove(r.p("clientId"));
            return null;
        });
        s.on("GET", "app-versions/check", r -> {
            JsonObject v = d.root.getAsJsonObject("version");
            return m("versionCode", Data.i(v, "versionCode"), "versionName", Data.s(v, "versionName"),
                    "changeLog", Data.s(v, "changeLog"), "isForce", v.get("isForce").getAsBoolean(),
                    "apkUrl", r.base() + Data.s(v, "apkPath"),
                    "isUpgrade", Data.i(v, "versionCode") > r.pi("versionCode", 0));
        });
        s.on("GET", "files/apk/{name}", r -> {
            if (!("files/apk/" + r.var("name")).equals(Data.s(d.root.getAsJsonObject("version"), "apkPath"))) {
                return StandinServer.Raw.json(404, m("error", "file not found"));
            }
            return StandinServer.Raw.of(200, "application/vnd.android.package-archive",
                    ("PK\u0003\u0004stand-in " + r.var("name")).getBytes(StandardCharsets.UTF_8));
        });
        s.on("GET", "alliances/payments/has-pay", r -> d.ofAccount(r.user().phone, "hasPay").getAsBoolean());
        s.on("GET", "profile", r -> {
            Account a = r.user();
            return m("id", a.id, "phone", a.phone, "name", a.name, "areaId", a.areaId,
                    "areas", d.areaText(a.areaId), "wechatBinded", a.wxOpenId != null,
                    "wechatNickname", a.wxOpenId == null ? "" : a.wxNickname);
        });
        s.on("POST", "profile", r -> {
            Account a = r.user();
            if (r.p("name").length() < 2) {
                throw err("name-err", "名称至少2个字");
            }
            // The edit screen locks an area once set and then sends areaId 0: the area stays.
            int areaId = r.pi("areaId", 0);
            a.areaId = areaId == 0 && a.areaId != 0 ? a.areaId : area(areaId);
            a.name = r.p("name");
            return null;
        });
        s.on("GET", "brands/hump", r -> d.root.get("brands"));
        s.on("GET", "company-partners/phone", r -> {
            Account a = r.user();
            partner(r.p("partnerKey"));
            return m("phone", a.phone);
        });
        s.on("GET", "dicts", r -> {
            JsonElement e = d.root.getAsJsonObject("dicts").get(r.p("type"));
            return e == null ? new ArrayList<Object>() : e;
        });
        s.on("GET", "areas", r -> d.root.get("areas"));
        s.on("GET", "staffs/permissions", r -> d.ofAccount(r.user().phone, "permissions"));
        s.on("GET", "notices", this::notices);
        s.on("POST", "notices/update", r -> {
            List<String> ids = csv(r.p("noticeIds"));
            for (Account.Notice n : r.user().notices) {
                if (ids.contains("" + n.id)) {
                    n.status = 1;
                }
            }
            return null;
        });
        s.on("GET", "services/vin", r -> d.root.get("vinServices"));
        s.on("GET", "services/vin/has", r -> vin(r.user()));
        s.on("POST", "services/vin/use", r -> {
            Account a = r.user();
            if (a.vinExpire < System.currentTimeMillis()) {
                throw err("vin-no-service", "您还未开通VIN查询服务");
            }
            if (vin(a).get("count").equals(0)) {
                throw err("vin-count-lack", "当日查询次数不足");
            }
            a.vinCount--;
            return vin(a);
        });
    }

    // ---- sign-up and sign-in ----

    private Object sendSms(StandinServer.Req r) {
        String phone = r.p("phone");
        String purpose = r.p("status");
        if (!phone.matches("1\\d{10}")) {
            throw err("phone-err", "手机号格式不正确");
        }
        boolean exists = s.byPhone.containsKey(phone);
        if (exists && (purpose.equals("register") || purpose.equals("changePhone"))) {
            throw err("phone-exists", "该手机号已注册");
        }
        if (!exists && (purpose.equals("resetPassword") || purpose.equals("checkPhone") || purpose.equals("login"))) {
            throw err("phone-unknown", "该手机号未注册");
        }
        s.sendSms(phone, purpose);
        return null;
    }

    private Object registerNew(StandinServer.Req r) {
        String phone = r.p("phone");
        if (!phone.matches("1\\d{10}")) {
            throw err("phone-err", "手机号格式不正确");
        }
        if (s.byPhone.containsKey(phone)) {
            throw err("phone-exists", "该手机号已注册");
        }
        String pwd = password(r.p("password"));
        s.checkSms(phone, "register", r.p("smsCaptcha"));
        Account a = s.newAccount(phone, pwd);
        if (r.pi("areaId", 0) > 0) {
            a.areaId = area(r.pi("areaId", 0));
        }
        a.devices.add(r.p("device"));
        addClient(a, r.p("clientId"));
        s.login(r, a);
        return user(a, true);
    }

    private Object passwordLogin(StandinServer.Req r) {
        Account a = s.byPhone.get(r.p("phone"));
        if (a == null || !a.password.equals(r.params.get("password"))) {
            throw err("login-err", "手机号或密码错误");
        }
        return deviceLogin(r, a, r.p("device"), r.p("clientId"));
    }

    /** A login from a device: the first device of an account is authorised, another one needs device/auth/sms then device/auth. */
    private Object deviceLogin(StandinServer.Req r, Account a, String device, String clientId) {
        if (a.devices.isEmpty()) {
            a.devices.add(device);
        }
        boolean authored = a.devices.contains(device);
        if (authored) {
            addClient(a, clientId);
            s.login(r, a);
        }
        return user(a, authored);
    }

    private Account byWx(String openId) {
        for (Account a : s.accounts.values()) {
            if (!openId.isEmpty() && openId.equals(a.wxOpenId)) {
                return a;
            }
        }
        return null;
    }

    private static void bindWx(Account a, String openId, String nickname) {
        a.wxOpenId = openId;
        a.wxNickname = nickname;
    }

    /** POST wx-login/bind: the SMS code proves the phone; a known phone gets the WeChat user bound, a new one (status 1) goes on to wx-login/complete. */
    private Object wxBind(StandinServer.Req r) {
        String phone = r.js("phone");
        String openId = r.js("openId");
        if (openId.isEmpty()) {
            throw err("param-err", "缺少微信用户信息");
        }
        s.checkSms(phone, "wechatBind", r.js("smsCaptcha"));
        Account a = s.byPhone.get(phone);
        if (a == null) {
            wxPending.put(phone, openId);
            return m("phone", phone, "status", 1, "deviceAuthored", false);
        }
        bindWx(a, openId, r.js("nickname"));
        return deviceLogin(r, a, r.js("device"), r.js("clientId"));
    }

    /** POST wx-login/complete: a new account for the phone proved by wx-login/bind, bound to the same WeChat user. */
    private Object wxComplete(StandinServer.Req r) {
        String phone = r.js("phone");
        if (!r.js("openId").equals(wxPending.get(phone)) || s.byPhone.containsKey(phone)) {
            throw err("verify-first", "请先验证手机号");
        }
        Account a = s.newAccount(phone, password(r.js("password")));
        a.areaId = area(r.ji("areaId", 0));
        bindWx(a, wxPending.remove(phone), r.js("nickname"));
        a.devices.add(r.js("device"));
        addClient(a, r.js("clientId"));
        s.login(r, a);
        return user(a, true);
    }

    private Object deviceAuth(StandinServer.Req r) {
        Account a = known(r.js("phone"));
        s.checkSms(a.phone, "deviceAuth", r.js("authCode"));
        a.devices.add(r.js("device"));
        s.login(r, a);
        return user(a, true);
    }

    private Map<String, Object> user(Account a, boolean authored) {
        return m("id", a.id, "phone", a.phone, "status", 0, "deviceAuthored", authored,
                "authPhone", a.phone.substring(0, 3) + "****" + a.phone.substring(7));
    }

    private Account known(String phone) {
        Account a = s.byPhone.get(phone);
        if (a == null) {
            throw err("phone-unknown", "该手机号未注册");
        }
        return a;
    }

    private static String password(String pwd) {
        if (pwd.length() < 8 || pwd.length() > 16) {
            throw err("password-err", "密码长度须为8-16位");
        }
        return pwd;
    }

    private static void addClient(Account a, String clientId) {
        if (!clientId.isEmpty() && !"null".equals(clientId)) {
            a.clientIds.add(clientId);
        }
    }

    private Object changePhone(StandinServer.Req r) {
        Account a = r.user();
        String phone = r.js("phone");
        if (!a.phoneChecked) {
            throw err("verify-first", "请先验证原手机号");
        }
        if (s.byPhone.containsKey(phone)) {
            throw err("phone-exists", "该手机号已注册");
        }
        s.checkSms(phone, "changePhone", r.js("smsCaptcha"));
        s.byPhone.remove(a.phone);
        a.phone = phone;
        s.byPhone.put(phone, a);
        a.phoneChecked = false;
        return null;
    }

    // ---- areas, addresses ----

    private int area(int id) {
        if (!d.areas.containsKey(id)) {
            throw err("area-err", "地区不存在");
        }
        return id;
    }

    private Account.Address saveAddress(Account a, Account.Address ad, JsonObject o) {
        int areaId = area(Data.i(o, "AreaId"));
        String address = Data.s(o, "Address").trim();
        String receiver = Data.s(o, "Receiver").trim();
        String phone = Data.s(o, "Phone").trim();
        if (address.isEmpty() || receiver.isEmpty() || phone.isEmpty()) {
            throw err("param-err", "请填写收货人、电话和详细地址");
        }
        ad.areaId = areaId;
        ad.address = address;
        ad.receiver = receiver;
        ad.phone = phone;
        if (ad.id == 0) {
            ad.id = s.nextId();
            a.addresses.add(ad);
        }
        if ("true".equals(Data.s(o, "IsDefault")) || a.addresses.size() == 1) {
            for (Account.Address x : a.addresses) {
                x.isDefault = x == ad;
            }
        }
        return ad;
    }

    private List<Object> addresses(Account a) {
        List<Object> out = new ArrayList<>();
        for (Account.Address ad : a.addresses) {
            Map<String, Object> row = address(ad);
            if (ad.isDefault) {
                out.add(0, row);
            } else {
                out.add(row);
            }
        }
        return out;
    }

    Map<String, Object> address(Account.Address ad) {
        int[] c = d.chain(ad.areaId);
        return m("id", ad.id, "isDefault", ad.isDefault, "areaId", ad.areaId, "areaName", d.areaName(ad.areaId),
                "cityId", c[1], "cityName", d.areaName(c[1]), "provinceId", c[0], "provinceName", d.areaName(c[0]),
                "address", ad.address, "receiver", ad.receiver, "phone", ad.phone);
    }

    // ---- suppliers ----

    private Object addSupplier(StandinServer.Req r) {
        Account a = r.user();
        JsonObject invite = d.invites.get(r.p("invitationCode").toUpperCase());
        if (invite == null) {
            throw err("code-err", "邀请码无效");
        }
        int sellerId = Data.i(invite, "sellerId");
        if (a.suppliers.containsKey(sellerId)) {
            throw err("supplier-exists", "该供应商已添加");
        }
        Account.Supplier sp = new Account.Supplier();
        sp.status = invite.get("accept").getAsBoolean() ? 1 : 0;
        sp.createdAt = StandinServer.time(System.currentTimeMillis());
        a.suppliers.put(sellerId, sp);
        String name = Data.s(d.seller(sellerId), "name");
        if (sp.status == 1) {
            s.notice(a, "供应商审核通过", name, name + "已通过您的申请，现在可以查看其报价并下单", "customer", sellerId);
        } else {
            s.notice(a, "供应商申请已提交", name, "已向" + name + "提交申请，请等待供应商审核", "customer", sellerId);
        }
        return null;
    }

    private Object suppliers(StandinServer.Req r) {
        Account a = r.user();
        String status = r.p("status");
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<Integer, Account.Supplier> e : a.suppliers.entrySet()) {
            Account.Supplier sp = e.getValue();
            if (!status.isEmpty() && !status.equals("" + sp.status)) {
                continue;
            }
            JsonObject o = d.seller(e.getKey());
            rows.add(m("supplierId", e.getKey(), "supplierName", Data.s(o, "name"), "shortName", Data.s(o, "shortName"),
                    "status", sp.status, "contacts", Data.s(o, "contacts"), "phone", Data.s(o, "phone"),
                    "areaName", d.areaText(Data.i(o, "areaId")), "address", Data.s(o, "address"),
                    "paymentDays", Data.s(o, "paymentDays"), "lineCredit", Data.s(o, "lineCredit"),
                    "paymentType", String.join(",", Data.strs(o, "paymentType")),
                    "invoiceType", String.join(",", Data.strs(o, "invoiceType")),
                    "reconciliation", "", "createdAt", sp.createdAt, "addTime", sp.createdAt));
        }
        return page(rows, r.pi("page", 1), r.pi("pageSize", 10));
    }

    private void removeSuppliers(Account a, String ids) {
        List<String> list = csv(ids);
        if (list.isEmpty()) {
            throw err("param-err", "请选择供应商");
        }
        for (String id : list) {
            a.suppliers.remove(toInt(id, 0));
        }
    }

    private Object dictTypes(StandinServer.Req r) {
        Account a = r.user();
        List<Object> out = new ArrayList<>();
        for (String id : csv(r.p("supplierIds"))) {
            int sellerId = toInt(id, 0);
            if (!a.suppliers.containsKey(sellerId)) {
                continue;
            }
            JsonObject o = d.seller(sellerId);
            Map<String, Object> row = m("supplierId", sellerId);
            for (String type : new String[]{"paymentType", "invoiceType", "deliveryType", "transportType"}) {
                List<Object> items = new ArrayList<>();
                for (String name : Data.strs(o, type)) {
                    items.add(m("Code", dictCode(type, name), "name", name));
                }
                row.put(type, items);
            }
            out.add(row);
        }
        return out;
    }

    private String dictCode(String type, String name) {
        for (JsonObject o : Data.list(d.root.getAsJsonObject("dicts"), type)) {
            if (name.equals(Data.s(o, "name"))) {
                return Data.s(o, "Code");
            }
        }
        return "";
    }

    JsonObject partner(String key) {
        for (JsonObject p : Data.list(d.root, "partners")) {
            if (Data.s(p, "key").equals(key)) {
                return p;
            }
        }
        throw err("partner-err", "未开通该金融服务");
    }

    // ---- notices, VIN membership ----

    private Object notices(StandinServer.Req r) {
        Account a = r.user();
        boolean unreadOnly = "0".equals(r.p("status"));
        List<Object> rows = new ArrayList<>();
        int unread = 0;
        for (Account.Notice n : a.notices) {
            unread += n.status == 0 ? 1 : 0;
            if (!unreadOnly || n.status == 0) {
                rows.add(m("id", n.id, "title", n.title, "subtitle", n.subtitle, "content", n.content,
                        "noticeTime", n.time, "status", n.status, "associationType", n.type, "associationId", n.assocId));
            }
        }
        Map<String, Object> out = page(rows, r.pi("page", 1), r.pi("pageSize", 20));
        out.put("unreadCount", unread);
        return out;
    }

    Map<String, Object> vin(Account a) {
        boolean has = a.vinExpire > System.currentTimeMillis();
        if (has && !StandinServer.today().equals(a.vinDay)) {
            a.vinDay = StandinServer.today();
            a.vinCount = a.vinDaily;
        }
        String expire = a.vinExpire == 0 ? "" : StandinServer.time(a.vinExpire);
        return m("has", has, "count", has ? a.vinCount : 0, "username", a.displayName(),
                "expireAt", expire, "expireDate", expire.isEmpty() ? "" : expire.substring(0, 10));
    }

    /** The VIN package of a code, or an error reply. */
    JsonObject vinPackage(String code) {
        for (Iterator<JsonElement> it = d.root.getAsJsonArray("vinServices").iterator(); it.hasNext(); ) {
            JsonObject o = it.next().getAsJsonObject();
            if (Data.s(o, "code").equals(code)) {
                return o;
            }
        }
        throw err("service-err", "服务套餐不存在");
    }
}
