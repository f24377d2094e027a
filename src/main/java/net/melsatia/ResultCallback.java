/*
 * Carries a request's outcome: a string result on success or an Exception on error.
 */
package net.melsatia;

public interface ResultCallback {
    void onSuccess(String result);

    void onError(Exception e);
}
