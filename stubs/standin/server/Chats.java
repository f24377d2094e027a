/*
 * Part of the STAND-IN backend (see StandinServer): chat between accounts and sellers' staff
 * (chats/staffs/free, chats/messages (a page read marks it read), chats/messages/read, chats/qiniu-token,
 * chats/conversations, chats/conversations/delete), the im poll (im/notifications), a Qiniu-like
 * form upload (POST qiniu/upload, also POST / as Qiniu's up host root) and the file store
 * (GET files/<key>), plus the static pages page/<name> of the catalogue.
 * Message talker: 2 = the viewing account, 1 = the other side. chats/staffs/free with an account id as type (a
 * demand's company) answers that account, so a chat may go between two accounts.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.server.StandinServer.err;
import static standin.server.StandinServer.m;

/**
 * Keeps messages, upload tokens and uploaded files only in this object's own list and maps, and
 * answers the Qiniu-style form upload with no access or secret keys, so the upload side differs
 * from Qiniu's service at the token and hash steps.
 */
final class Chats {
    private static final int PAGE = 20;

    private final StandinServer s;
    private final Data d;
    private final List<Msg> messages = new ArrayList<>();
    /** upload token -> {key, deadline ms} */
    private final Map<String, Object[]> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    private static final class Msg {
        long id;
        long from;
        long to;
        int type;
        long time;
        String content;
    }

    Chats(StandinServer s) {
        this.s = s;
        this.d = s.data;
        register();
    }

