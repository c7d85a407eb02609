package com.api.stream;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.api.stream.bean.CaptureFrame;
import com.api.stream.bean.ExtraFrameInfo;
import com.api.stream.enumclass.Hint;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plain stand-in for the USB palm scanner and its native library (test compile only). The SDK's
 * Java code runs as written; the shadows beside this file replace its native methods and call into
 * the units here. The stand-in's rules:
 * <ul>
 * <li>Host side: {@link #plugIn} a scanner of vendor 0x3251 (with USB permission and the attach
 * broadcast), {@link #unplug} it (detach broadcast), {@link #showPalm} an IR image (720x1024, 1 byte
 * a pixel), an RGB image (720x1024, B,G,R bytes) and a distance in mm, {@link #takePalmAway},
 * read the {@link #ledMode} last set, {@link #makeFaulty} (creation, opening or the palm algorithm
 * refused).</li>
 * <li>A unit is created for a plugged scanner (found by its USB file name) or, with no USB file
 * name, for the phone camera mode, which has no camera frames.</li>
 * <li>Frames: while the stream is started and the scanner plugged in, a frame set every 66 ms
 * (~15 a second), RGB and IR, 720x1024, each with a new ExtraFrameInfo. Nothing shown: dark frames,
 * palmRoi all 0, pSensorValue[0] 2000. A palm shown: its images, palmRoi = [x, y, w, h] of the IR
 * pixels at 128 or more, pSensorValue[0] = its distance. A palm outside the distance bounds last set
 * by setPsensorDistanceThreshold counts as not shown. getFrames waits up to its timeout for the
 * next set; stopping the stream releases it at once, and a destroyed stream gives none.</li>
 * <li>Algorithm: an image's palm is the box of its pixels whose gray ((B+G+R)/3 for RGB) is 128 or
 * more; its feature is the 8x8 grid of mean grays over that box (64 bytes), empty when there is no
 * such pixel. The hand (palmType) is 0, left, when the IR palm's left half is brighter than its
 * right half, else 1, right. compareFeatureScore(a, b, c, d): rgbScore from a against c, irScore
 * from b against d, each 1 - mean |difference| / 255 for two features of the same non-zero length,
 * else 0. Thresholds: 0.85 for RGB, 0.9 for IR. enableDimPalm(path) succeeds only when path is a
 * folder holding a file. registerPalm fails (270373) when the IR image shows no palm.</li>
 * <li>Capture: after capturePalm, a palm held within 50-150 mm for 3 frame sets is delivered once
 * through captureFrameCallback with both images, the ROI, features and hand; it must be taken away
 * before the next. capturePalmOnce stops after its one delivery. Each frame set while capturing
 * gives a hint: NO_PALM_DETECTED, PALM_TOO_FAR, PALM_TOO_CLOSE, HOLD_STILL or REMOVE_PALM.</li>
 * <li>Licences stay in force: phonePalmInitAlgorithm always refuses, getLicenseFromServer (a
 * licence server) always refuses; readLicense returns what writeLicense stored on the unit.</li>
 * </ul>
 */
public final class PalmScanner {
    public static final int WIDTH = 720;
    public static final int HEIGHT = 1024;
    public static final int CREATE_FAILED = 135169;
    public static final int OPEN_FAILED = 135170;
    public static final int MODEL_REFUSED = 270370;
    public static final int NO_FRAME = 270372;
    public static final int NO_PALM = 270373;
    private static final int HOLD_FRAMES = 3;
    private static final byte[] DARK_IR = new byte[WIDTH * HEIGHT];
    private static final byte[] DARK_RGB = new byte[WIDTH * HEIGHT * 3];
    private static final Map<String, UsbDevice> PLUGGED = new ConcurrentHashMap<>();
    private static final Map<Long, Unit> UNITS = new ConcurrentHashMap<>();
    private static final AtomicLong HANDLES = new AtomicLong(0x1000);
    private static volatile Palm shown;
    private static volatile Fault fault = Fault.NONE;
    private static volatile int ledMode = -1;
    private static int nextDevNum = 2;

    public enum Fault { NONE, CREATE, OPEN, ALGORITHM }

    private PalmScanner() {
    }

    // ---------------------------------------------------------------- host side

    /** Plugs a scanner in with USB permission granted and sends the attach broadcast. */
    public static UsbDevice plugIn(int productId) {
        Application app = RuntimeEnvironment.getApplication();
        String serial = "SN" + productId + "-" + nextDevNum;
        UsbDevice usbDevice = new UsbDevice.Builder(String.format("/dev/bus/usb/001/%03d", nextDevNum++),
                0x3251, productId, 0, 0, 0, "Stand-in", "Palm Scanner", "1.00",
                new UsbConfiguration[]{new UsbConfiguration(1, "palm", 0, 100)}, serial,
                false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
        PLUGGED.put(usbDevice.getDeviceName(), usbDevice);
        shadowOf((UsbManager) app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usbDevice, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, usbDevice));
        return usbDevice;
    }

    /** Unplugs the scanner: its frames stop, and the detach broadcast is sent. */
    public static void unplug(UsbDevice usbDevice) {
        Application app = RuntimeEnvironment.getApplication();
        PLUGGED.remove(usbDevice.getDeviceName());
        shadowOf((UsbManager) app.getSystemService(UsbManager.class)).removeUsbDevice(usbDevice);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, usbDevice));
    }

    /** Holds a palm in front of the scanner: IR 1 byte a pixel, RGB as B,G,R, distance in mm. */
    public static void showPalm(byte[] ir, byte[] bgr, int distanceMm) {
        shown = new Palm(ir, bgr, distanceMm);
    }

    public static void takePalmAway() {
        shown = null;
    }

    /** The LED mode last set on any unit, -1 before any. */
    public static int ledMode() {
        return ledMode;
    }

    public static void makeFaulty(Fault newFault) {
        fault = newFault;
    }

    /** A fresh host: no scanner plugged in, no palm, no fault, every unit stopped. */
    public static void reset() {
        for (Unit unit : UNITS.values()) {
            unit.stopStream();
        }
        UNITS.clear();
        PLUGGED.clear();
        shown = null;
        fault = Fault.NONE;
        ledMode = -1;
    }

    // ---------------------------------------------------------------- native side

    public static int create(BaseDeviceImpl device, String usbFs, int productId, String serial) {
        if (fault == Fault.CREATE || (!usbFs.isEmpty() && !PLUGGED.containsKey(usbFs))) {
            return CREATE_FAILED;
        }
        Unit unit = new Unit(HANDLES.incrementAndGet(), usbFs, productId, serial);
        UNITS.put(unit.handle, unit);
        device.mDeviceHandle = unit.handle;
        return 0;
    }

    public static Unit unit(long handle) {
        return UNITS.get(handle);
    }

    public static Unit unitOfStream(long streamHandle) {
        for (Unit unit : UNITS.values()) {
            if (unit.streamHandle == streamHandle) {
                return unit;
            }
        }
        return null;
    }

    public static int open(long handle) {
        Unit unit = unit(handle);
        if (unit == null) {
            return 135180;
        }
        return fault == Fault.OPEN ? OPEN_FAILED : 0;
    }

    public static int close(long handle) {
        Unit unit = UNITS.remove(handle);
        if (unit == null) {
            return 135180;
        }
        unit.stopStream();
        return 0;
    }

    public static int enableAlgorithm(long handle, String modelDir) {
        File[] files = modelDir == null ? null : new File(modelDir).listFiles(File::isFile);
        return fault != Fault.ALGORITHM && files != null && files.length > 0 ? 0 : MODEL_REFUSED;
    }

    public static int setLed(long handle, int mode) {
        if (unit(handle) == null) {
            return 135180;
        }
        ledMode = mode;
        return 0;
    }

    /** The box [x, y, w, h] of the pixels whose gray is 128 or more; all 0 when there is none. */
    public static int[] palmBox(byte[] image, int bytesPerPixel) {
        int left = WIDTH, top = HEIGHT, right = -1, bottom = -1;
        if (image != null) {
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    if (gray(image, bytesPerPixel, y * WIDTH + x) >= 128) {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                    }
                }
            }
        }
        return right < 0 ? new int[4] : new int[]{left, top, right - left + 1, bottom - top + 1};
    }

    /** The 8x8 grid of mean grays over the palm box; empty when the image shows no palm. */
    public static byte[] feature(byte[] image, int bytesPerPixel) {
        int[] box = palmBox(image, bytesPerPixel);
        if (box[2] == 0) {
            return new byte[0];
        }
        long[] sums = new long[64];
        long[] counts = new long[64];
        for (int y = box[1]; y < box[1] + box[3]; y++) {
            for (int x = box[0]; x < box[0] + box[2]; x++) {
                int cell = (y - box[1]) * 8 / box[3] * 8 + (x - box[0]) * 8 / box[2];
                sums[cell] += gray(image, bytesPerPixel, y * WIDTH + x);
                counts[cell]++;
            }
        }
        byte[] feature = new byte[64];
        for (int i = 0; i < 64; i++) {
            feature[i] = (byte) (counts[i] == 0 ? 0 : sums[i] / counts[i]);
        }
        return feature;
    }

    /** 0 (left) when the IR palm's left half is brighter than its right half, else 1 (right). */
    public static int hand(byte[] irFeature) {
        int left = 0, right = 0;
        for (int i = 0; i < irFeature.length; i++) {
            if (i % 8 < 4) {
                left += irFeature[i] & 0xff;
            } else {
                right += irFeature[i] & 0xff;
            }
        }
        return left > right ? 0 : 1;
    }

    public static float similarity(byte[] a, byte[] b) {
        if (a == null || b == null || a.length == 0 || a.length != b.length) {
            return 0;
        }
        long diff = 0;
        for (int i = 0; i < a.length; i++) {
            diff += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        }
        return 1 - diff / (255f * a.length);
    }

    public static float threshold(int level) {
        return level == 0 ? 0.85f : 0.9f;
    }

    private static int gray(byte[] image, int bytesPerPixel, int pixel) {
        if (bytesPerPixel == 1) {
            return image[pixel] & 0xff;
        }
        int i = pixel * 3;
        return ((image[i] & 0xff) + (image[i + 1] & 0xff) + (image[i + 2] & 0xff)) / 3;
    }

    /** What is held in front of the scanner, with its IR palm box worked out once. */
    private static final class Palm {
        final byte[] ir;
        final byte[] bgr;
        final int distance;
        final int[] roi;

        Palm(byte[] ir, byte[] bgr, int distance) {
            this.ir = ir;
            this.bgr = bgr;
            this.distance = distance;
            this.roi = palmBox(ir, 1);
        }
    }

    /** One frame set as the unit took it. */
    private static final class Shot {
        final long seq;
        final byte[] rgb;
        final byte[] ir;
        final int[] roi;
        final int distance;

        Shot(long seq, Palm palm) {
            this.seq = seq;
            this.rgb = palm == null ? DARK_RGB : palm.bgr;
            this.ir = palm == null ? DARK_IR : palm.ir;
            this.roi = palm == null ? new int[4] : palm.roi.clone();
            this.distance = palm == null ? 2000 : palm.distance;
        }
    }

    /** A created device: its stream clock, capture state, LED and licence store. */
    public static final class Unit {
        private static Field frameList;
        public final long handle;
        public final String usbFs;
        public final int productId;
        public final String serial;
        public volatile long streamHandle;
        public volatile int psLow = 0;
        public volatile int psHigh = Integer.MAX_VALUE;
        public volatile byte[] license = new byte[0];
        private Thread clock;
        private Shot latest;
        private long delivered;
        // capture
        private volatile boolean capturing;
        private boolean once;
        private int held;
        private boolean captured;
        private Consumer<CaptureFrame> captureSink;
        private BiConsumer<Integer, HashMap<Integer, Float>> hintSink;

        Unit(long handle, String usbFs, int productId, String serial) {
            this.handle = handle;
            this.usbFs = usbFs;
            this.productId = productId;
            this.serial = serial;
        }

        public long createStream(int type) {
            if (type != 0 && type != 1 && type != 5) {
                return -1;
            }
            streamHandle = HANDLES.incrementAndGet();
            return streamHandle;
        }

        public synchronized int startStream() {
            if (clock == null) {
                clock = new Thread(this::tick, "palm-scanner-" + handle);
                clock.setDaemon(true);
                clock.start();
            }
            return 0;
        }

        /** Stops the clock and releases a getFrames that waits for the next set. */
        public synchronized void stopStream() {
            capturing = false;
            if (clock != null) {
                clock.interrupt();
                clock = null;
            }
            notifyAll();
        }

        public synchronized void capture(boolean once, Consumer<CaptureFrame> captureSink,
                                  BiConsumer<Integer, HashMap<Integer, Float>> hintSink) {
            this.once = once;
            this.captureSink = captureSink;
            this.hintSink = hintSink;
            this.held = 0;
            this.captured = false;
            this.capturing = true;
        }

        public void stopCapture() {
            capturing = false;
        }

        /** Waits up to timeoutMs for a frame set newer than the last one handed out. */
        public int getFrames(Frames frames, int timeoutMs) {
            Shot shot;
            synchronized (this) {
                try {
                    if (latest == null || latest.seq <= delivered) {
                        wait(timeoutMs);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                if (latest == null || latest.seq <= delivered) {
                    return NO_FRAME;
                }
                shot = latest;
                delivered = shot.seq;
            }
            fill(frames, shot);
            return 0;
        }

        private void tick() {
            long seq = 0;
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    Thread.sleep(66);
                    if (!PLUGGED.containsKey(usbFs)) {
                        continue;
                    }
                    Palm palm = shown;
                    if (palm != null && (palm.distance < psLow || palm.distance > psHigh)) {
                        palm = null;
                    }
                    Shot shot = new Shot(++seq, palm);
                    synchronized (this) {
                        latest = shot;
                        notifyAll();
                    }
                    if (capturing) {
                        captureStep(shot);
                    }
                }
            } catch (InterruptedException e) {
                // stream stopped
            }
        }

        private void captureStep(Shot shot) {
            Hint hint;
            boolean palmSeen = shot.roi[2] > 0;
            if (!palmSeen) {
                hint = Hint.NO_PALM_DETECTED;
                held = 0;
                captured = false;
            } else if (captured) {
                hint = Hint.REMOVE_PALM;
            } else if (shot.distance > 150) {
                hint = Hint.PALM_TOO_FAR;
                held = 0;
            } else if (shot.distance < 50) {
                hint = Hint.PALM_TOO_CLOSE;
                held = 0;
            } else {
                hint = Hint.HOLD_STILL;
                held++;
            }
            HashMap<Integer, Float> stageScores = new HashMap<>();
            stageScores.put(0, Math.min(1f, held / (float) HOLD_FRAMES));
            hintSink.accept(hint.ordinal(), stageScores);
            if (hint == Hint.HOLD_STILL && held >= HOLD_FRAMES) {
                captured = true;
                if (once) {
                    capturing = false;
                }
                captureSink.accept(captureFrame(shot, stageScores));
            }
        }

        private static CaptureFrame captureFrame(Shot shot, HashMap<Integer, Float> stageScores) {
            CaptureFrame frame = new CaptureFrame();
            frame.rgbCols = frame.irCols = WIDTH;
            frame.rgbRows = frame.irRows = HEIGHT;
            frame.rgbData = shot.rgb;
            frame.irData = shot.ir;
            frame.palmRectX = shot.roi[0];
            frame.palmRectY = shot.roi[1];
            frame.palmRectW = shot.roi[2];
            frame.palmRectH = shot.roi[3];
            frame.palmCenterRectX = shot.roi[0] + shot.roi[2] / 4;
            frame.palmCenterRectY = shot.roi[1] + shot.roi[3] / 4;
            frame.palmCenterRectW = shot.roi[2] / 2;
            frame.palmCenterRectH = shot.roi[3] / 2;
            frame.rgbFeature = feature(shot.rgb, 3);
            frame.irFeature = feature(shot.ir, 1);
            frame.palmType = hand(frame.irFeature);
            frame.stageScores = stageScores;
            return frame;
        }

        @SuppressWarnings("unchecked")
        private static void fill(Frames frames, Shot shot) {
            long now = System.currentTimeMillis();
            Frame rgb = new Frame(WIDTH, HEIGHT, (int) shot.seq, shot.rgb.length, 3, now, 36.5f, FrameType.RGB_FRAME);
            Frame ir = new Frame(WIDTH, HEIGHT, (int) shot.seq, shot.ir.length, 1, now, 36.5f, FrameType.IR_FRAME);
            rgb.mRawData = shot.rgb;
            ir.mRawData = shot.ir;
            rgb.mStreamType = ir.mStreamType = frames.mStreamType;
            ExtraFrameInfo info = new ExtraFrameInfo();
            info.palmRoi = shot.roi;
            info.pSensorValue[0] = shot.distance;
            try {
                if (frameList == null) {
                    frameList = Frames.class.getDeclaredField("mFrameList");
                    frameList.setAccessible(true);
                }
                List<Frame> list = (List<Frame>) frameList.get(frames);
                list.add(rgb);
                list.add(ir);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            frames.mFrameCount = 2;
            frames.extraInfo = info;
        }
    }
}
