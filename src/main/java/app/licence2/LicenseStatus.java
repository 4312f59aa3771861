/*
 * Holds one immutable licence status snapshot and turns it into the JSON object returned by
 * toJson. The nested LicenceStatus plan is flattened into top-level keys next to this object's own
 * fields. The consent, last-success, last-error and trusted timestamps are grouped under a
 * separate "facts" object. Nothing is computed; every value is copied as given.
 */
package app.licence2;

import kotlin.jvm.internal.Intrinsics;


public final class LicenseStatus {
    public final boolean needsConsent;
    public final LicenceStatus state;
    public final String code;
    public final boolean clockBehind;
    public final boolean fault;
    public final String message;
    public final long waitS;
    public final String messageCode;
    public final String alert;
    public final long alertMs;
    public final String licId;
    public final boolean afterShared;
    public final String notice;
    public final long noticeDays;
    public final String consentTexts;
    public final long consentMs;
    public final long lastOkMs;
    public final String lastErr;
    public final long lastErrMs;
    public final long trustedMs;

    public LicenseStatus(boolean needsConsent, LicenceStatus state, String code, boolean clockBehind, boolean fault, String message, long waitS, String messageCode, String alert, long alertMs, String licId, boolean afterShared, String notice, long noticeDays, String consentTexts, long consentMs, long lastOkMs, String lastErr, long lastErrMs, long trustedMs) {
        // Six string fields are rejected when null. code, notice and state are not checked, and
        // toJson needs state to be non-null.
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(messageCode, "messageCode");
        Intrinsics.checkNotNullParameter(alert, "alert");
        Intrinsics.checkNotNullParameter(licId, "licId");
        Intrinsics.checkNotNullParameter(consentTexts, "consentTexts");
        Intrinsics.checkNotNullParameter(lastErr, "lastErr");
        this.needsConsent = needsConsent;
        this.state = state;
        this.code = code;
        this.clockBehind = clockBehind;
        this.fault = fault;
        this.message = message;
        this.waitS = waitS;
        this.messageCode = messageCode;
        this.alert = alert;
        this.alertMs = alertMs;
        this.licId = licId;
        this.afterShared = afterShared;
        this.notice = notice;
        this.noticeDays = noticeDays;
        this.consentTexts = consentTexts;
        this.consentMs = consentMs;
        this.lastOkMs = lastOkMs;
        this.lastErr = lastErr;
        this.lastErrMs = lastErrMs;
        this.trustedMs = trustedMs;
    }

    /**
     * org.json removes a key whose value is put as null, so a null code or notice leaves that key
     * out. daysLeft and offlineDaysLeft are swapped for JSONObject.NULL instead, so their keys
     * stay present with a JSON null.
     */
    public final org.json.JSONObject toJson() throws org.json.JSONException {
        org.json.JSONObject o = new org.json.JSONObject();
        o.put("needsConsent", this.needsConsent);
        LicenceStatus plan = this.state;
        o.put("state", plan.state).put("reason", plan.reason).put("canPlay", plan.canPlay).put("kind", plan.kind);
        Object daysLeft = plan.daysLeft;
        if (daysLeft == null) {
            daysLeft = org.json.JSONObject.NULL;
        }
        o.put("daysLeft", daysLeft);
        Object offlineDaysLeft = plan.offlineDaysLeft;
        if (offlineDaysLeft == null) {
            offlineDaysLeft = org.json.JSONObject.NULL;
        }
        o.put("offlineDaysLeft", offlineDaysLeft);
        o.put("warnRenew", plan.warnRenew).put("warnOffline", plan.warnOffline).put("needsServer", plan.needsServer);
        o.put("code", this.code).put("clockBehind", this.clockBehind).put("fault", this.fault).put("message", this.message).put("waitS", this.waitS);
        o.put("messageCode", this.messageCode).put("alert", this.alert).put("alertMs", this.alertMs).put("licId", this.licId).put("afterShared", this.afterShared);
        o.put("notice", this.notice).put("noticeDays", this.noticeDays);
        // The facts object is built fresh on each call, so edits to a returned JSON never reach
        // this snapshot or later calls.
        o.put("facts", new org.json.JSONObject().put("consentTexts", this.consentTexts).put("consentMs", this.consentMs).put("lastOkMs", this.lastOkMs).put("lastErr", this.lastErr).put("lastErrMs", this.lastErrMs).put("trustedMs", this.trustedMs));
        return o;
    }
}
