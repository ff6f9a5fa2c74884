package cn.soldalix.groups.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays one audio source at a time: a recording (a url or a local path) through a MediaPlayer,
 * or a phone number, which is handed to the dialer as a call. A new play stops the one before;
 * stop() releases the player.
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private MediaPlayer player;

    public void play(String source, Context context) {
        stop();
        if (StringUtils.isEmpty(source) || context == null) {
            return;
        }
        if (isPhoneNumber(source)) {
            PhoneUtils.call(context, source);
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(source);
            mp.setOnCompletionListener(this);
            mp.setOnErrorListener(this);
            mp.prepare();
            mp.start();
            player = mp;
        } catch (Exception e) {
            LogUtils.e("AudioPlayer", "cannot play " + source, e);
            mp.release();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stop() {
        MediaPlayer mp = player;
        player = null;
        if (mp != null) {
            try {
                mp.stop();
            } catch (IllegalStateException ignored) {
                // not started
            }
            mp.release();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        return true;
    }

    private static boolean isPhoneNumber(String source) {
        return source.matches("[+0-9][0-9 \\-]*");
    }
}
