/*
 * Streams an HTTP resource on top of HttpURLConnection. e opens the request through
 * NetworkUtils.openWithRedirects and keeps the connection, body stream, final URL and status in
 * fields. It then skips ahead when needed and works out how many bytes remain. read draws from
 * that stream while counting bytesRemaining down, and close releases both the stream and the
 * connection. A non-2xx status captures the headers, drains a bounded part of the error body and
 * throws, so callers follow an open, read, close order.
 */
package app.licence2;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import http.HttpResponse;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import l.c_2;
import l.k_2;
import l.s_2;
import l.u_2;
import proxy.CallResult;

public final class NetworkDataSource extends c_2 {
    public final ServerGroup profile;

    public final String url;

    public final String userAgent;

    /**
     * Spec of the current open; null until e runs, and read treats null as end of input.
     */
    public k_2 dataSpec;
    public HttpURLConnection connection;

    public InputStream inputStream;
    public String responseUrl;

    /**
     * Last HTTP status, -1 before any response has arrived.
     */
    public int responseCode;

    /**
     * Bytes still expected, or -1 when the length is unknown; read clamps its requests to it and
     * counts it down.
     */
    public long bytesRemaining;

    /**
     * Set only after a successful open, so close calls m() once per open rather than on every
     * close.
     */
    public boolean opened;

    public final LinkedHashMap requestHeaders;

    public NetworkDataSource(ServerGroup profile, String url, String userAgent) {
        super(true);
        this.profile = profile;
        this.url = url;
        this.userAgent = userAgent;
        this.responseCode = -1;
        this.bytesRemaining = -1L;
        this.requestHeaders = new LinkedHashMap();
    }

