package licensing;

import app.licence2.LicenseStatus;

/** Outcome of one licence round: ok, code, the server's retry delay, its wait hint in seconds and the status after it. */
public final class SyncResult {
    public final boolean ok;
    public final Object code;
    public final long retryAfterMs;
    public final long waitSeconds;
    public final LicenseStatus status;

    public SyncResult(boolean ok, String code, long retryAfterMs, long waitSeconds, LicenseStatus status) {
        this.ok = ok;
        this.code = code;
        this.retryAfterMs = retryAfterMs;
        this.waitSeconds = waitSeconds;
        this.status = status;
    }
}
