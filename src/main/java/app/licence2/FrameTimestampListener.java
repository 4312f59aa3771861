/*
 * Records the presentation timestamps of rendered frames into a 120-slot ring held by the owner's
 * frame-rate controller. Each callback first stores the controller timer's current value as the
 * last-frame time, even while the controller is inactive. Only an active controller gets the
 * timestamp appended, under a lock on the shared buffer.
 */
package app.licence2;

import android.media.MediaFormat;

import app.licence.z_2;
import e1.FrameTimeWindow;
import g.r_2;

public final class FrameTimestampListener implements z_2 {
    public final StreamPlayer owner;

    public FrameTimestampListener(StreamPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void a(long timestampUs, long releaseTimeNs, r_2 format, MediaFormat mediaFormat) {
        SelfDefenceController afr = this.owner.frameRate;
        long now = ((Number) afr.timer.a()).longValue();
        afr.lastFrameMs = now;
        if (!afr.active) {
            return;
        }
        // The lock keeps count, oldest and the ring array consistent with each other while they
        // are changed together.
        synchronized (afr.buffer) {
            FrameTimeWindow timestamps = afr.buffer;
            long[] buffer = timestamps.ring;
            int size = timestamps.count;
            if (size > 0) {
                int lastIndex = size - 1;
                long delta = timestampUs - timestamps.timestamp(lastIndex);
                // duplicates and small backward steps are ignored, larger jumps restart the window
                if (delta == 0 || delta < 0 && delta > -1000000) {
                    return;
                }
                // Example: last stored 5,000,000 and new 6,200,000 gives delta 1,200,000, so the
                // window is emptied and the new value becomes its only entry; a delta of
                // -1,000,000 or less does the same.
                if (delta < 0 || delta >= 1000000) {
                    timestamps.count = 0;
                    timestamps.oldest = 0;
                }
            }
            int count = timestamps.count;
            // Below 120 entries the slot after the newest is filled. Once full, the oldest slot is
            // overwritten and oldest advances, so the ring always keeps the latest 120 timestamps.
            if (count < 120) {
                buffer[(timestamps.oldest + count) % 120] = timestampUs;
                timestamps.count = count + 1;
            } else {
                buffer[timestamps.oldest] = timestampUs;
                timestamps.oldest = (timestamps.oldest + 1) % 120;
            }
        }
    }
}
