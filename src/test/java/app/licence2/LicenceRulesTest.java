/*
 * Checks the licence rules directly, below the activity. It covers trust.json parsing through
 * ActionRunnable's private parseTrust, called by reflection; the two request-signing modes,
 * recomputed with the JCA; the refusal of tokens and server notices; and how the two-file store
 * picks a slot and recovers. The shipped trust list has no keys, and signed() attaches random
 * bytes, so no signature here can verify. The manager and store helpers build a LicenseManager
 * over two files in a given directory, so each call with the same directory reopens the same
 * stored state.
 */
package app.licence2;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.*;

import app.licence.ActionRunnable;
import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import kotlin.collections.ArraysKt;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import tv.playertv.app.MainActivity;

/* The rules the licence jobs rest on, against the trust list as it ships (no keys): the tests make no key. */
@RunWith(RobolectricTestRunner.class)
public class LicenceRulesTest {
    static final long DAY = 86400000L;
    /**
     * Fixed per test instance; tokens and notices set their issue and expiry times around it.
     */
    final long now = System.currentTimeMillis();
    MainActivity act;
    PluginManifest shipped;

    @Before
    public void setUp() throws Exception {
        keystore.AndroidKeyStoreProvider.install();
        act = Robolectric.buildActivity(MainActivity.class).get();
        // Read from the asset file on disk, relative to the module directory, then parsed by the
        // same private parser the app uses.
        shipped = (PluginManifest) trust(new String(Files.readAllBytes(new File("src/main/assets/licence/trust.json").toPath()), US_ASCII));
    }

    /* prefix.<payload>.kid~<64 random bytes>...: the form a server's signed token (SPK1) or notice (SPN1) takes. */
    static String signed(String prefix, String json, String... kids) {
        // The payload is the base64url of the JSON, and each kid adds a ".kid~" segment with 64
        // random bytes, so the signature bytes are never valid.
        StringBuilder sb = new StringBuilder(prefix + "." + NetworkUtils.encodeBase64Url(json.getBytes(US_ASCII)));
        for (String kid : kids) {
            byte[] sig = new byte[64];
            new SecureRandom().nextBytes(sig);
            sb.append('.').append(kid).append('~').append(NetworkUtils.encodeBase64Url(sig));
        }
        return sb.toString();
    }

    String token(String dev, String... kids) {
        // The token is bound to dev, valid for one day from now, and carries the nonce "n1".
        return signed("SPK1", "{\"v\":1,\"lid\":\"L-ab12\",\"dev\":\"" + dev + "\",\"plat\":\"android\",\"kind\":\"life\",\"st\":\"ok\",\"ent\":0"
                + ",\"iat\":" + now + ",\"exp\":" + (now + DAY) + ",\"pg\":" + DAY + ",\"eg\":0,\"n\":\"n1\"}", kids);
    }

    LicenseManager manager(LicenceStore store) {
        // Each call makes a new manager; only the files behind the store carry state from one call
        // to the next.
        return new LicenseManager(shipped, store, new LicenseHttpClient(new Redactor(3)), new KeyValue("model", "1.0"), new TimeSource(4), new Redactor(4),
                new VideoSizeSource(act, 9), new Redactor(5), new TimeSource(5));
    }

    LicenceStore store(File dir) {
        // The two slot files are a.dat and b.dat inside dir; the recovery test overwrites them one
        // at a time.
        return new LicenceStore(new results.CallResult(new File(dir, "a.dat")), new results.CallResult(new File(dir, "b.dat")),
                new VideoSizeSource(act, 5), new Redactor(2), new VideoSizeSource(act, 8));
    }

    static long logged(String text) {
        // Counts PTShell log lines with exactly this text; ShadowLog keeps collecting through the
        // whole test, so the counts add up.
        return ShadowLog.getLogsForTag("PTShell").stream().filter(l -> l.msg.equals(text)).count();
    }

    static Object trust(String json) throws Exception {
        // parseTrust is private and static, so it is made accessible and invoked with a null
        // receiver.
        Method parse = ActionRunnable.class.getDeclaredMethod("parseTrust", String.class);
        parse.setAccessible(true);
        r1.i_2 result = (r1.i_2) parse.invoke(null, json);
        // Returns e when it is set and f otherwise; callers compare the result with an error code
        // or cast it to PluginManifest.
        return result.e != null ? result.e : result.f;
    }

