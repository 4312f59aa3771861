/*
 * Checks a licence token against a stored device record and turns the record and a verification
 * decision into an entitlement status. verifyToken parses the token with TokenVerifier.parseToken
 * and rejects tokens with status eos, a stale nonce or a suspicious issue time. It returns an
 * updated DeviceRecord or an error code. buildEntitlement advances the device clock with
 * NetworkUtils.advanceClock, then picks grace, trial, expired, revoked, active or offline states
 * from the payload's time windows. Times are milliseconds, and results travel in CallResult or
 * Entitlement values rather than exceptions.
 */
package app.licence2;

import java.util.ArrayList;
import java.util.Set;

import a2.h_2;
import licensing.Decision;
import entitlement.Entitlement;
import result.CallResult;

public abstract class TokenOps {
    /**
     * Error codes from token parsing; a decision carrying one of these after a token was once
     * accepted counts as a verifier fault in buildEntitlement.
     */
    public static final Set knownErrorCodes = h_2.y(new String[]{"TOKEN_FORMAT", "TOKEN_TOO_LONG", "TOKEN_UNKNOWN_KEY", "TOKEN_SIGNATURE", "TOKEN_KEY_ROLE", "TOKEN_PAYLOAD", "TOKEN_VERSION"});

    public static final CallResult verifyToken(DeviceRecord record, String apkHash, String tokenStr, ArrayList trusted, String token, long monoNow, long wallNow) {
        CallResult k = TokenVerifier.parseToken(apkHash, token, trusted);
        // A parse failure passes its own code through unchanged.
        if (!k.hasValue()) {
            return new CallResult(null, (String)k.code, 16);
        }
        TokenPayload payload = (TokenPayload)k.value;
        long iat = payload.issuedAt;


        if (payload.status.equals("eos")) {
            return new CallResult(null, "TOKEN_PAYLOAD", 16);
        }
        // An empty tokenStr fails even when the nonce is empty too.
        if (tokenStr.length() == 0 || !payload.nonce.equals(tokenStr)) {
            return new CallResult(null, "TOKEN_STALE", 16);
        }

        long te_anchor = record.acceptedMs;
        // Tokens issued more than three days before the last accepted one pass only if
        // isRecentlyVerified matches them and at least six hours of monoNow time have passed since
        // backDeviceMs. With acceptance at day 10, an iat at day 6 is below day 7 and gets
        // checked.
        if (te_anchor > 0 && iat < te_anchor - 3L * 86400000L) {
            if (!isRecentlyVerified(record, iat, monoNow)) {
                return new CallResult(null, "TOKEN_CLOCK", 16);
            }
            if (monoNow - record.backDeviceMs < 6L * 3600000L) {
                return new CallResult(null, "TOKEN_CLOCK", 16);
            }
        }

        ClockState clockState = record.clock;
        long iat_clock = payload.issuedAt;
        ClockState clock;
        // A positive iat restarts the clock state from it, storing a non-positive wallNow as 0;
        // otherwise the old clock is kept.
        if (iat_clock > 0) {
            clock = new ClockState(monoNow - iat_clock, iat_clock, monoNow, 0L, wallNow > 0 ? wallNow : 0L);
        } else {
            clock = clockState;
        }

        // firstRunMs becomes the earlier of the stored value and iat, but at least 1, so a token
        // can only move it earlier.
        DeviceRecord newRecord = new DeviceRecord(apkHash, clock, Math.max(1L, Math.min(record.firstRunMs, iat)), record.eos, payload.issuedAt, 192);
        return new CallResult(newRecord, "ok", 16);
    }

