/*
 * An immutable record of one signature check's outcome, filled once by its constructor; callers
 * read its public final fields, and nothing here computes or validates them.
 */
package app.licence2;

import java.util.Set;

/** Outcome of TokenVerifier.verifySignatures. */
public final class SignatureCheck {
    public final boolean verified;
    public final Set roles;
    public final int reserveCount;
    public final boolean roleRejected;
    public final boolean keyMatched;

    public SignatureCheck(boolean verified, Set roles, int reserveCount, boolean roleRejected, boolean keyMatched) {
        this.verified = verified;
        this.roles = roles;
        this.reserveCount = reserveCount;
        this.roleRejected = roleRejected;
        this.keyMatched = keyMatched;
    }
}
