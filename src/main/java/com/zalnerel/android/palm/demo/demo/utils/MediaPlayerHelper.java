/*
 * Plays a short sound asset as a prompt through one shared instance returned by get(). init
 * creates a MediaPlayer and opens the asset's file descriptor, and play does this itself if the
 * player is null. Each play then resets the player, sets the source again, prepares and starts it
 * when media volume is non-zero; otherwise it sounds a tone on the alarm stream. deInit releases
 * the player and closes the descriptor.
 */
package com.zalnerel.android.palm.demo.demo.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.util.Log;

import java.io.IOException;

public class MediaPlayerHelper {

    /**
     * Created eagerly when the class loads; the private constructor leaves get() as the only way
     * to reach it.
     */
    private final static MediaPlayerHelper instance = new MediaPlayerHelper();

    private MediaPlayer mediaPlayer;

    private AssetFileDescriptor assetFileDescriptor;

    private final static String audioName = "ding.mp3";

    private MediaPlayerHelper() {

    }

    /**
     * Each call builds a new MediaPlayer and opens the asset again, replacing whatever the fields
     * held before.
     */
    public void init(Context context) {
        Log.d("LBC","MediaPlayerHelper init()");
        AssetManager assets = context.getAssets();
        mediaPlayer = new MediaPlayer();
        try {
            // The descriptor stays open until deInit and is reused by every play call to set the
            // data source again.
            this.assetFileDescriptor = assets.openFd(audioName);
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getLength());

            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnErrorListener(errorListener);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void play(Context context) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Only the music stream is checked: at volume 0 the asset would play silently, so the tone
        // is used instead, at the alarm stream's own volume.
        if (currentVolume != 0) {
            Log.d("LBC","MediaPlayerHelper play audio");
            if (mediaPlayer == null) {
                init(context);
            }
            // reset returns the player to idle, which setDataSource requires before it can be
            // called again, also right after init has set it.
            mediaPlayer.reset();
            try {

                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(),
                        assetFileDescriptor.getLength());

                // prepare blocks until the player is ready, so start can follow directly; the
                // prepared listener only logs.
                mediaPlayer.prepare();
                mediaPlayer.start();

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // 媒体音量为0时改用蜂鸣提示音
            ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
            // startTone returns false when no tone can be produced. The tone lasts 200 ms.
            boolean hasTone = toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
            if (hasTone) {
                Log.d("LBC","设备具有蜂鸣器，并成功发出了一声响声");
            } else {
                Log.d("LBC","设备没有蜂鸣器或无法发出响声");
            }
            toneGenerator.release();
        }
    }

    public void deInit() {
        if (mediaPlayer != null)
            mediaPlayer.release();
        if (assetFileDescriptor != null) {
            // A failed close is only printed, so deInit never throws.
            try {
                assetFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static MediaPlayerHelper get() {
        return instance;
    }

    /**
     * Returning false reports the error as unhandled, which makes MediaPlayer call the completion
     * listener next.
     */
    private final MediaPlayer.OnErrorListener errorListener = (mediaPlayer, what, extra) -> {
        Log.d("LBC","MediaPlayerHelper onError() what:" + what + ",extra:" + extra);
        return false;
    };

    private final MediaPlayer.OnPreparedListener preparedListener = mediaPlayer -> {
        Log.d("LBC","MediaPlayerHelper onPrepared()");
    };

    private final MediaPlayer.OnCompletionListener completionListener = mediaPlayer -> {
        Log.d("LBC","MediaPlayerHelper onCompletion()");
    };
}
