package app.licence2;

/** One licence server answer: status, body (at most 8 KiB) and the Retry-After delay in seconds. */
public final class HttpResponse {
    public final int status;
    public final String body;
    public final long retryAfter;

    public HttpResponse(int status, String body, long retryAfter) {
        this.status = status;
        this.body = body;
        this.retryAfter = retryAfter;
    }
}
