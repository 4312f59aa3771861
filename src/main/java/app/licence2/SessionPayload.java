/*
 * Mutable session record that toJson turns into a compact JSON string. The keys f, secret, weak,
 * reinforced, rec, consent, code and waitS are put on every call. Most other fields are written
 * only when they differ from their defaults (positive number, non-empty string or list, true
 * flag), and several are grouped into nested objects that depend on one key field. toJson(true)
 * writes a modified copy of the device record, and any JSONException escapes unchecked.
 */
package app.licence2;

import java.util.List;

import kotlin.collections.CollectionsKt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Licence session state: secrets, device record and server state, with its JSON form. */
public final class SessionPayload {
    public final String secret;
    public String weakToken, reinforcedToken;
    public DeviceRecord device;
    public int consent;
    public String code;
    public long waitSeconds;
    /**
     * Numeric fields start at 0 and strings at empty, which toJson treats as absent and omits.
     */
    public long counter = 0;
    public long issuedMs = 0;
    public List hosts = CollectionsKt.emptyList();
    public long expiresMs = 0;
    public long takenCount = 0;
    public long okMs = 0;
    public List okList = CollectionsKt.emptyList();
    public long eosMs = 0;
    public long msgIssuedMs = 0, msgExpiresMs = 0;
    public String cleanMsg = "", fullMsg = "", msgCode = "";
    public String alertCode = "";
    public long alertAtMs = 0;
    public boolean errorFlag = false;
    public String licenceId = "", token = "", tenant = "";
    public long tokenMs = 0;
    public String minVersion = "";
    public boolean legacySession = false;
    public String clientVersion = "";
    public long checkedMs = 0;
    public long lastOkMs = 0;
    public String errorCode = "";
    public long errorAtMs = 0;
    public int boxErrors = 0;
    public boolean boxOn = false;

    public SessionPayload(String secret, String weak, String reinforced, DeviceRecord device, int consent, String code, long waitS) {
        this.secret = secret;
        this.weakToken = weak;
        this.reinforcedToken = reinforced;
        this.device = device;
        this.consent = consent;
        this.code = code;
        this.waitSeconds = waitS;
    }

    public String toJson(boolean expand) {
        try {
            // With expand, the record written is the one built by DeviceRecord.copyWith around
            // ClockState.withHighMs(device.clock, 0L, 9); without it, the stored record is
            // written.
            DeviceRecord d = expand ? DeviceRecord.copyWith(device, ClockState.withHighMs(device.clock, 0L, 9), null, 0L, 0L, 0L, 253) : device;
            // The top level and the rec object each carry a constant 1, under f and v
            // respectively.
            JSONObject root = new JSONObject()
                    .put("f", 1)
                    .put("secret", secret)
                    .put("weak", weakToken)
                    .put("reinforced", reinforcedToken);
            long backDeviceMs = d.backDeviceMs;
            String backEos = d.eos;
            JSONObject rec = new JSONObject()
                    .put("v", 1)
                    .put("token", d.token)
                    .put("firstRunMs", d.firstRunMs);
            // offsetMs, highMs and lastDeviceMs are always present; jumpMs and elapsedMs appear
            // only when positive.
            JSONObject clock = new JSONObject().put("offsetMs", d.clock.offsetMs).put("highMs", d.clock.highMs).put("lastDeviceMs", d.clock.lastDeviceMs);
            if (d.clock.jumpMs > 0L) {
                clock.put("jumpMs", d.clock.jumpMs);
            }
            if (d.clock.elapsedMs > 0L) {
                clock.put("elapsedMs", d.clock.elapsedMs);
            }
            rec.put("clock", clock);
            // eos is dereferenced here, so the record's eos must be non-null; an empty value is
            // omitted.
            if (backEos.length() > 0) {
                rec.put("eos", backEos);
            }
            if (d.acceptedMs > 0L) {
                rec.put("acceptedMs", d.acceptedMs);
            }
            if (d.faultMs > 0L) {
                rec.put("faultMs", d.faultMs);
            }
            // backIatMs and backDeviceMs are written as a pair, only when both are positive; if
            // either is 0, both are left out.
            if (d.backIatMs > 0L && backDeviceMs > 0L) {
                rec.put("backIatMs", d.backIatMs).put("backDeviceMs", backDeviceMs);
            }
            root.put("rec", rec)
                    .put("consent", consent)
                    .put("code", code)
                    .put("waitS", waitSeconds);
            if (counter > 0L) {
                root.put("ctr", counter);
            }
            // errorFlag is written as the number 1 under ec, not as a JSON boolean.
            if (errorFlag) {
                root.put("ec", 1);
            }
            if (licenceId.length() > 0) {
                root.put("lid", licenceId);
            }
            if (token.length() > 0) {
                root.put("tk", token);
            }
            if (tenant.length() > 0) {
                root.put("tn", tenant);
            }
            if (tokenMs > 0L) {
                root.put("tkMs", tokenMs);
            }
            // The servers block depends on hosts alone: with an empty list, issuedMs, expiresMs,
            // takenCount and okMs are not written even if they are set.
            if (!hosts.isEmpty()) {
                root.put("servers", new JSONObject()
                        .put("iat", issuedMs)
                        .put("exp", expiresMs)
                        .put("hosts", new JSONArray(hosts))
                        .put("taken", takenCount)
                        .put("okMs", okMs));
            }
            if (!okList.isEmpty()) {
                root.put("ok", new JSONArray(okList));
            }
            if (eosMs > 0L) {
                root.put("eosMs", eosMs);
            }
            if (legacySession) {
                root.put("ls", 1);
            }
            // The msg block depends on cleanMsg: when it is empty, fullMsg, msgCode, minVersion
            // and the message times are dropped, and minVersion is written only inside msg.
            if (cleanMsg.length() > 0) {
                JSONObject msg = new JSONObject()
                        .put("iat", msgIssuedMs).put("exp", msgExpiresMs)
                        .put("clean", cleanMsg).put("full", fullMsg);
                if (msgCode.length() > 0) {
                    msg.put("code", msgCode);
                }
                if (minVersion.length() > 0) {
                    msg.put("minV", minVersion);
                }
                root.put("msg", msg);
            }
            // alertAtMs is written only together with a non-empty alertCode.
            if (alertCode.length() > 0) {
                root.put("alert", new JSONObject().put("code", alertCode).put("atMs", alertAtMs));
            }
            if (clientVersion.length() > 0) {
                root.put("cv", clientVersion);
            }
            if (checkedMs > 0L) {
                root.put("cMs", checkedMs);
            }
            if (lastOkMs > 0L) {
                // lastOkMs goes to the top-level okMs key, which is separate from the okMs inside
                // servers that carries the okMs field.
                root.put("okMs", lastOkMs);
            }
            // The error pair needs both a non-empty code and a positive time.
            if (errorCode.length() > 0 && errorAtMs > 0L) {
                root.put("er", new JSONObject().put("c", errorCode).put("at", errorAtMs));
            }
            // bx appears when either part is set and then carries both; for example, boxErrors 0
            // with boxOn true gives {"e":0,"on":1}.
            if (boxErrors > 0 || boxOn) {
                root.put("bx", new JSONObject().put("e", boxErrors).put("on", boxOn ? 1 : 0));
            }
            return root.toString();
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /** Rethrows a checked exception without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
