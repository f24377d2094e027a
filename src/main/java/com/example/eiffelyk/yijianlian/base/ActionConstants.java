/*
 * Holds a single broadcast action string and a one-element array containing it.
 */
package com.example.eiffelyk.yijianlian.base;

public class ActionConstants {

    public static String actionName="com.example.eiffelyk.yijianlian.base.actionBroadcastCarts";

    public static String[] actionNames={actionName};

}
