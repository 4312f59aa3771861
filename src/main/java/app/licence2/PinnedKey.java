/*
 * Immutable record that pairs a host string with a public key and a pin string, all set once in
 * the constructor.
 */
package app.licence2;

import java.security.PublicKey;

public final class PinnedKey {

    public final String host;
    public final PublicKey publicKey;
    public final String pin;

    public PinnedKey(String str, PublicKey publicKey, String str2) {
        this.host = str;
        this.publicKey = publicKey;
        this.pin = str2;
    }
}
