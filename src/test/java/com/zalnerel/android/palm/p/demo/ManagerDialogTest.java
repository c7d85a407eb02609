/*
 * Opens the registered palms dialog from the gate screen and checks its list, paging, deletion and
 * closing against rows written straight into the database. Only P1 has palm features, so showing
 * person 1's left palm shows whether the gate identifies anyone while the dialog is open or after
 * it closes. The dialog and its refresh layout run on delays and animations, so every step that
 * changes the list is followed by settle.
 */
package com.zalnerel.android.palm.p.demo;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.api.stream.PalmScanner;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zalnerel.android.palm.local_p_db_module.adapter.PalmBeanAdapter;
import com.zalnerel.android.palm.local_p_db_module.custom.ManagerRegistedPalmDialog;
import com.zalnerel.android.palm.local_p_db_module.db.bean.PalmIDCardBean;
import com.zalnerel.android.palm.local_p_db_module.db.greenDao.PalmIDCardBeanDaoOpe;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static com.zalnerel.android.palm.local_p_db_module.R.id.btn_close;
import static com.zalnerel.android.palm.local_p_db_module.R.id.recyclerView;
import static com.zalnerel.android.palm.local_p_db_module.R.id.refreshLayout;
import static com.zalnerel.android.palm.local_p_db_module.R.id.tv_delete;
import static com.zalnerel.android.palm.local_p_db_module.R.id.tv_name;
import static com.zalnerel.android.palm.local_p_db_module.R.id.tv_time;
import static com.zalnerel.android.palm.local_p_db_module.R.string.delete_success;
import static com.zalnerel.android.palm.local_p_db_module.R.string.name;
import static com.zalnerel.android.palm.local_p_db_module.R.string.register_time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The registered palms dialog, opened by a long press on the register button. */
public class ManagerDialogTest extends GateTestBase {
    /**
     * A fixed base makes each row's registration time known in advance.
     */
    private static final long T0 = 1_700_000_000_000L;
    /**
     * Set by openManager. The list and the refresh layout are looked up inside the dialog.
     */
    private Dialog dialog;
    private RefreshLayout refresh;
    private RecyclerView list;

