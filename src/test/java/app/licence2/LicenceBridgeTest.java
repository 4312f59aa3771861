/*
 * Drives licence requests the way the web page does: it posts {"t":"Licence"} JSON through the
 * PTBridge JavaScript interface of a subclassed MainActivity and reads back the "licence" event it
 * emits. App records every event that passes through sendEvent. Each helper notes the list size
 * before acting and searches only the events added after that point. The local licence server
 * starts once per class. Each test builds a fresh activity, then changes bridgeMode, the key press
 * and the simulated clock to reach each branch of the gate and of the confirmation dialog, calling
 * settle after every step so that queued licence work has finished before anything is asserted.
 */
package app.licence2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import licenceserver.LicenceServerStandIn;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import tv.playertv.app.MainActivity;

/* Licence requests from the page through MainActivity's bridge: LicenceBridge's gate, its confirmation dialog,
   LicenceCommandTask's ops against the refusing server stand-in, and the reply events. */
@RunWith(RobolectricTestRunner.class)
public class LicenceBridgeTest {
    /**
     * Records each event and then passes it on, so the activity still delivers it as usual while
     * the tests can inspect it.
     */
    public static class App extends MainActivity {
        /**
         * Only ever appended to; helpers read from a remembered size onward, so earlier events
         * never disturb later assertions.
         */
        final List<JSONObject> events = new CopyOnWriteArrayList<>();

        @Override
        public void sendEvent(JSONObject event) {
            events.add(event);
            super.sendEvent(event);
        }
    }

