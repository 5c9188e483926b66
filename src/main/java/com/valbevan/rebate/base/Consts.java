/*
 * Mutable static flags shared across the app; both start as false.
 */
package com.valbevan.rebate.base;

public class Consts {
    public static boolean IsHome;
    public static boolean SIM_ISOK = false;
}
