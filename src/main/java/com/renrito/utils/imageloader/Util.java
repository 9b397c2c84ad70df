/*
 * Makes null text safe to display.
 */
package com.renrito.utils.imageloader;

public class Util {
    public static String ischecknull(String text) {
        // Null becomes "", and other text is returned unchanged.
        return text == null ? "" : text;
    }
}
