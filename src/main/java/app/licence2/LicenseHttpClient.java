package app.licence2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.cert.CertificateException;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLException;

import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class LicenseHttpClient {
    public final Function1 connectionFactory;
    public final Redactor logger;
    /**
     * Cleared at the start of each request; volatile so a read from another thread sees the latest
     * write.
     */
    public volatile String lastError;

    public LicenseHttpClient(Redactor logger) {
        this.logger = logger;
        this.connectionFactory = new a1.e_2(27);
        this.lastError = "";
    }

    public final HttpResponse request(String url, String method, Map headers, String body) {
        String errorCode = "";
        lastError = "";
        if (!StringsKt.startsWith(url, "https://", false)) {
            logger.apply("LIC_HTTP_REFUSED");
            return null;
        }
        HttpURLConnection connection = null;
        try {
            try {
                connection = (HttpURLConnection) connectionFactory.invoke(url);
                connection.setRequestMethod(method);
                connection.setConnectTimeout(6000);
                connection.setReadTimeout(10000);
                // Redirects are not followed, so a 3xx status comes back as the result together
                // with its body.
                connection.setInstanceFollowRedirects(false);
                connection.setUseCaches(false);
                connection.setRequestProperty("User-Agent", "Spekto");
                for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                    connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
                }
                if (body != null) {
                    byte[] bytes = body.getBytes(Charsets.UTF_8);
                    connection.setDoOutput(true);
                    // The fixed length lets the connection stream exactly that many bytes instead
                    // of buffering the whole body.
                    connection.setFixedLengthStreamingMode(bytes.length);
                    OutputStream outputStream = connection.getOutputStream();
                    try {
                        outputStream.write(bytes);
                    } catch (Throwable th) {
                        // closeFinally closes the stream and attaches any close failure to the
                        // original exception before rethrowing it.
                        CloseableKt.closeFinally(outputStream, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(outputStream, null);
                }
                int responseCode = connection.getResponseCode();
                // Status 400 and above is read from the error stream, which can be null and then
                // gives an empty body.
                InputStream inputStream = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
                String responseBody;
                if (inputStream == null) {
                    responseBody = "";
                } else {
                    try {
                        // at most 8 KiB of the response are read
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        // Example: a 10,000-byte response is read in chunks of up to 1024 bytes
                        // until 8192 bytes are held, and the remaining 1,808 bytes are never read.
                        // A multi-byte character cut at the limit decodes as a replacement
                        // character.
                        while (byteArrayOutputStream.size() < 8192) {
                            int read = inputStream.read(buffer, 0, Math.min(1024, 8192 - byteArrayOutputStream.size()));
                            if (read < 0) {
                                break;
                            }
                            byteArrayOutputStream.write(buffer, 0, read);
                        }
                        responseBody = new String(byteArrayOutputStream.toByteArray(), Charsets.UTF_8);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(inputStream, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(inputStream, null);
                }
                // A missing Retry-After header passes null to parseDelay.
                long retryAfter = NetworkUtils.parseDelay(connection.getHeaderField("Retry-After"));
                return new HttpResponse(responseCode, responseBody, retryAfter);
            } catch (Exception e) {
                // Only SSL and certificate exceptions are classified; any other failure, a timeout
                // for instance, leaves errorCode empty.
                if ((e instanceof SSLException) || (e instanceof CertificateException)) {
                    String tlsError = NetworkUtils.classifyTlsError(e);
                    if (tlsError.equals("tls_notyet") || tlsError.equals("tls_expired")) {
                        errorCode = "CLOCK";
                    }
                }
                lastError = errorCode;
                return null;
            }
        } finally {
            // This also runs after a successful return, and exceptions from disconnect are
            // swallowed so they cannot replace the result.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
