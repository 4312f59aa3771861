/*
 * Holds a fixed duration in milliseconds, a last mark that starts at -1, and an expired flag.
 */
package app.licence2;

public final class Deadline {
    public final long durationMs;
    public long lastMark;
    public boolean expired;

    public Deadline(long durationMs) {
        this.durationMs = durationMs;
        this.lastMark = -1L;
    }
}
