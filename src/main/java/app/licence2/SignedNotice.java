package app.licence2;

/** A signed SPN1 notice accepted from a licence server answer. */
public abstract class SignedNotice {
    public final String id;
    public final long issuedMs;
    public final long expiresMs;

    protected SignedNotice(String id, long issuedMs, long expiresMs) {
        this.id = id;
        this.issuedMs = issuedMs;
        this.expiresMs = expiresMs;
    }

    public final long issuedAt() {
        return issuedMs;
    }

    public final long expiresAt() {
        return expiresMs;
    }
}
