package com.sk.weichat.audio_x;

import android.media.MediaPlayer;

/**
 * The one voice-message player. The chat screens that start playback are absent; screens stop it
 * when they close.
 */
public class AudioPlayerHelper {
    private static final AudioPlayerHelper INSTANCE = new AudioPlayerHelper();
    private MediaPlayer player;

    public static AudioPlayerHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
