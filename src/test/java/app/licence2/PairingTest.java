/*
 * Drives MainActivity's pairing, import and delete jobs by posting page messages to
 * onBridgeMessage and reading back the events the app evaluates in its WebView, which the Page
 * shadow parses and queues. Tests wait on that queue through Page.next, which also runs the main
 * looper, so app callbacks and timers advance only while a test waits. The network tests build a
 * Linux network namespace joined to the host by a veth pair and run curl inside it, so requests
 * reach the TV's pairing server from another address. upload replays the phone page's chunked,
 * sealed requests. Methods run in name order, a_ to e_, each with a fresh activity and an empty
 * event queue.
 */
package app.licence2;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import tv.playertv.app.MainActivity;

/* Pairing, import and delete jobs from page messages through MainActivity; the phone is curl in a network namespace. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PairingTest.Page.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PairingTest {
    /* The page: collects the events the app evaluates in the WebView. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * Shared by every test class that uses this shadow, and read by the test thread while the
         * app may add from other threads, hence the copy-on-write list; setUp clears it.
         */
        static final List<JSONObject> events = new CopyOnWriteArrayList<>();
        /**
         * Index of the first event next has not yet looked at; events before it are consumed,
         * whether they matched or not.
         */
        static int seen;

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The base shadow runs first so its own recording of the script is kept.
            super.evaluateJavascript(script, callback);
            try {
                // The prefix is 24 characters long, so the substring drops it and the final
                // closing parenthesis, leaving the JSON argument:
                // window.ptEvent&&ptEvent({"t":"pairing"}) gives {"t":"pairing"}. Scripts without
                // the prefix are ignored.
                if (script.startsWith("window.ptEvent&&ptEvent(")) events.add(new JSONObject(script.substring(24, script.length() - 1)));
            } catch (Exception e) {
                // A script with the prefix but an argument that is not a JSON object fails the
                // test at the point where the app emitted it.
                throw new AssertionError(e);
            }
        }

        /* The next event with this "t" (pairing events also by state), running the main looper until it comes. */
        static JSONObject next(String t, String state) throws Exception {
            // At most 400 rounds with a 25 ms sleep each, about ten seconds of wall time, leaving
            // room for the app's background threads to answer.
            for (int tries = 0; tries < 400; tries++) {
                shadowOf(Looper.getMainLooper()).idle();
                // Non-matching events are skipped and stay consumed, so a later call cannot return
                // an event older than one already returned.
                while (seen < events.size()) {
                    JSONObject e = events.get(seen++);
                    if (e.optString("t").equals(t) && (state == null || e.optString("state").equals(state))) return e;
                }
                Thread.sleep(25);
            }
            throw new AssertionError("no " + t + " " + state + " event; got " + events);
        }
    }

    MainActivity app;
    File lists;

    @Before
    public void setUp() {
        // The event list and its cursor are static, so leftovers from the previous test would
        // otherwise be returned first.
        Page.events.clear();
        Page.seen = 0;
        // setup() takes the activity through create, start and resume before any message is
        // posted.
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
        lists = new File(app.getFilesDir(), "lists");
    }

    @After
    public void tearDown() throws Exception {
        // Pairing is stopped after each test so its server does not outlive the test; the
        // namespace delete hides its error when no namespace was made.
        app.pairing.stop("test", false);
        sh("ip netns del ptpair 2>/dev/null");
    }

    static String sh(String cmd) throws Exception {
        // stderr is merged into stdout so the returned text holds error messages too; the exit
        // status is never checked, so callers judge by the output.
        Process p = new ProcessBuilder("sh", "-c", cmd).redirectErrorStream(true).start();
        // Output is read to the end before waitFor, so a command with much output cannot block on
        // a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    /* The phone's own namespace: 10.77.0.1 on the TV side of a veth pair, 10.77.0.2 on the phone side (needs root). */
    static boolean phoneNet() throws Exception {
        // A stale namespace is removed first; each step is joined by &&, so "ok" is printed only
        // when all succeed, and endsWith tolerates any text printed before it.
        return sh("ip netns del ptpair 2>/dev/null; ip netns add ptpair && ip link add ptp0 type veth peer name ptp1"
                + " && ip link set ptp1 netns ptpair && ip addr add 10.77.0.1/24 dev ptp0 && ip link set ptp0 up"
                + " && ip netns exec ptpair ip addr add 10.77.0.2/24 dev ptp1 && ip netns exec ptpair ip link set ptp1 up"
                + " && echo ok").trim().endsWith("ok");
    }

    /* curl inside the phone's namespace; gives the HTTP status ("000": no answer). */
    static String curl(String args) throws Exception {
        // -m 10 caps each request at ten seconds, the body is discarded and -w prints only the
        // status code. args are pasted into the shell line as they are, so callers quote headers
        // themselves.
        return sh("ip netns exec ptpair curl -s -m 10 -o /dev/null -w '%{http_code}' " + args);
    }

    JSONObject startPairing() throws Exception {
        // The app answers PairingStart with a pairing event whose state is ready or error; any
        // state is accepted here.
        app.onBridgeMessage("{\"t\":\"PairingStart\"}");
        return Page.next("pairing", null);
    }

    /* The requests app.js makes: the chunks file/<i>/<n>, then the sealed file message to invia. */
    static String upload(String url, byte[] data, String name) throws Exception {
        String base = url.substring(0, url.indexOf('#'));
        String token = base.split("/")[4];
        byte[] secret = Base64.getUrlDecoder().decode(url.substring(url.indexOf('#') + 1));
        // The chunk count is the size divided by 49152, rounded up, at least 1: 120000 bytes give
        // 3 chunks of 49152, 49152 and 21696 bytes, and an empty file still sends one empty chunk.
        int n = Math.max(1, (data.length + 49151) / 49152);
        StringBuilder codes = new StringBuilder();
        File body = File.createTempFile("chunk", ".txt");
        // The loop runs n + 1 times: rounds 0 to n-1 post the chunks to file/i/n, and the last
        // posts the JSON file message to invia with an empty suffix in place of "|i|n".
        for (int i = 0; i <= n; i++) {
            byte[] plain = i < n ? java.util.Arrays.copyOfRange(data, i * 49152, Math.min(data.length, (i + 1) * 49152))
                    : ("{\"v\":1,\"kind\":\"file\",\"name\":\"" + name + "\",\"size\":" + data.length + "}").getBytes();
            // One temp file is rewritten for each request and sent by curl as the raw body.
            Files.write(body.toPath(), PairingRulesTest.seal(secret, token, plain, i < n ? "|" + i + "|" + n : "").getBytes());
            codes.append(curl("--data-binary @" + body + " " + base + (i < n ? "file/" + i + "/" + n : "invia"))).append(' ');
        }
        // Status codes joined by spaces, one per request: the 3-chunk file above gives "200 200
        // 200 200".
        return codes.toString().trim();
    }

    @Test
    public void a_withoutLanPairingReportsNoLan() throws Exception {
        // Runs only on a host where no usable LAN interface is found; elsewhere the test is
        // skipped, not failed.
        assumeTrue(NetworkUtils.pickBestInterface(NetworkUtils.listNetworkInterfaces()) == null);
        JSONObject e = startPairing();
        assertEquals("error", e.getString("state"));
        assertEquals("NO_LAN", e.getString("code"));
    }

    @Test
    public void b_phoneOpensThePageAndUploadsAFile() throws Exception {
        assertTrue("phone namespace (needs root)", phoneNet());
        JSONObject ready = startPairing();
        assertEquals("ready", ready.getString("state"));
        String url = ready.getString("url");
        // A port, a 26-character token from A-Z and 2-7, and a 43-character URL-safe fragment, the
        // unpadded length for 32 bytes.
        assertTrue(url, url.matches("http://10\\.77\\.0\\.1:\\d+/p/[A-Z2-7]{26}/#[A-Za-z0-9_-]{43}"));
        assertTrue(ready.getString("qr").startsWith("data:image/svg+xml;base64,"));
        // The network is reported with its last octet masked as x.
        assertEquals("10.77.0.x", ready.getString("net"));
        // 600000 ms is the ten-minute lifetime that c_ checks.
        assertEquals(600000, ready.getLong("ms"));
        assertEquals("10.77.0.x", ready.getJSONArray("networks").getJSONObject(0).getString("net"));
        String base = url.substring(0, url.indexOf('#'));
        assertTrue(sh("ip netns exec ptpair curl -s " + base).contains("app.js"));
        assertEquals("200", curl(base + "lang-de.js"));
        assertEquals("200", curl(base + "manrope-600-latin.woff2"));
        byte[] data = new byte[120000];
        // A fixed seed keeps the 120000 bytes the same in every run.
        new Random(1).nextBytes(data);
        assertEquals("200 200 200 200", upload(url, data, "list.m3u"));
        // content is a JSON string inside the event and names the stored file by id.
        JSONObject content = new JSONObject(Page.next("pairing", "received").getString("content"));
        assertEquals("list.m3u", content.getString("name"));
        assertEquals(120000, content.getLong("size"));
        assertArrayEquals(data, Files.readAllBytes(new File(lists, content.getString("id")).toPath()));
        // The session closes by itself after one received file.
        assertEquals("done", Page.next("pairing", "closed").getString("reason"));
    }

    @Test
    public void c_serverRefusesStrangersAndClosesAfterTenMinutes() throws Exception {
        assertTrue("phone namespace (needs root)", phoneNet());
        String url = startPairing().getString("url");
        String base = url.substring(0, url.indexOf('#'));
        String token = base.split("/")[4];
        String port = base.split("[:/]")[4];
        // Replacing the first token character with A, or with B when it already is A, always gives
        // a token that differs by one character.
        assertEquals("404", curl(base.replace(token, token.charAt(0) == 'A' ? "B" + token.substring(1) : "A" + token.substring(1))));
        assertEquals("404", curl("-H 'Host: tv.example:" + port + "' " + base));
        // Declares 81921 bytes while sending none.
        assertEquals("404", curl("--data-binary @/dev/null -H 'Content-Length: 81921' " + base + "file/0/1"));
        // A chunk at index 1 of 2 with no chunk 0 before it.
        assertEquals("404", curl("--data-binary x " + base + "file/1/2"));
        // The socket binds its local end to loopback, so the connection comes from an address
        // outside the phone namespace; the server closes it without sending a byte, so read gives
        // -1.
        try (Socket s = new Socket(InetAddress.getByName("10.77.0.1"), Integer.parseInt(port), InetAddress.getLoopbackAddress(), 0)) {
            assertEquals(-1, s.getInputStream().read());
        }
        // One byte fits in one chunk, so the file takes a chunk plus the invia message.
        assertEquals("200 200", upload(url, "a".getBytes(), "a.txt"));
        // A second file on the same pairing is refused on both requests.
        assertEquals("404 404", upload(url, "b".getBytes(), "b.txt"));
        Page.next("pairing", "received");
        Page.next("pairing", "closed");
        assertEquals("ready", startPairing().getString("state"));
        // Moves the looper clock by ten minutes with no request, so the new pairing's timer fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals("timeout", Page.next("pairing", "closed").getString("reason"));
    }

    /* The TV-side pick: PickFile opens the document picker; its result is copied into lists/. */
    JSONObject pick(Supplier<InputStream> stream) throws Exception {
        // nanoTime makes each call's URI distinct, so a supplier registered by an earlier pick is
        // never read again.
        Uri uri = Uri.parse("content://docs/" + System.nanoTime());
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, stream);
        app.onBridgeMessage("{\"t\":\"PickFile\"}");
        // The PickFile message must have started an activity for result; its intent is answered
        // with the chosen URI.
        Intent request = shadowOf(app).getNextStartedActivityForResult().intent;
        shadowOf(app).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        JSONObject e = Page.next("pairing", null);
        // An error comes back as the event itself, carrying its code; a success as the parsed
        // content with id and size.
        return e.getString("state").equals("error") ? e : new JSONObject(e.getString("content"));
    }

    @Test
    public void d_fileChosenOnTheTvLandsInListsOrGivesItsError() throws Exception {
        JSONObject got = pick(() -> new java.io.ByteArrayInputStream("#EXTM3U\n".getBytes()));
        assertEquals("#EXTM3U\n", new String(Files.readAllBytes(new File(lists, got.getString("id")).toPath())));
        assertEquals(8, got.getLong("size"));
        // Like an upload, a picked file closes the pairing with reason done.
        assertEquals("done", Page.next("pairing", "closed").getString("reason"));
        // A zero-byte file, a stream that throws on its first read, and one of 32 MiB plus one
        // byte each give their own error code.
        assertEquals("EMPTY", pick(() -> new java.io.ByteArrayInputStream(new byte[0])).getString("code"));
        assertEquals("READ", pick(() -> new InputStream() {
            public int read() throws IOException {
                throw new IOException("gone");
            }
        }).getString("code"));
        assertEquals("TOO_LARGE", pick(() -> new InputStream() {
            // One byte over 32 MiB of zeros; both read methods count down the same left.
            long left = 32L * 1024 * 1024 + 1;

            public int read() {
                return left-- > 0 ? 0 : -1;
            }

            public int read(byte[] b, int off, int len) {
                int k = (int) Math.min(len, left);
                left -= k;
                return k == 0 ? -1 : k;
            }
        }).getString("code"));
        // Only the first pick left a file whose name passes isValidHash: the failed picks add
        // none.
        assertEquals(1, lists.list((d, name) -> FileStorage.isValidHash(name)).length);
    }

    @Test
    public void e_deleteRemovesOnlyAListFile() throws Exception {
        lists.mkdirs();
        // A 32-character hex name, as list files are stored.
        File file = new File(lists, "0123456789abcdef0123456789abcdef");
        File other = new File(lists, "keep.txt");
        Files.write(file.toPath(), new byte[]{1});
        Files.write(other.toPath(), new byte[]{1});
        app.onBridgeMessage("{\"t\":\"ListFileDelete\",\"id\":\"" + file.getName() + "\"}");
        // keep.txt is not such a name, so this delete must leave it.
        app.onBridgeMessage("{\"t\":\"ListFileDelete\",\"id\":\"keep.txt\"}");
        assertFalse(file.exists());
        assertTrue(other.exists());
    }
}
