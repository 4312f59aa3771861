// Stand-in for the player engine (Media3 DefaultHttpDataSource.Factory and its source): i = user agent, e/f = connect/read timeouts, h_3 = default request properties (a1.k_2).
package a1;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class g_2 implements l.g_2 {
    public String i;
    public boolean g;
    public int e = 8000, f = 8000;
    public Object h_3;

    public g_2(int kind) {
        h_3 = new k_2();
    }

    @Override
    public l.c_2 a() {
        return new Source(this);
    }

    static final class Source extends l.c_2 {
        final g_2 factory;
        HttpURLConnection connection;
        InputStream in;

        Source(g_2 factory) {
            super(true);
            this.factory = factory;
        }

        @Override
        public long e(l.k_2 spec) throws IOException {
            Map<String, String> headers = new HashMap<>();
            k_2 properties = (k_2) factory.h_3;
            synchronized (properties) {
                headers.putAll((Map) properties.f_3);
            }
            // No Range header is built from the spec's position or length, unlike Media3, which
            // requests the byte range the spec names.
            headers.putAll(spec.d);
            String url = spec.a.toString();
            try {
                for (int hop = 0; ; hop++) {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(factory.e);
                    connection.setReadTimeout(factory.f);
                    connection.setInstanceFollowRedirects(false);
                    if (factory.i != null) connection.setRequestProperty("User-Agent", factory.i);
                    for (Map.Entry<String, String> h : headers.entrySet()) connection.setRequestProperty(h.getKey(), h.getValue());
                    int code = connection.getResponseCode();
                    String location = connection.getHeaderField("Location");
                    // Redirects are followed to any scheme, while Media3 by default refuses one
                    // that switches between http and https.
                    if (code / 100 != 3 || location == null || hop == 20) break;
                    connection.disconnect();
                    url = new URL(new URL(url), location).toString();
                }
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    Map fields = connection.getHeaderFields();
                    String message = connection.getResponseMessage();
                    connection.disconnect();
                    throw new l.u_2(code, message, fields);
                }
                in = connection.getInputStream();
            } catch (l.s_2 x) {
                throw x;
            } catch (IOException x) {
                throw l.s_2.a(x, 1);
            }
            return connection.getContentLengthLong();
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            try {
                return in.read(buffer, offset, length);
            } catch (IOException x) {
                throw l.s_2.a(x, 2);
            }
        }

        @Override
        public void close() throws IOException {
            if (in != null) in.close();
            if (connection != null) connection.disconnect();
        }

        @Override
        public Map getResponseHeaders() {
            return connection == null ? Collections.emptyMap() : connection.getHeaderFields();
        }

        @Override
        public android.net.Uri j() {
            return connection == null ? null : android.net.Uri.parse(connection.getURL().toString());
        }
    }
}
