/*
 * Stand-in for ijkplayer (not served): the player as its info and error listeners see it. The
 * player engine is native and not rebuilt.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
