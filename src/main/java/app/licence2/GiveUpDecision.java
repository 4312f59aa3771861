package app.licence2;

/* Stop retrying: permanent for an error no retry can mend, capped when the stream proved unstable. */
public final class GiveUpDecision extends Decision {
    public final int attempts;
    public final boolean permanent;
    public final boolean capped;

    public GiveUpDecision(int attempts, boolean permanent, boolean capped) {
        this.attempts = attempts;
        this.permanent = permanent;
        this.capped = capped;
    }
}
