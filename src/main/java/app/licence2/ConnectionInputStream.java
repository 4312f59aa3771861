/*
 * Ties an HTTP connection's lifetime to the stream read from it, so a caller that closes the
 * stream also releases the connection.
 */
package app.licence2;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/** Stream wrapper that disconnects its connection when the stream closes. */
public final class ConnectionInputStream extends FilterInputStream {
    public final HttpURLConnection connection;

    public ConnectionInputStream(InputStream inner, HttpURLConnection connection) {
        super(inner);
        this.connection = connection;
    }

    @Override
    public void close() throws IOException {
        // The finally block disconnects even when closing the inner stream throws, so every
        // close() releases the connection.
        try {
            super.close();
        } finally {
            connection.disconnect();
        }
    }
}
