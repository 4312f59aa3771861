/*
 * Immutable value of ten fields. It pairs a timeline, index, period id and position with a second
 * "current" set of the same four, plus time and duration. equals and hashCode both cover all ten
 * fields, so two instances built from the same values compare equal and hash alike.
 */
package app.player;

import g.t0_2;
import java.util.Objects;
import x.a0_2;

public final class PlaybackInfo {
    public final long time;
    public final t0_2 timeline;
    public final int index;
    public final a0_2 periodId;
    public final long position;
    public final t0_2 currentTimeline;
    public final int currentIndex;
    public final a0_2 currentPeriodId;
    public final long currentPosition;
    public final long duration;

    public PlaybackInfo(long time, t0_2 timeline, int index, a0_2 periodId, long position, t0_2 currentTimeline,
                        int currentIndex, a0_2 currentPeriodId, long currentPosition, long duration) {
        this.time = time;
        this.timeline = timeline;
        this.index = index;
        this.periodId = periodId;
        this.position = position;
        this.currentTimeline = currentTimeline;
        this.currentIndex = currentIndex;
        this.currentPeriodId = currentPeriodId;
        this.currentPosition = currentPosition;
        this.duration = duration;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Uses getClass instead of instanceof, so only another PlaybackInfo can be equal; null is
        // rejected first.
        if (other == null || PlaybackInfo.class != other.getClass()) {
            return false;
        }
        PlaybackInfo playbackInfo = (PlaybackInfo) other;
        // Primitive fields are compared with == first, which is cheap. Object fields go through
        // Objects.equals, which treats two nulls as equal.
        return this.time == playbackInfo.time && this.index == playbackInfo.index && this.position == playbackInfo.position &&
                this.currentIndex == playbackInfo.currentIndex && this.currentPosition == playbackInfo.currentPosition &&
                this.duration == playbackInfo.duration &&
                Objects.equals(this.timeline, playbackInfo.timeline) && Objects.equals(this.periodId, playbackInfo.periodId) &&
                Objects.equals(this.currentTimeline, playbackInfo.currentTimeline) &&
                Objects.equals(this.currentPeriodId, playbackInfo.currentPeriodId);
    }

    @Override
    public final int hashCode() {
        // Hashes the same ten fields that equals compares, so equal instances always get the same
        // hash; the numbers are boxed for Objects.hash.
        return Objects.hash(Long.valueOf(this.time), this.timeline, Integer.valueOf(this.index), this.periodId,
                Long.valueOf(this.position), this.currentTimeline, Integer.valueOf(this.currentIndex), this.currentPeriodId,
                Long.valueOf(this.currentPosition), Long.valueOf(this.duration));
    }
}