    private void register() {
        s.on("POST", "chats/staffs/free", r -> {
            r.user();
            Account publisher = s.accounts.get(r.pi("type", -1));
            if (publisher != null) {
                // a demand's "company" is its publisher's account (Wants): the chat goes to that account
                return m("staff", publisher.id, "avatar", "", "nickname", publisher.displayName(), "companyId", publisher.id,
                        "companyName", "", "tel", publisher.phone);
            }
            JsonObject staff = null;
            for (JsonObject o : d.staffs) {
                if (Data.i(o, "companyId") == r.pi("type", -1) || (staff == null && Data.i(o, "companyId") == 0)) {
                    staff = o;
                }
            }
            return m("staff", Data.i(staff, "id"), "avatar", Data.s(staff, "avatar"), "nickname", Data.s(staff, "nickname"),
                    "companyId", Data.i(staff, "companyId"), "companyName", companyName(staff), "tel", Data.s(staff, "tel"));
        });
        s.on("GET", "chats/messages", r -> {
            Account a = r.user();
            long contact = StandinServer.toLong(r.p("contact"));
            long fromId = StandinServer.toLong(r.p("fromId"));
            List<Msg> hits = new ArrayList<>();
            for (Msg x : conversation(a, contact)) {
                if (fromId <= 0 || x.id < fromId) {
                    hits.add(x);
                }
            }
            Map<Long, List<Msg>> one = new LinkedHashMap<>();
            one.put(contact, hits.subList(Math.max(0, hits.size() - PAGE), hits.size()));
            // the page the reader gets is read (the app sends receipts only for polled messages)
            if (!hits.isEmpty() && hits.get(hits.size() - 1).id > readMax(a, contact)) {
                a.readMax.put(contact, hits.get(hits.size() - 1).id);
            }
            return bean(a, one);
        });
        s.on("POST", "chats/messages/read", r -> {
            Account a = r.user();
            long contact = r.jl("contact");
            long max = r.jl("maxMsgId");
            a.readMax.put(contact, Math.max(max, a.readMax.containsKey(contact) ? a.readMax.get(contact) : 0));
            return null;
        });
        s.on("GET", "chats/qiniu-token", r -> {
            Account a = r.user();
            String key = "chat/" + a.id + "/" + s.random(8) + ".jpg";
            long deadline = System.currentTimeMillis() / 1000 + 3600;
            String policy = Base64.getUrlEncoder().encodeToString(
                    StandinServer.GSON.toJson(m("scope", "chat:" + key, "deadline", deadline)).getBytes(StandardCharsets.UTF_8));
            // Qiniu builds an upload token as access key, then the HMAC-SHA1 signature of the
            // encoded put policy made with the secret key, then the policy; here the middle part
            // is random text, and upload accepts a token only by finding it in tokens, never by
            // checking a signature.
            String token = "standin:" + s.random(10) + ":" + policy;
            tokens.put(token, new Object[]{key, deadline * 1000});
            return m("url", r.base() + "files/" + key, "key", key, "token", token);
        });
        s.on("POST", "chats/messages", r -> {
            Account a = r.user();
            long to = r.jl("to");
            int type = r.ji("type", 0);
            String content = r.js("content");
            if (type != 1 && type != 2) {
                throw err("param-err", "消息类型不正确");
            }
            if (content.isEmpty() || content.length() > 2000) {
                throw err("param-err", "消息内容不能为空或超过2000字");
            }
            if (to == a.id || (staff(to) == null && !s.accounts.containsKey((int) to))) {
                throw err("contact-err", "联系人不存在");
            }
            return m("id", add(a.id, to, content, type));
        });
        s.on("GET", "chats/conversations", r -> {
            Account a = r.user();
            Map<Long, List<Msg>> last = new LinkedHashMap<>();
            for (int i = messages.size() - 1; i >= 0; i--) {
                Msg x = messages.get(i);
                long contact = other(a, x);
                if (contact != 0 && !last.containsKey(contact) && visible(a, contact, x)) {
                    List<Msg> one = new ArrayList<>();
                    one.add(x);
                    last.put(contact, one);
                }
            }
            return m("messages", bean(a, last).get("conversations"));
        });
        s.on("POST", "chats/conversations/delete", r -> {
            Account a = r.user();
            for (JsonElement e : r.json().getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                long time = StandinServer.toLong(Data.s(o, "time"));
                a.chatCut.put(StandinServer.toLong(Data.s(o, "contact")), time > 0 ? time : System.currentTimeMillis());
            }
            return null;
        });
        s.on("GET", "im/notifications", r -> {
            Account a = r.user();
            long after = StandinServer.toLong(r.p("lastMessageId"));
            Map<Long, List<Msg>> fresh = new LinkedHashMap<>();
            for (Msg x : messages) {
                if (x.to == a.id && x.id > after && visible(a, x.from, x)) {
                    if (!fresh.containsKey(x.from)) {
                        fresh.put(x.from, new ArrayList<Msg>());
                    }
                    fresh.get(x.from).add(x);
                }
            }
            return m("chats", StandinServer.GSON.toJson(bean(a, fresh)), "carts-qty-change", "" + s.goods.sumQty(a),
                    "wants-unread", "" + s.wants.unread(a));
        });
        StandinServer.Handler upload = this::upload;
        s.on("POST", "qiniu/upload", upload);
        s.on("POST", "", upload);
        s.on("GET", "files/**", r -> {
            byte[] b = files.get(r.var("**"));
            if (b == null) {
                return StandinServer.Raw.json(404, m("error", "file not found"));
            }
            String k = r.var("**").toLowerCase();
            String type = k.endsWith(".png") ? "image/png" : k.endsWith(".jpg") || k.endsWith(".jpeg") ? "image/jpeg"
                    : "application/octet-stream";
            return StandinServer.Raw.of(200, type, b);
        });
        s.on("GET", "page/{name}", r -> {
            JsonElement html = d.root.getAsJsonObject("pages").get(r.var("name"));
            if (html == null) {
                return StandinServer.Raw.of(404, "text/html; charset=utf-8", new byte[0]);
            }
            return StandinServer.Raw.of(200, "text/html; charset=utf-8", html.getAsString().getBytes(StandardCharsets.UTF_8));
        });
    }

    long add(long from, long to, String content, int type) {
        Msg x = new Msg();
        x.id = s.nextId();
        x.from = from;
        x.to = to;
        x.type = type;
        x.content = content;
        x.time = System.currentTimeMillis();
        messages.add(x);
        return x.id;
    }

    private JsonObject staff(long id) {
        for (JsonObject o : d.staffs) {
            if (Data.i(o, "id") == id) {
                return o;
            }
        }
        return null;
    }

    private String companyName(JsonObject staff) {
        int company = Data.i(staff, "companyId");
        return company == 0 ? Data.s(staff, "companyName") : Data.s(d.seller(company), "name");
    }

