/*
 * String helpers: a shared UTF-8 charset, and an emptiness check that treats null like "".
 */
package com.ucweb.union.base.util;

import java.nio.charset.Charset;

public final class StringUtil {
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
