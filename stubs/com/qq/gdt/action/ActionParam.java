/*
 * Stand-in for the GDT action SDK's parameter names (not served).
 */
package com.qq.gdt.action;

public class ActionParam {

    public static class Key {
        public static final String PURCHASE_PRICE = "value";
    }
}
