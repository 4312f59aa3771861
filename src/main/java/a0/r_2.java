package a0;

import app.licence2.ErrorCategory;

/* The app's record of one playback failure (R8 name): f = category, e = retryable, g = the cap on consecutive
   failures of that category (null = none), h_3 = the TLS failure kind (NetworkUtils.classifyTlsError) or null. */
public final class r_2 {
    public final ErrorCategory f;
    public final boolean e;
    public final Integer g;
    public final String h_3;

    public r_2(ErrorCategory category, boolean retryable, Integer cap, String tls) {
        this.f = category;
        this.e = retryable;
        this.g = cap;
        this.h_3 = tls;
    }
}
