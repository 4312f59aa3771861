package app.licence2;

/**
 * The three-argument constructor sets durationMs, offsetMs and limitMs to 0.
 */
public final class ErrorResult {
    public final String label;
    public final long timestampMs;
    public final String error;
    public final long durationMs;
    public final long offsetMs;
    public final long limitMs;

    public ErrorResult(long timestampMs, String label, String error) {
        this(label, timestampMs, error, 0L, 0L, 0L);
    }

    public ErrorResult(String label, long timestampMs, String error, long durationMs, long offsetMs, long limitMs) {
        h2.d_2.e(error, "error");
        this.label = label;
        this.timestampMs = timestampMs;
        this.error = error;
        this.durationMs = durationMs;
        this.offsetMs = offsetMs;
        this.limitMs = limitMs;
    }
}
