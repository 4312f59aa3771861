package app.http;

/* One answer of the pairing server: status, content type and body. */
public final class HttpResponse {
    public final int e;
    public final String f;
    public final byte[] g;

    public HttpResponse(int status, String contentType, byte[] body) {
        this.e = status;
        this.f = contentType;
        this.g = body;
    }
}
