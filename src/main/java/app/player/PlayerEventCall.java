package app.player;

import j.l_2;

public final class PlayerEventCall implements l_2 {
    public final int mode;

    public final PlaybackInfo info;

    public final String mediaId;

    public final long positionMs;

    /**
     * durationMs is accepted but not stored.
     */
    public PlayerEventCall(PlaybackInfo info, String mediaId, long positionMs, long durationMs, int mode) {
        this.mode = mode;
        this.info = info;
        this.mediaId = mediaId;
        this.positionMs = positionMs;
    }

    @Override
    public final void a(Object listener) {
        int mode = this.mode;
        PlaybackInfo playbackInfo = this.info;
        String name = this.mediaId;
        long time = this.positionMs;
        PlayerListener playerListener = (PlayerListener) listener;
        // Mode 0 reports load completed; every other value reports load started.
        switch (mode) {
            case 0:
                playerListener.onLoadCompleted(playbackInfo, name, time);
                return;
            default:
                playerListener.onLoadStarted(playbackInfo, name, time);
                return;
        }
    }
}
