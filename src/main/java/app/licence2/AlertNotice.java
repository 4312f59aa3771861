package app.licence2;

/** Notice of type "msg": a message to show, with an optional code and minimum app version. */
public final class AlertNotice extends SignedNotice {
    public final String cleanMsg, fullMsg, code, minVersion;

    public AlertNotice(String id, long iat, long exp, String clean, String full, String code, String minV) {
        super(id, iat, exp);
        this.cleanMsg = clean;
        this.fullMsg = full;
        this.code = code;
        this.minVersion = minV;
    }
}
