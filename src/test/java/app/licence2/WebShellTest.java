/*
 * Calls ShellWebViewClient.shouldInterceptRequest and shouldOverrideUrlLoading directly with
 * hand-built WebResourceRequest objects, so requests take the WebView's path without any page
 * loading. start() installs the keystore provider, builds MainActivity and takes its client from
 * the shadowed WebView. It then starts an HttpServer on a free loopback port; the server records
 * each request's lower-cased headers by path in seen and answers according to the path. net() and
 * img() build app-origin proxy URLs that carry the activity's netToken, so each proxy request
 * needs start() to have run. The tests cover asset serving with its CSP, the /net proxy, the /img
 * thumbnail cache, the /file reader and UrlRedactor.
 */
package app.licence2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;
import kotlin.Pair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import tv.playertv.app.MainActivity;

/* The WebView gate as the WebView calls it: MainActivity's client, with local HTTP servers standing in for remote hosts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebShellTest {
    static final String APP = "https://appassets.androidplatform.net";
    MainActivity app;
    ShellWebViewClient client;
    HttpServer server;
    String host;
    /**
     * Keyed by path and overwritten by each request, so a test sees only the latest headers for a
     * path. It is concurrent because the server handler runs on the server's thread, not the test
     * thread.
     */
    final Map<String, Map<String, String>> seen = new ConcurrentHashMap<>();
    /**
     * Counts fetches of /logo.png, so a test can prove a thumbnail came from a cache and was not
     * fetched again.
     */
    final AtomicInteger logoHits = new AtomicInteger();

    @Before
    public void start() throws Exception {
        keystore.AndroidKeyStoreProvider.install();
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
        client = (ShellWebViewClient) shadowOf(app.webView).getWebViewClient();
        // Port 0 lets the system pick a free port; host is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            Map<String, String> h = new HashMap<>();
            // Names are lower-cased and only the first value is kept, so assertions look up, for
            // example, "authorization" whatever casing the client sent.
            ex.getRequestHeaders().forEach((k, v) -> h.put(k.toLowerCase(), v.get(0)));
            seen.put(path, h);
            if (path.equals("/list")) {
                ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
                reply(ex, 200, "#EXTM3U".getBytes());
            } else if (path.equals("/gz")) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                try (GZIPOutputStream z = new GZIPOutputStream(b)) { z.write("unzipped".getBytes()); }
                reply(ex, 200, b.toByteArray());
            } else if (path.equals("/away")) {
                // The redirect target is localhost on the same port, so the hop reaches the same
                // server under a different host string.
                ex.getResponseHeaders().add("Location", "http://localhost:" + server.getAddress().getPort() + "/list");
                reply(ex, 302, new byte[0]);
            } else if (path.equals("/logo.png")) {
                logoHits.incrementAndGet();
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                // The image is 200x100, so a thumbnail 64 wide that keeps the 2:1 ratio is 64x32.
                Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, b);
                reply(ex, 200, b.toByteArray());
            } else {
                // Any other path gets 503 with Retry-After 30, which the /net test expects to be
                // passed through.
                ex.getResponseHeaders().add("Retry-After", "30");
                reply(ex, 503, "busy".getBytes());
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    static void reply(HttpExchange ex, int status, byte[] body) throws java.io.IOException {
        // For HttpServer, a length of 0 means chunked and -1 means no body, so an empty body such
        // as the 302 must use -1.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    WebResourceResponse get(String url) {
        return intercept(url, "GET", false);
    }

    /**
     * mainFrame becomes isForMainFrame; the tests use it to show that a /net URL loaded as a main
     * frame is refused.
     */
    WebResourceResponse intercept(String url, String method, boolean mainFrame) {
        return client.shouldInterceptRequest(app.webView, request(url, method, mainFrame));
    }

    /**
     * Headers are always empty and isRedirect is false, so the client judges only the URL, method
     * and main-frame flag.
     */
    static WebResourceRequest request(String url, String method, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    static String body(WebResourceResponse r) throws Exception {
        try (InputStream in = r.getData()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    /**
     * The target is form-encoded into u, so its own colons and query stay inside one parameter;
     * extra is appended raw and must begin with &.
     */
    String net(String u, String extra) throws Exception {
        return APP + "/net?k=" + app.netToken + "&u=" + URLEncoder.encode(u, "UTF-8") + extra;
    }

    String img(String u, String extra) throws Exception {
        return APP + "/img?k=" + app.netToken + "&u=" + URLEncoder.encode(u, "UTF-8") + extra;
    }

    @Test
    public void pageFilesLoadFromAssetsWithTheCspAndAllElseIsBlocked() throws Exception {
        WebResourceResponse page = intercept(APP + "/assets/index.html?x=1", "GET", true);
        assertEquals(200, page.getStatusCode());
        assertEquals("text/html", page.getMimeType());
        assertTrue(body(page).contains("<script src=\"app.js\""));
        String csp = page.getResponseHeaders().get("Content-Security-Policy");
        // The policy must begin by denying everything, then allow scripts from the page's own
        // origin and images from it or as data: URLs.
        assertTrue(csp, csp.contains("script-src 'self'") && csp.contains("img-src 'self' data:") && csp.startsWith("default-src 'none'"));
        WebResourceResponse script = get(APP + "/assets/app.js");
        assertEquals(200, script.getStatusCode());
        // Only the HTML page carries the CSP header; the script response must not.
        assertFalse(script.getResponseHeaders().containsKey("Content-Security-Policy"));
        // A missing asset yields a response with no data rather than a 403.
        assertNull(get(APP + "/assets/missing.js").getData());
        // Each URL differs from APP in one part (host, scheme, path prefix, port or user info),
        // and each must get 403.
        for (String url : new String[]{"https://example.com/assets/app.js", "http://appassets.androidplatform.net/assets/app.js",
                APP + "/other/app.js", APP + ":8443/assets/app.js", "https://user@appassets.androidplatform.net/assets/app.js"})
            assertEquals(url, 403, get(url).getStatusCode());
        // Even with a valid token, /net requested as a main-frame load gets 403.
        assertEquals(403, intercept(net(host + "/list", ""), "GET", true).getStatusCode());
        // Navigation inside the app origin is left to the WebView (false), while any other address
        // is taken over (true).
        assertFalse(client.shouldOverrideUrlLoading(app.webView, request(APP + "/assets/index.html", "GET", true)));
        assertTrue(client.shouldOverrideUrlLoading(app.webView, request("https://example.com/", "GET", true)));
    }

    @Test
    public void netFetchesWithTheServerProfileAndReportsErrors() throws Exception {
        ((JsBridge) shadowOf(app.webView).getJavascriptInterface("PTBridge")).postMessage(
            "{\"t\":\"Headers\",\"sid\":\"s1\",\"url\":\"" + host + "/\",\"headers\":{\"Authorization\":\"Bearer 1\",\"Accept-Language\":\"de\"}}");
        // Idling the main looper runs whatever the bridge queued, so profile s1 is registered
        // before the fetch below names sid=s1.
        shadowOf(Looper.getMainLooper()).idle();
        // ua and ref become the upstream User-Agent and Referer, and sid=s1 adds the profile's
        // Authorization and Accept-Language for this host.
        WebResourceResponse r = get(net(host + "/list", "&sid=s1&ua=TestUA&ref=" + URLEncoder.encode(host + "/", "UTF-8")));
        assertEquals(200, r.getStatusCode());
        // The upstream Content-Type "text/plain; charset=utf-8" is split into the mime type and
        // the encoding.
        assertEquals("text/plain", r.getMimeType());
        assertEquals("utf-8", r.getEncoding());
        assertEquals("#EXTM3U", body(r));
        Map<String, String> h = seen.get("/list");
        assertEquals("Bearer 1", h.get("authorization"));
        assertEquals("de", h.get("accept-language"));
        assertEquals("TestUA", h.get("user-agent"));
        assertEquals(host + "/", h.get("referer"));
        // /none lands in the server's 503 branch, and the proxy passes the upstream status, body
        // and Retry-After through unchanged.
        WebResourceResponse busy = get(net(host + "/none", ""));
        assertEquals(503, busy.getStatusCode());
        assertEquals("busy", body(busy));
        assertEquals("30", busy.getResponseHeaders().get("Retry-After"));

        // A wrong token gives 403, an ftp URL or a URL with no host gives 400, and a POST gives
        // 405.
        assertEquals(403, get(APP + "/net?k=wrong&u=" + URLEncoder.encode(host + "/list", "UTF-8")).getStatusCode());
        assertEquals(400, get(net("ftp://x/list", "")).getStatusCode());
        assertEquals(400, get(net("http:///list", "")).getStatusCode());
        assertEquals(405, intercept(net(host + "/list", ""), "POST", false).getStatusCode());
        int closed;
        // Binding port 0 and closing the socket at once leaves a port that is almost certainly not
        // listening, so the connection is refused.
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        WebResourceResponse refused = get(net("http://127.0.0.1:" + closed + "/", ""));
        // A failure with no HTTP answer is reported as status 599 with a JSON body naming the
        // error kind.
        assertEquals(599, refused.getStatusCode());
        assertEquals("{\"error\":\"refused\"}", body(refused));
    }

    @Test
    public void imgGivesAThumbnailOnceFetchedAndRefusesNonImages() throws Exception {
        // w=64 asks for a thumbnail 64 pixels wide; the 200x100 logo scales to 64x32.
        WebResourceResponse r = get(img(host + "/logo.png", "&w=64"));
        assertEquals(200, r.getStatusCode());
        assertEquals("image/png", r.getMimeType());
        byte[] png = r.getData().readAllBytes();
        Bitmap thumb = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(64, thumb.getWidth());
        assertEquals(32, thumb.getHeight());
        // The repeat request is answered without fetching again, as logoHits staying at 1 shows.
        assertEquals(200, get(img(host + "/logo.png", "&w=64")).getStatusCode());
        assertEquals(1, logoHits.get());
        // A new activity starts with an empty memory cache and reads the disk cache.
        File logos = new File(app.getCacheDir(), "logos");
        // The disk copy may be written after the response returns, so the test waits up to 200 x
        // 10 ms = 2 s for a .img file under cacheDir/logos.
        for (int i = 0; i < 200 && logos.listFiles((d, n) -> n.endsWith(".img")).length == 0; i++) Thread.sleep(10);
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The client must be read again because it belongs to the new activity's WebView.
        client = (ShellWebViewClient) shadowOf(app.webView).getWebViewClient();
        // The same byte count while logoHits is still 1 shows the new activity served the
        // thumbnail from disk.
        assertEquals(png.length, get(img(host + "/logo.png", "&w=64")).getData().readAllBytes().length);
        assertEquals(1, logoHits.get());
        // /list returns text, not an image, and that gives 404.
        assertEquals(404, get(img(host + "/list", "")).getStatusCode());
        // A non-numeric width gives 400.
        assertEquals(400, get(img(host + "/logo.png", "&w=big")).getStatusCode());
        assertEquals(403, get(APP + "/img?k=x&u=" + URLEncoder.encode(host + "/logo.png", "UTF-8")).getStatusCode());
    }

    @Test
    public void fileGivesAListFileByIdOnly() throws Exception {
        File lists = new File(app.getFilesDir(), "lists");
        lists.mkdirs();
        // A 32-character hex id, used as the file name under filesDir/lists.
        String id = "0123456789abcdef0123456789abcdef";
        Files.write(new File(lists, id).toPath(), "#EXTM3U\n".getBytes());
        WebResourceResponse r = get(APP + "/file?k=" + app.netToken + "&id=" + id);
        assertEquals(200, r.getStatusCode());
        assertEquals("#EXTM3U\n", body(r));
        // Replacing each 0 with f keeps the id well-formed but names no file, so 404.
        assertEquals(404, get(APP + "/file?k=" + app.netToken + "&id=" + id.replace('0', 'f')).getStatusCode());
        // A path-like id must not reach outside lists; it gets the same 404 as an unknown id.
        assertEquals(404, get(APP + "/file?k=" + app.netToken + "&id=../shared_prefs").getStatusCode());
        // Replacing every copy of the token's first character with _ produces a different token,
        // which must be refused with 403.
        assertEquals(403, get(APP + "/file?k=" + app.netToken.replace(app.netToken.charAt(0), '_') + "&id=" + id).getStatusCode());
    }

    @Test
    public void netUnzipsKeepsSecretsOnTheirHostAndGuardsTheLocalNetwork() throws Exception {
        // The server sends gzip bytes without a Content-Encoding header, yet the proxied body must
        // be the uncompressed text.
        assertEquals("unzipped", body(get(net(host + "/gz", ""))));
        ServerGroup group = new ServerGroup("http", "127.0.0.1:" + server.getAddress().getPort(), new java.util.ArrayList<>(java.util.Arrays.asList(
            new Pair("Authorization", "Bearer 1"), new Pair("X-Id", "7"), new Pair("Accept-Language", "de"))));
        ((RecentCache) ((r1.i_2) app.net.state).e).put("s2", group);
        // /away redirects to localhost, a different host string from the profile's 127.0.0.1.
        WebResourceResponse moved = get(net(host + "/away", "&sid=s2"));
        assertEquals("#EXTM3U", body(moved));
        // X-Origin-Changed: 1 marks a final response that came from another origin than the one
        // requested.
        assertEquals("1", moved.getResponseHeaders().get("X-Origin-Changed"));
        // Authorization reached the first hop, but after the host changed, Authorization and X-Id
        // are dropped while Accept-Language is still sent.
        assertEquals("Bearer 1", seen.get("/away").get("authorization"));
        Map<String, String> other = seen.get("/list");
        assertNull(other.get("authorization"));
        assertNull(other.get("x-id"));
        assertEquals("de", other.get("accept-language"));
        // A list from the public side may not lead the proxy into the local network.
        WebResourceResponse blocked = get(net(host + "/list", "&from=" + URLEncoder.encode("http://lists.invalid/a.m3u", "UTF-8")));
        // The refusal uses the same 599 JSON form as network errors, with the kind blocked_local.
        assertEquals(599, blocked.getStatusCode());
        assertEquals("{\"error\":\"blocked_local\"}", body(blocked));
        // A list that itself lives on the loopback host may point the proxy at that host.
        assertEquals(200, get(net(host + "/list", "&from=" + URLEncoder.encode(host + "/a.m3u", "UTF-8"))).getStatusCode());
    }

    @Test
    public void logRedactionHidesHostsCredentialsAndSecrets() {
        // One log line containing user info, a host with a port, path segments, a token query
        // parameter and a Cookie header.
        String out = UrlRedactor.redact("open http://user:pw@tv.example:8080/live/alice/secret/1.ts?token=abc&x=1 failed; Cookie: a=b");
        for (String hidden : new String[]{"user", "pw", "tv.example", "alice", "secret", "abc", "a=b"})
            assertFalse(hidden + " in " + out, out.contains(hidden));
        // User info and inner path segments become ***, the host becomes an h- tag, and the file
        // name and the x=1 parameter stay visible.
        assertTrue(out, out.contains("http://***:***@h-") && out.contains("/live/***/***/1.ts?token=***&x=1"));
        // A mixed-case host still gives the scheme followed by an h- tag.
        assertEquals("https://h-" , UrlRedactor.redactUrl("https://Tv.Example/a?b").substring(0, 10));
        // These differ in host case, an explicit default port and the path, yet redact to the same
        // string.
        assertEquals(UrlRedactor.redactUrl("https://tv.example:443/"), UrlRedactor.redactUrl("https://TV.example/x"));
        // An ftp URL is replaced as a whole by [address].
        assertEquals("[address]", UrlRedactor.redactUrl("ftp://x"));
    }
}
