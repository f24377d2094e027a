/*
 * Stand-in for the Getui push SDK's GTCmdMessage (not served by any registry here): the result of
 * a push command. No push service here delivers one.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
