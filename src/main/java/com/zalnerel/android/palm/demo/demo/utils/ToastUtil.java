/*
 * Static helpers around a single shared Toast field.
 */
package com.zalnerel.android.palm.demo.demo.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Centred toasts. The last one shown is kept so callers can cancel it.
 */
public class ToastUtil {

    private static Toast toast;

    public static void showToastCenter(Context context, String msg, boolean isShort) {
        // A new Toast replaces the kept one without cancelling it, so getToast reaches only the
        // latest one and returns null before the first call.
        toast = Toast.makeText(context, msg, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static Toast getToast() {
        return toast;
    }
}
