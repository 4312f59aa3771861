package app.licence2;

/** The verified payload of an SPK1 token. */
public final class TokenPayload {
    public final String licenceId, device, kind, status;
    /** ent: end of the paid or trial interval; exp: verified until; pg/eg: permit and renewal grace. */
    public final long intervalEnd, issuedAt, verifiedFor, permitDuration, renewalGrace;
    public final String nonce;

    public TokenPayload(int v, String lid, String dev, String plat, String kind, String st, long ent, long iat, long exp, long pg, long eg, String n) {
        this.licenceId = lid;
        this.device = dev;
        this.kind = kind;
        this.status = st;
        this.intervalEnd = ent;
        this.issuedAt = iat;
        this.verifiedFor = exp;
        this.permitDuration = pg;
        this.renewalGrace = eg;
        this.nonce = n;
    }
}
