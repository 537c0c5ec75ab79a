/*
 * Maps the UI locale's language to a map type code: 1 for Chinese, 0 for anything else.
 */
package com.lanrarel.util;

import android.content.Context;

import java.util.Locale;

/**
 * 通过国际化资源判断是中文还是英文
 */
public class MapTypeChecker {

    /**
     * 判断语言，中文为1，否则0
     */
    public static int getMapType(Context context) {
        return isZh(context) ? 1 : 0;
    }

    /**
     * 是否是中文
     */
    private static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Language codes are lowercase, such as "zh" or "en", so "zh" gives 1 and "en" gives 0 in
        // getMapType.
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }
}
