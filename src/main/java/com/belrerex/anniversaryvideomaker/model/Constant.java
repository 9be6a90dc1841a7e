/*
 * Declares two static methods returning String whose bodies come from native code.
 */
package com.belrerex.anniversaryvideomaker.model;

public class Constant {
    public native static String getRKey1();
    public native static String getRKey2();

}
