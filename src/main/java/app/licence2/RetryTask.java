/*
 * Runs one of three deferred actions on the owning StreamPlayer, chosen by kind. Kind 0 clears the
 * reconnect task and its pending flags, then starts playback. Kind 1 applies a queued seek
 * position once at least 120 ms have passed since the last applied seek. Any other kind restarts
 * playback only when a URL is set.
 */
package app.licence2;

import android.os.SystemClock;

import f0.h0_2;
import n.e0_2;

public final class RetryTask implements Runnable {
    public final int kind;
    public final StreamPlayer owner;

    public RetryTask(StreamPlayer owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The task reference and both flags are reset first, so no pending reconnect is
                // recorded by the time startPlayback runs.
                this.owner.reconnectTask = null;
                this.owner.reconnectState.networkRequiresReconnect = false;
                this.owner.reconnectState.retryPending = false;
                this.owner.startPlayback();
                break;
            case 1:
                this.owner.seekTask = null;
                e0_2 player = this.owner.player;
                if (player != null) {
                    h0_2 seekState = this.owner.seekState;
                    long now = SystemClock.elapsedRealtime();
                    Long pending = (Long) seekState.f;
                    Long due = null;
                    // a pending seek is applied at most every 120 ms
                    if (pending != null && now - seekState.e >= 120) {
                        seekState.f = null;
                        seekState.e = now;
                        due = pending;
                    }
                    if (due != null) {
                        this.owner.seekTo(player, due.longValue());
                        break;
                    }
                }
                break;
            default:
                if (this.owner.url != null) {
                    this.owner.startPlayback();
                    break;
                }
                break;
        }
    }
}
