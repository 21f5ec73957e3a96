/*
 * Stand-in for the GDT action SDK's action names (not served).
 */
package com.qq.gdt.action;

public class ActionType {

    public static final String START_APP = "START_APP";
    public static final String COMPLETE_ORDER = "COMPLETE_ORDER";
    public static final String PURCHASE = "PURCHASE";
}
