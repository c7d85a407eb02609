/*
 * Created when the class loads; anything posted to it from any thread runs on the main thread in
 * order.
 */
package com.zalnerel.android.palm.demo.demo.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A shared Handler on the main looper.
 */
public class TaskUtils {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static Handler handler() {
        return handler;
    }
}
