/*
 * Immutable value type for a licence summary: state and reason strings, whether playback is
 * allowed, a kind, optional remaining days and offline days, and three flags. equals compares all
 * nine fields, hashCode folds them with the usual multiplier 31 in declaration order, and toString
 * lists them in the same order.
 */
package app.licence2;

import kotlin.jvm.internal.Intrinsics;

/** Summary of the licence state. */
public final class LicenceStatus {
    public final String state, reason;
    public final boolean canPlay;
    public final String kind;
    /**
     * These two are nullable: equals treats two nulls as equal and hashCode counts null as 0.
     */
    public final Long daysLeft, offlineDaysLeft;
    public final boolean warnRenew, warnOffline, needsServer;


    public LicenceStatus(String state, String reason, boolean canPlay, String kind, Long daysLeft, Long offlineDaysLeft, boolean warnRenew, boolean warnOffline, boolean needsServer) {
        this.state = state;
        this.reason = reason;
        this.canPlay = canPlay;
        this.kind = kind;
        this.daysLeft = daysLeft;
        this.offlineDaysLeft = offlineDaysLeft;
        this.warnRenew = warnRenew;
        this.warnOffline = warnOffline;
        this.needsServer = needsServer;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LicenceStatus)) return false;
        LicenceStatus o = (LicenceStatus) other;
        // Intrinsics.areEqual is null-safe, so null strings compare without throwing.
        if (!Intrinsics.areEqual(state, o.state)) return false;
        if (!Intrinsics.areEqual(reason, o.reason)) return false;
        if (canPlay != o.canPlay) return false;
        if (!Intrinsics.areEqual(kind, o.kind)) return false;
        if (!Intrinsics.areEqual(daysLeft, o.daysLeft)) return false;
        if (!Intrinsics.areEqual(offlineDaysLeft, o.offlineDaysLeft)) return false;
        if (warnRenew != o.warnRenew) return false;
        if (warnOffline != o.warnOffline) return false;
        return needsServer == o.needsServer;
    }

    @Override
    public int hashCode() {
        // hashCode calls hashCode on state, reason and kind directly, so they must be non-null;
        // only the two Long fields are null-checked.
        int hash = (state.hashCode() * 31 + reason.hashCode()) * 31 + Boolean.hashCode(canPlay);
        // Expanded, this is ((h*31+kind)*31+daysLeft)*31+offlineDaysLeft, then each boolean is
        // added after another multiplication by 31, in the order warnRenew, warnOffline,
        // needsServer.
        return (Boolean.hashCode(needsServer) + (Boolean.hashCode(warnOffline) + (Boolean.hashCode(warnRenew) + (((hash * 31 + kind.hashCode()) * 31
                + (daysLeft == null ? 0 : daysLeft.hashCode())) * 31 + (offlineDaysLeft != null ? offlineDaysLeft.hashCode() : 0)) * 31) * 31) * 31);
    }

    @Override
    public String toString() {
        return "LicenceStatus(state=" + state + ", reason=" + reason + ", canPlay=" + canPlay + ", kind=" + kind + ", daysLeft=" + daysLeft + ", offlineDaysLeft=" + offlineDaysLeft + ", warnRenew=" + warnRenew + ", warnOffline=" + warnOffline + ", needsServer=" + needsServer + ")";
    }


}
