/*
 * Forwards a stored PlaybackInfo and position to a listener's onRenderedFirstFrame; the
 * constructor keeps only info and positionUs.
 */
package app.player;

import j.l_2;

public final class PositionEventCall implements l_2 {

    public final PlaybackInfo info;
    public final long positionUs;

    public PositionEventCall(PlaybackInfo info, int index, long time, long positionUs) {
        this.info = info;
        this.positionUs = positionUs;
    }

    @Override
    public final void a(Object listener) {
        ((PlayerListener) listener).onRenderedFirstFrame(this.info, this.positionUs);
    }
}
