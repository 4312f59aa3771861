/*
 * Immutable holder for a command outcome: a success flag, an error string and a retry-after delay
 * in seconds.
 */
package app.licence2;

public final class CommandResult {
    public final boolean ok;
    public final String error;
    public final long retryAfterS;

    /** Every {@code variant} builds the same result. */
    public CommandResult(boolean ok, String error, long retryAfterS, int variant) {
        this.ok = ok;
        this.error = error;
        this.retryAfterS = retryAfterS;
    }
}
