/*
 * Carries an error outcome: an optional string code, a required error message, an expiry time and
 * three retry and timing values.
 */
package app.licence2;

import kotlin.jvm.internal.Intrinsics;

/**
 * The three-argument constructor sets retryAfterS, nextMoveAtMs and retryAtMs to 0.
 */
public final class ErrorResult {
    public final String code;
    public final long expiresMs;
    public final String error;
    public final long retryAfterS;
    public final long nextMoveAtMs;
    public final long retryAtMs;

    /**
     * The argument order differs from the full constructor: expiresMs comes first and code second.
     */
    public ErrorResult(long expiresMs, String code, String error) {
        this(code, expiresMs, error, 0L, 0L, 0L);
    }

    public ErrorResult(String code, long expiresMs, String error, long retryAfterS, long nextMoveAtMs, long retryAtMs) {
        // A null error throws here; code may be null.
        Intrinsics.checkNotNullParameter(error, "error");
        this.code = code;
        this.expiresMs = expiresMs;
        this.error = error;
        this.retryAfterS = retryAfterS;
        this.nextMoveAtMs = nextMoveAtMs;
        this.retryAtMs = retryAtMs;
    }
}
