package a0;

import app.licence2.ErrorCategory;

/* The app's record of one playback failure: its category, whether it is retryable, the cap on consecutive
   failures of that category (null = none), and the TLS failure kind (NetworkUtils.classifyTlsError) or null. */
public final class PlaybackFailure {
    public final ErrorCategory category;
    public final boolean retryable;
    public final Integer cap;
    public final String tls;

    public PlaybackFailure(ErrorCategory category, boolean retryable, Integer cap, String tls) {
        this.category = category;
        this.retryable = retryable;
        this.cap = cap;
        this.tls = tls;
    }
}
