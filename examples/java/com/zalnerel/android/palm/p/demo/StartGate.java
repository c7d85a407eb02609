/*
 * Boots the gate screen in a Robolectric test and prints what it shows. The host setup comes
 * first, before the activity is built, and covers storage, sound and the scanner. Then the main
 * looper is pumped until the init view is gone, and print walks the window's view tree.
 */
package com.zalnerel.android.palm.p.demo;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.api.stream.PalmScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part (storage access, the sound, the scanner stand-in plugged in),
 * launches GateModeActivity under Robolectric, runs its main looper until the idle gate screen
 * shows and prints the texts on that screen. Run with: mvn -q test -Dtest=StartGate
 */
@RunWith(RobolectricTestRunner.class)
public class StartGate {

    @Test
    public void start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("/sdcard");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Every media source is reported as 200 ms long and ready with no delay, so sound playback
        // can prepare without real audio files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        PalmScanner.plugIn(0x6204);
        GateModeActivity activity = Robolectric.buildActivity(GateModeActivity.class).setup().get();
        View initScreen = activity.findViewById(R.id.init_rl);
        // At most 500 rounds of 20 ms, about 10 s, and the print happens even if the init view
        // never goes away. idle runs what has been posted so far, and the sleep gives background
        // threads time to post more.
        for (int i = 0; i < 500 && initScreen.getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
