package app.licence2;

import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

/* The reply event to a licence request: {"t":"licence","id","status","ok","error","retryAfterS","waitS"} plus the
   op's extra keys; a null ok or error is left out. */
public final class BridgeReply {
    public static JSONObject of(long id, JSONObject status, Boolean ok, String error, long retryAfterS, long waitS, JSONObject extra) throws JSONException {
        JSONObject reply = new JSONObject().put("t", "licence").put("id", id).put("status", status).put("ok", ok).put("error", error)
                .put("retryAfterS", retryAfterS).put("waitS", waitS);
        if (extra != null) {
            for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                String key = keys.next();
                reply.put(key, extra.get(key));
            }
        }
        return reply;
    }

    /* Kotlin's $default: mask bits 4, 8, 16, 32, 64 leave ok, error, retryAfterS, waitS, extra at null/0. */
    public static JSONObject ofDefaults(long id, JSONObject status, Boolean ok, String error, long retryAfterS, long waitS, int mask) throws JSONException {
        return of(id, status, (mask & 4) != 0 ? null : ok, (mask & 8) != 0 ? null : error, (mask & 16) != 0 ? 0L : retryAfterS,
                (mask & 32) != 0 ? 0L : waitS, null);
    }
}
