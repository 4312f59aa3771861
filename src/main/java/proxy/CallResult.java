package proxy;

import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import app.licence2.Scope;

/* Two roles: the /net holder {token, state = header registry (r1.i_2 holding a RecentCache)}, and the address policy
   of NetworkUtils.openWithRedirects (scope of the page that asked; null = the first hop decides). */
public final class CallResult {
    public final Object token;
    public final Object state;
    public final Scope scope;

    public CallResult(Object token, Object state) {
        this.token = token;
        this.state = state;
        this.scope = null;
    }

    public CallResult(Scope scope) {
        this.token = null;
        this.state = null;
        this.scope = scope;
    }

    /* A /net failure: the status with {"error": reason} as JSON, never cached. */
    public static WebResourceResponse error(int status, String reason) {
        byte[] body = ("{\"error\":\"" + reason + "\"}").getBytes(StandardCharsets.UTF_8);
        return new WebResourceResponse("application/json", "utf-8", status, reasonPhrase(status), noStore(), new ByteArrayInputStream(body));
    }

    static Map<String, String> noStore() {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("cache-control", "no-store");
        return headers;
    }

    /* A non-empty ASCII reason phrase for every status WebResourceResponse accepts (2xx, 4xx, 5xx, 599). */
    public static String reasonPhrase(int status) {
        switch (status) {
            case 200: return "OK";
            case 204: return "No Content";
            case 206: return "Partial Content";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 410: return "Gone";
            case 416: return "Range Not Satisfiable";
            case 429: return "Too Many Requests";
            case 500: return "Internal Server Error";
            case 502: return "Bad Gateway";
            case 503: return "Service Unavailable";
            case 504: return "Gateway Timeout";
            case 599: return "Network Error";
            default: return status < 300 ? "OK" : status < 500 ? "Client Error" : "Server Error";
        }
    }
}
