/*
 * Starts MainActivity under Robolectric against the local licence server and checks what its start
 * job and page messages leave in the licence state. It covers the trust list loaded from the app's
 * assets, the refusal recorded after consent, how that state survives a new activity reading the
 * same storage, and the status the page sees as the trial runs out. The static settle loop is
 * shared with LicenceBridgeTest. licence() posts a raw page message and parses the reply out of
 * the last JavaScript evaluated on the WebView.
 */
package app.licence2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.os.Looper;
import android.os.SystemClock;
import app.licence.ActionRunnable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import licenceserver.LicenceServerStandIn;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import tv.playertv.app.MainActivity;

/* The licence jobs as the program runs them: MainActivity's start (ActionRunnable 14), then page messages. */
@RunWith(RobolectricTestRunner.class)
public class LicenceJobsTest {
    /**
     * Replaced by a new activity in the restart test, which then reads the licence storage written
     * by the one before it.
     */
    MainActivity app;

    @BeforeClass
    public static void server() throws Exception {
        LicenceServerStandIn.start(LicenceServerStandIn.PORT);
    }

    @Before
    public void start() throws Exception {
        keystore.AndroidKeyStoreProvider.install();
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    void settle() throws Exception {
        settle(app);
    }

    /* Runs the main looper until the licence executor is idle. */
    static void settle(MainActivity app) throws Exception {
        // Tries up to 1000 rounds of 10 ms, about 10 seconds, and then returns without failing, so
        // a job that never finishes shows up as a failed assertion later.
        for (int i = 0; i < 1000; i++) {
            ThreadPoolExecutor p = (ThreadPoolExecutor) app.licenceExec;
            // Idleness is sampled before the looper runs, because looper tasks can queue new
            // executor work; a round counts only if the executor was idle going into it.
            boolean idle = p.getActiveCount() == 0 && p.getQueue().isEmpty();
            shadowOf(Looper.getMainLooper()).idle();
            // Needs i > 2, so the main looper is drained at least four times even when the
            // executor is idle from the start.
            if (idle && i > 2) return;
            Thread.sleep(10);
        }
    }

    /* Sends one licence request as the page does and returns the reply event. */
    JSONObject licence(String op) throws Exception {
        // Setting the last key-down time to now counts as a recent key press without dispatching a
        // KeyEvent.
        app.lastKeyDownMs = SystemClock.elapsedRealtime();
        ((JsBridge) shadowOf(app.webView).getJavascriptInterface("PTBridge"))
                .postMessage("{\"t\":\"Licence\",\"id\":5,\"op\":\"" + op + "\",\"lang\":\"en\",\"payload\":\"1\"}");
        settle();
        String js = shadowOf(app.webView).getLastEvaluatedJavascript();
        // Takes the text between the "(" that follows "ptEvent(" and the last character; for
        // ptEvent({"id":5}) that gives {"id":5}.
        return new JSONObject(js.substring(js.indexOf('(', js.indexOf("ptEvent(")) + 1, js.length() - 1));
    }

    public static class NoAssets extends MainActivity {
        /**
         * When set, getAssets throws, which makes reading the trust list fail while the start job
         * runs.
         */
        boolean broken;

        @Override
        public AssetManager getAssets() {
            if (broken) {
                throw new IllegalStateException("unreadable");
            }
            return super.getAssets();
        }
    }

    @Test
    public void startLoadsTheTrustListOrMarksTheLicenceUnreadable() {
        assertNotNull(app.licenceCheck);
        assertFalse(app.licenceUnreadable);
        // These are the values from the shipped trust list: version 7, one server, and an empty
        // key list.
        assertEquals(7, app.licenceCheck.licence.config.version);
        assertEquals("https://localhost:47443", app.licenceCheck.licence.config.entries.get(0));
        assertTrue(app.licenceCheck.licence.config.tags.isEmpty());

        // Built but not set up, so start job 14 is run by hand on a single-thread executor after
        // the failure is switched on.
        NoAssets bad = Robolectric.buildActivity(NoAssets.class).get();
        bad.broken = true;
        new ActionRunnable(bad, Executors.newSingleThreadExecutor(), 14).run();
        assertTrue(bad.licenceUnreadable);
        assertNull(bad.licenceCheck);
        assertTrue(ShadowLog.getLogsForTag("PTShell").stream().anyMatch(l -> l.msg.equals("LIC_TRUST_BAD")));
    }

    @Test
    public void syncAfterConsentRecordsTheRefusalAndSurvivesARestart() throws Exception {
        // Consent starts a sync; the server refuses it, and both the error code and its time are
        // stored.
        licence("consent");
        SessionPayload s = app.licenceCheck.licence.loadState();
        assertEquals("NO_LICENCE", s.errorCode);
        assertTrue(s.errorAtMs > 0);

        // A new activity has to load the state from storage; assertNotSame shows it is a new
        // object that holds the same secret, consent, error and first-run time.
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        SessionPayload again = app.licenceCheck.licence.loadState();
        assertNotSame(s, again);
        assertEquals(s.secret, again.secret);
        assertEquals(1, again.consent);
        assertEquals("NO_LICENCE", again.errorCode);
        assertEquals(s.device.firstRunMs, again.device.firstRunMs);
    }

    @Test
    public void statusAsksForConsentThenShowsTheTrialThenExpiry() throws Exception {
        JSONObject status = licence("status").getJSONObject("status");
        assertTrue(status.getBoolean("needsConsent"));

        status = licence("consent").getJSONObject("status");
        assertFalse(status.getBoolean("needsConsent"));
        assertEquals("trial", status.getString("state"));
        assertEquals("trial_provisional", status.getString("reason"));
        // Right after the first run, the provisional trial shows 7 days left.
        assertEquals(7, status.getLong("daysLeft"));
        assertTrue(status.getBoolean("canPlay"));

        LicenseManager lm = app.licenceCheck.licence;
        SessionPayload s = lm.loadState();
        // Moving firstRunMs back by 604800000 ms (7 days) plus 1000 ms puts the first run one
        // second past the trial, so status turns to expired.
        s.device = new DeviceRecord("", s.device.clock, s.device.firstRunMs - 7 * 86400000L - 1000L, "", 0L, 248);
        // Saved so that the next status request reads the aged record instead of the cached one.
        LicenseManager.saveState(lm, s);
        status = licence("status").getJSONObject("status");
        assertEquals("expired", status.getString("state"));
        assertEquals("no_licence", status.getString("reason"));
        assertEquals("none", status.getString("kind"));
        assertFalse(status.getBoolean("canPlay"));
    }
}
