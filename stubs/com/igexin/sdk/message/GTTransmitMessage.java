/*
 * Stand-in for the Getui push SDK's GTTransmitMessage (not served by any registry here): a
 * pass-through message and its payload. No push service here delivers one.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private byte[] payload;

    public byte[] getPayload() {
        return payload;
    }
}
