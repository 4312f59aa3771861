package http;

import java.net.HttpURLConnection;

/* The last hop of NetworkUtils.openWithRedirects: its open connection, status and URL. */
public final class HttpResponse {
    public final HttpURLConnection connection;
    public final int statusCode;
    public final String finalUrl;

    public HttpResponse(HttpURLConnection connection, int statusCode, String finalUrl) {
        this.connection = connection;
        this.statusCode = statusCode;
        this.finalUrl = finalUrl;
    }
}
