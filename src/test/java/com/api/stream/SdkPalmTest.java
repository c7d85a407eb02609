/*
 * Exercises a scanner device's palm features from start to finish: firmware upgrade, single
 * capture, local feature extraction and comparison, the palm server client and the phone-camera
 * manager. Each test plugs scanners in and enables them through SdkTestBase, records listener
 * calls with hear, and checks both the returned codes and the order of recorded events.
 * Asynchronous work is awaited with waitUntil and sleep, so events must arrive within those waits.
 * Within a test, scanners and the phone manager reach the same server records, so a palm
 * registered through one of them is seen by the others.
 */
package com.api.stream;

import com.api.stream.bean.CaptureFrame;
import com.api.stream.bean.ClientPalmOutput;
import com.api.stream.bean.CompareOutput;
import com.api.stream.bean.ExtractOutput;
import com.api.stream.bean.ImageInstance;
import com.api.stream.manager.UsbMapTable;
import com.api.stream.veinshine.DeviceImplVeinshine;
import com.api.stream.veinshine.FirmwareUpdate;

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
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SdkPalmTest extends SdkTestBase {

    @Test
    public void upgradeSucceedsAfterTheUnitsFinalEvent() throws Exception {
        List<Object> heard = new CopyOnWriteArrayList<>();
        // upgrade returns 0 at once and the events arrive later, so the lists are copy-on-write
        // and can be read while they grow.
        assertEquals(0, plugIn(0x6204).upgrade(firmware("fw.bin", 4096), hear(IUpgradeListener.class, heard)));
        // a unit whose final event comes before its upgrade call returns
        List<Object> early = new CopyOnWriteArrayList<>();
        DeviceImplVeinshine reportsAtOnce = new DeviceImplVeinshine(null, null, UsbMapTable.ProductType.UNDEFINE) {
            @Override
            protected int doUpgrade(String path, INativeUpdateProgressListener progress, INativeUpdateEventListener event) {
                event.onUpdateEvent(0);
                return 0;
            }
        };
        new FirmwareUpdate().startFwUpgradeAsync(reportsAtOnce, firmware("fw.bin", 4096),
                hear(IUpgradeListener.class, early));
        // the SDK itself waits 15 s after the unit's final event "for the device reboot"
        waitUntil(25, () -> heard.contains("onUpgradeSuccess") && early.contains("onUpgradeSuccess"));
        // hear records the first argument of each call, so progress calls appear as the numbers 25
        // to 100 and calls without arguments appear by name: four progress steps for the 4096-byte
        // file.
        assertEquals(Arrays.asList("onUpgradeStart", 25, 50, 75, 100, "onUpgradeSuccess"), heard);
    }

    @Test
    public void upgradeFailsWithoutAFileAndWhenStopped() throws Exception {
        DeviceImplVeinshine device = plugIn(0x6204);
        List<Object> missing = new CopyOnWriteArrayList<>(), empty = new CopyOnWriteArrayList<>();
        List<Object> stopped = new CopyOnWriteArrayList<>();
        // A missing file yields a single event with no onUpgradeStart; an empty file starts and
        // then fails, giving two events.
        new FirmwareUpdate().startFwUpgradeAsync(device, firmware("none.bin", -1), hear(IUpgradeListener.class, missing));
        new FirmwareUpdate().startFwUpgradeAsync(device, firmware("empty.bin", 0), hear(IUpgradeListener.class, empty));
        waitUntil(() -> missing.size() == 1 && empty.size() == 2);
        assertEquals("onUpgradeStart", empty.get(0));
        // The failure's first argument ends in a colon followed by the refusal code.
        assertTrue(empty.get(1).toString().endsWith(":" + PalmScanner.UPGRADE_REFUSED));
        FirmwareUpdate update = new FirmwareUpdate();
        // The 400 KiB file keeps the first upgrade running long enough for a second start to be
        // refused and for the first to be stopped.
        String big = firmware("big.bin", 400 * 1024), small = firmware("fw.bin", 4096);
        assertEquals(0, update.startFwUpgradeAsync(device, big, hear(IUpgradeListener.class, stopped)));
        // While the same FirmwareUpdate is busy, a second start returns 139524 at once.
        assertEquals(139524, update.startFwUpgradeAsync(device, small, hear(IUpgradeListener.class, missing)));
        // More than ten events means the upgrade is under way before it is stopped.
        waitUntil(() -> stopped.size() > 10);
        update.tryStopUpgradeThread();
        // Stopping appears as a failure event ending in NOT_OPEN.
        waitUntil(() -> stopped.stream().anyMatch(heard -> heard.toString().endsWith(":" + PalmScanner.NOT_OPEN)));
    }

    @Test
    public void capturePalmOnceDeliversOneCaptureAndStops() throws Exception {
        DeviceImplVeinshine device = plugIn(0x6204), other = plugIn(0x6204);
        List<Object> heard = new CopyOnWriteArrayList<>();
        ICapturePalmCallback callback = hear(ICapturePalmCallback.class, heard);
        // Capture is refused until the palm algorithm is enabled and a stream runs.
        assertEquals(PalmScanner.NOT_ENABLED, device.capturePalmOnce(callback, 0, false));
        enableAndStream(device);
        assertEquals(0, device.capturePalmOnce(callback, 0, false));
        // a second device capturing at the same time reports to its own callback
        enableAndStream(other);
        // This device's callback records into its own list, so nothing it reports can reach heard.
        assertEquals(0, other.capturePalm(hear(ICapturePalmCallback.class, new CopyOnWriteArrayList<>()), 0, false));
        byte[][] palm = palm(1, 1);
        PalmScanner.showPalm(palm[0], palm[1], 100);
        waitUntil(() -> heard.stream().anyMatch(CaptureFrame.class::isInstance));
        int heardOnce = heard.size();
        // The capture is the last recorded entry; hand 1 gives palm type 1, and the frame carries
        // the shown IR bytes unchanged.
        CaptureFrame capture = (CaptureFrame) heard.get(heardOnce - 1);
        assertEquals(1, capture.palmType);
        assertArrayEquals(palm[0], capture.irData);
        PalmScanner.takePalmAway();
        // The pauses let the scanner see the palm leave and return; heard must not grow, because
        // the once callback is spent after the first capture.
        sleep(300);
        PalmScanner.showPalm(palm[0], palm[1], 100);
        sleep(500);
        assertEquals(heardOnce, heard.size());
    }

    @Test
    public void featuresExtractedFromImages() throws Exception {
        DeviceImplVeinshine device = plugIn(0x6204);
        byte[][] alice = palm(1, 0), bob = palm(2, 0);
        // Before enable, both extraction and registration answer NOT_ENABLED in their result
        // field.
        assertEquals(PalmScanner.NOT_ENABLED, device.extractPalmFeaturesFromImg(rgb(alice), ir(alice)).result);
        assertEquals(PalmScanner.NOT_ENABLED, device.registerPalm(rgb(alice), ir(alice), null).result);
        enable(device);
        // Null images give 270373, while an all-zero IR image of full size is read as no palm.
        assertEquals(270373, device.extractPalmFeaturesFromImg(null, null).result);
        assertEquals(PalmScanner.NO_PALM, device.extractPalmFeaturesFromImg(null, ir(new byte[][]{new byte[PalmScanner.WIDTH * PalmScanner.HEIGHT]})).result);
        ExtractOutput a = device.extractPalmFeaturesFromImg(rgb(alice), ir(alice));
        ExtractOutput irOnly = device.extractPalmFeaturesFromImg(null, ir(alice));
        ExtractOutput b = device.extractPalmFeaturesFromImg(rgb(bob), ir(bob));
        // Each term is expected to be zero: a succeeded, hand 0 gives palm type 0, and an IR-only
        // extract carries an empty RGB feature.
        assertEquals(0, a.result + a.palmType + irOnly.rgbFeature.length);
        // The IR feature from the IR-only extract is compared with the one from the full extract,
        // and the same palm scores 1 on both.
        CompareOutput same = device.compareFeatureScore(a.rgbFeature, a.irFeature, a.rgbFeature, irOnly.irFeature);
        CompareOutput other = device.compareFeatureScore(a.rgbFeature, a.irFeature, b.rgbFeature, b.irFeature);
        assertEquals(1f, same.rgbScore * same.irScore, 0);
        // Different people stay under 0.85 on RGB and under 0.9 on IR.
        assertTrue(other.rgbScore < 0.85f && other.irScore < 0.9f);
        device.close();
        // After close the device answers NOT_OPEN, even though it was enabled.
        assertEquals(PalmScanner.NOT_OPEN, device.registerPalm(rgb(alice), ir(alice), null).result);
    }

    @Test
    public void palmServerFindsRegisteredPalmsOnly() throws Exception {
        DeviceImplVeinshine device = plugIn(0x6204);
        enable(device);
        byte[][] alice = palm(1, 0), bob = palm(2, 0);
        // Without a client, server calls answer NO_CLIENT, and creating a client with an empty key
        // is refused.
        assertEquals(PalmServer.NO_CLIENT, device.registerToServer(rgb(alice), null, ir(alice), null).resultCode);
        assertFalse(device.createPalmClient("", "https://palm.test", "ca.pem", "key.pem", "SN1"));
        assertTrue(device.createPalmClient("key", "https://palm.test", "ca.pem", "key.pem", "SN1"));
        // Registration hands back a feature ID that a query with the same palm finds again.
        ClientPalmOutput registered = device.registerToServer(rgb(alice), null, ir(alice), null);
        assertEquals(0, registered.resultCode);
        assertEquals(registered.featureId, device.queryFeatureIdFromServer(rgb(alice), null, ir(alice), null).featureId);
        assertEquals(PalmServer.NOT_FOUND, device.queryFeatureIdFromServer(rgb(bob), null, ir(bob), null).resultCode);
        // After deletion the palm is no longer found, and a second delete of the same ID answers
        // NOT_FOUND.
        assertEquals(0, device.deleteId(registered.featureId));
        assertEquals(PalmServer.NOT_FOUND, device.queryFeatureIdFromServer(rgb(alice), null, ir(alice), null).resultCode);
        assertEquals(PalmServer.NOT_FOUND, device.deleteId(registered.featureId));
        assertEquals("", device.getLicenseFromServer());
        device.close();
        assertEquals(PalmScanner.NOT_OPEN, device.registerToServer(rgb(alice), null, ir(alice), null).resultCode);
        assertEquals(PalmScanner.NOT_OPEN, device.queryFeatureIdFromServer(rgb(alice), null, ir(alice), null).resultCode);
    }

    @Test
    public void palmServerImageRulesByProductId() throws Exception {
        // 8201 is one of the structured-light IR product IDs in productIdsOfIrAndStructuredLight.
        DeviceImplVeinshine usual = plugIn(0x6204), irOnly = plugIn(8201);
        for (DeviceImplVeinshine device : Arrays.asList(usual, irOnly)) {
            enable(device);
            assertTrue(device.createPalmClient("key", "https://palm.test", "ca.pem", "key.pem", "SN"));
        }
        ImageInstance rgb = rgb(palm(1, 0)), ir = ir(palm(1, 0));
        // the first image must be RGB, except on pid 8201, which sends the IR image only
        assertEquals(3, usual.registerToServer(ir, null, ir, null).resultCode);
        assertEquals(0, irOnly.registerToServer(ir, null, ir, null).resultCode);
        // The third image must be IR on both products, so an RGB one there gives 3.
        assertEquals(3, irOnly.queryFeatureIdFromServer(rgb, null, rgb, null).resultCode);
        assertEquals(3, usual.queryFeatureIdFromServer(rgb, null, rgb, null).resultCode);
        // With no images at all the result is also 3, while an IR third image alone succeeds
        // against the palm registered through irOnly above.
        assertEquals(3, usual.queryFeatureIdFromServer(null, null, null, null).resultCode);
        assertEquals(0, usual.queryFeatureIdFromServer(null, null, ir, null).resultCode);
    }

    @Test
    public void phoneModeIsRefusedItsLicenceAndClosesAfresh() throws Exception {
        DeviceImplVeinshine scanner = plugIn(0x6204);
        enable(scanner);
        scanner.createPalmClient("key", "https://palm.test", "ca.pem", "key.pem", "SN");
        byte[][] alice = palm(1, 0);
        int registered = scanner.registerToServer(rgb(alice), null, ir(alice), null).featureId;

        // While creation is made faulty, the manager cannot open and answers NOT_OPEN.
        PalmScanner.makeFaulty(PalmScanner.Fault.CREATE);
        assertEquals(PalmScanner.NOT_OPEN, PhoneCameraPalmManager.Create().phoneEnablePalm("licence"));
        PalmScanner.makeFaulty(PalmScanner.Fault.NONE);
        PhoneCameraPalmManager phone = PhoneCameraPalmManager.Create();
        // Create hands back one shared instance until phonePalmClose.
        assertSame(phone, PhoneCameraPalmManager.Create());
        // The licence is refused, so the manager stays not enabled for the rest of the test.
        assertEquals(PalmScanner.MODEL_REFUSED, phone.phoneEnablePalm("licence"));
        assertEquals("", phone.getPhonePalmAlgorithmVersion());
        // A null image gives 3 before the enabled check is reached; an RGB image passes it and
        // gives NOT_ENABLED.
        assertEquals(3, phone.extractPhonePalmFeaturesFromImg(null).result);
        assertEquals(PalmScanner.NOT_ENABLED, phone.extractPhonePalmFeaturesFromImg(rgb(alice)).result);
        byte[] a = new byte[64], b = new byte[64];
        Arrays.fill(b, (byte) 51);
        // Comparison needs no enable: equal features score 1, and zero bytes against bytes of 51
        // score 0.8 on IR.
        CompareOutput score = phone.compareFeatureScore(a, a, a, b);
        assertEquals(1f, score.rgbScore, 0);
        assertEquals(0.8f, score.irScore, 1e-6);
        // Deleting needs a client but not an enabled model.
        assertEquals(PalmServer.NO_CLIENT, phone.phonePalmDeleteId(registered));
        assertTrue(phone.createPhonePalmClient("https://palm.test", "app", "secret", "key", "user"));
        assertEquals(PalmScanner.NOT_ENABLED, phone.phonePalmRegisterToServer(rgb(alice), null).resultCode);
        assertEquals(PalmScanner.NOT_ENABLED, phone.phonePalmQueryFeatureIdFromServer(rgb(alice), null).resultCode);
        // An IR image is rejected with 3 before the not-enabled state is reported.
        assertEquals(3, phone.phonePalmRegisterToServer(ir(alice), null).resultCode);
        // The phone client deletes the scanner's registration, and the scanner then no longer
        // finds the palm.
        assertEquals(0, phone.phonePalmDeleteId(registered));
        assertEquals(PalmServer.NOT_FOUND, scanner.queryFeatureIdFromServer(rgb(alice), null, ir(alice), null).resultCode);
        assertEquals(0, phone.phonePalmClose());
        // After close, Create makes a new instance that has no client.
        PhoneCameraPalmManager fresh = PhoneCameraPalmManager.Create();
        assertNotSame(phone, fresh);
        assertEquals(PalmServer.NO_CLIENT, fresh.phonePalmDeleteId(registered));
    }

    /** A firmware file of the given size; none for a negative size. */
    private String firmware(String name, int size) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // A negative size writes nothing, so the returned path names a file that was not written.
        if (size >= 0) {
            Files.write(file.toPath(), new byte[size]);
        }
        return file.getPath();
    }
}
