/*
 * Mutable sampling state. Its source is either a TimeSource or a ClockState, and it also holds the
 * last sampled value and primed and rolledBack flags.
 */
package app.licence2;

public final class Sampler {
    public final Object source;
    public long lastMs;
    public boolean primed;
    public boolean rolledBack;

    public Sampler(TimeSource source) {
        source.getClass();
        this.source = source;
        this.primed = true;
        // Starts at Long.MIN_VALUE, below any real reading; a fresh Sampler is primed and not
        // rolled back.
        this.lastMs = Long.MIN_VALUE;
    }

    public Sampler(ClockState clockState, long lastMs, boolean primed, boolean rolledBack) {
        this.source = clockState;
        this.lastMs = lastMs;
        this.primed = primed;
        this.rolledBack = rolledBack;
    }
}