    @Test
    public void trustListValidation() throws Exception {
        assertTrue(shipped.tags.isEmpty());
        assertEquals(7, shipped.version);
        // A valid trust list with a KEYS placeholder; each case below changes exactly one thing.
        String base = "{\"deviceSalt\":\"salt-12345\",\"deviceSaltIsPlaceholder\":true,\"provisionalTrialDays\":7,\"servers\":[\"https://localhost:47443\"],\"keys\":[KEYS]}";
        // 91 bytes: the 26-byte SPKI header from TokenVerifier, the uncompressed-point marker 4,
        // then 64 coordinate bytes that are all zero except the last one.
        byte[] offCurve = new byte[91];
        for (int i = 0; i < 26; i++) {
            offCurve[i] = (byte) TokenVerifier.spkiHeader[i];
        }
        offCurve[26] = 4;
        offCurve[90] = 1;
        String key = "{\"kid\":\"k1\",\"alg\":\"ES256\",\"role\":\"reserve\",\"spki\":\"" + Base64.getEncoder().encodeToString(offCurve) + "\"}";
        // With the kid renamed to Test-1, the result is TRUST_TEST_KEY, not the TRUST_FORMAT that
        // the same off-curve key gets under kid k1.
        assertEquals("TRUST_TEST_KEY", trust(base.replace("KEYS", key.replace("\"k1\"", "\"Test-1\""))));
        // In order: broken JSON, no keys, a shorter salt, 31 trial days, 7.5 days, a trailing
        // slash, plain http, a repeated server, the off-curve key, role admin, and alg RS256.
        for (String bad : new String[]{"{", base.replace(",\"keys\":[KEYS]", ""), base.replace("salt-12345", "salt"),
                base.replace(":7,", ":31,"), base.replace(":7,", ":7.5,"), base.replace("47443\"", "47443/\""), base.replace("https://", "http://"),
                base.replace("\"https://localhost:47443\"", "\"https://localhost:47443\",\"https://localhost:47443\""),
                base.replace("KEYS", key), base.replace("KEYS", key.replace("reserve", "admin")), base.replace("KEYS", key.replace("ES256", "RS256"))}) {
            // Cases that still hold the placeholder are tried with an empty key list, so only
            // their one change can cause the refusal.
            assertEquals(bad, "TRUST_FORMAT", trust(bad.replace("KEYS", "")));
        }
    }

