/*
 * Sends SecretSet, SecretGet and SecretRemove messages into MainActivity.onBridgeMessage and reads
 * each answer through PairingTest.Page.next("secret", null). Each test then checks two things: the
 * reply fields, and what was written to the "vault" shared preferences under keys of the form "s."
 * plus the page's key. setUp registers a fresh AndroidKeyStoreProvider and resets the Page
 * shadow's events and counter before building the activity, so replies from earlier tests cannot
 * be read. tearDown removes the provider again.
 */
package app.licence2;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import java.security.Security;
import keystore.AndroidKeyStoreProvider;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import tv.playertv.app.MainActivity;

/* SecretGet/SecretSet/SecretRemove from page messages through MainActivity and SecureStore to the "secret" reply. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PairingTest.Page.class)
public class SecretStoreTest {
    MainActivity app;
    SharedPreferences vault;

    @Before
    public void setUp() {
        // Security.addProvider does nothing when a provider of the same name is already installed,
        // so any earlier one is removed first.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
        PairingTest.Page.events.clear();
        PairingTest.Page.seen = 0;
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
        vault = app.getSharedPreferences("vault", 0);
    }

    @After
    public void tearDown() {
        Security.removeProvider("AndroidKeyStore");
    }

    /**
     * Each ask sends one message and takes the next "secret" reply, so replies must arrive in
     * request order.
     */
    JSONObject ask(String message) throws Exception {
        app.onBridgeMessage(message);
        return PairingTest.Page.next("secret", null);
    }

    @Test
    public void setGetRemoveGetNothing() throws Exception {
        assertTrue(ask("{\"t\":\"SecretSet\",\"id\":1,\"key\":\"pin\",\"value\":\"1234\"}").getBoolean("ok"));
        // The stored form carries a v1: prefix and must not contain the plaintext, so the value is
        // not kept readable at rest.
        assertTrue(vault.getString("s.pin", "").startsWith("v1:"));
        assertFalse(vault.getString("s.pin", "").contains("1234"));
        JSONObject got = ask("{\"t\":\"SecretGet\",\"id\":2,\"key\":\"pin\"}");
        assertEquals(2, got.getLong("id"));
        assertEquals("1234", got.getString("value"));
        assertTrue(ask("{\"t\":\"SecretRemove\",\"id\":3,\"key\":\"pin\"}").getBoolean("ok"));
        JSONObject none = ask("{\"t\":\"SecretGet\",\"id\":4,\"key\":\"pin\"}");
        assertFalse(none.getBoolean("ok"));
        assertEquals("NOT_FOUND", none.getString("code"));
        assertFalse(none.has("value"));
    }

    @Test
    public void refusedKeyBadEntryAndUnavailableKeystore() throws Exception {
        assertEquals("BAD_KEY", ask("{\"t\":\"SecretSet\",\"id\":1,\"key\":\"Pin!\",\"value\":\"x\"}").getString("code"));
        // A hand-written v1 entry that is not a real stored secret must give the BAD_ENTRY code
        // rather than an exception.
        vault.edit().putString("s.bad", "v1:00:00").commit();
        assertEquals("BAD_ENTRY", ask("{\"t\":\"SecretGet\",\"id\":2,\"key\":\"bad\"}").getString("code"));
        // With the provider gone, the set must fail with UNAVAILABLE and leave no s.pin entry
        // behind.
        Security.removeProvider("AndroidKeyStore");
        JSONObject set = ask("{\"t\":\"SecretSet\",\"id\":3,\"key\":\"pin\",\"value\":\"1234\"}");
        assertEquals("UNAVAILABLE", set.getString("code"));
        assertNull(vault.getString("s.pin", null));
    }

    @Test
    public void legacyEntryIsReadAndRewrittenAsV1() throws Exception {
        // A v0 entry holds the value as plain hex. Reading it returns the value and rewrites the
        // entry as v1, and the second read shows that the rewritten entry still reads back.
        vault.edit().putString("s.old", "v0:" + NetworkUtils.toHex("legacy".getBytes())).commit();
        assertEquals("legacy", ask("{\"t\":\"SecretGet\",\"id\":1,\"key\":\"old\"}").getString("value"));
        assertTrue(vault.getString("s.old", "").startsWith("v1:"));
        assertEquals("legacy", ask("{\"t\":\"SecretGet\",\"id\":2,\"key\":\"old\"}").getString("value"));
    }
}
