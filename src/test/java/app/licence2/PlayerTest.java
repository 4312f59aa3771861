/*
 * Plays media through MainActivity by posting page messages and waiting for the events the app
 * evaluates, collected in the shared PairingTest.Page list. A JDK HttpServer on loopback answers
 * every request: a master playlist by default, six-segment media playlists (live, without an end
 * tag, under /live), a WebVTT rendition, a short MP4 body and a 404 for paths with "gone"; it logs
 * request headers in got and can be switched to drop connections. Tests move time by idling the
 * Robolectric main looper through next and during, so reconnect delays, stall timers and
 * frame-rate timeouts pass in simulated time while loads run in real time. The last tests call the
 * controller's reconnect and layout methods directly and check their numbers.
 */
package app.licence2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Display;
import android.view.DisplayInfo;
import android.widget.FrameLayout;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import tv.playertv.app.MainActivity;

/* The player jobs from page messages through MainActivity, on the engine stand-in, with media from a local HTTP
   server; then the reconnect policy, the stall rules and the layout arithmetic. A 1920x1080 xhdpi screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PairingTest.Page.class, qualifiers = "w960dp-h540dp-xhdpi")
public class PlayerTest {
    /**
     * The same static list the Page shadow fills; seen below is this class's own cursor, not
     * Page.seen.
     */
    static final List<JSONObject> events = PairingTest.Page.events;

    /**
     * Two audio renditions (English default, stereo; German, six channels), two subtitle
     * renditions of which only English has a URI, and one 1280x720 variant at 25 fps whose
     * media.m3u8 resolves against the request path.
     */
    static final String MASTER = "#EXTM3U\n#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",LANGUAGE=\"en\",NAME=\"English\",DEFAULT=YES,CHANNELS=\"2\"\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",LANGUAGE=\"de\",NAME=\"Deutsch\",CHANNELS=\"6\"\n"
            + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",LANGUAGE=\"en\",NAME=\"English\",URI=\"subs.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",LANGUAGE=\"fr\",NAME=\"Francais\"\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720,FRAME-RATE=25.000,CODECS=\"avc1.64001f\"\nmedia.m3u8\n";

    MainActivity app;
    HttpServer server;
    String base;
    int seen;
    /**
     * Set by the test thread and read on the server's thread, hence volatile.
     */
    volatile boolean down;
    /**
     * Keyed by path and lower-case header name, holding the header's first value, e.g. "/film.mp4
     * user-agent"; the server thread writes it while the test thread reads.
     */
    final Map<String, String> got = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        events.clear();
        // Port 0 takes a free port; base is built from the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            x.getRequestHeaders().forEach((k, v) -> got.put(path + " " + k.toLowerCase(), v.get(0)));
            // down: a server that is gone drops each connection unanswered
            if (down) {
                x.close();
                return;
            }
            // Six 10 s segments make a 60 s playlist; the end tag is left out under /live, which
            // makes that playlist live.
            String body = path.endsWith("media.m3u8") ? "#EXTM3U\n#EXTINF:10.0,\na.ts\n".repeat(6) + (path.startsWith("/live") ? "" : "#EXT-X-ENDLIST\n")
                    : path.endsWith("subs.m3u8") ? "#EXTM3U\n#EXTINF:60.0,\nsub.vtt\n#EXT-X-ENDLIST\n"
                    : path.endsWith(".vtt") ? "WEBVTT\n\n00:01.000 --> 00:03.000\nHello\n\n00:00:05.000 --> 00:00:07.000 line:0\nSecond\nline\n"
                    : path.endsWith(".mp4") ? "\0\0\0\u0018ftypisom" + " ".repeat(2000) : path.contains("gone") ? "" : MASTER;
            // ISO-8859-1 maps each char to one byte, so the length sent matches the text.
            byte[] b = body.getBytes(StandardCharsets.ISO_8859_1);
            int code = path.contains("gone") ? 404 : 200;
            // -1 sends the 404 with no body.
            x.sendResponseHeaders(code, code == 200 ? b.length : -1);
            if (code == 200) x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    void send(String json) {
        app.onBridgeMessage(json);
    }

    void play(String path, String options) {
        send("{\"t\":\"Play\",\"url\":\"" + base + path + "\"" + options + "}");
    }

    /* Runs the main looper, stepMs of clock at a time, until the next event of type t. */
    JSONObject next(String t, int stepMs) throws Exception {
        // Queued events are checked before any clock advance, so an event that has already arrived
        // returns without moving time. 3000 steps allow 30 s of looper time at the default 10 ms
        // and 120 s at 40 ms.
        for (int i = 0; i < 3000; i++) {
            while (seen < events.size()) {
                JSONObject e = events.get(seen++);
                if (e.getString("t").equals(t)) return e;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            // A short real sleep every tenth step lets loader and server threads deliver work that
            // the simulated clock cannot hurry.
            if (i % 10 == 0) Thread.sleep(2);
        }
        throw new AssertionError("no " + t + " event; got " + events);
    }

    JSONObject next(String t) throws Exception {
        return next(t, 10);
    }

    /* Runs the clock for ms and returns the events of type t that came meanwhile. */
    List<JSONObject> during(int ms, String t) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // ms is covered in whole 20 ms steps, rounding down; events of other types read afterwards
        // are consumed and lost to later next calls.
        for (int i = 0; i < ms / 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        while (seen < events.size()) {
            JSONObject e = events.get(seen++);
            if (e.getString("t").equals(t)) out.add(e);
        }
        return out;
    }

    JSONObject last(String t) {
        shadowOf(Looper.getMainLooper()).idle();
        // Searches all events ever collected, without reading or moving seen; get throws if no
        // event of type t has come.
        return events.stream().filter(e -> e.optString("t").equals(t)).reduce((a, b) -> b).get();
    }

    /* The stand-in renderer runs dry until the next load: a frozen picture. */
    void freeze() {
        ReflectionHelpers.setField(app.controller.player.m, "video", null);
    }

    FrameLayout.LayoutParams surface() {
        return (FrameLayout.LayoutParams) app.controller.surfaceView.getLayoutParams();
    }

    @Test
    public void playsAUrlWithItsOptions() throws Exception {
        send("{\"t\":\"Headers\",\"sid\":\"s1\",\"url\":\"" + base + "/\",\"headers\":{\"x-token\":\"t1\",\"authorization\":\"Bearer z\"}}");
        // sid s1 ties this Play to the headers registered above for base + "/", so the server
        // receives them alongside the user agent and referer.
        play("/film.mp4", ",\"live\":false,\"seekable\":true,\"startMs\":3000,\"userAgent\":\"PT-UA\",\"referer\":\"http://ref.test/\",\"sid\":\"s1\"");
        int seq = next("playStarted").getInt("seq");
        assertEquals("BUFFERING", next("state").getString("state"));
        JSONObject tracks = next("tracks");
        assertEquals(seq, tracks.getInt("seq"));
        assertEquals("video/avc", tracks.getJSONObject("video").getString("mime"));
        assertEquals("READY", next("state").getString("state"));
        assertFalse(next("firstFrame").has("audioOnly"));
        JSONObject position = next("position");
        // With startMs 3000 the first position is at or past 3 s.
        assertTrue(position.toString(), position.getLong("positionMs") >= 3000 && position.getBoolean("seekable"));
        assertEquals("PT-UA", got.get("/film.mp4 user-agent"));
        assertEquals("http://ref.test/", got.get("/film.mp4 referer"));
        assertEquals("t1", got.get("/film.mp4 x-token"));
        assertEquals("Bearer z", got.get("/film.mp4 authorization"));
        // The page type "hls" plays a playlist whose URL names no playlist.
        play("/channel", ",\"type\":\"hls\"");
        // seq grows with each Play, so a later first frame carries a larger one.
        assertTrue(next("firstFrame").getInt("seq") > seq);
        // Both audio renditions of MASTER are listed.
        assertEquals(2, last("tracks").getJSONArray("audio").length());
        // A size only where the playlist gives RESOLUTION: none for the MP4.
        assertEquals(List.of(1280), events.stream().filter(e -> e.optString("t").equals("videoSize")).map(e -> e.optInt("w")).collect(Collectors.toList()));
        assertFalse(events.stream().anyMatch(e -> e.optString("t").equals("error")));
    }

    @Test
    public void pausesSeeksAndStops() throws Exception {
        play("/film.m3u8", ",\"live\":false,\"seekable\":true");
        next("firstFrame");
        send("{\"t\":\"Pause\",\"on\":true}");
        assertTrue(next("position").getBoolean("paused"));
        assertFalse(app.controller.player.o());
        send("{\"t\":\"Pause\",\"on\":false}");
        assertTrue(app.controller.player.o());
        send("{\"t\":\"Seek\",\"positionMs\":30000}");
        assertEquals(30000, next("position").getLong("positionMs"));
        // A second seek within 120 ms is reported at once and applied when the gate opens.
        send("{\"t\":\"Seek\",\"positionMs\":99000}");
        // 99000 lies past the end of the 60 s playlist; the reported position is that end, 60000.
        assertEquals(60000, next("position").getLong("positionMs"));
        // A 50 ms step gives the gate time to open before the player position is read.
        next("position", 50);
        assertTrue(app.controller.player.j() >= 59000);
        int seq = app.controller.eventSeq;
        send("{\"t\":\"Stop\"}");
        // The stop event takes the next sequence number.
        assertEquals(seq + 1, next("stopped").getInt("seq"));
        assertEquals(1, app.controller.player.p());
        assertNull(app.controller.url);
    }

    @Test
    public void choosesTracksCropsAndScales() throws Exception {
        play("/film.m3u8", ",\"live\":false");
        next("firstFrame");
        JSONObject tracks = last("tracks");
        // Audio tracks come in MASTER order, so index 1 is German.
        assertEquals("de", tracks.getJSONArray("audio").getJSONObject(1).getString("lang"));
        assertTrue(tracks.getJSONArray("audio").getJSONObject(0).getBoolean("selected"));
        // "de-DE" selects the "de" track, index 1, and "fr" the French subtitle, also index 1,
        // though that rendition has no URI.
        send("{\"t\":\"Tracks\",\"audio\":\"de-DE\",\"sub\":\"fr\"}");
        assertEquals(1, next("audioSelected").getInt("index"));
        assertEquals(1, next("subtitleSelected").getInt("index"));
        tracks = next("tracks");
        assertTrue(tracks.getJSONArray("audio").getJSONObject(1).getBoolean("selected"));
        assertTrue(tracks.getJSONArray("text").getJSONObject(1).getBoolean("selected"));
        send("{\"t\":\"Audio\",\"index\":0}");
        assertEquals(0, next("audioSelected").getInt("index"));
        send("{\"t\":\"Sub\",\"index\":0}");
        assertEquals(0, next("subtitleSelected").getInt("index"));
        send("{\"t\":\"NoSub\"}");
        assertEquals(-1, next("subtitleSelected").getInt("index"));
        tracks = next("tracks");
        assertTrue(tracks.getJSONArray("audio").getJSONObject(0).getBoolean("selected"));
        assertFalse(tracks.getJSONArray("text").getJSONObject(0).getBoolean("selected"));
        // Before any Rect the surface spans the full 1920-pixel width.
        assertEquals(1920, surface().width);
        send("{\"t\":\"Rect\",\"left\":10,\"top\":20,\"width\":320,\"height\":320}");
        // The 320x320 CSS rect at density 2 is 640x640 at (20, 40); the 16:9 picture fitted into
        // it is 640x360, moved down by (640 - 360) / 2 = 140 to top 180.
        layout(640, 360, 20, 180);
        send("{\"t\":\"Scale\",\"mode\":\"STRETCH\"}");
        // STRETCH fills the rect, so the height becomes 640.
        assertEquals(640, surface().height);
    }

    @Test
    public void failingStreamsReconnectThenGiveUp() throws Exception {
        play("/gone.m3u8", "");
        JSONObject error = next("error");
        // The server's 404 shows up in the code, number, HTTP status and category.
        assertEquals("ERROR_CODE_IO_BAD_HTTP_STATUS 2004 404 NOT_FOUND", error.getString("code") + " " + error.getInt("num") + " " + error.getInt("http") + " " + error.getString("cat"));
        JSONObject reconnect = next("reconnect");
        assertEquals("error 1 false", reconnect.getString("reason") + " " + reconnect.getInt("attempt") + " " + reconnect.getBoolean("slow"));
        // The first delay is its 1000 ms base plus up to a quarter more.
        assertTrue(reconnect.getLong("delayMs") >= 1000 && reconnect.getLong("delayMs") <= 1250);
        next("error");
        // NOT_FOUND allows one retry in a row.
        JSONObject giveUp = next("giveUp");
        // One attempt, then a permanent give-up that is not counted as capped.
        assertEquals("1 true false NOT_FOUND", giveUp.getInt("attempts") + " " + giveUp.getBoolean("permanent") + " " + giveUp.getBoolean("capped") + " " + giveUp.getString("cat"));
        // An unreachable host.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        closed.close();
        send("{\"t\":\"Play\",\"url\":\"http://127.0.0.1:" + closed.getLocalPort() + "/live.m3u8\"}");
        error = next("error");
        assertEquals("PROVIDER_UNREACHABLE 2001", error.getString("cat") + " " + error.getInt("num"));
        // Unlike the 404, an unreachable provider is retried.
        assertEquals(1, next("reconnect").getInt("attempt"));
        // A playlist behind a URL without an extension is retried as HLS, without a reconnect.
        play("/channel", "");
        int seq = next("playStarted").getInt("seq");
        // /channel serves MASTER under a path with no playlist extension; error 3003 is reported
        // and the same seq still reaches a first frame.
        assertEquals(3003, next("error").getInt("num"));
        assertEquals(seq, next("firstFrame").getInt("seq"));
        assertFalse(events.stream().anyMatch(e -> e.optInt("seq") == seq && e.optString("t").equals("reconnect")));
    }

    @Test
    public void networkLossAndReturnReconnectAtOnce() throws Exception {
        play("/live/media.m3u8", "");
        next("firstFrame");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The first callback registered with the shadow connectivity manager is taken as the
        // app's.
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        callback.onLost(cm.getActiveNetwork());
        assertFalse(next("network").getBoolean("up"));
        freeze();
        // 40 ms steps give the stall timer up to 120 s of looper time.
        next("stall", 40);
        // Without a network the stream waits for it.
        JSONObject wait = next("reconnect");
        // Offline, the reconnect is slow and at least 30 s away.
        assertTrue(wait.toString(), wait.getBoolean("slow") && wait.getLong("delayMs") >= 30000);
        callback.onAvailable(cm.getActiveNetwork());
        assertTrue(next("network").getBoolean("up"));
        JSONObject reconnect = next("reconnect");
        // The network's return reconnects with no delay.
        assertEquals("network 0", reconnect.getString("reason") + " " + reconnect.getLong("delayMs"));
        assertTrue(next("firstFrame").has("reconnectMs"));
        // No reconnect task remains once playback is back.
        assertNull(app.controller.reconnectTask);
    }

    @Test
    public void aLiveStreamWhoseServerGoesBuffersFailsAndReconnectsWhenItIsBack() throws Exception {
        play("/live/media.m3u8", "");
        next("firstFrame");
        // From here every request is closed unanswered until down is cleared.
        down = true;
        // Three 10 s segments had loaded; then the playlist reloads fail, and playback needs what did not load.
        assertEquals("BUFFERING", next("state", 40).getString("state"));
        // 2001 is the number paired with PROVIDER_UNREACHABLE in
        // failingStreamsReconnectThenGiveUp.
        assertEquals(2001, next("error").getInt("num"));
        next("reconnect");
        down = false;
        assertTrue(next("firstFrame").has("reconnectMs"));
    }

    @Test
    public void subtitleCuesFollowThePosition() throws Exception {
        play("/film.m3u8", ",\"live\":false");
        next("firstFrame");
        // Paused while the rendition loads in real time, so that the first cue is still ahead.
        send("{\"t\":\"Pause\",\"on\":true}");
        send("{\"t\":\"Sub\",\"index\":0}");
        // Waits until sub.vtt has been requested and then 20 more rounds, about 200 ms of real
        // time, giving up after 600 rounds; each round also advances the looper 10 ms.
        for (int i = 0, after = 0; i < 600 && after < 20; i++) {
            if (got.containsKey("/sub.vtt user-agent")) after++;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        send("{\"t\":\"Pause\",\"on\":false}");
        assertEquals("Hello", next("cue").getString("text"));
        // The two text lines of the second cue arrive joined by a newline.
        assertEquals("Second\nline", next("cue").getString("text"));
        send("{\"t\":\"NoSub\"}");
        send("{\"t\":\"Seek\",\"positionMs\":0}");
        // Seeking back to 0 passes the 1 s cue again, yet with subtitles off no cue comes in 8 s.
        assertEquals(List.of(), during(8000, "cue"));
    }

    @Test
    public void aStallIsReportedAndASeekableStreamResumesAtItsPosition() throws Exception {
        play("/film.m3u8", ",\"live\":false,\"seekable\":true");
        next("firstFrame");
        // Plays 3 s first and drops any stall events so far, so the freeze hits a running picture.
        during(3000, "stall");
        freeze();
        // The position before the freeze, to compare with where playback resumes.
        long at = app.controller.player.j();
        JSONObject stall = next("stall", 40);
        // A seekable stream gets no replay flag.
        assertFalse(stall.has("replay"));
        assertEquals("frozen", next("reconnect").getString("reason"));
        JSONObject resumed = next("resumed");
        assertEquals("stall", resumed.getString("reason"));
        // Playback resumes within 3 s of where the picture froze.
        assertTrue(resumed.toString(), Math.abs(resumed.getLong("positionMs") - at) < 3000);
        next("firstFrame");
        assertTrue(app.controller.player.j() >= resumed.getLong("positionMs"));
    }

    @Implements(DisplayManager.class)
    public static class Displays extends ShadowDisplayManager {
        @Implementation(minSdk = 31)
        protected int getMatchContentFrameRateUserPreference() {
            // Reports the user setting as seamless-only matching, on API 31 and up.
            return DisplayManager.MATCH_CONTENT_FRAMERATE_SEAMLESSS_ONLY;
        }
    }

    @Test
    @Config(shadows = Displays.class)
    public void frameRateMatchingSwitchesTheDisplayAndDefendsItself() throws Exception {
        DisplayInfo info = DisplayManagerGlobal.getInstance().getDisplayInfo(Display.DEFAULT_DISPLAY);
        // Three 1080p modes at 60, 50 and 24 Hz; display() below makes mode 1 current and the
        // default.
        Display.Mode[] modes = {new Display.Mode(1, 1920, 1080, 60f), new Display.Mode(2, 1920, 1080, 50f), new Display.Mode(3, 1920, 1080, 24f)};
        display(info, modes, 1);
        // The controller's clock (nanoTime) follows the host's clock here.
        ReflectionHelpers.setField(app.controller.frameRate, "timer", new TimeSource(1));
        send("{\"t\":\"Afr\",\"on\":true}");
        play("/film.m3u8", ",\"live\":false");
        next("firstFrame");
        // Waits up to 200 rounds of 20 ms, 4 s of looper time, for the window to request a mode.
        for (int i = 0; i < 200 && app.getWindow().getAttributes().preferredDisplayModeId == 0; i++) during(20, "afr");
        // Mode 2 is the 50 Hz one, twice the variant's 25 fps.
        assertEquals(2, app.getWindow().getAttributes().preferredDisplayModeId);
        // The display stays on 60 Hz for 500 ms more, so the reported changedMs is at least 500.
        during(500, "afr");
        // Only now does the display report the 50 Hz mode, which the next afr event reports as
        // reached.
        display(info, modes, 2);
        JSONObject afr = next("afr", 40);
        assertEquals("60.0 50.0 25.0 true", afr.getDouble("fromHz") + " " + afr.getDouble("toHz") + " " + afr.getDouble("streamFps") + " " + afr.getBoolean("reached"));
        assertTrue(afr.toString(), afr.getLong("changedMs") >= 500 && afr.getLong("blackMs") < 6000);
        send("{\"t\":\"Afr\",\"on\":false}");
        // Turning matching off clears the window's preferred mode.
        assertEquals(0, app.getWindow().getAttributes().preferredDisplayModeId);
        // A switch the display never makes: self-defence turns matching off and restores the mode.
        display(info, modes, 1);
        send("{\"t\":\"Afr\",\"on\":true}");
        play("/film2.m3u8", ",\"live\":false");
        // film2.m3u8 also serves MASTER, so the same 25 fps switch is requested, but display() is
        // not called again and the display stays at 60 Hz.
        afr = next("afr", 40);
        assertFalse(afr.getBoolean("reached"));
        afr = next("afr", 40);
        // The second event reports matching switched off with reason not-reached.
        assertEquals("true not-reached", afr.getBoolean("off") + " " + afr.getString("reason"));
        assertEquals(0, app.getWindow().getAttributes().preferredDisplayModeId);
        assertFalse(app.controller.frameRate.enabled);
    }

    void display(DisplayInfo info, Display.Mode[] modes, int current) {
        // The same DisplayInfo is changed in place and pushed again; defaultModeId stays mode 1.
        info.modeId = current;
        info.defaultModeId = 1;
        ReflectionHelpers.setField(info, "appsSupportedModes", modes);
        info.supportedModes = modes;
        // changeDisplay on the shadow notifies display listeners; idle delivers them on the main
        // looper.
        ReflectionHelpers.callInstanceMethod(Shadow.extract(DisplayManagerGlobal.getInstance()), "changeDisplay",
                ClassParameter.from(int.class, Display.DEFAULT_DISPLAY), ClassParameter.from(DisplayInfo.class, info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reconnectPolicyLimits() throws Exception {
        StreamPlayer c = app.controller;
        // This local down hides the field of the same name.
        a0.PlaybackFailure down = new a0.PlaybackFailure(ErrorCategory.PROVIDER_UNREACHABLE, true, null, null);
        // Eight quick steps, four slow ones, then give up.
        long[] bases = {1000, 2000, 4000, 4000, 4000, 4000, 4000, 4000, 8000, 15000, 30000, 60000};
        for (int i = 0; i < bases.length; i++) {
            c.handlePlaybackError(down, "error");
            // Cancelling keeps the attempt counted but stops the scheduled reconnect from running.
            c.cancelReconnect();
            JSONObject r = last("reconnect");
            assertEquals(i + 1 + " " + (i >= 8), r.getInt("attempt") + " " + r.getBoolean("slow"));
            assertTrue(r.toString(), r.getLong("delayMs") >= bases[i] && r.getLong("delayMs") <= bases[i] * 5 / 4);
        }
        // A thirteenth failure gives up after 12 attempts, neither permanent nor capped.
        c.handlePlaybackError(down, "error");
        JSONObject g = last("giveUp");
        assertEquals("12 false false", g.getInt("attempts") + " " + g.getBoolean("permanent") + " " + g.getBoolean("capped"));
        // Failing again and again right after playback resumed: the seventh failure within a minute gives up as unstable.
        c.reconnectState.reset();
        for (int i = 0; i < 7; i++) {
            // Each round reports a first frame and fails one simulated second later, so all seven
            // failures fall within a minute.
            StreamPlayer.onFirstFrame(c, true);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            c.handlePlaybackError(down, "error");
            c.cancelReconnect();
        }
        g = last("giveUp");
        // Six reconnects were made; the seventh failure gives up as capped, reason unstable.
        assertEquals("6 false true unstable", g.getInt("attempts") + " " + g.getBoolean("permanent") + " " + g.getBoolean("capped") + " " + g.getString("reason"));
        // Fifteen seconds of play forget the failures.
        StreamPlayer.onFirstFrame(c, true);
        // 16 s after a first frame, past the 15 s that clear the count, the next failure starts
        // again at attempt 1.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(16));
        c.handlePlaybackError(down, "error");
        c.cancelReconnect();
        assertEquals(1, last("reconnect").getInt("attempt"));
        // A capped category counts only consecutive failures; another category in between restarts the count.
        c.reconnectState.reset();
        // NOT_FOUND gets reconnect 1; DECODER in between restarts the run, giving reconnect 2;
        // NOT_FOUND again gives 3; the second NOT_FOUND in a row gives up after 3 attempts, as
        // permanent.
        for (ErrorCategory cat : new ErrorCategory[] {ErrorCategory.NOT_FOUND, ErrorCategory.DECODER, ErrorCategory.NOT_FOUND, ErrorCategory.NOT_FOUND}) {
            c.handlePlaybackError(new a0.PlaybackFailure(cat, true, cat == ErrorCategory.NOT_FOUND ? 1 : 2, null), "error");
            c.cancelReconnect();
        }
        assertEquals(3, last("reconnect").getInt("attempt"));
        assertEquals("3 true", last("giveUp").getInt("attempts") + " " + last("giveUp").getBoolean("permanent"));
    }

    @Test
    public void aReplayStallIsReportedOnceAndAnEarlyFreezeAsNoPicture() throws Exception {
        play("/film.m3u8", ",\"live\":false");
        next("firstFrame");
        during(3000, "stall");
        freeze();
        long at = app.controller.player.j();
        JSONObject stall = next("stall", 40);
        // A non-seekable stream reports its stall after 2500 ms of frozen picture, flagged replay,
        // at or past the frozen position.
        assertEquals(2500, stall.getLong("ms"));
        assertTrue(stall.getBoolean("replay") && stall.getLong("positionMs") >= at);
        // The stall is reported once: 20 s more of frozen picture bring no second event, and no
        // reconnect is scheduled.
        assertEquals(List.of(), during(20000, "stall"));
        assertNull(app.controller.reconnectTask);
        // Frozen before 25 frames were counted: only the 10 s no-picture rule applies.
        play("/live/media.m3u8", "");
        next("firstFrame");
        freeze();
        stall = next("stall", 40);
        assertEquals("10000 noPicture", stall.getLong("ms") + " " + stall.getString("kind"));
        assertEquals("no picture", next("reconnect").getString("reason"));
    }

    void layout(int width, int height, int left, int top) {
        assertEquals(List.of(width, height, left, top), List.of(surface().width, surface().height, surface().leftMargin, surface().topMargin));
    }

    @Test
    public void layoutArithmetic() {
        StreamPlayer c = app.controller;
        c.videoWidth = 1920;
        c.videoHeight = 1080;
        // CSS pixels at density 2: a 1000x1000 area at (20, 40).
        c.setCrop(10, 20, 500, 500);
        // Fit: height 1000 x 1080 / 1920 = 562.5, laid out as 563, centred at 40 + (1000 - 563) /
        // 2 = 258.
        layout(1000, 563, 20, 258);
        c.setScaleMode(ScaleMode.FILL);
        // Fill: width 1000 x 1920 / 1080 = 1777.8, laid out as 1778, centred at 20 + (1000 - 1778)
        // / 2 = -369, so it runs past both sides.
        layout(1778, 1000, -369, 40);
        c.pixelAspectRatio = 2f;
        c.setScaleMode(ScaleMode.FIT);
        // A pixel aspect of 2 makes the picture 3840:1080 wide; fitted, its height is 1000 x 1080
        // / 3840 = 281.25, so 281, at top 40 + 719 / 2 = 399.
        layout(1000, 281, 20, 399);
        c.setCrop(0, 0, 0, 0);
        // A zero crop means the whole 1920x1080 screen: height 1920 x 1080 / 3840 = 540, top (1080
        // - 540) / 2 = 270.
        layout(1920, 540, 0, 270);
        c.videoWidth = 0;
        c.updateLayout();
        // With no known video width the surface falls back to the whole screen.
        layout(1920, 1080, 0, 0);
    }
}
