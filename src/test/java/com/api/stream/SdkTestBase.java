/*
 * Gives each test a newly created SDK and helpers that drive it. Before each test the process
 * state is reset and Device.create gets a listener that appends every created and destroyed device
 * to two lists. plugIn relies on that listener and waits for the created list to grow, while
 * enable and enableAndStream bring a device to the state the palm features need. hear turns any
 * listener interface into a recorder, and palm, ir and rgb build the test images.
 */
package com.api.stream;

import android.content.Context;
import android.os.Looper;

import com.api.stream.bean.ImageInstance;
import com.api.stream.manager.UsbMapTable;
import com.api.stream.veinshine.DeviceImplVeinshine;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zalnerel.android.palm.p.demo.GateTestBase;
import com.zalnerel.android.palm.p.demo.Palms;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static com.zalnerel.android.palm.p.demo.GateTestBase.waitUntil;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fresh SDK statics per test and a scanner plugged in as the app does it: Device.create with a
 * listener, then the stand-in's scanner attached and its created device opened.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Context app;
    /**
     * The SDK's listener may add to these while a test reads them, hence copy-on-write lists.
     */
    protected final List<IDevice> created = new CopyOnWriteArrayList<>();
    protected final List<IDevice> destroyed = new CopyOnWriteArrayList<>();

    @Before
    public void freshProcess() {
        app = RuntimeEnvironment.getApplication();
        GateTestBase.resetProcess();
        // Failed creations are not recorded, so plugIn sees only devices that were created
        // successfully.
        Device.create(app, new Device.DeviceListener() {
            public void onDeviceCreateFailed(IDevice device) {
            }

            public void onDeviceCreatedSuccess(IDevice device, int runningCount, Map<Long, IDevice> runningDevices, UsbMapTable.DeviceType type) {
                created.add(device);
            }

            public void onDeviceDestroy(IDevice device) {
                destroyed.add(device);
            }
        }, null);
        // Runs whatever Device.create posted to the main looper before the test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void unplugAll() {
        PalmScanner.reset();
    }

    /** Plugs a scanner in and answers its device, created and opened. */
    protected DeviceImplVeinshine plugIn(int productId) {
        int before = created.size();
        PalmScanner.plugIn(productId);
        waitUntil(() -> created.size() > before);
        // The entry at index before is the first device created after this plug-in; the cast holds
        // for scanners plugged in this way.
        DeviceImplVeinshine device = (DeviceImplVeinshine) created.get(before);
        // Opening must succeed; the callback's calls go to a list that nothing reads.
        assertEquals(0, device.open(hear(IOpenCallback.class, new CopyOnWriteArrayList<>())));
        return device;
    }

    /** Enables the palm algorithm with a model folder, as the app does. */
    protected void enable(DeviceImplVeinshine device) throws Exception {
        File models = new File(app.getCacheDir(), "models");
        models.mkdirs();
        // A one-byte file is enough for enableDimPalm to accept the folder.
        Files.write(new File(models, "palm.model").toPath(), new byte[]{1});
        assertEquals(0, device.enableDimPalm(models.getPath()));
    }

    /** Enables the palm algorithm and starts an RGB_IR stream. */
    protected IStream enableAndStream(DeviceImplVeinshine device) throws Exception {
        enable(device);
        IStream stream = device.createStream(StreamType.RGB_IR);
        assertEquals(0, stream.start());
        return stream;
    }

    /** A listener that notes each call: its first argument, or the method's name when it has none. */
    protected static <T> T hear(Class<T> type, List<Object> heard) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    // Every method answers null, so the proxy suits interfaces whose methods
                    // return void or an object; a primitive return type would fail on unboxing.
                    heard.add(args == null ? method.getName() : args[0]);
                    return null;
                }));
    }

    /** The test palms of the app's tests: {ir, bgr} of the person's hand at (200, 300). */
    protected static byte[][] palm(long person, int hand) {
        return Palms.palm(person, hand, 200, 300);
    }

    protected static ImageInstance ir(byte[][] palm) {
        // palm[0] is the one-channel IR image and palm[1] the three-channel colour image, both
        // WIDTH by HEIGHT.
        return new ImageInstance(PalmScanner.WIDTH, PalmScanner.HEIGHT, palm[0], ImageInstance.ImageFormat.IMG_1C8BIT);
    }

    protected static ImageInstance rgb(byte[][] palm) {
        return new ImageInstance(PalmScanner.WIDTH, PalmScanner.HEIGHT, palm[1], ImageInstance.ImageFormat.IMG_3C8BIT);
    }

}
