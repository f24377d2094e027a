/*
 * Stand-in for the Getui push SDK's GTNotificationMessage (not served by any registry here): a
 * notification the push service showed. No push service here shows one.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
