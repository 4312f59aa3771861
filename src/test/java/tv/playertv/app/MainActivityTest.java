package tv.playertv.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.RenderProcessGoneDetail;
import app.licence2.JsBridge;
import app.licence2.RecentCache;
import app.licence2.ServerGroup;
import app.licence2.ShellWebViewClient;
import app.licence2.ScaleMode;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> ac;
    MainActivity app;

    @Before
    public void start() {
        keystore.AndroidKeyStoreProvider.install();
        MainActivity.renderCounter.c.clear();
        ac = Robolectric.buildActivity(MainActivity.class).setup();
        app = ac.get();
    }

    void send(String message) {
        ((JsBridge) shadowOf(app.webView).getJavascriptInterface("PTBridge")).postMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Waits for the app's executors, then runs what they posted to the main thread.
    void settle() throws Exception {
        for (int i = 0; i < 400; i++) {
            boolean idle = true;
            for (Object e : new Object[]{app.workers, app.background, app.licenceExec}) {
                ThreadPoolExecutor p = (ThreadPoolExecutor) e;
                idle &= p.getActiveCount() == 0 && p.getQueue().isEmpty();
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (idle && i > 2) return;
            Thread.sleep(10);
        }
    }

    String lastEvent() {
        return shadowOf(app.webView).getLastEvaluatedJavascript();
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void startBuildsEveryPartAndLoadsThePage() throws Exception {
        for (Object part : new Object[]{app.controller, app.webView, app.workers, app.background, app.pairing, app.net, app.displayState})
            assertNotNull(part);
        assertSame(app.mainHandler, app.handler);
        assertSame(app, app.displayState.activity);
        assertEquals(app.netToken, app.net.token);
        assertEquals("javascriptInterface", app.bridgeMode);
        assertTrue(shadowOf(app.webView).getWebViewClient() instanceof ShellWebViewClient);
        assertEquals(MainActivity.PAGE + "#k=" + app.netToken, shadowOf(app.webView).getLastLoadedUrl());
        assertTrue(app.resumed);
        assertFalse(app.controller.autoplay);
        for (int i = 0; i < 500 && app.licenceCheck == null; i++) Thread.sleep(10);
        assertNotNull(app.licenceCheck);
    }

    @Test
    public void pageMessagesNeedAnAppPageAndEventsReachThePage() throws Exception {
        send("{\"t\":\"Stop\"}");
        assertTrue(lastEvent(), lastEvent().startsWith("window.ptEvent&&ptEvent({\"t\":\"stopped\""));
        app.webView.loadUrl("https://example.com/");
        send("{\"t\":\"Pause\",\"on\":true}");
        assertFalse(app.controller.paused);
    }

    @Test
    public void backgroundHoldsThePlayerAndRendererCrashesRecover() throws Exception {
        ac.pause();
        assertTrue(app.controller.autoplay);
        ShellWebViewClient client = (ShellWebViewClient) shadowOf(app.webView).getWebViewClient();
        RenderProcessGoneDetail crash = new RenderProcessGoneDetail() {
            public boolean didCrash() { return true; }
            public int rendererPriorityAtExit() { return 0; }
        };
        client.onRenderProcessGone(app.webView, crash);
        assertTrue(app.recoveryPending);
        ac.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MainActivity.renderCounter.c.size());
        assertNotSame(app, ac.get());
        app = ac.get();
        assertNotNull(app.webView);
        assertFalse(app.controller.autoplay);
        for (int i = 0; i < 3; i++) {
            app = ac.get();
            ((ShellWebViewClient) shadowOf(app.webView).getWebViewClient()).onRenderProcessGone(app.webView, crash);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The fourth crash within ten minutes stays on the native error screen.
        assertSame(app, ac.get());
        assertNull(app.webView);
        assertEquals(4, MainActivity.renderCounter.c.size());
    }

    @Test
    public void playerMessages() throws Exception {
        send("{\"t\":\"Play\",\"url\":\"http://localhost:9/a.m3u8\",\"live\":false,\"type\":\"hls\",\"sid\":\"s1\",\"seekable\":true,\"startMs\":5000}");
        assertEquals("http://localhost:9/a.m3u8", app.controller.url);
        assertTrue(app.controller.request.hls && app.controller.request.seekable && !app.controller.request.live);
        assertEquals("s1", app.controller.request.sid);
        assertEquals(500, app.controller.request.startBufferMs);
        send("{\"t\":\"Pause\",\"on\":true}");
        assertTrue(app.controller.paused);
        send("{\"t\":\"Rect\",\"left\":1,\"top\":2,\"width\":300,\"height\":200}");
        assertEquals(300, app.controller.cropWidth, 0);
        send("{\"t\":\"Tracks\",\"audio\":\"de\",\"sub\":null}");
        assertEquals("de", app.controller.preferredAudio);
        assertNull(app.controller.preferredSubtitle);
        send("{\"t\":\"Scale\",\"mode\":\"FILL\"}");
        assertEquals(ScaleMode.FILL, app.controller.scaleMode);
        send("{\"t\":\"Afr\",\"on\":true}");
        assertTrue(app.controller.frameRate.enabled);
    }

    @Test
    public void malformedMessagesAreDroppedWithALogLine() {
        for (String bad : new String[]{"not json", "[1]", "{}", "{\"t\":\"Nope\"}", "{\"t\":\"Pause\"}", "{\"t\":\"Pause\",\"on\":\"maybe\"}"}) {
            ShadowLog.clear();
            send(bad);
            assertTrue(bad, logged("PTShell", "bridge message dropped"));
        }
        assertFalse(app.controller.paused);
    }

    @Test
    public void headerProfilesGoToTheSharedRegistry() {
        send("{\"t\":\"Headers\",\"sid\":\"s1\",\"url\":\"https://Tv.example:8443/x\",\"headers\":{\"Authorization\":\"Bearer 1\",\"x-id\":\"7\"}}");
        ServerGroup g = (ServerGroup) ((RecentCache) ((r1.i_2) app.net.state).e).get("s1");
        assertEquals("tv.example:8443", g.value);
        assertEquals(2, g.entries.size());
        send("{\"t\":\"Headers\",\"sid\":\"s2\",\"headers\":{\"Host\":\"evil\"}}");
        assertNull(((RecentCache) ((r1.i_2) app.net.state).e).get("s2"));
    }

    @Test
    public void appMessages() throws Exception {
        send("{\"t\":\"Screen\",\"on\":true}");
        assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        send("{\"t\":\"Screen\",\"on\":false}");
        assertEquals(0, app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        send("{\"t\":\"Mark\",\"name\":\"boot\"}");
        assertTrue(logged("PTPage", "mark boot at "));
        File lists = new File(app.getFilesDir(), "lists");
        lists.mkdirs();
        File f = new File(lists, "0123456789abcdef0123456789abcdef");
        Files.write(f.toPath(), new byte[]{1});
        send("{\"t\":\"ListFileDelete\",\"id\":\"0123456789abcdef0123456789abcdef\"}");
        assertFalse(f.exists());
        send("{\"t\":\"Exit\"}");
        assertTrue(app.isFinishing());
    }

    @Test
    public void pairingAndPickedFilesReportToThePage() throws Exception {
        send("{\"t\":\"PickFile\"}");
        Intent pick = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        File src = new File(app.getCacheDir(), "list.m3u");
        Files.write(src.toPath(), "#EXTM3U\nhttp://a/b\n".getBytes());
        shadowOf(app).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        settle();
        assertTrue(lastEvent(), lastEvent().contains("\"state\":\"closed\""));
        assertEquals(1, new File(app.getFilesDir(), "lists").list().length);
    }

    @Test
    public void secretsAnswerByRequestId() throws Exception {
        send("{\"t\":\"SecretSet\",\"id\":1,\"key\":\"a.b\",\"value\":\"v1\"}");
        settle();
        send("{\"t\":\"SecretGet\",\"id\":2,\"key\":\"a.b\"}");
        settle();
        JSONObject ev = new JSONObject(lastEvent().replaceAll("^window.ptEvent&&ptEvent\\((.*)\\)$", "$1"));
        assertEquals(2, ev.getLong("id"));
        assertEquals("v1", ev.getString("value"));
    }

    @Test
    public void licenceRequestsReachTheLicenceBridge() throws Exception {
        for (int i = 0; i < 500 && app.licenceCheck == null; i++) Thread.sleep(10);
        send("{\"t\":\"Licence\",\"id\":42,\"op\":\"status\",\"lang\":\"en\"}");
        settle();
        assertTrue(lastEvent(), lastEvent().contains("42"));
    }
}
