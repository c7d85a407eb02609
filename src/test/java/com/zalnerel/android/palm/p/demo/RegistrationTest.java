/*
 * Walks RecordPalmDialog, which the register button opens, through its steps: a left palm, then a
 * right palm after a delay, then a name form whose OK stores both hands' features. Palms are fed
 * through PalmScanner and the dialog's texts are read by id, so each step waits on its prompt or
 * result text. The tests cover what the form refuses, the other hand being refused at each step,
 * the live frame and hints, and closing or cancelling resetting the dialog and bringing capture
 * back to the gate screen.
 */
package com.zalnerel.android.palm.p.demo;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.api.stream.PalmScanner;
import com.palm.common.opengl.GLFrameSurface;
import com.zalnerel.android.palm.local_p_db_module.db.bean.PalmIDCardBean;
import com.zalnerel.android.palm.local_p_db_module.db.greenDao.PalmIDCardBeanDaoOpe;
import com.zalnerel.android.palm.p.demo.custom.RecordPalmDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static com.zalnerel.android.palm.demo.R.id.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends GateTestBase {
    /**
     * Set by openDialog and replaced each time the dialog is reopened.
     */
    private RecordPalmDialog dialog;

    @Test
    public void leftPalmRightPalmAndANameAreStoredAndThePersonIsThenIdentified() {
        startReady();
        openDialog();
        toForm(1);
        assertEquals(11, PalmScanner.ledMode());
        // Read before submit, so the stored registration time must not be earlier than this.
        long before = System.currentTimeMillis();
        submit("Ann");
        waitUntil(() -> dialogText(tv_result).equals("Registration successful"));
        List<PalmIDCardBean> stored = PalmIDCardBeanDaoOpe.queryAll(app);
        assertEquals(1, stored.size());
        PalmIDCardBean bean = stored.get(0);
        assertEquals("Ann", bean.getName());
        assertTrue(bean.getRegistrationTime() >= before);
        byte[][] left = Palms.palm(1, 0, 200, 300);
        byte[][] right = Palms.palm(1, 1, 200, 300);
        // The stored features must equal what PalmScanner computes from the same images, bgr with
        // 3 and ir with 1, for each hand.
        assertArrayEquals(PalmScanner.feature(left[1], 3), bean.getLeftRgbFeature());
        assertArrayEquals(PalmScanner.feature(left[0], 1), bean.getLeftIrFeature());
        assertArrayEquals(PalmScanner.feature(right[1], 3), bean.getRightRgbFeature());
        assertArrayEquals(PalmScanner.feature(right[0], 1), bean.getRightIrFeature());
        // After success the dialog closes on its own, and the LED mode returns to 20, the same
        // value the gate's idle state shows.
        waitUntil(() -> !dialog.isShowing() && PalmScanner.ledMode() == 20);
        // Person 1's right hand, not the left one used first, must also identify Ann.
        show(1, 1, 200, 300, 100);
        waitUntil(() -> view(R.id.gate_group_guangjian).getVisibility() == View.VISIBLE);
        assertEquals("Ann", text(R.id.name_tv));
    }

    @Test
    public void theDialogShowsTheLiveFrameAndHintsForThePalm() {
        startReady();
        openDialog();
        GLFrameSurface gl = dialog.findViewById(gl_rgb);
        // Counted before the palm is shown, so any growth comes from this palm's frames.
        int frames = gl.getFrameCount();
        byte[][] palm = show(1, 0, 200, 300, 200);
        waitUntil(() -> dialogText(tv_roi_tips).equals("Palm too far"));
        assertTrue(gl.getFrameCount() > frames);
        // The surface gets the bgr image and a region of interest made of x, y and the 240 by 240
        // palm size.
        assertArrayEquals(palm[1], gl.getFrameData());
        assertArrayEquals(new int[]{200, 300, 240, 240}, gl.getRoi());
        // The ranges match the gate screen: 30 is too close, an x of 50 or 450 is off to a side,
        // and a y of 100 or 600 is too high or too low. Person 1's right hand in range gives the
        // detecting text.
        dialogHint(1, 0, 200, 300, 30, "Palm too close");
        dialogHint(1, 0, 50, 300, 100, "Palm is off to the left");
        dialogHint(1, 0, 450, 300, 100, "Palm is off to the right");
        dialogHint(1, 0, 200, 100, 100, "Palm too high");
        dialogHint(1, 0, 200, 600, 100, "Palm too low");
        dialogHint(1, 1, 200, 300, 100, "Detecting...");
        PalmScanner.takePalmAway();
        waitUntil(() -> dialogText(tv_roi_tips).equals("No palm detected"));
        // The gate's result group stays hidden while the dialog is open.
        assertEquals(View.GONE, view(R.id.gate_group_guangjian).getVisibility());
    }

    private void dialogHint(int person, int hand, int x, int y, int distance, String hint) {
        show(person, hand, x, y, distance);
        waitUntil(() -> dialogText(tv_roi_tips).equals(hint));
    }

    @Test
    public void theOtherHandIsRefusedAtEachStep() {
        startReady();
        openDialog();
        // A right hand shown first is refused with a toast, and the capture layout stays.
        show(1, 1, 200, 300, 100);
        waitUntil(() -> "Show your left palm".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, dialog.findViewById(constraintLayout1).getVisibility());
        scanLeft(1);
        // Once the left palm is captured, showing the left again at the right-palm step is refused
        // the same way.
        show(1, 0, 200, 300, 100);
        waitUntil(() -> "Show your right palm".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Show your right palm", dialogText(tv_major));
        assertEquals(View.VISIBLE, dialog.findViewById(constraintLayout1).getVisibility());
    }

    @Test
    public void theFormRefusesWithItsMessageAndStoresNothing() {
        startReady();
        // Ann has person 5's palms, so only her name clashes with the form filled from person 1.
        store("Ann", 5, 5);
        openDialog();
        toForm(1);
        refused("", "Name must not be empty");
        refused("Ann", "This name is already registered");
        // Cat's left palm is person 1's, so Dan is refused for the palm. After Cat is deleted,
        // Eve's right palm is person 1's and the refusal repeats, so a match on either hand is
        // enough.
        PalmIDCardBean sameLeft = store("Cat", 1, 6);
        refused("Dan", "This palm is already registered");
        PalmIDCardBeanDaoOpe.deleteData(app, sameLeft);
        store("Eve", 7, 1);
        refused("Dan", "This palm is already registered");
        // Only Ann and Eve remain, so none of the refusals stored anything.
        assertEquals(2, PalmIDCardBeanDaoOpe.queryAll(app).size());
        dialog.findViewById(btn_cancel).performClick();
        waitUntil(() -> !dialog.isShowing());
        openDialog();
        byte[][] dark = Palms.palm(2, 0, 200, 300);
        // The bgr image is replaced by zero bytes while the ir image keeps person 2's palm. The
        // left capture still succeeds, but the submit then fails and stores nothing.
        PalmScanner.showPalm(dark[0], new byte[dark[1].length], 100);
        waitUntil(() -> dialogText(tv_result).equals("Left palm captured"));
        PalmScanner.takePalmAway();
        toRight();
        scanRightAndFill(2);
        submit("Dan");
        waitUntil(() -> dialogText(tv_result).equals("Registration failed"));
        assertEquals(2, PalmIDCardBeanDaoOpe.queryAll(app).size());
        waitUntil(() -> !dialog.isShowing() && PalmScanner.ledMode() == 20);
    }

    private void refused(String name, String toast) {
        // Cleared so that an earlier toast with the same text cannot satisfy the wait.
        ShadowToast.reset();
        submit(name);
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // The form stays open after each refusal.
        assertEquals(View.VISIBLE, dialog.findViewById(btn_ok).getVisibility());
    }

    @Test
    public void cancelAndCloseHideTheDialogAndResumeCapture() {
        startReady();
        openDialog();
        scanLeft(1);
        dialog.findViewById(btn_cancel).performClick();
        // Cancelling after the left capture hides the dialog and returns the LED mode to 20. After
        // that the gate shows a result for a palm again.
        waitUntil(() -> !dialog.isShowing() && PalmScanner.ledMode() == 20);
        show(1, 0, 200, 300, 100);
        waitUntil(() -> view(R.id.gate_group_guangjian).getVisibility() == View.VISIBLE);
        PalmScanner.takePalmAway();
        waitUntil(() -> view(R.id.gate_group_guangjian).getVisibility() == View.GONE);
        openDialog();
        show(1, 0, 200, 300, 100);
        waitUntil(() -> dialog.findViewById(constraintLayout_results).getVisibility() == View.VISIBLE
                && dialogText(tv_result).equals("Left palm captured"));
        PalmScanner.takePalmAway();
        dialog.findViewById(iv_close).performClick();
        waitUntil(() -> !dialog.isShowing() && PalmScanner.ledMode() == 20);
        openDialog();
        // The dialog is left alone for 3.5 seconds of real time and the looper runs once. It still
        // asks for the left palm with capture index 0, so closing reset its state.
        sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Show your left palm", dialogText(tv_major));
        assertEquals(0, dialog.getCurrentCapturePalm());
    }

    @Test
    public void registerNeedsAnOpenScannerWithItsAlgorithm() {
        grantStorage(true);
        launch();
        // No scanner is plugged in yet, so register only shows a toast.
        view(R.id.regBtn).performClick();
        assertEquals("Camera is not open", ShadowToast.getTextOfLatestToast());
        PalmScanner.makeFaulty(PalmScanner.Fault.ALGORITHM);
        PalmScanner.plugIn(0x6204);
        waitUntil(() -> text(R.id.tv_init_tips).contains("DimPalm Failed"));
        view(R.id.regBtn).performClick();
        assertEquals("DimPalm is not initialize success", ShadowToast.getTextOfLatestToast());
        // Neither refusal opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void scanCodeAndManualInputSwitchTheDialog() {
        startReady();
        openDialog();
        dialog.findViewById(btn_scan_code).performClick();
        // Scan-code mode changes the prompt and hides the palm hints.
        waitUntil(() -> dialogText(tv_major).equals("Show your QR code"));
        assertEquals(View.GONE, dialog.findViewById(tv_roi_tips).getVisibility());
        dialog.findViewById(btn_input_manual).performClick();
        // Manual input shows the name form with its OK button and hides the capture layout.
        waitUntil(() -> dialog.findViewById(constraintLayout2).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dialog.findViewById(btn_ok).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(constraintLayout1).getVisibility());
    }

    private void scanLeft(int person) {
        show(person, 0, 200, 300, 100);
        waitUntil(() -> dialogText(tv_result).equals("Left palm captured"));
        PalmScanner.takePalmAway();
        toRight();
    }

    private void toRight() {
        // Three seconds of looper time cover the dialog's delay before it asks for the right palm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> dialogText(tv_major).equals("Show your right palm"));
    }

    private void scanRightAndFill(int person) {
        show(person, 1, 200, 300, 100);
        waitUntil(() -> dialogText(tv_result).equals("Right palm captured"));
        PalmScanner.takePalmAway();
        // Capture is over once the form's OK button appears.
        waitUntil(() -> dialog.findViewById(btn_ok).getVisibility() == View.VISIBLE);
    }

    private void toForm(int person) {
        scanLeft(person);
        scanRightAndFill(person);
    }

    /**
     * leftOf and rightOf can name different people, so a single hand can clash with a later form.
     * The registration time is fixed at 1.
     */
    private PalmIDCardBean store(String name, int leftOf, int rightOf) {
        byte[][] left = Palms.palm(leftOf, 0, 200, 300);
        byte[][] right = Palms.palm(rightOf, 1, 200, 300);
        PalmIDCardBean bean = new PalmIDCardBean(name, 1L, PalmScanner.feature(left[1], 3),
                PalmScanner.feature(left[0], 1), PalmScanner.feature(right[1], 3), PalmScanner.feature(right[0], 1));
        PalmIDCardBeanDaoOpe.insertBean(app, bean);
        return bean;
    }

    private void submit(String name) {
        ((EditText) dialog.findViewById(et_input_name)).setText(name);
        dialog.findViewById(btn_ok).performClick();
    }

    private void openDialog() {
        // A click, not a long press, opens this dialog. getLatestDialog must then return a
        // RecordPalmDialog, or the cast throws.
        view(R.id.regBtn).performClick();
        dialog = (RecordPalmDialog) ShadowDialog.getLatestDialog();
        // The dialog is ready for capture once it is showing and on the left-palm prompt.
        waitUntil(() -> dialog.isShowing() && dialogText(tv_major).equals("Show your left palm"));
    }

    private byte[][] show(int person, int hand, int x, int y, int distance) {
        byte[][] palm = Palms.palm(person, hand, x, y);
        PalmScanner.showPalm(palm[0], palm[1], distance);
        return palm;
    }

    private String dialogText(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
