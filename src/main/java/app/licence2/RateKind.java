package app.licence2;

/* The stream's frame rate when there is none to match: not settled yet (UNSTABLE) or no standard rate (UNKNOWN). */
public final class RateKind extends NetworkUtils {
    public static final RateKind UNSTABLE = new RateKind();
    public static final RateKind UNKNOWN = new RateKind();
}
