package standin.server;

import standin.StandinRunner;

/**
 * Test code alone: what a completed payment would do on the stand-in server. The stand-in's payment and membership
 * endpoints answer unpaid; no start of the program reaches these methods.
 */
public final class TestBilling {
    private TestBilling() {
    }

    /** Gives the account a paid VIN-query membership of 30 days with count queries a day. */
    public static void grantVinMembership(String phone, int count) {
        StandinServer s = StandinRunner.server();
        synchronized (s) {
            Account a = s.byPhone.get(phone);
            if (a == null) {
                throw new IllegalArgumentException("no account " + phone);
            }
            a.vinDaily = count;
            a.vinCount = count;
            a.vinDay = StandinServer.today();
            a.vinExpire = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        }
    }

    /** Moves an order to a status as its seller would, an order waiting for online payment counting as paid. */
    public static void setOrderStatus(int orderId, int status) {
        StandinServer s = StandinRunner.server();
        synchronized (s) {
            s.orders.sellerSetStatus(orderId, status, true);
        }
    }

    /**
     * What the payment service reports once the buyer has paid the order: the payment result then answers paid, and the partner-credit
     * confirm (orders/captcha/verify) goes through.
     */
    public static void payOrder(String orderCode) {
        StandinServer s = StandinRunner.server();
        synchronized (s) {
            s.orders.paidAt.put(orderCode, StandinServer.time(System.currentTimeMillis()));
        }
    }
}
