// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IMediaPlayer), a native player no registry serves for
// the JVM: the player callbacks the project's listeners implement.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
