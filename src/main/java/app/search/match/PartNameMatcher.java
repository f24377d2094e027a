package app.search.match;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local fuzzy matching of a typed keyword against the car's part names. A name matches when it
 * holds all the keyword's characters in order (case ignored); names holding the keyword as one
 * piece come first, then those whose matched characters lie closest together, then shorter names.
 */
public class PartNameMatcher {
    private static final PartNameMatcher INSTANCE = new PartNameMatcher();

    /** One worker, so results arrive in the order the keywords were typed. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static PartNameMatcher getInstance() {
        return INSTANCE;
    }

    public void match(final String keyword, final String[] names, final MatchCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<String> results = find(keyword, names);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onMatched(results);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }

    private static List<String> find(String keyword, String[] names) {
        final Map<String, Integer> spans = new HashMap<>();
        List<String> results = new ArrayList<>();
        if (keyword == null || keyword.isEmpty() || names == null) {
            return results;
        }
        String key = keyword.toLowerCase(Locale.ROOT);
        for (String name : names) {
            if (name == null || spans.containsKey(name)) {
                continue;
            }
            int span = span(name.toLowerCase(Locale.ROOT), key);
            if (span >= 0) {
                spans.put(name, span);
                results.add(name);
            }
        }
        Collections.sort(results, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int bySpan = spans.get(a) - spans.get(b);
                return bySpan != 0 ? bySpan : a.length() - b.length();
            }
        });
        return results;
    }

    /**
     * Length of the stretch of name that holds key's characters in order (key's own length when
     * it occurs whole), or -1 when it does not.
     */
    private static int span(String name, String key) {
        if (name.contains(key)) {
            return key.length();
        }
        int best = -1;
        for (int start = name.indexOf(key.charAt(0)); start >= 0;
                start = name.indexOf(key.charAt(0), start + 1)) {
            int pos = start;
            for (int i = 1; i < key.length() && pos >= 0; i++) {
                pos = name.indexOf(key.charAt(i), pos + 1);
            }
            if (pos < 0) {
                break;
            }
            if (best < 0 || pos - start + 1 < best) {
                best = pos - start + 1;
            }
        }
        return best;
    }
}
