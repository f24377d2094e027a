package lib.sdk.api.listener;

/**
 * Outcome of the licence login; exactly one method is called.
 */
public interface LoginCallback {
    void onSuccess();

    void onError(Exception e);
}