    @Test
    public void longPressListsTheFirstPageAtThreeQuartersHeightAndStandsBy() {
        startReady();
        store(31);
        openManager();
        // The window height is three quarters of the screen height, rounded down by integer
        // division, so a 1920-pixel screen gives 1440.
        assertEquals(app.getResources().getDisplayMetrics().heightPixels * 3 / 4, dialog.getWindow().getAttributes().height);
        // There are 31 stored people but only 30 rows, so the first page holds 30.
        assertEquals(people(1, 30), names());
        assertEquals(app.getString(name) + "P1", row(0, tv_name));
        assertEquals(app.getString(register_time)
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(T0 + 60_000)), row(0, tv_time));
        showFirstPersonsPalm();
        // Frames still reach the activity while the dialog is open. The real sleep and the settle
        // give any identification time to show before the test checks that the result group stays
        // hidden.
        waitUntil(() -> ShadowLog.getLogsForTag("GateModeActivity").stream().anyMatch(l -> l.msg.startsWith("onCaptureFrame()")));
        sleep(500);
        settle();
        assertNotEquals(View.VISIBLE, view(R.id.gate_group_guangjian).getVisibility());
    }

    @Test
    public void loadMoreAppendsTheNextPageUntilAnEmptyOneAndRefreshStartsOver() {
        startReady();
        store(40);
        openManager();
        // The second page brings P31 to P40, added after the first 30.
        assertTrue(refresh.autoLoadMore());
        settle();
        assertEquals(people(1, 40), names());
        // A third load finds an empty page. The list stays at 40, the footer shows the
        // nothing-more text, and autoLoadMore refuses after that.
        assertTrue(refresh.autoLoadMore());
        settle();
        assertEquals(40, names().size());
        TextView footer = refresh.getRefreshFooter().getView().findViewById(com.scwang.smart.refresh.footer.classics.R.id.srl_classics_title);
        assertEquals(app.getString(com.scwang.smart.refresh.footer.classics.R.string.srl_footer_nothing), footer.getText().toString());
        assertFalse(refresh.autoLoadMore());
        // Refresh drops back to the first 30 rows and lets load-more fetch the rest again.
        assertTrue(refresh.autoRefresh());
        settle();
        assertEquals(people(1, 30), names());
        assertTrue(refresh.autoLoadMore());
        settle();
        assertEquals(people(1, 40), names());
    }

    @Test
    public void deleteRemovesThePersonWhoIsThenNoLongerIdentified() {
        startReady();
        store(2);
        openManager();
        // Deletes P1, which is the first row.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(tv_delete).performClick();
        assertEquals(app.getString(delete_success), ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(List.of("P2"), names());
        assertEquals(app.getString(name) + "P2", row(0, tv_name));
        // P1 is gone from the database, not only from the list.
        assertTrue(PalmIDCardBeanDaoOpe.queryByName(app, "P1").isEmpty());
        dialog.findViewById(btn_close).performClick();
        showFirstPersonsPalm();
        // With P1's features deleted, the same palm gets the try-again text once the dialog is
        // closed.
        waitUntil(() -> text(R.id.name_tv).equals(activity.getString(com.zalnerel.android.palm.demo.R.string.please_try_again)));
    }

    @Test
    public void closeEndsStandByAndDismissesTheDialog() {
        startReady();
        store(1);
        openManager();
        dialog.findViewById(btn_close).performClick();
        // Closing dismisses the dialog at once, and the gate identifies P1 again afterwards.
        assertFalse(dialog.isShowing());
        showFirstPersonsPalm();
        waitUntil(() -> view(R.id.gate_group_guangjian).getVisibility() == View.VISIBLE && text(R.id.name_tv).equals("P1"));
    }

    /** Stores P1..Pcount, a minute apart; only P1 has palm features (those of Palms person 1). */
    private void store(int count) {
        byte[][] left = Palms.palm(1, 0, 200, 300), right = Palms.palm(1, 1, 200, 300);
        PalmIDCardBeanDaoOpe.insertBean(app, new PalmIDCardBean("P1", T0 + 60_000, PalmScanner.feature(left[1], 3),
                PalmScanner.feature(left[0], 1), PalmScanner.feature(right[1], 3), PalmScanner.feature(right[0], 1)));
        // Pi is stored i minutes after T0, so times rise with i. These rows have no palm features.
        for (int i = 2; i <= count; i++) {
            PalmIDCardBeanDaoOpe.insertBean(app, new PalmIDCardBean("P" + i, T0 + i * 60_000L, null, null, null, null));
        }
    }

    private void openManager() {
        // A long press, not a click, opens this dialog. The dialog is then taken as the latest one
        // shown.
        view(R.id.regBtn).performLongClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ManagerRegistedPalmDialog && dialog.isShowing());
        refresh = dialog.findViewById(refreshLayout);
        list = dialog.findViewById(recyclerView);
        // Lets the first page load before any test reads it.
        settle();
    }

    private void showFirstPersonsPalm() {
        byte[][] palm = Palms.palm(1, 0, 200, 300);
        PalmScanner.showPalm(palm[0], palm[1], 100);
    }

    /** Runs the refresh layout's delays and animations and lays the rows out. */
    private static void settle() {
        // Runs two seconds of looper time, however much real time that takes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private List<String> names() {
        // Reads the adapter's data, so rows that are not laid out on screen are counted too.
        return ((PalmBeanAdapter) list.getAdapter()).getData().stream().map(b -> b.name).collect(Collectors.toList());
    }

    /**
     * Both ends are included, so people(1, 3) gives P1, P2, P3.
     */
    private static List<String> people(int first, int last) {
        return IntStream.rangeClosed(first, last).mapToObj(i -> "P" + i).collect(Collectors.toList());
    }

    private String row(int position, int id) {
        // The row must be laid out. A position off screen has no view holder, and the call then
        // throws.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