    @Override
    public final void close() {
        // Stream close errors are ignored so the connection is still disconnected and the fields
        // cleared, leaving the object ready for another open.
        InputStream inputStream = this.inputStream;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException iOException) {
            }
        }
        this.inputStream = null;
        HttpURLConnection httpURLConnection = this.connection;
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
        this.connection = null;
        if (this.opened) {
            this.opened = false;
            m();
        }
    }

    @Override
    public final long e(k_2 dataSpec) throws IOException {
        HttpURLConnection connection;
        HttpResponse httpResponse;
        long position = dataSpec.e;
        this.dataSpec = dataSpec;
        // Reset before the request so a failed open leaves no stale count from the previous spec.
        this.bytesRemaining = 0L;
        n();
        try {
            httpResponse = NetworkUtils.openWithRedirects(dataSpec.a.toString(), 8000, 8000, new CallResult((Scope) null), new TaskAdapter(this, dataSpec, 1));
        } catch (IOException iOException) {
            throw s_2.a(iOException, 1);
        }

        connection = httpResponse.connection;
        this.connection = connection;
        int status = httpResponse.statusCode;
        this.responseCode = status;
        this.responseUrl = httpResponse.finalUrl;

        if (200 <= status && status < 300) {
            InputStream inputStream;
            try {
                // If the body stream cannot be opened, the connection is dropped before
                // rethrowing, so no half-open state remains.
                inputStream = connection.getInputStream();
            } catch (IOException e) {
                HttpURLConnection httpURLConnection = this.connection;
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                this.connection = null;
                throw s_2.a(e, 1);
            }
            this.inputStream = inputStream;
            // Skip to the requested position when the server sent the whole body.
            if (this.responseCode == 200 && position > 0) {
                // A 200 reply starts at byte 0, so position bytes are read and thrown away in
                // chunks of up to 8192; position 20000 takes reads of 8192, 8192 and 3616. Other
                // 2xx codes are taken to start at the requested position already.
                byte[] skipBuffer = new byte[8192];
                long toSkip = position;
                while (toSkip > 0) {
                    try {
                        int read = inputStream.read(skipBuffer, 0, (int) Math.min(8192L, toSkip));
                        // End of stream before the position is reached means the body is shorter
                        // than the requested offset.
                        if (read < 0)
                            throw new IOException("position out of range");
                        toSkip -= read;
                    } catch (IOException e) {
                        HttpURLConnection httpURLConnection = this.connection;
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                        this.connection = null;
                        throw s_2.a(e, 1);
                    }
                }
            }
            // An explicit requested length wins, an unknown content length gives -1, and a 200
            // body has the skipped prefix removed; content length 10000 at position 4000 leaves
            // 6000.
            long length = connection.getContentLengthLong();
            long requestedLength = dataSpec.f;
            if (requestedLength != -1L) {
                length = requestedLength;
            } else if (length < 0) {
                length = -1;
            } else if (this.responseCode == 200) {
                length -= position;
            }
            this.bytesRemaining = length;
            this.opened = true;
            r(dataSpec);
            return this.bytesRemaining;
        }

        // Headers are captured before disconnecting, because getResponseHeaders returns an empty
        // map once the connection field is cleared.
        Map responseHeaders = getResponseHeaders();
        try {
            InputStream errorStream = connection.getErrorStream();
            // The error body is read and discarded, at most 4096 bytes, and any read error is
            // ignored.
            readLimited(errorStream != null ? errorStream : connection.getInputStream());
        } catch (IOException iOException) {
        }
        connection.getResponseMessage();
        HttpURLConnection httpURLConnection = this.connection;
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
        this.connection = null;
        // Carries the status and the captured headers to the caller.
        throw new u_2(this.responseCode, null, responseHeaders);
    }

    @Override
    public final int read(byte[] buffer, int bufferOffset, int readLength) throws s_2 {
        // A zero-length request returns 0 before any state checks, even when nothing is open.
        if (readLength == 0) {
            return 0;
        }
        if (this.dataSpec == null) {
            return -1;
        }
        long remaining = this.bytesRemaining;
        if (remaining != -1) {
            if (remaining == 0) {
                return -1;
            }
            // Clamps to the remaining count: with 100 bytes left, a 4096-byte request reads at
            // most 100.
            readLength = (int)Math.min(readLength, remaining);
        }
        int read;
        try {
            InputStream inputStream = this.inputStream;
            if (inputStream == null) {
                return -1;
            }
            read = inputStream.read(buffer, bufferOffset, readLength);
            if (read < 0) {
                return -1;
            }
        } catch (SocketTimeoutException e) {
            // Timeouts get their own error code; other I/O failures are wrapped separately below.
            throw new s_2(e, 2002, 2);
        } catch (IOException e2) {
            throw s_2.a(e2, 2);
        }
        long bytesLeft = this.bytesRemaining;
        if (bytesLeft != -1) {
            // An unknown length of -1 is left untouched so it keeps meaning unknown.
            this.bytesRemaining = bytesLeft - read;
        }
        c(read);
        return read;
    }

    @Override
    public final Map getResponseHeaders() {
        HttpURLConnection connection = this.connection;
        if (connection == null) {
            return MapsKt.emptyMap();
        }
        Map headersMap = new LinkedHashMap();
        for (Map.Entry headerInfo : connection.getHeaderFields().entrySet()) {
            String headerName = (String) headerInfo.getKey();
            List<String> headerValues = (List<String>) headerInfo.getValue();
            // HttpURLConnection lists the status line under a null key, which is left out here.
            if (headerName != null) {
                headersMap.put(headerName, headerValues);
            }
        }
        return headersMap;
    }

    @Override
    public final Uri j() {
        // The URL after redirects, as recorded at open; null before any open.
        String url = this.responseUrl;
        if (url != null) {
            return Uri.parse(url);
        }
        return null;
    }

    // Reads at most 4096 bytes of the stream, then closes it.
    public static byte[] readLimited(InputStream stream) throws IOException {
        // Null gives an empty array, and the 4096-byte cap bounds memory for large bodies. Each
        // read asks for at most the space left, so after 3500 bytes the next read asks for 596.
        if (stream == null) {
            return new byte[0];
        }
        byte[] byteArray;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            while (outputStream.size() < 4096) {
                int read = stream.read(buffer, 0, Math.min(1024, 4096 - outputStream.size()));
                if (read < 0) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }

            byteArray = outputStream.toByteArray();
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(stream, e);
            }
        }
        stream.close();
        return byteArray;
    }
}
