/*
 * Declares ShortCutUtil with a single private static cachedPath field, initially null.
 */
package com.telsarel.moreapp;

public class ShortCutUtil {
    private static String cachedPath = null;
}
