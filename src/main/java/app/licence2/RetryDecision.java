package app.licence2;

/* Retry after delayMs; attempt counts the retries of this episode; slow marks the slow path. */
public final class RetryDecision extends Decision {
    public final int attempt;
    public final long delayMs;
    public final boolean slow;

    public RetryDecision(int attempt, long delayMs, boolean slow) {
        this.attempt = attempt;
        this.delayMs = delayMs;
        this.slow = slow;
    }
}
