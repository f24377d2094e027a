package standin.server;

import standin.StandinRunner;

/**
 * Test code alone: what the payment service would report once the buyer has paid an order (online, E78 then answers
 * paid; or by partner credit, E65 then confirms). No start of the program reaches this method.
 */
public final class OrderPayments {
    private OrderPayments() {
    }

    public static void pay(String orderCode) {
        StandinServer s = StandinRunner.server();
        synchronized (s) {
            s.orders.paidAt.put(orderCode, StandinServer.time(System.currentTimeMillis()));
        }
    }
}
