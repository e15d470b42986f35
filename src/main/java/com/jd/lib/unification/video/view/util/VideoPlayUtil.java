package com.jd.lib.unification.video.view.util;

import android.content.Context;
import android.media.AudioManager;

public class VideoPlayUtil {

    /**
     * Takes the audio focus (other players pause or duck) when mute is true, gives it back
     * otherwise; true when the request was granted.
     */
    @SuppressWarnings("deprecation")
    public static boolean muteAudioFocus(Context context, boolean mute) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        int result = mute
                ? audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                : audioManager.abandonAudioFocus(null);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
}
