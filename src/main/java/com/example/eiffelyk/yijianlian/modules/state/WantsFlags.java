/*
 * Holds one static refreshing flag shared by all callers; it starts false.
 */
package com.example.eiffelyk.yijianlian.modules.state;

public class WantsFlags {
    public static  boolean refreshing;
}
