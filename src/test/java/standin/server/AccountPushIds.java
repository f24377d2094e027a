package standin.server;

import java.util.HashSet;
import java.util.Set;

import standin.StandinRunner;

/** Test code alone: the push client ids the stand-in server keeps for an account (login and clients/update add one, clients/delete removes it). */
public final class AccountPushIds {
    private AccountPushIds() {
    }

    public static Set<String> of(String phone) {
        StandinServer s = StandinRunner.server();
        synchronized (s) {
            return new HashSet<>(s.byPhone.get(phone).clientIds);
        }
    }
}