    @Test
    public void requestSigningInBothModes() throws Exception {
        // A fresh directory makes loadState create new state with a new hex secret.
        SessionPayload s = manager(store(Files.createTempDirectory("lic").toFile())).loadState();
        byte[] secret = NetworkUtils.hexToBytes(s.secret);
        String body = "{\"deviceId\":\"x\"}";
        String digest = NetworkUtils.toHex(MessageDigest.getInstance("SHA-256").digest(body.getBytes(US_ASCII)));

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        // In HMAC mode, an auth key is first derived from the secret with a fixed label; it then
        // MACs "SPK-HMAC-1", the method, the path and the hex SHA-256 of the body, and the result
        // is base64url-encoded.
        byte[] authKey = mac.doFinal("acme.auth.v1".getBytes(US_ASCII));
        mac.init(new SecretKeySpec(authKey, "HmacSHA256"));
        String expected = NetworkUtils.encodeBase64Url(mac.doFinal(("SPK-HMAC-1\nPOST\n/v1/sync\n" + digest).getBytes(US_ASCII)));
        assertEquals(expected, LicenseManager.sign2(s, "/v1/sync", body, false));

        // With true, the signature is raw P-256 ECDSA: r and s as 32 bytes each, 64 in total.
        byte[] raw = Base64Url.decode(LicenseManager.sign2(s, "/v1/device", body, true));
        assertEquals(64, raw.length);
        byte[] pub = EcMath.derivePublicKey(secret);
        PublicKey key = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(new BigInteger(1, ArraysKt.copyOfRange(pub, 1, 33)),
                new BigInteger(1, ArraysKt.copyOfRange(pub, 33, 65))), EcMath.spec));
        byte[] seq = ArraysKt.plus(TokenVerifier.toDerInteger(ArraysKt.copyOfRange(raw, 0, 32)), TokenVerifier.toDerInteger(ArraysKt.copyOfRange(raw, 32, 64)));
        // JCA expects DER, so r and s become a SEQUENCE (tag 48); a one-byte length is enough
        // because two integers of at most 35 bytes each come to no more than 70.
        byte[] der = ArraysKt.plus(new byte[]{48, (byte) seq.length}, seq);
        // Only the P-256 text with /v1/device verifies; the HMAC label or another path fails, so
        // the signature binds both the mode and the path.
        for (String text : new String[]{"SPK-P256-1\nPOST\n/v1/device\n", "SPK-HMAC-1\nPOST\n/v1/device\n", "SPK-P256-1\nPOST\n/v1/sync\n"}) {
            Signature verify = Signature.getInstance("SHA256withECDSA");
            verify.initVerify(key);
            verify.update((text + digest).getBytes(US_ASCII));
            assertEquals(text, text.startsWith("SPK-P256-1\nPOST\n/v1/device"), verify.verify(der));
        }
    }

    @Test
    public void tokenRefusal() {
        String dev = "0123456789abcdef0123456789abcdef";
        ArrayList keys = shipped.tags;
        String tok = token(dev, "k1");
        // The key list is empty, so a token is refused as TOKEN_UNKNOWN_KEY whether it carries one
        // kid or three.
        assertEquals("TOKEN_UNKNOWN_KEY", TokenVerifier.parseToken(tok, dev, keys).code);
        assertEquals("TOKEN_UNKNOWN_KEY", TokenVerifier.parseToken(token(dev, "k1", "s1", "r1"), dev, keys).code);
        // A changed prefix fails as TOKEN_FORMAT, and so does cutting the token at the first dot
        // after index 5, which drops every signature segment.
        assertEquals("TOKEN_FORMAT", TokenVerifier.parseToken("SPK2" + tok.substring(4), dev, keys).code);
        assertEquals("TOKEN_FORMAT", TokenVerifier.parseToken(tok.substring(0, tok.indexOf('.', 5)), dev, keys).code);
        DeviceRecord rec = new DeviceRecord("", new ClockState(), now - DAY, "", 0L, 248);
        // Going through verifyToken with a device record whose first run was a day ago gives the
        // same code and no value.
        result.CallResult verified = TokenOps.verifyToken(rec, tok, "n1", keys, dev, now, 5000L);
        assertEquals("TOKEN_UNKNOWN_KEY", verified.code);
        assertNull(verified.value);
    }

    @Test
    public void noticeRefusal() throws Exception {
        LicenseManager lm = manager(store(Files.createTempDirectory("lic").toFile()));
        SessionPayload s = lm.loadState();
        DeviceRecord before = s.device;
        // A notice signed by two kids that asks to add a backup server host.
        String notice = signed("SPN1", "{\"v\":1,\"id\":\"m1\",\"iat\":" + (now - DAY) + ",\"exp\":" + (now + DAY)
                + ",\"t\":\"servers\",\"hosts\":[\"https://backup.example\"]}", "s1", "r1");
        String body = "{\"token\":\"" + token(lm.deviceId(s, true), "k1") + "\",\"code\":\"ABCD-EFGH\",\"notices\":[\"" + notice + "\"]}";
        // The token is refused, so the device record stays the same object and the notice adds no
        // host.
        assertEquals("TOKEN_UNKNOWN_KEY", lm.applyToken(s, new HttpResponse(200, body, 0L), "n1", "https://localhost:47443"));
        assertSame(before, s.device);
        assertTrue(s.hosts.isEmpty());
        // A reply with notices but no token is BAD_ANSWER, and its notice is not applied either.
        assertEquals("BAD_ANSWER", lm.applyToken(s, new HttpResponse(200, "{\"notices\":[\"" + notice + "\"]}", 0L), "n1", "https://localhost:47443"));
        assertTrue(s.hosts.isEmpty());
    }

    @Test
    public void storeSlotChoiceAndRecovery() throws Exception {
        File dir = Files.createTempDirectory("lic").toFile();
        File a = new File(dir, "a.dat"), b = new File(dir, "b.dat");
        SessionPayload first = manager(store(dir)).loadState();
        String sealed = new String(Files.readAllBytes(a.toPath()), US_ASCII);
        // The first load writes a.dat sealed ("L1:s:") and b.dat as plain JSON ("L1:p:{").
        assertTrue(sealed.startsWith("L1:s:"));
        assertTrue(new String(Files.readAllBytes(b.toPath()), US_ASCII).startsWith("L1:p:{"));
        assertEquals(0, logged("LIC_STORE_RESET"));

        // With junk in b.dat, the secret still loads from a.dat and b.dat is rewritten.
        Files.write(b.toPath(), "junk".getBytes(US_ASCII));
        assertEquals(first.secret, manager(store(dir)).loadState().secret);
        assertTrue(new String(Files.readAllBytes(b.toPath()), US_ASCII).startsWith("L1:p:{"));

        // With a damaged sealed slot, the secret comes back from b.dat, which logs
        // LIC_STORE_HEALED, and a.dat is sealed again.
        Files.write(a.toPath(), "L1:s:00:00".getBytes(US_ASCII));
        assertEquals(first.secret, manager(store(dir)).loadState().secret);
        assertEquals(1, logged("LIC_STORE_HEALED"));
        assertTrue(new String(Files.readAllBytes(a.toPath()), US_ASCII).startsWith("L1:s:"));

        // Clearing the keystore keys means a.dat can no longer be opened, so recovery from b.dat
        // logs LIC_KEYSTORE_LOST and a second heal.
        keystore.AndroidKeyStoreProvider.KEYS.clear();
        act.pendingState = null;
        assertEquals(first.secret, manager(store(dir)).loadState().secret);
        assertEquals(1, logged("LIC_KEYSTORE_LOST"));
        assertEquals(2, logged("LIC_STORE_HEALED"));

        // With neither slot readable (b.dat holds cut-off JSON), a new secret is made and
        // LIC_STORE_RESET is logged once.
        Files.write(a.toPath(), "junk".getBytes(US_ASCII));
        Files.write(b.toPath(), "L1:p:{".getBytes(US_ASCII));
        assertNotEquals(first.secret, manager(store(dir)).loadState().secret);
        assertEquals(1, logged("LIC_STORE_RESET"));
    }
}