    public static final Entitlement buildEntitlement(DeviceRecord record, Decision decision, int strongHmac, long monoNow, long wallNow) {
        ClockState s = record.clock;
        TokenPayload payload = (TokenPayload)decision.payload;
        String reason = (String)decision.reason;
        boolean isDate = decision.endOfService;

        if (payload != null) {
            long payload_iat = payload.issuedAt;
            // The clock's high mark only rises, to the payload's issue time when that is later.
            if (payload_iat > s.highMs) {
                s = ClockState.withHighMs(s, payload_iat, 29);
            }
        }

        Sampler clockResult = NetworkUtils.advanceClock(s, monoNow, wallNow);
        boolean anchorDamaged = clockResult.rolledBack;
        long now = clockResult.lastMs;

        // A first-run time after now is treated as having no trial start.
        long trialStart = (record.firstRunMs > now) ? 0L : record.firstRunMs;
        long anchor = Math.min(record.faultMs, now);
        // The anchor keeps the first time a fault was seen, becomes now when none is stored, and
        // clears to 0 once the fault is gone. Capping it by now stops a future faultMs from
        // stretching the grace week.
        boolean corrupt = reason != null && knownErrorCodes.contains(reason) && record.acceptedMs > 0;

        if (corrupt && anchor == 0L) {
            anchor = now;
        }
        if (!corrupt) {
            anchor = 0L;
        }

        // A verifier fault keeps the app usable for a week from when it was first seen.
        boolean graceEscape = corrupt && now < anchor + 7L * 86400000L;

        LicenceStatus status;
        if (graceEscape) {
            // Days left round up: with 4.5 days remaining, (86399999 + 4.5 days) / 1 day gives 5,
            // and the result is never below 1.
            status = new LicenceStatus("grace", "verifier_fault", true, "none", null,
                    Math.max(1L, (86399999L + (anchor + 7 * 86400000L - now)) / 86400000L), false, false, true);

        } else if (payload == null) {
            // Without a payload the trial runs strongHmac days from first run, so 14 gives
            // trialStart plus 14 days; an unknown start counts as expired.
            long trialEnd = trialStart + (strongHmac * 86400000L);
            if (trialStart <= 0L || now >= trialEnd) {
                status = PlanBuilder.build("expired", "no_licence", "none", null, 120);
            } else {
                status = PlanBuilder.build("trial", "trial_provisional", "trial",
                        Long.valueOf(PlanBuilder.daysBetween(trialEnd, now)), 112);
            }

        } else {
            String kind = payload.kind;
            long permitDurationMs = payload.permitDuration;
            long verifiedForMs = payload.verifiedFor;
            String revoked = payload.status;
            long intervalEnd = payload.intervalEnd;

            // Revocation is checked first, so it wins over service end and every time window.
            if (revoked.equals("revoked")) {
                status = PlanBuilder.build("revoked", "revoked", kind, null, 248);
            } else if (decision.endOfService && kind.equals("life") && revoked.equals("ok")) {
                status = PlanBuilder.build("active", "service_ended", "life", null, 248);
            } else if (kind.equals("trial")) {
                if (now < intervalEnd) {
                    status = PlanBuilder.build("trial", "trial_running", "trial",
                            Long.valueOf(PlanBuilder.daysBetween(intervalEnd, now)), 240);
                } else {
                    status = PlanBuilder.build("expired", "trial_ended", "trial", null, 120);
                }
            } else {
                boolean inRenewalGrace;
                if (kind.equals("year")) {
                    // Year licences expire only after intervalEnd plus renewalGrace; between
                    // intervalEnd and that point they are in renewal grace with 0 days left.
                    if (now >= intervalEnd + payload.renewalGrace) {
                        status = PlanBuilder.build("expired", "licence_ended", "year", null, 120);
                    } else {
                        inRenewalGrace = (now >= intervalEnd);
                        // The permit window runs from verifiedFor for permitDuration, and past
                        // verifiedFor the licence is offline but still usable. verifiedFor one day
                        // ago with a seven-day duration gives offline grace with permitEnd six
                        // days ahead.
                        long permitEnd = verifiedForMs + permitDurationMs;
                        if (now >= permitEnd) {
                            status = PlanBuilder.build("expired", "permit_ended", kind, null, 56);
                        } else {
                            boolean offline = now >= verifiedForMs;
                            String scope;
                            if (offline || inRenewalGrace) {
                                scope = "grace";
                            } else {
                                scope = "active";
                            }

                            String reason2;
                            if (inRenewalGrace) {
                                reason2 = "renewal_grace";
                            } else if (offline) {
                                reason2 = "offline_grace";
                            } else {
                                reason2 = "licence_valid";
                            }

                            Long daysLeft = kind.equals("year") ? Long.valueOf(inRenewalGrace ? 0L : PlanBuilder.daysBetween(intervalEnd, now)) : null;
                            Long offlineDaysLeft = offline ? Long.valueOf(PlanBuilder.daysBetween(permitEnd, now)) : null;

                            // The renewal warning shows in renewal grace or within 14 days of
                            // intervalEnd, for example with 10 days left.
                            status = PlanBuilder.buildWithFlags(scope, reason2, kind, daysLeft, offlineDaysLeft,
                                    kind.equals("year") && (inRenewalGrace || intervalEnd - now <= 14L * 86400000L),
                                    offline, offline || inRenewalGrace);
                        }
                    }
                } else {
                    // Other kinds use only the permit window, so they get no day count and no
                    // renewal warning.
                    long permitEnd = verifiedForMs + permitDurationMs;
                    if (now >= permitEnd) {
                        status = PlanBuilder.build("expired", "permit_ended", kind, null, 56);
                    } else {
                        boolean offline = now >= verifiedForMs;
                        String scope = "active";
                        if (offline) {
                            scope = "grace";
                        }

                        String reason3;
                        if (offline) {
                            reason3 = "offline_grace";
                        } else {
                            reason3 = "licence_valid";
                        }

                        Long daysLeft;
                        if (kind.equals("year")) {
                            daysLeft = Long.valueOf(PlanBuilder.daysBetween(intervalEnd, now));
                        } else {
                            daysLeft = null;
                        }

                        Long offlineDaysLeft = offline ? Long.valueOf(PlanBuilder.daysBetween(permitEnd, now)) : null;
                        status = PlanBuilder.buildWithFlags(scope, reason3, kind, daysLeft, offlineDaysLeft,
                                kind.equals("year") && (intervalEnd - now <= 14L * 86400000L),
                                offline, offline);
                    }
                }
            }
        }

        // After a clock rollback the status is rebuilt with its last flag set, unless the decision
        // marks end of service.
        if (anchorDamaged && !isDate) {
            LicenceStatus base = status;
            status = new LicenceStatus(base.state, base.reason, base.canPlay, base.kind,
                    base.daysLeft, base.offlineDaysLeft, base.warnRenew, base.warnOffline, true);
        }

        // The saved record is copied with the advanced clock state and the current fault anchor.
        DeviceRecord newRecord = DeviceRecord.copyWith(record, (ClockState)clockResult.source, null, anchor, 0L, 0L, 221);
        return new Entitlement(newRecord, status, payload, clockResult.primed || anchorDamaged, graceEscape);
    }

    // True when the token time matches the saved time advanced by the elapsed clock, within one day.
    public static final boolean isRecentlyVerified(DeviceRecord record, long iat, long monoNow) {
        // Both saved values must be positive, or the check fails. With backIatMs 1000,
        // backDeviceMs 500 and monoNow 800, the expected iat is near 1300.
        long teg = record.backIatMs;
        if (teg > 0) {
            long rt_at_save = record.backDeviceMs;
            if (rt_at_save > 0) {
                return Math.abs(iat - (monoNow - rt_at_save + teg)) <= 86400000L;
            }
        }
        return false;
    }
}
