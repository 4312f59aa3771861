package app.licence2;

/* A decoded secret entry; legacy marks a v0 entry that is to be re-encrypted. */
public final class DecryptResult extends NetworkUtils {
    public final String plain;
    public final boolean legacy;

    public DecryptResult(String plain, boolean legacy) {
        this.plain = plain;
        this.legacy = legacy;
    }
}
