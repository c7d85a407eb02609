/*
 * Drives GateModeActivity through start-up with storage access granted or refused, the scanner
 * plugged in before or after launch, and PalmScanner faults set for create, open or algorithm
 * time. Each test ends either on the init screen, whose tip text ends with the reason, or on the
 * idle gate screen, where a palm at distance 100 brings up the result group. Faults must be set
 * with makeFaulty before the scanner is plugged in, because assertInitFailure plugs in and
 * launches in one step.
 */
package com.zalnerel.android.palm.p.demo;

import android.hardware.usb.UsbDevice;
import android.view.View;

import com.api.stream.PalmScanner;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GateStartTest extends GateTestBase {

    @Test
    public void startsOnTheInitScreen() {
        // Storage is granted but no scanner is plugged in, so the init screen is still up right
        // after launch.
        grantStorage(true);
        launch();
        assertEquals(View.VISIBLE, view(R.id.init_rl).getVisibility());
    }

    @Test
    public void scannerPluggedInBeforeTheStartReachesTheIdleGateScreen() {
        startReady();
        assertEquals(View.VISIBLE, view(R.id.default_group).getVisibility());
        assertEquals("1.3.25", text(R.id.version_name));
        byte[][] palm = Palms.palm(1, 0, 200, 300);
        // At distance 200 this palm only brings the too-far hint. At 100 the same palm is in range
        // and opens the result group.
        PalmScanner.showPalm(palm[0], palm[1], 200);
        waitUntil(() -> text(R.id.tv_roi_tips).equals(activity.getString(com.zalnerel.android.palm.demo.R.string.palm_too_far)));
        PalmScanner.showPalm(palm[0], palm[1], 100);
        waitUntil(() -> view(R.id.gate_group_guangjian).getVisibility() == View.VISIBLE);
    }

    @Test
    public void storageRefusedKeepsTheInitScreen() {
        grantStorage(false);
        // The scanner is plugged in before launch, so the tip reports the refused permission and
        // not a missing scanner.
        PalmScanner.plugIn(0x6204);
        launch();
        waitUntil(() -> text(R.id.tv_init_tips).endsWith("(No application permission"));
    }

    @Test
    public void unitRefusingCreationKeepsTheInitScreen() {
        PalmScanner.makeFaulty(PalmScanner.Fault.CREATE);
        assertInitFailure("(Device Create Failed)");
    }

    @Test
    public void unitRefusingToOpenKeepsTheInitScreen() {
        PalmScanner.makeFaulty(PalmScanner.Fault.OPEN);
        assertInitFailure("(Device Open Fail : " + PalmScanner.OPEN_FAILED + ")");
    }

    @Test
    public void palmAlgorithmRefusedKeepsTheInitScreen() {
        PalmScanner.makeFaulty(PalmScanner.Fault.ALGORITHM);
        assertInitFailure("(DimPalm Failed : " + PalmScanner.MODEL_REFUSED + ")");
    }

    @Test
    public void lastScannerUnpluggedOnTheInitScreen() {
        PalmScanner.makeFaulty(PalmScanner.Fault.OPEN);
        UsbDevice scanner = assertInitFailure("(Device Open Fail : " + PalmScanner.OPEN_FAILED + ")");
        // Unplugging the only scanner replaces the open failure with the not-found reason.
        PalmScanner.unplug(scanner);
        waitUntil(() -> text(R.id.tv_init_tips).endsWith("(Device not found)"));
    }

    @Test
    public void hotPlugReachesTheIdleScreenAndResumesAfterReplug() {
        grantStorage(true);
        launch();
        // The scanner is plugged in only after launch, so the activity has to pick it up as it
        // arrives.
        UsbDevice scanner = PalmScanner.plugIn(0x6204);
        waitUntil(() -> view(R.id.init_rl).getVisibility() == View.GONE);
        PalmScanner.unplug(scanner);
        // The main looper does not run during this real-time pause, so the unplug and the replug
        // are both handled inside the next waitUntil.
        sleep(300);
        PalmScanner.plugIn(0x6204);
        byte[][] palm = Palms.palm(1, 0, 200, 300);
        PalmScanner.showPalm(palm[0], palm[1], 100);
        waitUntil(() -> view(R.id.gate_group_guangjian).getVisibility() == View.VISIBLE);
        assertTrue(text(R.id.tv_roi_tips).length() > 0);
    }

    /**
     * Must come after a makeFaulty call. Returns the plugged-in device so a test can unplug it
     * later.
     */
    private UsbDevice assertInitFailure(String message) {
        grantStorage(true);
        UsbDevice scanner = PalmScanner.plugIn(0x6204);
        launch();
        waitUntil(() -> text(R.id.tv_init_tips).endsWith(message));
        assertEquals(View.VISIBLE, view(R.id.init_rl).getVisibility());
        return scanner;
    }
}
