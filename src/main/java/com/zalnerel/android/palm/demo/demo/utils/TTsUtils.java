/*
 * Keeps one TextToSpeech for the whole app, built by getTts on first use. setLanguage only records
 * the locale until an engine exists. destroy shuts the engine down and clears the field, so the
 * next speak builds a new one.
 */
package com.zalnerel.android.palm.demo.demo.utils;

import android.speech.tts.TextToSpeech;

import com.zalnerel.android.palm.demo.demo.App;

import java.util.Locale;

/**
 * Speech through one shared TextToSpeech on the application context. The locale is kept, so an
 * engine created after destroy() speaks the same language.
 */
public class TTsUtils {

    private static TextToSpeech tts;
    private static Locale locale;

    public static void setLanguage(Locale language) {
        locale = language;
        if (tts != null) {
            tts.setLanguage(locale);
        }
    }

    /**
     * Speaks at once, replacing anything still being spoken.
     */
    public static void speak(String text) {
        // No utterance id is given, so progress callbacks cannot tell these calls apart.
        getTts().speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    public static void destroy() {
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }

    private static TextToSpeech getTts() {
        if (tts == null) {
            // The locale is applied now and again once the engine is bound, since a real engine
            // ignores it before then.
            tts = new TextToSpeech(App.getInstance(), status -> {
                // The null check covers a destroy() that ran before the engine finished binding.
                if (status == TextToSpeech.SUCCESS && tts != null) {
                    tts.setLanguage(locale);
                }
            });
            tts.setLanguage(locale);
        }
        return tts;
    }
}
