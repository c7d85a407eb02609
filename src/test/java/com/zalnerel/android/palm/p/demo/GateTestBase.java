/*
 * Gives each gate test a reset process, launches GateModeActivity through a Robolectric controller
 * and reads its views by id. Nothing else runs the main looper, so posted work and scanner
 * callbacks reach the UI only inside waitUntil, and tests call it after every action whose effect
 * arrives later. endProcess tears the activity down so that its callbacks cannot run into the next
 * test.
 */
package com.zalnerel.android.palm.p.demo;

import android.app.AppOpsManager;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.api.stream.Cache;
import com.api.stream.Device;
import com.api.stream.PalmScanner;
import com.api.stream.PhoneCameraPalmManager;
import com.zalnerel.android.palm.demo.demo.base.BaseActivity;
import com.zalnerel.android.palm.demo.demo.custom.LoadingDialog;
import com.zalnerel.android.palm.demo.demo.utils.MediaPlayerHelper;
import com.zalnerel.android.palm.demo.demo.utils.ToastUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts GateModeActivity under Robolectric as the host would (storage access, the sound, the
 * scanner stand-in) and waits on its main looper. Each test starts from a fresh process state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GateTestBase {
    /**
     * Set by freshProcess. controller and activity stay null until launch is called, and
     * endProcess skips the teardown in that case.
     */
    protected Context app;
    protected ActivityController<GateModeActivity> controller;
    protected GateModeActivity activity;

    @Before
    public void freshProcess() {
        app = RuntimeEnvironment.getApplication();
        resetProcess();
        // Every MediaPlayer data source reports a 200 ms duration and no preparation delay, so
        // sounds can be prepared and played under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** The statics a new process starts with: Robolectric keeps them from test to test. */
    public static void resetProcess() {
        PalmScanner.reset();
        BaseActivity.hasPermission = false;
        GateModeActivity.isRunning = false;
        // Clearing these cached instances makes the next launch create them again instead of
        // reusing ones left over from an earlier test.
        ReflectionHelpers.setStaticField(Device.class, "mDeviceAssistant", null);
        ReflectionHelpers.setStaticField(Device.class, "mUsbManager", null);
        ReflectionHelpers.setStaticField(PhoneCameraPalmManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(LoadingDialog.class, "loadingDialog", null);
        ReflectionHelpers.setStaticField(ToastUtil.class, "toast", null);
        ReflectionHelpers.setField(MediaPlayerHelper.get(), "mediaPlayer", null);
        Cache.getInstance().reset();
    }

    @After
    public void endProcess() {
        if (controller != null) {
            // Runs the lifecycle to its end, in order, so the activity's own teardown finishes
            // before PalmScanner is reset.
            controller.pause().stop().destroy();
        }
        PalmScanner.reset();
    }

    protected void grantStorage(boolean granted) {
        // Registers an external storage directory, then sets the all-files access app op for this
        // app's uid. MODE_ERRORED counts as a refusal.
        ShadowEnvironment.addExternalDir("/sdcard");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    protected GateModeActivity launch() {
        // setup() takes the activity through create, start, post-create, resume and visible.
        controller = Robolectric.buildActivity(GateModeActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Storage granted, a scanner plugged in, the app started and on its idle gate screen. */
    protected UsbDevice startReady() {
        grantStorage(true);
        UsbDevice scanner = PalmScanner.plugIn(0x6204);
        launch();
        // Start-up is over once the init layout is gone.
        waitUntil(() -> view(R.id.init_rl).getVisibility() == View.GONE);
        return scanner;
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    protected String text(int id) {
        // The id must name a TextView in the activity's layout, otherwise the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void waitUntil(BooleanSupplier condition) {
        waitUntil(10, condition);
    }

    /**
     * Runs the main looper until the condition holds, for at most the seconds (counted in sleeps:
     * in the SDK's instrumented package the clock is Robolectric's).
     */
    public static void waitUntil(int seconds, BooleanSupplier condition) {
        // Each round idles the looper and then sleeps 20 ms, so 50 rounds make one second and 10
        // seconds gives 500 rounds. Time spent idling is not counted, so the real wait can be
        // longer.
        for (int i = 0; i < seconds * 50; i++) {
            // Runs every main-looper task already due, including tasks posted from other threads
            // since the last round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        fail("condition not reached");
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Turns the checked interrupt into an unchecked failure, so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }
}
