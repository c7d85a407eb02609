/*
 * Application subclass that stores a static reference to itself in onCreate and, at startup,
 * passes the locale from LanguageUtils.getLocale to TTsUtils.setLanguage.
 */
package com.zalnerel.android.palm.demo.demo;

import android.app.Application;

import com.blankj.utilcode.util.LogUtils;
import com.zalnerel.android.palm.demo.demo.utils.LanguageUtils;
import com.zalnerel.android.palm.demo.demo.utils.TTsUtils;

public class App extends Application {

    public static boolean bInitOpenCV = false;
    /**
     * Assigned only in onCreate, so getInstance returns null if called before the application
     * object is created.
     */
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        initOpenCV();

        TTsUtils.setLanguage(LanguageUtils.getLocale(this));

        LogUtils.d("testpalm", "Application onCreate()");
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Returns the current value of bInitOpenCV without changing it; onCreate ignores the result.
     */
    private static boolean initOpenCV() {
        if (bInitOpenCV) {
            return true;
        }
        return bInitOpenCV;
    }
}
