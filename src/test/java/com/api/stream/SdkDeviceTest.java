/*
 * Tests DeviceImplVeinshine against scanners plugged in through PalmScanner, using helpers from
 * SdkTestBase. plugIn gives the device created for a product id, and enableAndStream gives a
 * stream that already yields frames. destroyed and created collect devices as the SDK reports
 * them. Much of the work happens on other threads, so checks poll with waitUntil, and status codes
 * such as NOT_OPEN and NOT_ENABLED are PalmScanner constants.
 */
package com.api.stream;

import android.os.Looper;

import com.api.stream.bean.CameraTemperature;
import com.api.stream.bean.DeviceInfo;
import com.api.stream.bean.HeartbeatParam;
import com.api.stream.enumclass.EnumRecognitionType;
import com.api.stream.veinshine.DeviceImplVeinshine;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.zalnerel.android.palm.p.demo.GateTestBase.waitUntil;
import static com.zalnerel.android.palm.p.demo.GateTestBase.sleep;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SdkDeviceTest extends SdkTestBase {

    @Test
    public void rebootDropsTheIrGrant() {
        DeviceImplVeinshine device = plugIn(0x6204);
        // A plugged-in scanner counts as one IR device in Cache, and a reboot that returns 0 takes
        // it out.
        assertEquals(1, Cache.getInstance().getIrDeviceListSize());
        assertEquals(0, device.reboot());
        assertEquals(0, Cache.getInstance().getIrDeviceListSize());
    }

    @Test
    public void closedDeviceIsDestroyedOnceAndAnswersNotOpen() {
        DeviceImplVeinshine first = plugIn(0x6204);
        DeviceImplVeinshine second = plugIn(0x6204);
        // Closing through Device destroys the device exactly once. A later close of it answers
        // NOT_OPEN, and it no longer appears in getDeviceRunning.
        Device.close(first);
        assertEquals(Arrays.asList(first), destroyed);
        assertEquals(PalmScanner.NOT_OPEN, first.close());
        assertFalse(Cache.getInstance().getDeviceRunning().containsValue(first));
        // The second device is destroyed by the unplug instead, off the test thread, hence the
        // wait; the list then shows both in order.
        PalmScanner.unplug(second.getIrDevice().getUsbDevice());
        waitUntil(() -> destroyed.contains(second));
        assertEquals(Arrays.asList(first, second), destroyed);
    }

    @Test
    public void removedListenerHearsOfNoNewScanner() {
        Device.removeDeviceListener();
        PalmScanner.plugIn(0x6204);
        // Idling the main looper first runs any posted attach handling, so an empty list means no
        // device was created, not that none was created yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(created.isEmpty());
    }

    @Test
    public void streamTypesAndTheLog() throws Exception {
        DeviceImplVeinshine device = plugIn(0x6204);
        assertEquals(Arrays.asList(StreamType.IR, StreamType.RGB, StreamType.RGB_IR), device.getDeviceSupportStreamType());
        IStream stream = enableAndStream(device);
        // openLog(false) starts the log afresh and openLog(true) keeps it and appends. Another
        // openLog(false) starts over, so the line count can only fall back to at most kept.
        stream.openLog(false);
        waitUntil(() -> lines(PalmScanner.logFile()) >= 3);
        stream.openLog(true);
        int kept = lines(PalmScanner.logFile());
        waitUntil(() -> lines(PalmScanner.logFile()) > kept);
        stream.openLog(false);
        assertTrue(lines(PalmScanner.logFile()) <= kept);
        device.close();
        // After close the device lists no stream types at all.
        assertTrue(device.getDeviceSupportStreamType().isEmpty());
    }

    @Test
    public void calibrationOfTheUnit() {
        CameraCalibrationParameters parameters = plugIn(0x6204).getCameraParameters();
        Intrinsic irLens = parameters.getIrIntrinsic();
        // The expected values are fixed: image size equals the frame size, there is no lens
        // distortion, the rotation is the identity and the shift is along x only.
        assertEquals(PalmScanner.WIDTH, irLens.getCols());
        assertEquals(PalmScanner.HEIGHT, irLens.getRows());
        assertArrayEquals(new float[]{560, 560}, irLens.getFocalLength(), 0);
        assertArrayEquals(new float[]{360, 512}, irLens.getPrincipalPoint(), 0);
        assertArrayEquals(new float[5], irLens.getDistortionCoeffs(), 0);
        assertArrayEquals(new float[]{580, 580}, parameters.getRgbIntrinsic().getFocalLength(), 0);
        assertArrayEquals(new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1}, parameters.getExtrinsic().getRotationMatrix(), 0);
        assertArrayEquals(new float[]{25, 0, 0}, parameters.getExtrinsic().getTranslationVector(), 0);
    }

    @Test
    public void deviceInfoNamesFallBackByDeviceType() {
        int[] productIds = {12544, 12545, 12546, 25092, 25093, 4105, 12592, 8201};
        // Names follow the product id, and the last id expects an empty name. The serial suffix is
        // i + 2, rising by one with each plug-in in this test.
        String[] names = {"HPV1", "HPV2", "HPV3", "Veinshine", "Veinshine", "Veinshine", "Veinshine", ""};
        for (int i = 0; i < productIds.length; i++) {
            DeviceInfo info = plugIn(productIds[i]).getDeviceInfo();
            assertEquals(productIds[i], info.getPid());
            assertEquals(names[i], info.getDevice_name());
            assertEquals("1.0.0", info.firmware_version);
            assertEquals("SN" + productIds[i] + "-" + (i + 2), info.serial_num);
        }
    }

    @Test
    public void factsOfTheUnit() throws Exception {
        DeviceImplVeinshine device = plugIn(0x6204);
        assertEquals("PALM-6204", device.getCameraModel());
        assertEquals("ISP-SN25092-2", device.getIspNumber());
        CameraTemperature temperature = new CameraTemperature();
        assertEquals(0, device.getCameraTemperature(temperature));
        assertEquals(PalmScanner.TEMPERATURE, temperature.irTemperature, 0);
        assertEquals(PalmScanner.TEMPERATURE, temperature.rgbTemperature, 0);
        assertEquals("", device.getAlgorithmVersion());
        // The threshold is a float, so the int status codes are compared as floats. Before
        // streaming it reads NOT_ENABLED and the algorithm version is empty.
        assertEquals(PalmScanner.NOT_ENABLED, device.getRecognitionThreshold(EnumRecognitionType.IR), 0);
        enableAndStream(device);
        assertEquals("stand-in 1.0", device.getAlgorithmVersion());
        assertEquals(0.85f, device.getRecognitionThreshold(EnumRecognitionType.RGB), 0);
        assertEquals(0.9f, device.getRecognitionThreshold(EnumRecognitionType.IR), 0);
        device.close();
        // After close the same calls answer NOT_OPEN and the model is empty.
        assertEquals(PalmScanner.NOT_OPEN, device.getRecognitionThreshold(EnumRecognitionType.IR), 0);
        assertEquals(PalmScanner.NOT_OPEN, device.getCameraTemperature(temperature));
        assertEquals("", device.getCameraModel());
    }

    @Test
    public void ledAndProximityBounds() throws Exception {
        DeviceImplVeinshine device = plugIn(0x6204);
        assertEquals(0, device.setLedMode(3));
        assertEquals(3, PalmScanner.ledMode());
        // With a distance range of 80 to 120, a palm at 140 is out of range. The frame then
        // reports 2000 and a palm width of 0, as with nothing there.
        assertEquals(0, device.setPsensorDistanceThreshold(80, 120));
        IStream stream = enableAndStream(device);
        Frames frames = stream.allocateFrames();
        byte[][] palm = palm(1, 0);
        PalmScanner.showPalm(palm[0], palm[1], 140);
        assertEquals(0, stream.getFrames(frames, 2000));
        assertEquals(0, stream.getFrames(frames, 2000));
        assertEquals(2000, frames.getFrame(1).getExtraInfo().pSensorValue[0]);
        assertEquals(0, frames.getFrame(1).getExtraInfo().palmRoi[2]);
        PalmScanner.showPalm(palm[0], palm[1], 100);
        // At 100, inside the range, the test polls until a frame carries the new distance, then
        // checks the palm rectangle.
        waitUntil(() -> stream.getFrames(frames, 2000) == 0 && frames.getFrame(1).getExtraInfo().pSensorValue[0] == 100);
        assertArrayEquals(new int[]{200, 300, 240, 240}, frames.getFrame(1).getExtraInfo().palmRoi);
    }

    @Test
    public void framesComeAgainRightAfterTheStreamRestarts() throws Exception {
        IStream stream = enableAndStream(plugIn(0x6204));
        Frames frames = stream.allocateFrames();
        for (int i = 0; i < 3; i++) {
            assertEquals(0, stream.getFrames(frames, 2000));
        }
        stream.stop();
        assertEquals(0, stream.start());
        // No polling here: the first getFrames after stop and start must already succeed within
        // its 2000 ms timeout.
        assertEquals(0, stream.getFrames(frames, 2000));
    }

    @Test
    public void licenceWrittenIsReadBack() {
        DeviceImplVeinshine device = plugIn(0x6204);
        assertEquals("", device.readLicense());
        // The written text holds a non-ASCII character, so the round trip also covers its
        // encoding.
        assertEquals(0, device.writeLicense("licence-\u00e9-42"));
        assertEquals("licence-\u00e9-42", device.readLicense());
    }

    @Test
    public void heartbeatIsHeardUntilStopped() {
        DeviceImplVeinshine device = plugIn(0x6204);
        List<Object> beats = new CopyOnWriteArrayList<>();
        HeartbeatParam param = new HeartbeatParam();
        param.interval = 50;
        assertEquals(0, device.startHeartbeat(param, hear(IHeartbeatListener.class, beats)));
        // At a 50 ms interval three beats arrive quickly. After stopHeartbeat, 300 ms (six
        // intervals) must pass with no new beat, and no beat may report false.
        waitUntil(() -> beats.size() >= 3);
        assertEquals(0, device.stopHeartbeat());
        int heard = beats.size();
        sleep(300);
        assertEquals(heard, beats.size());
        assertFalse(beats.contains(false));
    }

    @Test
    public void picturesAreSavedUntilStopped() throws Exception {
        DeviceImplVeinshine device = plugIn(0x6204);
        File folder = new File(app.getCacheDir(), "pictures");
        folder.mkdirs();
        // Saving needs an enabled stream (NOT_ENABLED before streaming) and an open device
        // (NOT_OPEN after close).
        assertEquals(PalmScanner.NOT_ENABLED, device.startSavePicture(folder.getPath(), 0, FrameType.IR_FRAME.ordinal()));
        enableAndStream(device);
        assertEquals(0, device.startSavePicture(folder.getPath(), 0, FrameType.IR_FRAME.ordinal()));
        waitUntil(() -> folder.list().length >= 2);
        assertEquals(0, device.stopSavePicture());
        String[] saved = folder.list();
        sleep(300);
        assertEquals(saved.length, folder.list().length);
        File picture = new File(folder, saved[0]);
        // Each picture is a BMP with a 54-byte header plus 3 bytes a pixel, even for IR; at 640 ×
        // 480 that would be 54 + 921,600 = 921,654 bytes.
        assertTrue(picture.getName().endsWith("_ir.bmp") && picture.length() == 54 + PalmScanner.WIDTH * 3 * PalmScanner.HEIGHT);
        List<Object> failed = new CopyOnWriteArrayList<>();
        // The target path is a file, so every write under it fails and the callback gets a path
        // inside it.
        assertEquals(0, device.startSavePicture(picture.getPath(), 0, FrameType.RGB_FRAME.ordinal(),
                hear(ISaveFailedCallback.class, failed)));
        waitUntil(() -> !failed.isEmpty());
        assertTrue(failed.get(0).toString().startsWith(picture.getPath() + "/"));
        device.close();
        assertEquals(PalmScanner.NOT_OPEN, device.startSavePicture(folder.getPath(), 0, 0));
    }

    /**
     * A log not yet created counts as 0 lines, and read errors become unchecked so the helper fits
     * inside the waitUntil lambdas.
     */
    private static int lines(File file) {
        try {
            return file.exists() ? Files.readAllLines(file.toPath()).size() : 0;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
