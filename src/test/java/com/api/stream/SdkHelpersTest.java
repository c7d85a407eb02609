/*
 * Checks the SDK's small helpers against plugged-in scanners and hand-built USB devices: USB names
 * and numbers, descriptor connections, BMP output, MD5 and deletion, the frame-rate counter, port
 * matching, the main-thread check, the shared Cache and the product-ID lookup. Most tests plug
 * scanners in through PalmScanner and read the results back through Device, CommonUtil, Cache or
 * UsbMapTable. They rely on the fresh statics that SdkTestBase sets up before each test.
 */
package com.api.stream;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;

import com.api.stream.manager.DtUsbDevice;
import com.api.stream.manager.UsbMapTable;
import com.api.stream.manager.UsbType;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SdkHelpersTest extends SdkTestBase {

    @Test
    public void usbNamesAndNumbers() {
        UsbDevice scanner = PalmScanner.plugIn(0x6204);
        PalmScanner.plugIn(0x1234);
        // The first scanner plugged in reports bus 1 and device 2, which getUsbFs writes as
        // zero-padded three-digit parts.
        assertEquals(1, Device.getBusNum(scanner));
        assertEquals(2, Device.getDevNum(scanner));
        assertEquals("/dev/bus/usb/001/002", Device.getUsbFs(scanner));
        assertEquals("Palm Scanner", Device.getName(scanner));
        assertEquals("SN25092-2", Device.getSerialNumber(scanner));
        assertNull(Device.getPort(scanner));
        // Two devices are plugged in but only one is counted; queryDeviceType reports the 0x1234
        // product as OTHER in productIdsOfIrAndStructuredLight.
        assertEquals(1, Device.getDeviceCount(app));
        // A name outside the /dev/bus/usb form yields zero for both numbers, and a null serial
        // comes back as an empty string rather than null.
        UsbDevice unnamed = usb("usb/2", UsbMapTable.VENDOR_ID, 0x6204);
        assertEquals(0, Device.getBusNum(unnamed));
        assertEquals(0, Device.getDevNum(unnamed));
        assertEquals("", Device.getSerialNumber(unnamed));
    }

    @Test
    public void fdOpensTheConnectionThatCloseReleases() {
        DtUsbDevice scanner = new DtUsbDevice(PalmScanner.plugIn(0x6204), "1");
        // Asking for the descriptor opens a connection as a side effect, and
        // closeUsbDeviceConnection sets it back to null.
        assertTrue(Device.getFd(scanner) >= 0);
        assertNotNull(scanner.getUsbDeviceConnection());
        Device.closeUsbDeviceConnection(scanner);
        assertNull(scanner.getUsbDeviceConnection());
    }

    @Test
    public void savedBitmapHoldsTheImage() throws Exception {
        File file = new File(app.getCacheDir(), "palm.bmp");
        // Width 1 and height 2, as the header checks below confirm, so the six bytes make two rows
        // of one three-byte pixel.
        Device.nativeSaveBitmap(new byte[]{10, 20, 30, 40, 50, 60}, 1, 2, 1, file.getPath());
        byte[] bmp = Files.readAllBytes(file.toPath());
        // A 54-byte BMP header plus two rows, each holding three pixel bytes padded to four.
        assertEquals(54 + 2 * 4, bmp.length);
        // Offsets 18 and 22 of a BMP file hold the little-endian width and height.
        assertEquals(1, bmp[18]);
        assertEquals(2, bmp[22]);
        // BMP rows run bottom-up, so the second input row 40, 50, 60 comes first, and each row
        // ends with one zero pad byte.
        assertArrayEquals(new byte[]{40, 50, 60, 0, 10, 20, 30, 0}, Arrays.copyOfRange(bmp, 54, 62));
    }

    @Test
    public void fileMd5AndRecursiveDelete() throws Exception {
        File tree = new File(app.getCacheDir(), "tree");
        File file = new File(tree, "a/b/c.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "abc".getBytes());
        new File(tree, "empty").mkdirs();
        // The MD5 of the three bytes "abc" in lowercase hex; a directory gives an empty string
        // instead.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtil.getFileMd5String(file.getPath()));
        assertEquals("", CommonUtil.getFileMd5String(tree.getPath()));
        // Deletion has to reach the nested file and the empty folder before the root itself can
        // go.
        CommonUtil.recursionDeleteFile(tree);
        assertFalse(tree.exists());
    }

    @Test
    public void fpsCountsTheLastSecondUpTo30() {
        // The counter keeps its state in statics, which may still hold values from an earlier
        // test, so they are zeroed first.
        ReflectionHelpers.setStaticField(CommonUtil.class, "startTime", 0L);
        ReflectionHelpers.setStaticField(CommonUtil.class, "frameCount", 0);
        ReflectionHelpers.setStaticField(CommonUtil.class, "fps", 0L);
        for (int i = 0; i < 5; i++) {
            assertEquals(0, CommonUtil.getFps());
        }
        // The Robolectric clock moves only when advanced, so exactly one second passes here.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // This call is the sixth frame and closes the second with a rate of 6.
        assertEquals(6, CommonUtil.getFps());
        for (int i = 0; i < 39; i++) {
            // These 39 calls plus the next one make 40 frames in the following second, which the
            // next call reports as 30, the cap.
            assertEquals(6, CommonUtil.getFps());
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertEquals(30, CommonUtil.getFps());
    }

    @Test
    public void portsMatchWhenEqualOrWhenOneDeviceIsKnown() {
        DtUsbDevice first = new DtUsbDevice(PalmScanner.plugIn(0x6204), "1");
        DtUsbDevice second = new DtUsbDevice(PalmScanner.plugIn(0x6204), "1");
        first.setDevPort("1-1");
        second.setDevPort("1-1");
        // Equal port strings match.
        assertTrue(CommonUtil.comparePort(first, second));
        second.setDevPort("1-2");
        Cache.getInstance().addDeviceCount(first.getUsbDevice());
        Cache.getInstance().addDeviceCount(second.getUsbDevice());
        // With both devices counted in the Cache, different ports no longer match.
        assertFalse(CommonUtil.comparePort(first, second));
        Cache.getInstance().removeDeviceCount(second.getUsbDevice());
        // Once only one of them is counted, different ports match again.
        assertTrue(CommonUtil.comparePort(first, second));
        assertNull(CommonUtil.getInputDevicePort("1", "2", 0x6204));
    }

    @Test
    public void mainThreadIsTheLoopersOwn() throws Exception {
        FutureTask<Boolean> onOther = new FutureTask<>(CommonUtil::isMainThread);
        new Thread(onOther).start();
        // On its own thread the check returns false; under Robolectric the test body runs on the
        // main looper's thread, so the next check is true.
        assertFalse(onOther.get());
        assertTrue(CommonUtil.isMainThread());
    }

    @Test
    public void cacheRecordsAPluggedScannerUntilReset() {
        plugIn(0x6204);
        Cache cache = Cache.getInstance();
        // One plug-in adds one entry to each of the cache's records, and key 2 is the device
        // number the first scanner gets in usbNamesAndNumbers.
        assertEquals(1, cache.getIrDeviceListSize());
        assertTrue(cache.getAttachedMap().containsKey(2));
        assertEquals(1, cache.getDeviceCount());
        assertEquals(1, cache.getDeviceRunning().size());
        // The reboot counter rises by one per call, and reset starts it again from 1.
        assertEquals(1, cache.incrementRebootStatus());
        assertEquals(2, cache.incrementRebootStatus());
        cache.reset();
        assertEquals(0, cache.getIrDeviceListSize() + cache.getAttachedMap().size() + cache.getDeviceCount()
                + cache.getDeviceRunning().size());
        assertEquals(1, cache.incrementRebootStatus());
    }

    @Test
    public void productIdsOfIrAndStructuredLight() {
        UsbMapTable table = UsbMapTable.getInstance();
        // Three groups: IR products that are structured light, IR products of undefined kind, and
        // a product the table does not know.
        int[][] productIds = {{12544, 12545, 12546, 25092, 25093, 4105, 8201, 12592}, {6400, 6416}, {0x1234}};
        UsbMapTable.ProductType[] types = {UsbMapTable.ProductType.STRUCTURED_LIGHT, UsbMapTable.ProductType.UNDEFINE,
                UsbMapTable.ProductType.UNDEFINE};
        for (int i = 0; i < 3; i++) {
            for (int productId : productIds[i]) {
                UsbDevice device = usb("/dev/bus/usb/001/009", UsbMapTable.VENDOR_ID, productId);
                assertEquals(i < 2 ? UsbType.IR : UsbType.OTHER, table.queryDeviceType(device));
                assertEquals(types[i], table.queryProductType(device));
            }
        }
        UsbDevice otherVendor = usb("/dev/bus/usb/001/009", 0x1234, 0x6204);
        // Under another vendor ID even a known product ID gives OTHER and UNDEFINE.
        assertEquals(UsbType.OTHER, table.queryDeviceType(otherVendor));
        assertEquals(UsbMapTable.ProductType.UNDEFINE, table.queryProductType(otherVendor));
    }

    /** A USB device with no serial. */
    private static UsbDevice usb(String name, int vendorId, int productId) {
        // The serial reader answers null for every package, which is why getSerialNumber returns
        // an empty string.
        return new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "maker", "product", "1.00",
                new UsbConfiguration[0], null, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return null;
                    }
                });
    }
}
