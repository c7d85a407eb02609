package com.api.stream;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.api.stream.bean.CaptureFrame;
import com.api.stream.bean.ClientPalmOutput;
import com.api.stream.bean.ExtraFrameInfo;
import com.api.stream.bean.ExtractOutput;
import com.api.stream.bean.ImageInstance;
import com.api.stream.enumclass.Hint;
import com.api.stream.manager.UsbMapTable;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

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
 * refused), read the {@link #logFile}.</li>
 * <li>A unit is created for a plugged scanner (found by its USB file name) or, with no USB file
 * name, for the phone camera mode, which has no camera frames.</li>
 * <li>Frames: while the stream is started and the scanner plugged in, a frame set every 66 ms
 * (~15 a second), RGB and IR, 720x1024, each with a new ExtraFrameInfo. Nothing shown: dark frames,
 * palmRoi all 0, pSensorValue[0] 2000. A palm shown: its images, palmRoi = [x, y, w, h] of the IR
 * pixels at 128 or more, pSensorValue[0] = its distance. A palm outside the distance bounds last set
 * by setPsensorDistanceThreshold counts as not shown. The unit numbers its frame sets, rising across
 * restarts of its stream. getFrames waits up to its timeout for the next set; stopping the stream
 * releases it at once and drops a set not handed out, and a destroyed stream gives none.</li>
 * <li>Algorithm: an image's palm is the box of its pixels whose gray ((B+G+R)/3 for RGB) is 128 or
 * more; its feature is the 8x8 grid of mean grays over that box (64 bytes), empty when there is no
 * such pixel. The hand (palmType) is 0, left, when the IR palm's left half is brighter than its
 * right half, else 1, right. compareFeatureScore(a, b, c, d): rgbScore from a against c, irScore
 * from b against d, each 1 - mean |difference| / 255 for two features of the same non-zero length,
 * else 0. Thresholds: 0.85 for RGB, 0.9 for IR. enableDimPalm(path) succeeds only when path is a
 * folder holding a file. registerPalm answers NOT_OPEN (135180) with no unit, NOT_ENABLED (270369)
 * without the algorithm and fails (270373) when the IR image shows no palm.</li>
 * <li>Capture: after capturePalm, a palm held within 50-150 mm for 3 frame sets is delivered once
 * through captureFrameCallback with both images, the ROI, features and hand; it must be taken away
 * before the next. capturePalmOnce stops after its one delivery. Each frame set while capturing
 * gives a hint: NO_PALM_DETECTED, PALM_TOO_FAR, PALM_TOO_CLOSE, HOLD_STILL or REMOVE_PALM.</li>
 * <li>Licences stay in force: phonePalmInitAlgorithm always refuses (MODEL_REFUSED), so the phone
 * unit's algorithm is never enabled; getLicenseFromServer (a licence server) always refuses with
 * ""; readLicense returns what writeLicense stored on the unit (ISO-8859-1).</li>
 * <li>Calls on a unit that is not there (closed, or never created) answer NOT_OPEN (135180), ""
 * or nothing.</li>
 * <li>Facts: stream types IR, RGB and RGB_IR (codes 0, 1, 5); camera model "PALM-" and the
 * product id in hex; ISP number "ISP-" and the serial; camera temperatures 36.5 C, as its frames
 * report. reboot stops the unit's stream and capture and answers 0.</li>
 * <li>Calibration, the unit's stand-in optics: each lens sees 720x1024 with its principal point at
 * the centre (360, 512), focal length 560 px (IR) and 580 px (RGB), no distortion (5 zeros); the
 * RGB camera sits 25 mm beside the IR one, unrotated (identity rotation, translation [25, 0, 0]).
 * A calibration object reads all 0 until a unit fills it.</li>
 * <li>Features from images (extractPalmFeaturesFromImg, the palm server calls): each image is read
 * by its format (IMG_1C8BIT as IR, IMG_3C8BIT as RGB) by the algorithm's rules above; they need the
 * algorithm enabled (else NOT_ENABLED, 270369) and a palm on at least one image (else NO_PALM);
 * the hand comes from the IR feature, else the RGB one.</li>
 * <li>Palm server (PalmServer): createPalmClient makes the unit a client when its first two
 * strings (key and server address) are non-empty. registerToServer and queryFeatureIdFromServer
 * send the images' features (the extra byte arrays are not used); deleteId removes a registered
 * id. Without a client they answer PalmServer.NO_CLIENT.</li>
 * <li>Heartbeat: every interval ms (at least 1) the listener hears whether the unit's scanner is
 * still plugged in, until stopHeartbeat or the unit closes.</li>
 * <li>Saving pictures: between startSavePicture and stopSavePicture each frame set the unit takes
 * is written into the folder path as 24-bit BMP files "SEQ_ir.bmp" (frameType IR_FRAME),
 * "SEQ_rgb.bmp" (RGB_FRAME) or both (any other), SEQ the frame set's number; imageType is not
 * used. A file that cannot be written is told to the failure callback, when one is given, by its
 * path. nativeSaveBitmap writes one such BMP (format 0: 1 byte a pixel, else B,G,R), nothing when
 * the data is short or the path cannot be written.</li>
 * <li>Upgrade: the unit refuses an empty or missing file (UPGRADE_REFUSED); otherwise it takes the
 * file in 1 KiB blocks, 20 ms each, reports the percent taken after each block, then the final
 * event 0.</li>
 * <li>Log: openLog(append) starts the library's log, {@link #logFile}, afresh or appended to; it
 * then gets a line for each frame set any unit takes.</li>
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
    public static final int NOT_ENABLED = 270369;
    public static final int NOT_OPEN = 135180;
    public static final int UPGRADE_REFUSED = 139522;
    public static final float TEMPERATURE = 36.5f;
    private static final int HOLD_FRAMES = 3;
    private static final byte[] DARK_IR = new byte[WIDTH * HEIGHT];
    private static final byte[] DARK_RGB = new byte[WIDTH * HEIGHT * 3];
    private static final Map<String, UsbDevice> PLUGGED = new ConcurrentHashMap<>();
    private static final Map<Long, Unit> UNITS = new ConcurrentHashMap<>();
    private static final AtomicLong HANDLES = new AtomicLong(0x1000);
    private static volatile Palm shown;
    private static volatile Fault fault = Fault.NONE;
    private static volatile int ledMode = -1;
    private static volatile File logFile;
    private static final Map<Long, Object> PARTS = new ConcurrentHashMap<>();
    private static volatile int nextDevNum = 2;

    public enum Fault { NONE, CREATE, OPEN, ALGORITHM }

    private PalmScanner() {
    }

    // ---------------------------------------------------------------- host side

    /** Plugs a scanner in with USB permission granted and sends the attach broadcast. */
    public static UsbDevice plugIn(int productId) {
        Application app = RuntimeEnvironment.getApplication();
        String serial = "SN" + productId + "-" + nextDevNum;
        UsbDevice usbDevice = new UsbDevice.Builder(String.format("/dev/bus/usb/001/%03d", nextDevNum++),
                UsbMapTable.VENDOR_ID, productId, 0, 0, 0, "Stand-in", "Palm Scanner", "1.00",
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

    /** The library's log file, once openLog has run. */
    public static File logFile() {
        return logFile;
    }

    /** A fresh host: no scanner plugged in, no palm, no fault, every unit stopped, no palms served. */
    public static void reset() {
        for (Unit unit : UNITS.values()) {
            unit.shutdown();
        }
        UNITS.clear();
        PLUGGED.clear();
        PARTS.clear();
        PalmServer.reset();
        shown = null;
        fault = Fault.NONE;
        ledMode = -1;
        logFile = null;
        nextDevNum = 2;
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
            return NOT_OPEN;
        }
        return fault == Fault.OPEN ? OPEN_FAILED : 0;
    }

    public static int close(long handle) {
        Unit unit = UNITS.remove(handle);
        if (unit == null) {
            return NOT_OPEN;
        }
        unit.shutdown();
        return 0;
    }

    public static int enableAlgorithm(long handle, String modelDir) {
        File[] files = modelDir == null ? null : new File(modelDir).listFiles(File::isFile);
        int ret = fault != Fault.ALGORITHM && files != null && files.length > 0 ? 0 : MODEL_REFUSED;
        Unit unit = unit(handle);
        if (unit != null) {
            unit.algorithm = ret == 0;
        }
        return ret;
    }

    public static int reboot(long handle) {
        Unit unit = unit(handle);
        if (unit == null) {
            return NOT_OPEN;
        }
        unit.stopStream();
        return 0;
    }

    public static void openLog(boolean append) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "palm-scanner.log");
        if (!append) {
            file.delete();
        }
        logFile = file;
    }

    /** NOT_OPEN with no unit behind the handle, NOT_ENABLED without its algorithm, else 0. */
    public static int palmRefusal(long handle) {
        Unit unit = unit(handle);
        return unit == null ? NOT_OPEN : unit.algorithm ? 0 : NOT_ENABLED;
    }

    /** Features of the images, each read by its format; see the rules. */
    public static ExtractOutput extract(long handle, ImageInstance... images) {
        ExtractOutput output = new ExtractOutput();
        output.result = palmRefusal(handle);
        if (output.result != 0) {
            return output;
        }
        output.rgbFeature = output.irFeature = new byte[0];
        for (ImageInstance image : images) {
            if (image != null && image.format == ImageInstance.ImageFormat.IMG_1C8BIT) {
                output.irFeature = feature(image.data, 1);
            } else if (image != null) {
                output.rgbFeature = feature(image.data, 3);
            }
        }
        output.result = output.irFeature.length + output.rgbFeature.length == 0 ? NO_PALM : 0;
        output.palmType = hand(output.irFeature.length > 0 ? output.irFeature : output.rgbFeature);
        return output;
    }

    /** Registers the images' palm on the palm server, or looks it up there. */
    public static ClientPalmOutput toServer(long handle, boolean register, ImageInstance... images) {
        ClientPalmOutput output = new ClientPalmOutput();
        Unit unit = unit(handle);
        ExtractOutput palm = extract(handle, images);
        if (unit != null && !unit.client) {
            output.resultCode = PalmServer.NO_CLIENT;
        } else if (palm.result != 0) {
            output.resultCode = palm.result;
        } else if (register) {
            output.featureId = PalmServer.register(palm.rgbFeature, palm.irFeature);
        } else {
            output.featureId = PalmServer.find(palm.rgbFeature, palm.irFeature);
            output.resultCode = output.featureId == 0 ? PalmServer.NOT_FOUND : 0;
        }
        return output;
    }

    public static int deleteFromServer(long handle, int featureId) {
        Unit unit = unit(handle);
        if (unit == null) {
            return NOT_OPEN;
        }
        return !unit.client ? PalmServer.NO_CLIENT : PalmServer.delete(featureId) ? 0 : PalmServer.NOT_FOUND;
    }

    // ---------------------------------------------------------------- calibration

    /** A lens: image size, focal length and principal point in pixels, 5 distortion coefficients. */
    public static final class Lens {
        public int cols;
        public int rows;
        public float[] focal = new float[2];
        public float[] principal = new float[2];
        public float[] distortion = new float[5];

        void fill(float focalLength) {
            cols = WIDTH;
            rows = HEIGHT;
            focal = new float[]{focalLength, focalLength};
            principal = new float[]{WIDTH / 2f, HEIGHT / 2f};
            distortion = new float[5];
        }
    }

    /** Where the RGB camera sits from the IR camera: a 3x3 rotation and a translation in mm. */
    public static final class Mount {
        public float[] rotation = new float[9];
        public float[] translation = new float[3];
    }

    /** A calibration object: the handles of its IR lens, its RGB lens and its mount. */
    public static final class Calibration {
        public final long ir = newPart(new Lens());
        public final long rgb = newPart(new Lens());
        public final long mount = newPart(new Mount());
    }

    public static long newPart(Object part) {
        long handle = HANDLES.incrementAndGet();
        PARTS.put(handle, part);
        return handle;
    }

    @SuppressWarnings("unchecked")
    public static <T> T part(long handle) {
        return (T) PARTS.get(handle);
    }

    public static int fillCalibration(long calibrationHandle, long handle) {
        Calibration calibration = part(calibrationHandle);
        if (unit(handle) == null || calibration == null) {
            return NOT_OPEN;
        }
        PalmScanner.<Lens>part(calibration.ir).fill(560f);
        PalmScanner.<Lens>part(calibration.rgb).fill(580f);
        Mount mount = part(calibration.mount);
        mount.rotation = new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1};
        mount.translation = new float[]{25, 0, 0};
        return 0;
    }

    // ---------------------------------------------------------------- pictures

    /** Writes a 24-bit BMP of the image (1 byte a pixel, or B,G,R). */
    public static void writeBitmap(byte[] image, int width, int height, int bytesPerPixel, File file)
            throws IOException {
        int rowSize = (width * 3 + 3) & ~3;
        if (image == null || image.length < width * height * bytesPerPixel) {
            throw new IOException("short image");
        }
        ByteBuffer bmp = ByteBuffer.allocate(54 + rowSize * height).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(54 + rowSize * height).putInt(0).putInt(54)
                .putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24)
                .putInt(0).putInt(rowSize * height).putInt(2835).putInt(2835).putInt(0).putInt(0);
        int step = bytesPerPixel == 1 ? 0 : 1;
        for (int y = height - 1; y >= 0; y--) {
            int start = bmp.position();
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * bytesPerPixel;
                bmp.put(image[i]).put(image[i + step]).put(image[i + 2 * step]);
            }
            bmp.position(start + rowSize);
        }
        Files.write(file.toPath(), bmp.array());
    }

    public static void saveBitmap(byte[] image, int width, int height, int format, String path) {
        try {
            writeBitmap(image, width, height, format == 0 ? 1 : 3, new File(path));
        } catch (IOException e) {
            // nothing written
        }
    }

    /** Runs the step every everyMs until the thread is interrupted. */
    private static Thread repeat(String name, long everyMs, Runnable step) {
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(everyMs);
                    step.run();
                }
            } catch (InterruptedException e) {
                // stopped
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static Thread halt(Thread thread) {
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }

    public static int setLed(long handle, int mode) {
        if (unit(handle) == null) {
            return NOT_OPEN;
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

    /** Where a unit writes the pictures it saves, and whom it tells of a failure. */
    private static final class Saving {
        final File folder;
        final int frameType;
        final Consumer<String> failed;

        Saving(File folder, int frameType, Consumer<String> failed) {
            this.folder = folder;
            this.frameType = frameType;
            this.failed = failed;
        }

        void save(Shot shot) {
            if (frameType != FrameType.RGB_FRAME.ordinal()) {
                write(shot.ir, 1, shot.seq + "_ir.bmp");
            }
            if (frameType != FrameType.IR_FRAME.ordinal()) {
                write(shot.rgb, 3, shot.seq + "_rgb.bmp");
            }
        }

        private void write(byte[] image, int bytesPerPixel, String name) {
            File file = new File(folder, name);
            try {
                writeBitmap(image, WIDTH, HEIGHT, bytesPerPixel, file);
            } catch (IOException e) {
                if (failed != null) {
                    failed.accept(file.getPath());
                }
            }
        }
    }

    /** A created device: its stream clock, capture state, LED, licence store and helpers. */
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
        public volatile boolean algorithm;
        public volatile boolean client;
        private final Object pictures = new Object();
        private Saving saving;
        private Thread heartbeat;
        private Thread upgrader;
        private Thread clock;
        private Shot latest;
        private long delivered;
        private long seq;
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

        /** Stops the clock, drops the set not handed out and releases a getFrames that waits for it. */
        public synchronized void stopStream() {
            capturing = false;
            if (clock != null) {
                clock.interrupt();
                clock = null;
            }
            latest = null;
            notifyAll();
        }

        /** Stops everything the unit runs: its stream, heartbeat, picture saving and upgrade. */
        public synchronized void shutdown() {
            stopStream();
            stopHeartbeat();
            savePictures(null, 0, null);
            upgrader = halt(upgrader);
        }

        public synchronized void startHeartbeat(int intervalMs, Consumer<Boolean> listener) {
            stopHeartbeat();
            heartbeat = repeat("palm-heartbeat-" + handle, Math.max(1, intervalMs),
                    () -> listener.accept(PLUGGED.containsKey(usbFs)));
        }

        public synchronized void stopHeartbeat() {
            heartbeat = halt(heartbeat);
        }

        /** Starts (or, with no path, stops) saving; a picture being written is finished first. */
        public void savePictures(String path, int frameType, Consumer<String> failed) {
            synchronized (pictures) {
                saving = path == null ? null : new Saving(new File(path), frameType, failed);
            }
        }

        public String readLicense() {
            return new String(license, StandardCharsets.ISO_8859_1);
        }

        public synchronized int upgrade(String path, IntConsumer progress, IntConsumer event) {
            long blocks = (new File(path).length() + 1023) / 1024;
            if (blocks == 0) {
                return UPGRADE_REFUSED;
            }
            upgrader = halt(upgrader);
            upgrader = new Thread(() -> {
                try {
                    for (long block = 1; block <= blocks; block++) {
                        Thread.sleep(20);
                        progress.accept((int) (block * 100 / blocks));
                    }
                    event.accept(0);
                } catch (InterruptedException e) {
                    // unit closed
                }
            }, "palm-upgrade-" + handle);
            upgrader.setDaemon(true);
            upgrader.start();
            return 0;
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
                    Shot shot;
                    synchronized (this) {
                        if (clock != Thread.currentThread()) {
                            break;
                        }
                        shot = latest = new Shot(++seq, palm);
                        notifyAll();
                    }
                    log(shot);
                    synchronized (pictures) {
                        if (saving != null) {
                            saving.save(shot);
                        }
                    }
                    if (capturing) {
                        captureStep(shot);
                    }
                }
            } catch (InterruptedException e) {
                // stream stopped
            }
        }

        private static void log(Shot shot) {
            File file = logFile;
            if (file != null) {
                try {
                    Files.write(file.toPath(), ("frame " + shot.seq + " roi " + Arrays.toString(shot.roi)
                                    + " distance " + shot.distance + "\n").getBytes(StandardCharsets.US_ASCII),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                } catch (IOException e) {
                    // the log is best effort
                }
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
            Frame rgb = new Frame(WIDTH, HEIGHT, (int) shot.seq, shot.rgb.length, 3, now, TEMPERATURE, FrameType.RGB_FRAME);
            Frame ir = new Frame(WIDTH, HEIGHT, (int) shot.seq, shot.ir.length, 1, now, TEMPERATURE, FrameType.IR_FRAME);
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
