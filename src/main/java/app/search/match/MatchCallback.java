package app.search.match;

import java.util.List;

/**
 * Result of one PartNameMatcher.match call, delivered on the main thread.
 */
public interface MatchCallback {
    void onMatched(List<String> results);

    void onError(Exception e);
}
