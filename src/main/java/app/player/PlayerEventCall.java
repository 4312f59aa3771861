/*
 * Delivers a load event to a listener. Mode 0 calls onLoadCompleted and every other mode calls
 * onLoadStarted, both with the same info, mediaId and positionMs.
 */
package app.player;

import j.l_2;

public final class PlayerEventCall implements l_2 {
    public final int mode;

    public final PlaybackInfo info;

    public final String mediaId;

    public final long positionMs;

    public PlayerEventCall(PlaybackInfo info, String mediaId, long positionMs, long durationMs, int mode) {
        this.mode = mode;
        this.info = info;
        this.mediaId = mediaId;
        this.positionMs = positionMs;
    }

    @Override
    public final void a(Object listener) {
        // Throws ClassCastException if the listener is not a PlayerListener.
        PlayerListener playerListener = (PlayerListener) listener;
        switch (this.mode) {
            case 0:
                playerListener.onLoadCompleted(this.info, this.mediaId, this.positionMs);
                return;
            default:
                playerListener.onLoadStarted(this.info, this.mediaId, this.positionMs);
                return;
        }
    }
}
