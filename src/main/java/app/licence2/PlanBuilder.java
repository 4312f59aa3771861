package app.licence2;

/** Builds the plan (LicenceStatus) for TokenOps.buildEntitlement; a plan can play while trial, active or in grace. */
public abstract class PlanBuilder {
    /** Mask bits as in buildWithFlags' parameters: 16 offlineDaysLeft, 32 warnRenew, 64 warnOffline, 128 needsServer take their defaults (null or false); a clear 64 or 128 bit means true. */
    public static LicenceStatus build(String state, String reason, String kind, Long daysLeft, int mask) {
        return buildWithFlags(state, reason, kind, daysLeft, null, false, (mask & 64) == 0, (mask & 128) == 0);
    }

    public static LicenceStatus buildWithFlags(String state, String reason, String kind, Long daysLeft, Long offlineDaysLeft, boolean warnRenew, boolean warnOffline, boolean needsServer) {
        boolean canPlay = state.equals("trial") || state.equals("active") || state.equals("grace");
        return new LicenceStatus(state, reason, canPlay, kind, daysLeft, offlineDaysLeft, warnRenew, warnOffline, needsServer);
    }

    /** Whole days from now until end, rounded up; 0 once end has passed. */
    public static long daysBetween(long end, long now) {
        return end <= now ? 0L : (end - now + 86399999L) / 86400000L;
    }
}
