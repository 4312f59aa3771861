/*
 * Builds MainActivity through Robolectric and checks its wiring, the page bridge, the hold while
 * in the background, recovery from renderer crashes, and app-level messages. send() posts JSON to
 * the PTBridge JavaScript interface and idles the main looper, so each message is fully handled
 * before the assertions run. lastEvent() reads the last script evaluated in the WebView, which is
 * how events sent to the page are observed. start() clears the static renderCounter crash times;
 * that counter outlives each activity and would otherwise carry crashes from one test into the
 * next.
 */
package tv.playertv.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;
import android.webkit.RenderProcessGoneDetail;
import app.licence2.JsBridge;
import app.licence2.RecentCache;
import app.licence2.ServerGroup;
import app.licence2.ShellWebViewClient;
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
        MainActivity.renderCounter.crashTimes.clear();
        ac = Robolectric.buildActivity(MainActivity.class).setup();
        app = ac.get();
    }

    void send(String message) {
        ((JsBridge) shadowOf(app.webView).getJavascriptInterface("PTBridge")).postMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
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
        // The proxy's token must be the activity's, since the page receives that same token in its
        // URL.
        assertEquals(app.netToken, app.net.token);
        assertEquals("javascriptInterface", app.bridgeMode);
        assertTrue(shadowOf(app.webView).getWebViewClient() instanceof ShellWebViewClient);
        // The token is passed to the page in the URL fragment, after #k=.
        assertEquals(MainActivity.PAGE + "#k=" + app.netToken, shadowOf(app.webView).getLastLoadedUrl());
        assertTrue(app.resumed);
        assertFalse(app.controller.onHold);
        // The licence check is not set by setup itself, so the test polls up to 500 x 10 ms = 5 s.
        for (int i = 0; i < 500 && app.licenceCheck == null; i++) Thread.sleep(10);
        assertNotNull(app.licenceCheck);
    }

    @Test
    public void pageMessagesNeedAnAppPageAndEventsReachThePage() throws Exception {
        send("{\"t\":\"Stop\"}");
        // Stop is answered by evaluating window.ptEvent&&ptEvent({...}) in the page with a stopped
        // event.
        assertTrue(lastEvent(), lastEvent().startsWith("window.ptEvent&&ptEvent({\"t\":\"stopped\""));
        // Once the WebView has gone to a foreign page, Pause is ignored, so paused stays false.
        app.webView.loadUrl("https://example.com/");
        send("{\"t\":\"Pause\",\"on\":true}");
        assertFalse(app.controller.paused);
    }

    @Test
    public void backgroundHoldsThePlayerAndRendererCrashesRecover() throws Exception {
        // Pausing the activity puts the player on hold.
        ac.pause();
        assertTrue(app.controller.onHold);
        ShellWebViewClient client = (ShellWebViewClient) shadowOf(app.webView).getWebViewClient();
        // A renderer exit reported as a crash, with priority 0 at exit.
        RenderProcessGoneDetail crash = new RenderProcessGoneDetail() {
            public boolean didCrash() { return true; }
            public int rendererPriorityAtExit() { return 0; }
        };
        client.onRenderProcessGone(app.webView, crash);
        // While paused, the crash only marks recovery as pending; the activity is rebuilt once it
        // resumes.
        assertTrue(app.recoveryPending);
        ac.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The resume counts one crash and recreates the activity, so the controller now returns a
        // new instance.
        assertEquals(1, MainActivity.renderCounter.crashTimes.size());
        assertNotSame(app, ac.get());
        app = ac.get();
        assertNotNull(app.webView);
        assertFalse(app.controller.onHold);
        // Three more crashes, each sent to the current activity, bring the total to four.
        for (int i = 0; i < 3; i++) {
            app = ac.get();
            ((ShellWebViewClient) shadowOf(app.webView).getWebViewClient()).onRenderProcessGone(app.webView, crash);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The fourth crash within ten minutes stays on the native error screen.
        assertSame(app, ac.get());
        // This time the activity is not recreated and its WebView is released.
        assertNull(app.webView);
        assertEquals(4, MainActivity.renderCounter.crashTimes.size());
    }

    @Test
    public void malformedMessagesAreDroppedWithALogLine() {
        // Bad inputs are non-JSON, a non-object, no type, an unknown type, Pause without on, and
        // Pause with on of the wrong type.
        for (String bad : new String[]{"not json", "[1]", "{}", "{\"t\":\"Nope\"}", "{\"t\":\"Pause\"}", "{\"t\":\"Pause\",\"on\":\"maybe\"}"}) {
            // Logs are cleared before each message, so each one must produce its own drop line.
            ShadowLog.clear();
            send(bad);
            assertTrue(bad, logged("PTShell", "bridge message dropped"));
        }
        // None of the malformed Pause messages may have paused the player.
        assertFalse(app.controller.paused);
    }

    @Test
    public void headerProfilesGoToTheSharedRegistry() {
        send("{\"t\":\"Headers\",\"sid\":\"s1\",\"url\":\"https://Tv.example:8443/x\",\"headers\":{\"Authorization\":\"Bearer 1\",\"x-id\":\"7\"}}");
        ServerGroup g = (ServerGroup) ((RecentCache) ((r1.i_2) app.net.state).e).get("s1");
        // The host is lower-cased and kept together with its port, and both headers are stored
        // under sid s1.
        assertEquals("tv.example:8443", g.hostPort);
        assertEquals(2, g.entries.size());
        // A profile with no url and only a Host header is not registered under s2.
        send("{\"t\":\"Headers\",\"sid\":\"s2\",\"headers\":{\"Host\":\"evil\"}}");
        assertNull(((RecentCache) ((r1.i_2) app.net.state).e).get("s2"));
    }

    @Test
    public void appMessages() throws Exception {
        send("{\"t\":\"Screen\",\"on\":true}");
        // Screen with on true sets FLAG_KEEP_SCREEN_ON on the window, and on false clears it.
        assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        send("{\"t\":\"Screen\",\"on\":false}");
        assertEquals(0, app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        send("{\"t\":\"Mark\",\"name\":\"boot\"}");
        // Mark writes a PTPage log line with the name and a time.
        assertTrue(logged("PTPage", "mark boot at "));
        send("{\"t\":\"Exit\"}");
        assertTrue(app.isFinishing());
    }
}
