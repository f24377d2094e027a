package standin.server;

import standin.StandinRunner;

/** Test code alone: a demand the test published, moved to an earlier day (the stand-in has no endpoint for it). */
public final class DemandDates {
    private DemandDates() {
    }

    /** Moves the demand's publishing time back by the days. */
    public static void backdate(int wantId, int days) {
        StandinServer s = StandinRunner.server();
        synchronized (s) {
            for (Wants.Want w : s.wants.wants) {
                if (w.id == wantId) {
                    w.time -= days * 24L * 3600 * 1000;
                }
            }
        }
    }
}
