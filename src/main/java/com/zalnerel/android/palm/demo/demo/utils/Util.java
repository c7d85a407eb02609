/*
 * Static helpers for a device demo app. They show centered toasts, read and set the ADB TCP port
 * property through shell commands, log display metrics and read the serial number by API level.
 * They also choose a camera frame size, start or stop Glide GIF playback and map an hour count to
 * fixed gate texts. The methods share no state and can be called in any order; the one-argument
 * toast and getScreen reach the app through the App singleton.
 */
package com.zalnerel.android.palm.demo.demo.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.zalnerel.android.palm.demo.demo.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

public class Util {


    /**
     * Uses the application context from the App singleton, so it works where no Activity is at
     * hand; the message is logged, then the toast is shown at screen center.
     */
    public static void showToast(String msg) {
        LogUtils.e("Task", "showToast msg:" + msg);
        Toast toast = Toast.makeText(App.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToast(String msg, Context context) {
        LogUtils.e("Task", "showToast msg:" + msg);
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Runs getprop and logs every output line that mentions service.adb.tcp.port, then runs
     * setprop to set that port to 5555. Only IOException is caught, and the result of the setprop
     * process is not read or checked.
     */
    public static void updateAdb() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("service.adb.tcp.port")) {
                    Log.e("ljj", line);
                }
            }
            Log.e("ljj", "1=================================");
            Runtime.getRuntime().exec("setprop service.adb.tcp.port 5555");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                // The getprop process is destroyed even when reading its output fails.
                process.destroy();
            }
        }
    }

    /**
     * Only logs the default display density and its width and height in pixels; nothing is
     * returned or stored.
     */
    public static void getScreen() {
        WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        Log.e("screnn", "density:" + metrics.densityDpi);

        //统一测试屏幕宽高
        Display display = wm.getDefaultDisplay();
        Log.e("screnn", "w:" + display.getWidth() + " h:" + display.getHeight());
    }


    /**
     * TextUtils.isEmpty treats null and "" alike and returns one fixed text for both; otherwise
     * temp is placed between a fixed prefix and suffix.
     */
    public static String getGateTipAndTemp(int forbidType, String temp) {
        if (TextUtils.isEmpty(temp)) {
            return "\u8bf7\u901a\u884c\uff5c\u672a\u68c0\u6d4b\u5230\u4f53\u6e29";
        }
        return "\u8bf7\u901a\u884c\uff5c\u4f53\u6e29\u6b63\u5e38" + temp + "\u5ea6";
    }

    /**
     * Only a Glide GifDrawable is touched; other drawables, or none, are left alone. Start is
     * called only when the GIF is stopped, and stop only when it is running, so repeated calls
     * with the same flag do nothing.
     */
    public static void controlAnimal(boolean isOpen, ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable == null) {
            return;
        }
        if (drawable instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) drawable;
            if (gifDrawable == null) {
                return;
            }
            if (isOpen) {
                if (!gifDrawable.isRunning()) {
                    gifDrawable.start();
                }
            } else {
                if (gifDrawable.isRunning()) {
                    gifDrawable.stop();
                }
            }
        }
    }

    /**
     * Chooses the serial source by API level: Build.getSerial on P and above, the Build.SERIAL
     * field on O and O_MR1, and the ro.serialno system property through reflection on N and below.
     * Any exception, such as a SecurityException from Build.getSerial without permission, is
     * printed and yields an empty string.
     */
    public static String getSerialNum() {
        String serial = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                serial = android.os.Build.getSerial();
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                serial = Build.SERIAL;
            } else {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                serial = (String) get.invoke(c, "ro.serialno");
            }
        } catch (Exception e) {
            e.printStackTrace();
            serial = "";
        }
        return serial;
    }

    /**
     * Returns {width, height} of a supported size that fits inside the requested bounds, or {0, 0}
     * when the list is empty or nothing fits.
     */
    public static int[] calculateCameraFrameSize(List<Camera.Size> supportedSizes, int requestedWidth, int requestedHeight) {
        int calculatedWidth = 0;
        int calculatedHeight = 0;
        for (int i = 0; i < supportedSizes.size(); i++) {
            Camera.Size size = supportedSizes.get(i);
            int width = size.width;
            int height = size.height;

            //如果小于摄像头输出的尺寸，则选择一个更接近摄像头输出的尺寸
            if (width <= requestedWidth && height <= requestedHeight) {
                // A fitting size replaces the best so far only if both sides are at least as
                // large, so the result can depend on list order. For a 1280x720 request and the
                // sizes 640x480, 1280x720, 1920x1080 and 800x600: 640x480 is taken, then 1280x720;
                // 1920x1080 does not fit, and 800x600 is narrower, so the result is {1280, 720}.
                if (width >= calculatedWidth && height >= calculatedHeight) {
                    calculatedWidth = width;
                    calculatedHeight = height;
                }
            }
        }
        return new int[]{calculatedWidth, calculatedHeight};
    }

    /**
     * The values 24, 48 and 72 each have their own text, and 168 and 200 share one. Any other
     * value gets the same text as 72.
     */
    public static String getForbid_GateTip(int forbidHours) {
        if (forbidHours == 24) {
            return "\u65e024\u5c0f\u65f6\u5185\u7eff\u7801\u7981\u6b62\u901a\u884c";
        } else if (forbidHours == 48) {
            return "\u65e048\u5c0f\u65f6\u5185\u7eff\u7801\u7981\u6b62\u901a\u884c";
        } else if (forbidHours == 72) {
            return "\u65e072\u5c0f\u65f6\u5185\u7eff\u7801\u7981\u6b62\u901a\u884c";
        } else if (forbidHours == 168) {
            return "\u65e07\u5929\u5185\u7eff\u7801\u7981\u6b62\u901a\u884c";
        } else if (forbidHours == 200) {
            return "\u65e07\u5929\u5185\u7eff\u7801\u7981\u6b62\u901a\u884c";
        }
        return "\u65e072\u5c0f\u65f6\u5185\u7eff\u7801\u7981\u6b62\u901a\u884c";
    }

    /**
     * Uses the same hour keys and fallback as getForbid_GateTip, but returns a second set of
     * texts.
     */
    public static String getForbid_GateTip_showText(int forbidHours) {
        if (forbidHours == 24) {
            return "\u7981\u6b62\u901a\u884c\uff5c\u65e024\u5c0f\u65f6\u5185\u7eff\u7801";
        } else if (forbidHours == 48) {
            return "\u7981\u6b62\u901a\u884c\uff5c\u65e048\u5c0f\u65f6\u5185\u7eff\u7801";
        } else if (forbidHours == 72) {
            return "\u7981\u6b62\u901a\u884c\uff5c\u65e072\u5c0f\u65f6\u5185\u7eff\u7801";
        } else if (forbidHours == 168) {
            return "\u7981\u6b62\u901a\u884c\uff5c\u65e07\u5929\u5185\u7eff\u7801";
        } else if (forbidHours == 200) {
            return "\u7981\u6b62\u901a\u884c\uff5c\u65e07\u5929\u5185\u7eff\u7801";
        }
        return "\u7981\u6b62\u901a\u884c\uff5c\u65e072\u5c0f\u65f6\u5185\u7eff\u7801";
    }

    /**
     * 168 and 200 give the same text, as in getForbid_GateTip. Any value not listed falls back to
     * the 72 text.
     */
    public static String getGateTip(int forbidHours) {
        if (forbidHours == 24) {
            return "24\u5c0f\u65f6\u5185\u7eff\u7801\u8bf7\u901a\u884c";
        } else if (forbidHours == 48) {
            return "48\u5c0f\u65f6\u5185\u7eff\u7801\u8bf7\u901a\u884c";
        } else if (forbidHours == 72) {
            return "72\u5c0f\u65f6\u5185\u7eff\u7801\u8bf7\u901a\u884c";
        } else if (forbidHours == 168) {
            return "7\u5929\u5185\u7eff\u7801\u8bf7\u901a\u884c";
        } else if (forbidHours == 200) {
            return "7\u5929\u5185\u7eff\u7801\u8bf7\u901a\u884c";
        }
        return "72\u5c0f\u65f6\u5185\u7eff\u7801\u8bf7\u901a\u884c";
    }
}
