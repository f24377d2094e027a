/*
 * Part of the STAND-IN backend (see StandinServer): one registered account and what it owns.
 */
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Account {
    final int id;
    String phone;
    String password;
    String name = "";
    int areaId;
    final Set<String> devices = new HashSet<>();
    final Set<String> clientIds = new LinkedHashSet<>();
    final List<Address> addresses = new ArrayList<>();
    /** seller id -> supplier link */
    final Map<Integer, Supplier> suppliers = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Cart> carts = new ArrayList<>();
    /** chat contact -> highest message id read, and -> time before which the conversation was deleted */
    final Map<Long, Long> readMax = new HashMap<>();
    final Map<Long, Long> chatCut = new HashMap<>();
    /** set by a passed check of the current phone (GET check-accounts), needed to change the phone */
    boolean phoneChecked;
    /** the WeChat user id (unionid) and nickname bound by wx-login/bind, /complete or /app-bind, null when unbound (wx-login/remove-bind) */
    String wxOpenId;
    String wxNickname;
    int vinDaily;
    int vinCount;
    String vinDay = "";
    long vinExpire;

    Account(int id, String phone, String password) {
        this.id = id;
        this.phone = phone;
        this.password = password;
    }

    static final class Address {
        int id;
        boolean isDefault;
        int areaId;
        String address;
        String receiver;
        String phone;
    }

    static final class Supplier {
        int status;
        String createdAt;
    }

    static final class Notice {
        int id;
        int status;
        int assocId;
        String title;
        String subtitle;
        String content;
        String type;
        String time;
    }

    static final class Cart {
        int id;
        int skuId;
        int sellerId;
        int qty;
        boolean checked = true;
        String remarks = "";
    }

    Address address(int addressId) {
        for (Address a : addresses) {
            if (a.id == addressId) {
                return a;
            }
        }
        throw StandinServer.err("address-missing", "收货地址不存在");
    }

    Cart cart(int cartId) {
        for (Cart c : carts) {
            if (c.id == cartId) {
                return c;
            }
        }
        return null;
    }

    List<Integer> acceptedSuppliers() {
        List<Integer> out = new ArrayList<>();
        for (Map.Entry<Integer, Supplier> e : suppliers.entrySet()) {
            if (e.getValue().status == 1) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    String displayName() {
        return name.isEmpty() ? phone : name;
    }
}
