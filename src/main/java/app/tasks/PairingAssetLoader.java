/*
 * Resolves a requested font or script name to its asset by putting "pairing/" before it and
 * passing that path to the session's asset reader, whose result it returns unchanged.
 */
package app.tasks;

import app.callbacks.FontLoader;
import app.licence2.PairingSession;

/* Loads the phone page's fonts and language scripts from assets/pairing/. */
public final class PairingAssetLoader implements FontLoader {
    public final int kind;
    public final PairingSession session;

    public PairingAssetLoader(int kind, PairingSession session) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final Object load(String name) {
        return this.session.assetReader.invoke("pairing/" + name);
    }
}