    /**
     * Reassigned when a test needs a fresh activity; the helpers always act on the current value.
     */
    App app;
    /**
     * Request counter, raised on each send so that every reply can be matched to its request;
     * JUnit makes a new instance per test, so it starts at 0 in each test.
     */
    int id;

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class; every op that gets past the gate and the dialog is answered
        // by this server, and the tests expect NO_LICENCE from it.
        LicenceServerStandIn.start(LicenceServerStandIn.PORT);
    }

    @Before
    public void start() throws Exception {
        // Installed before the activity is built so that the licence code has a keystore provider
        // when the activity starts.
        keystore.AndroidKeyStoreProvider.install();
        app = Robolectric.buildActivity(App.class).setup().get();
        settle();
    }

    void settle() throws Exception {
        LicenceJobsTest.settle(app);
    }

    /* One page message {"t":"Licence",...}, after a key press when key; returns the reply event (null if none). */
    JSONObject send(String op, String payload, String lang, boolean key) throws Exception {
        // Marks where this request's events begin, so any earlier "licence" reply is skipped.
        int n = app.events.size();
        id++;
        // A DPAD key press just before the message is the recent user action that the gate looks
        // for; with key false, nothing is pressed.
        if (key) app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        ((JsBridge) shadowOf(app.webView).getJavascriptInterface("PTBridge")).postMessage(new JSONObject().put("t", "Licence")
                .put("id", id).put("op", op).put("lang", lang).put("payload", payload).toString());
        // A null reply after settling means the request is waiting on a confirmation dialog and
        // has not been answered yet.
        settle();
        JSONObject reply = reply(n);
        // Ties the reply to this request, so a stray reply to an earlier one cannot pass as this
        // one's.
        if (reply != null) assertEquals(id, reply.getLong("id"));
        return reply;
    }

    JSONObject reply(int from) throws Exception {
        // Returns the first event of type "licence" at or after from and skips the other event
        // types.
        for (JSONObject e : app.events.subList(from, app.events.size())) {
            if (e.getString("t").equals("licence")) return e;
        }
        return null;
    }

    JSONObject send(String op, String payload) throws Exception {
        // Defaults to English with a key press, the setting most ops need to get past the gate.
        return send(op, payload, "en", true);
    }

    AlertDialog dialog() {
        // The latest dialog may already be dismissed, so callers check isShowing where that
        // matters.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /* Answers the open dialog and returns the reply that follows. */
    JSONObject answer(int button) throws Exception {
        int n = app.events.size();
        AlertDialog d = dialog();
        // Answering only makes sense while the confirmation dialog is still open.
        assertTrue(d.isShowing());
        d.getButton(button).performClick();
        settle();
        return reply(n);
    }

    /**
     * Every refusal keeps the same shape: ok is false, the error code is set, and a status object
     * with needsConsent is still included.
     */
    static void refused(JSONObject reply, String code) throws Exception {
        assertFalse(reply.getBoolean("ok"));
        assertEquals(code, reply.getString("error"));
        assertTrue(reply.getJSONObject("status").has("needsConsent"));
    }

    @Test
    public void statusAnswersAndConsentNeedsTheListenerBridgeOrAKeyPress() throws Exception {
        // A status request passes even without a key press; its reply has a status object but no
        // ok field.
        JSONObject status = send("status", "", "en", false);
        assertTrue(status.getJSONObject("status").getBoolean("needsConsent"));
        assertFalse(status.has("ok"));

        // On the default bridge, consent without a key press is refused as BRIDGE_WEAK, and the
        // stored consent stays 0.
        refused(send("consent", "1.0", "en", false), "BRIDGE_WEAK");
        assertEquals(0, app.licenceCheck.licence.loadState().consent);

        // On the listener bridge, consent needs no key press; it stores consent 1, the payload as
        // clientVersion, and a check time.
        app.bridgeMode = "webMessageListener";
        assertFalse(send("consent", "2.0", "en", false).getJSONObject("status").getBoolean("needsConsent"));
        SessionPayload s = app.licenceCheck.licence.loadState();
        assertEquals(1, s.consent);
        assertEquals("2.0", s.clientVersion);
        assertTrue(s.checkedMs > 0);

        // over the javascript interface a key press just before gives consent too (and the first texts version stays)
        app.bridgeMode = "javascriptInterface";
        assertFalse(send("consent", "3.0").getJSONObject("status").getBoolean("needsConsent"));
        assertEquals("2.0", app.licenceCheck.licence.loadState().clientVersion);
    }

    @Test
    public void opsReachTheServerOrTheirLocalRuleAndReplyItsRefusal() throws Exception {
        // Consent comes first so that the ops below get past the consent requirement.
        app.bridgeMode = "webMessageListener";
        send("consent", "1.0");
        // NO_LICENCE comes only from the server stand-in; NO_CODE and BAD_FIELD are the ops' local rules
        String[][] ops = {
                {"contact", "", "NO_LICENCE"},
                {"purchaseSession", "", "NO_LICENCE"},
                {"transferClaim", "ABCD-EFGH", "NO_LICENCE"},
                {"boxPoll", "", "NO_CODE"},
                {"boxOpen", "https://example.invalid/box", "NO_CODE"},
                {"boxClose", "", "NO_LICENCE"},
                {"boxAck", "m1:yes", "NO_LICENCE"},
                {"boxAck", "m1:maybe", "BAD_FIELD"},
                {"transferStart", "", "NO_LICENCE"},
                {"cancelMove", "", "NO_LICENCE"},
                {"linkEmail", "", "NO_LICENCE"},
        };
        for (String[] op : ops) {
            // Sixty seconds between ops lets the one-minute cooldown after each confirmed dialog
            // run out; confirmationGate shows that cooldown.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
            JSONObject reply = send(op[0], op[1]);
            // Ops that need confirmation reply only after the dialog; pressing the positive button
            // releases the request to the server.
            if (reply == null) reply = answer(DialogInterface.BUTTON_POSITIVE);
            refused(reply, op[2]);
            // Only ops whose names start with "box" carry an empty items array; the op name is the
            // assertion message, so a failure names its row.
            assertEquals(op[0], op[0].startsWith("box"), reply.has("items") && reply.getJSONArray("items").length() == 0);
            // A refused cancelMove reports cancelled as false.
            if (op[0].equals("cancelMove")) assertFalse(reply.getBoolean("cancelled"));
        }

        // three dialogs are all a bridge allows: forget runs on a new one
        app = Robolectric.buildActivity(App.class).setup().get();
        settle();
        app.bridgeMode = "webMessageListener";
        // forget waits for confirmation on the new activity, so send returns no reply until the
        // dialog is answered.
        assertNull(send("forget", ""));
        JSONObject forget = answer(DialogInterface.BUTTON_POSITIVE);
        refused(forget, "NO_LICENCE");
        assertFalse(forget.getBoolean("forgotten"));
        // A refused forget leaves the stored consent at 1.
        assertEquals(1, app.licenceCheck.licence.loadState().consent);
    }

    @Test
    public void gateRefusesOpsTheBridgeModeDoesNotAllow() throws Exception {
        // On the default bridge mode these two ops are refused even after a key press.
        refused(send("transferStart", ""), "BRIDGE_WEAK");
        refused(send("boxOpen", ""), "BRIDGE_WEAK");
        app.bridgeMode = "webMessageListener";
        // An unknown op is refused even on the listener bridge, without opening a dialog and with
        // a LIC_BRIDGE_REFUSED log line.
        refused(send("bogus", ""), "BRIDGE_WEAK");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowLog.getLogsForTag("PTShell").stream().anyMatch(l -> l.msg.equals("LIC_BRIDGE_REFUSED")));
    }

    @Test
    public void confirmationGate() throws Exception {
        app.bridgeMode = "webMessageListener";
        send("consent", "1.0");
        // no recent key press
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // The key press sent with consent is now 2 seconds old and this request adds none, so
        // forget is refused without a dialog.
        refused(send("forget", "", "en", false), "BRIDGE_DENIED");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // first dialog, in the request's language; a second request while it is open is refused
        assertNull(send("linkEmail", "", "it", true));
        // Both the title and the message come from the Italian texts because the request's lang
        // was "it".
        assertEquals("Collegare un’altra e-mail?", shadowOf(dialog()).getTitle());
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("Non dare mai"));
        refused(send("cancelMove", ""), "BRIDGE_DENIED");
        // denied: no action, and no cooldown
        refused(answer(DialogInterface.BUTTON_NEGATIVE), "BRIDGE_DENIED");

        // second dialog (a language without texts gets English), confirmed: then one minute of cooldown
        assertNull(send("linkEmail", "", "xx", true));
        assertEquals("Link another e-mail?", shadowOf(dialog()).getTitle());
        // Once confirmed, the op reaches the server, which refuses it with NO_LICENCE.
        refused(answer(DialogInterface.BUTTON_POSITIVE), "NO_LICENCE");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(50));
        // Fifty seconds after a confirmation is still inside the minute, so the request is refused
        // without a dialog.
        refused(send("linkEmail", ""), "BRIDGE_DENIED");
        // These extra 10 seconds complete the 60, so the next request may open a dialog.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));

        // third dialog; after it every confirmation is refused
        assertNull(send("forget", ""));
        refused(answer(DialogInterface.BUTTON_NEGATIVE), "BRIDGE_DENIED");
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        // Two minutes on, the cooldown is long past, but the third dialog has used up the limit,
        // so no new dialog opens.
        refused(send("forget", ""), "BRIDGE_DENIED");
        assertFalse(dialog().isShowing());
        // None of the denied or refused requests changed the stored consent.
        assertEquals(1, app.licenceCheck.licence.loadState().consent);
        assertTrue(ShadowLog.getLogsForTag("PTShell").stream().anyMatch(l -> l.msg.equals("LIC_CONFIRM_DENIED")));
    }
}
