/*
 * Checks what the gate screen does with a palm once the scanner is ready. A palm out of range gets
 * live position hints, a stored person gets a welcome with name, speech, a tone and a countdown,
 * and anyone else gets a try-again warning. People are written straight into the database with
 * features that PalmScanner computes from the same Palms images later shown to it, so a stored
 * person is recognised with either hand. Each helper ends by taking the palm away and waiting for
 * the idle screen, so the next palm starts from a clean state.
 */
package com.zalnerel.android.palm.p.demo;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.api.stream.PalmScanner;
import com.zalnerel.android.palm.demo.demo.App;
import com.zalnerel.android.palm.demo.demo.utils.LanguageUtils;
import com.zalnerel.android.palm.demo.demo.utils.MediaPlayerHelper;
import com.zalnerel.android.palm.local_p_db_module.db.bean.PalmIDCardBean;
import com.zalnerel.android.palm.local_p_db_module.db.greenDao.PalmIDCardBeanDaoOpe;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IdentificationTest extends GateTestBase {
    /**
     * Resource id of the warning icon. It is compared with the id that the pass icon's drawable
     * was created from.
     */
    private static final int WARNING = com.zalnerel.android.palm.demo.R.mipmap.tips_warnings;

    @Test
    public void liveHintsFollowThePalmAndHideOnceItIsGone() {
        startReady();
        // The watcher is added before any palm is shown, so every hint text lands in the list.
        List<String> hints = record(R.id.tv_roi_tips);
        // Distance 200 is too far and 30 is too close. At 100, an x of 50 or 450 is off to a side,
        // a y of 100 or 600 is too high or too low, and (200, 300) brings the detecting text.
        hint(hints, 200, 200, 300, com.zalnerel.android.palm.demo.R.string.palm_too_far);
        hint(hints, 30, 200, 300, com.zalnerel.android.palm.demo.R.string.palm_too_close);
        hint(hints, 100, 50, 300, com.zalnerel.android.palm.demo.R.string.Palm_too_left);
        hint(hints, 100, 450, 300, com.zalnerel.android.palm.demo.R.string.Palm_too_right);
        hint(hints, 100, 200, 100, com.zalnerel.android.palm.demo.R.string.Palm_too_up);
        hint(hints, 100, 200, 600, com.zalnerel.android.palm.demo.R.string.Palm_too_down);
        hint(hints, 100, 200, 300, com.zalnerel.android.palm.demo.R.string.detecting);
    }

    /** The first hint for a palm shown at (x, y); a palm in range may then be identified. */
    private void hint(List<String> hints, int distance, int x, int y, int expected) {
        // Cleared so that hints.get(0) is the first text set for this palm alone.
        hints.clear();
        // This test never stores person 9.
        byte[][] palm = Palms.palm(9, 0, x, y);
        PalmScanner.showPalm(palm[0], palm[1], distance);
        waitUntil(() -> !hints.isEmpty());
        assertEquals(activity.getString(expected), hints.get(0));
        assertEquals(View.VISIBLE, view(R.id.tv_roi_tips).getVisibility());
        // Real time is read before the removal because waitUntil sleeps between looper rounds. The
        // panel has to stay up for more than 900 ms after the palm leaves before it hides.
        long away = System.currentTimeMillis();
        PalmScanner.takePalmAway();
        waitUntil(() -> view(R.id.tv_roi_tips).getVisibility() != View.VISIBLE
                && view(R.id.gate_gif).getVisibility() == View.VISIBLE
                && view(R.id.gate_group_guangjian).getVisibility() == View.GONE);
        assertTrue(System.currentTimeMillis() - away > 900);
    }

    @Test
    public void registeredPeopleAreWelcomedAndToldApart() {
        startReady();
        store("Ann", 1);
        store("Bob", 2);
        // Bob is shown with his right hand and Ann with her left, so each hand's features have to
        // pick out the right person.
        welcome(2, 1, "Bob");
        welcome(1, 0, "Ann");
        // A name stored under a Japanese default locale is still shown exactly as stored.
        Locale.setDefault(Locale.JAPANESE);
        store("C", 3);
        showResult(3, 0);
        assertEquals("C", text(R.id.name_tv));
        backToIdle();
    }

    private void welcome(int person, int hand, String name) {
        // Read before the result so that exactly one new tone can be asserted.
        int tones = ShadowToneGenerator.getPlayedTones().size();
        List<String> bottom = record(R.id.bottom_tv);
        showResult(person, hand);
        assertEquals(name, text(R.id.name_tv));
        assertEquals("Welcome", text(R.id.pass_tv));
        assertEquals("Welcome", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertEquals(tones + 1, ShadowToneGenerator.getPlayedTones().size());
        waitUntil(() -> PalmScanner.ledMode() == 3);
        backToIdle();
        // The bottom text counts down from 3 seconds to closing, one text per step, before the
        // idle screen returns.
        assertEquals(Arrays.asList("Closing in 3s.", "Closing in 2s.", "Closing in 1s.", "Closing now"), bottom);
    }

    @Test
    public void unknownPalmsAreAskedToTryAgain() {
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every player created from here on. EMULATE makes calls in the wrong state
        // behave as on a device instead of passing silently.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        // Gives the music stream a non-zero volume before the helper plays.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        MediaPlayerHelper.get().play(app);
        // The helper's first player is started before the activity exists. After the first failed
        // identification, a second player must also be started.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        startReady();
        tryAgain(1, 0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
        store("Ann", 1);
        // With Ann stored as person 1, person 2 still gets the warning.
        tryAgain(2, 0);
    }

    private void tryAgain(int person, int hand) {
        showResult(person, hand);
        assertEquals("Please try again", text(R.id.name_tv));
        assertEquals(WARNING, icon());
        waitUntil(() -> PalmScanner.ledMode() == 4);
        backToIdle();
    }

    @Test
    public void pressingThePassIconShowsTheCrackUntilReleased() {
        startReady();
        showResult(1, 0);
        View icon = view(R.id.pass_icon);
        // Touch down swaps the pass icon to the crack image. After touch up, the warning icon is
        // back once 200 ms of looper time have run.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(com.zalnerel.android.palm.demo.R.mipmap.tips_crack, icon());
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(WARNING, icon());
    }

    @Test
    public void speechFollowsTheSavedLocaleAndIsChineseWhenNoneIsSaved() {
        startReady();
        // No locale has been saved, so the speech engine is on Chinese when the first result is
        // spoken.
        showResult(1, 0);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(Locale.CHINESE, shadowOf(tts).getCurrentLanguage());
        assertTrue(LanguageUtils.updateLocale(app, Locale.ENGLISH));
        assertEquals(Locale.ENGLISH, app.getResources().getConfiguration().getLocales().get(0));
        ((App) app).onCreate();
        assertEquals(Locale.ENGLISH, shadowOf(tts).getCurrentLanguage());
    }

    private int icon() {
        // Gives the resource id the drawable was created from, or -1 if it was not made from a
        // resource.
        return shadowOf(((ImageView) view(R.id.pass_icon)).getDrawable()).getCreatedFromResId();
    }

    private void showResult(int person, int hand) {
        byte[][] palm = Palms.palm(person, hand, 200, 300);
        // Distance 100 at (200, 300) is in range. The palm is taken away only after the result is
        // on screen, so the result flow can finish.
        PalmScanner.showPalm(palm[0], palm[1], 100);
        waitUntil(() -> view(R.id.gate_group_guangjian).getVisibility() == View.VISIBLE);
        PalmScanner.takePalmAway();
    }

    private void backToIdle() {
        // Idle means three things at once: the default group is back, the result group is gone,
        // and the scanner's LED mode is back to 20.
        waitUntil(() -> view(R.id.default_group).getVisibility() == View.VISIBLE
                && view(R.id.gate_group_guangjian).getVisibility() == View.GONE && PalmScanner.ledMode() == 20);
    }

    private void store(String name, int person) {
        // Index 1 is the bgr image, featured with 3, and index 0 is the ir image, featured with 1.
        // The bean takes them as left rgb, left ir, right rgb, right ir, the same order
        // RegistrationTest reads back through the getters.
        byte[][] left = Palms.palm(person, 0, 200, 300);
        byte[][] right = Palms.palm(person, 1, 200, 300);
        PalmIDCardBeanDaoOpe.insertBean(app, new PalmIDCardBean(name, System.currentTimeMillis(),
                PalmScanner.feature(left[1], 3), PalmScanner.feature(left[0], 1),
                PalmScanner.feature(right[1], 3), PalmScanner.feature(right[0], 1)));
    }

    /** Every text the view is given from now on. */
    private List<String> record(int id) {
        List<String> texts = new ArrayList<>();
        ((TextView) view(id)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Adds the whole text after each change, not just the changed span.
                texts.add(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return texts;
    }
}
