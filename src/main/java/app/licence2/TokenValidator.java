/*
 * Decides, for each HttpResponse, whether its JSON body holds a token that TokenOps.verifyToken
 * accepts, and returns a Boolean. The LicenseManager supplies the config tags, the clock and the
 * uptime, read fresh on each call, and the SessionPayload supplies the device. Kind 0 and every
 * other kind run identical steps.
 */
package app.licence2;

import java.util.ArrayList;

import org.json.JSONObject;

import h2.d_2;

/**
 * Checks whether a {@link HttpResponse} body carries a {@code token} that verifies for the
 * session, the trusted keys and the current clock and uptime; yields a {@link Boolean}.
 */
public final class TokenValidator implements g2.l_2 {

    /**
     * scope and audience are passed to verifyToken unchanged for every check.
     */
    public TokenValidator(LicenseManager store, SessionPayload source, String scope, String audience, int kind) {
        this.kind = kind;
        this.store = store;
        this.source = source;
        this.scope = scope;
        this.audience = audience;
    }

    @Override
    public Object a_3(Object arg) {
            int i = this.kind;
            switch (i) {
                case 0: {
                    HttpResponse res = (HttpResponse) arg;
                    d_2.e(res, "a");
                    JSONObject body = LicenseManager.parseJson(res.body);
                    // A body that does not parse, lacks token or holds a non-string token yields
                    // FALSE without calling verifyToken.
                    Object tok = body != null ? body.opt("token") : null;
                    String str = tok instanceof String ? (String) tok : null;
                    if (str != null) {
                        ArrayList hosts = this.store.config.tags;
                        // Time and uptime are taken at call time, not at construction, so each
                        // check uses the current clock.
                        long now = ((Number) this.store.clock.a()).longValue();
                        long uptime = this.store.uptimeMillis();
                        // True exactly when the verification result's value is non-null.
                        return TokenOps.verifyToken(this.source.device, str, this.scope, hosts, this.audience, now, uptime).value != null;
                    }
                    return Boolean.FALSE;
                }
                default: {
                    HttpResponse res2 = (HttpResponse) arg;
                    d_2.e(res2, "a");
                    JSONObject body2 = LicenseManager.parseJson(res2.body);
                    Object tok2 = body2 != null ? body2.opt("token") : null;
                    String str2 = tok2 instanceof String ? (String) tok2 : null;
                    if (str2 != null) {
                        ArrayList hosts2 = this.store.config.tags;
                        long now2 = ((Number) this.store.clock.a()).longValue();
                        long uptime2 = this.store.uptimeMillis();
                        return TokenOps.verifyToken(this.source.device, str2, this.scope, hosts2, this.audience, now2, uptime2).value != null;
                    }
                    return Boolean.FALSE;
                }
            }
    }

    public final int kind;
    public final LicenseManager store;
    public final SessionPayload source;
    public final String scope;
    public final String audience;
}
