/*
 * Callbacks for player events. Every method has an empty default body, so an implementation
 * overrides only the events it needs and silently ignores the rest. PlayerEventCall and
 * PositionEventCall cast their target to this type and invoke one of these methods.
 */
package app.player;

import g.e1_2;
import g.j0;
import g.o0_2;

import p.s_2;

import x.w;
import n.c_2;
import a1.k_2;

public interface PlayerListener {
    default void onPlaybackParametersChanged(e1_2 parameters) {
    }

    default void onPlayerError(j0 error) {
    }

    default void onRepeatModeChanged(int repeatMode) {
    }

    default void onLoadStarted(PlaybackInfo info, String name, long timeMs) {
    }

    default void onLoadCompleted(PlaybackInfo info, String name, long timeMs) {
    }

    default void onDroppedFrames(PlaybackInfo info, int count, long elapsedMs) {
    }

    /**
     * PositionEventCall passes its positionUs value as time here.
     */
    default void onRenderedFirstFrame(PlaybackInfo info, long time) {
    }

    default void onSeekStarted(PlaybackInfo info) {
    }

    default void onPlaybackError(PlaybackInfo info, Exception error) {
    }

    default void onDeviceInfo(c_2 deviceInfo) {
    }

    default void onPositionDiscontinuity(PlaybackInfo info, int reason) {
    }

    default void onMetadata(w data) {
    }

    default void onTracksSelected(PlaybackInfo info, s_2 selection) {
    }

    default void onPlayerStateChanged(o0_2 player, k_2 events) {
    }

    default void onVideoFrameRendered(PlaybackInfo info, w data) {
    }
}
