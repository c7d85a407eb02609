/*
 * Stores the app's chosen language and applies it to a context's resources: a Locale is saved as
 * Gson JSON in private SharedPreferences under a fixed key and read back with Chinese as the
 * fallback. updateLocale compares the requested locale with the first locale of the current
 * configuration and, only when they differ, applies it and then saves it.
 */
package com.zalnerel.android.palm.demo.demo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Locale;

public class LanguageUtils {

    private final static String LOCALE_SP = "LOCALE_SP";

    private final static String LOCALE_SP_KEY = "LOCALE_SP_KEY";

    public final static Locale LOCALE_CHINESE = Locale.CHINESE;

    public final static Locale LOCALE_ENGLISH = Locale.ENGLISH;

    public final static Locale LOCALE_RUSSIAN = new Locale("ru");

    /**
     * 获取保存的 Locale，未保存或解析失败时返回中文
     */
    public static Locale getLocale(Context context) {
        // This stays the result when fromJson throws, because the assignment is then skipped; a
        // null parse result is handled by the check below.
        Locale locale = Locale.CHINESE;

        SharedPreferences sp = context.getSharedPreferences(LOCALE_SP, Context.MODE_PRIVATE);
        String json = sp.getString(LOCALE_SP_KEY, "");
        Gson gson = new Gson();
        try {
            locale = gson.fromJson(json, Locale.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        if (locale == null) {
            locale = Locale.CHINESE;
        }
        return locale;
    }

    /**
     * 保存 Locale
     */
    public static void setLocale(Context context, Locale locale) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences(LOCALE_SP, Context.MODE_PRIVATE)
                .edit();
        Gson gson = new Gson();
        String json = gson.toJson(locale);
        editor.putString(LOCALE_SP_KEY, json);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getLocale already sees the new value.
        editor.apply();
    }

    /**
     * 更新 Locale
     * @return 是否进行了更新
     */
    public static boolean updateLocale(Context context, Locale locale) {
        if (needUpdateLocale(context, locale)) {
            Configuration configuration = context.getResources().getConfiguration();
            configuration.setLocale(locale);
            context.getResources().updateConfiguration(configuration,
                    context.getResources().getDisplayMetrics());
            setLocale(context, locale);
            return true;
        }
        return false;
    }

    /**
     * 判断传入的 Locale 是否与当前 Locale 不同
     */
    public static boolean needUpdateLocale(Context context, Locale locale) {
        // A null locale never triggers an update; equality compares the whole locale, not only the
        // language, so current en_US against requested en returns true.
        return locale != null && !getCurrentLocale(context).equals(locale);
    }

    /**
     * 获取当前 Locale
     */
    public static Locale getCurrentLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }
}