    private long other(Account a, Msg x) {
        return x.from == a.id ? x.to : x.to == a.id ? x.from : 0;
    }

    private boolean visible(Account a, long contact, Msg x) {
        Long cut = a.chatCut.get(contact);
        return cut == null || x.time > cut;
    }

    private List<Msg> conversation(Account a, long contact) {
        List<Msg> out = new ArrayList<>();
        for (Msg x : messages) {
            if (other(a, x) == contact && contact != 0 && visible(a, contact, x)) {
                out.add(x);
            }
        }
        return out;
    }

    /** {conversations:{"<contact>":{messages,lastReadMaxId,unreadCount,+contact info}},totalUnreadCount} */
    private Map<String, Object> bean(Account a, Map<Long, List<Msg>> byContact) {
        Map<String, Object> conversations = new LinkedHashMap<>();
        for (Map.Entry<Long, List<Msg>> e : byContact.entrySet()) {
            long contact = e.getKey();
            List<Object> list = new ArrayList<>();
            for (Msg x : e.getValue()) {
                list.add(m("id", x.id, "content", x.content, "from", x.from, "type", x.type, "createdAt", x.time,
                        "talker", x.from == a.id ? 2 : 1, "isRead", x.from == a.id || x.id <= readMax(a, contact) ? 1 : 0,
                        "avatar", avatar(x.from), "nickname", nickname(x.from)));
            }
            JsonObject staff = staff(contact);
            conversations.put("" + contact, m("messages", list, "lastReadMaxId", readMax(a, contact),
                    "unreadCount", unread(a, contact), "contact", contact, "nickname", nickname(contact),
                    "avatar", avatar(contact), "tel", staff != null ? Data.s(staff, "tel")
                            : s.accounts.containsKey((int) contact) ? s.accounts.get((int) contact).phone : "",
                    "companyId", staff == null ? contact : Data.i(staff, "companyId"),
                    "companyName", staff == null ? "" : companyName(staff)));
        }
        int total = 0;
        for (Msg x : messages) {
            total += x.to == a.id && x.id > readMax(a, x.from) && visible(a, x.from, x) ? 1 : 0;
        }
        return m("conversations", conversations, "totalUnreadCount", total);
    }

    private long readMax(Account a, long contact) {
        Long v = a.readMax.get(contact);
        return v == null ? 0 : v;
    }

    private int unread(Account a, long contact) {
        int n = 0;
        for (Msg x : conversation(a, contact)) {
            n += x.from == contact && x.id > readMax(a, contact) ? 1 : 0;
        }
        return n;
    }

    private String nickname(long id) {
        JsonObject st = staff(id);
        Account acc = s.accounts.get((int) id);
        return st != null ? Data.s(st, "nickname") : acc != null ? acc.displayName() : "";
    }

    private String avatar(long id) {
        JsonObject st = staff(id);
        return st != null ? Data.s(st, "avatar") : "";
    }

    /** Qiniu form upload: fields token, key, file; replies {key,hash} with an X-Reqid header. */
    private Object upload(StandinServer.Req r) throws Exception {
        Object[] t = tokens.get(r.p("token"));
        byte[] file = r.files.get("file");
        r.outHeaders.put("X-Reqid", s.random(8));
        if (t == null || (Long) t[1] < System.currentTimeMillis()) {
            return StandinServer.Raw.json(401, m("error", "expired token"));
        }
        if (file == null || file.length == 0 || (!r.p("key").isEmpty() && !r.p("key").equals(t[0]))) {
            return StandinServer.Raw.json(400, m("error", "file or key invalid"));
        }
        String key = (String) t[0];
        files.put(key, file);
        // The hash sent back is the URL-safe Base64 of the bare SHA-1 of the file, unlike Qiniu's
        // etag, which puts a 0x16 byte before the SHA-1 for a file of at most 4 MB, and for larger
        // files puts 0x96 before a SHA-1 of the 4 MB blocks' SHA-1s, so the two strings differ for
        // every file.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(file);
        return StandinServer.Raw.json(200, m("key", key, "hash", Base64.getUrlEncoder().encodeToString(sha1)));
    }
}
