/*
 * Immutable snapshot of five millisecond counters (offset, high mark, last device reading, jump
 * and elapsed) with value equality. withHighMs copies a state with a new highMs and keeps or
 * zeroes two other fields by mask bits.
 */
package app.licence2;

public final class ClockState {
    public final long offsetMs;
    public final long highMs;
    public final long lastDeviceMs;
    public final long jumpMs;
    public final long elapsedMs;

    /**
     * All five counters start at 0.
     */
    public ClockState() {
        this(0L, 0L, 0L, 0L, 0L);
    }

    /**
     * offsetMs and jumpMs are always copied. Bit 4 keeps lastDeviceMs and bit 16 keeps elapsedMs,
     * and each is otherwise reset to 0. For example, mask 20 keeps both and mask 0 zeroes both.
     */
    public static ClockState withHighMs(ClockState clockState, long highMs, int mask) {
        long offsetMs = clockState.offsetMs;
        long lastDeviceMs = (mask & 4) != 0 ? clockState.lastDeviceMs : 0L;
        long jumpMs = clockState.jumpMs;
        long elapsedMs = (mask & 16) != 0 ? clockState.elapsedMs : 0L;
        clockState.getClass();
        return new ClockState(offsetMs, highMs, lastDeviceMs, jumpMs, elapsedMs);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ClockState)) {
            return false;
        }
        ClockState clockState = (ClockState) obj;
        return this.offsetMs == clockState.offsetMs && this.highMs == clockState.highMs && this.lastDeviceMs == clockState.lastDeviceMs && this.jumpMs == clockState.jumpMs && this.elapsedMs == clockState.elapsedMs;
    }

    @Override
    public final int hashCode() {
        // Folds offsetMs, highMs, lastDeviceMs and jumpMs through ErrorCodes.mix with factor 31,
        // then adds the hash of elapsedMs. Only field values are read, so equal states hash alike.
        return Long.hashCode(this.elapsedMs) + errors.ErrorCodes.mix(errors.ErrorCodes.mix(errors.ErrorCodes.mix(Long.hashCode(this.offsetMs) * 31, 31, this.highMs), 31, this.lastDeviceMs), 31, this.jumpMs);
    }

    @Override
    public final String toString() {
        // The label printed is LicenceClockState, not the class name.
        return "LicenceClockState(offsetMs=" + this.offsetMs + ", highMs=" + this.highMs + ", lastDeviceMs=" + this.lastDeviceMs + ", jumpMs=" + this.jumpMs + ", elapsedMs=" + this.elapsedMs + ")";
    }

    public ClockState(long offsetMs, long highMs, long lastDeviceMs, long jumpMs, long elapsedMs) {
        this.offsetMs = offsetMs;
        this.highMs = highMs;
        this.lastDeviceMs = lastDeviceMs;
        this.jumpMs = jumpMs;
        this.elapsedMs = elapsedMs;
    }
}
