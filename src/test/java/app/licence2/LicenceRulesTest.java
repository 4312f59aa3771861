package app.licence2;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.*;

import app.licence.ActionRunnable;
import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import licensing.Decision;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import tv.playertv.app.MainActivity;

/* The rules the licence jobs rest on. Every signing key here is made by the test; the shipped trust list has none. */
@RunWith(RobolectricTestRunner.class)
public class LicenceRulesTest {
    static final long DAY = 86400000L;
    final long now = System.currentTimeMillis();
    final KeyPair k1 = ec(), s1 = ec(), r1 = ec(), r2 = ec(), stranger = ec();
    final ArrayList<PinnedKey> keys = new ArrayList<>(Arrays.asList(new PinnedKey("k1", k1.getPublic(), "licence"),
            new PinnedKey("s1", s1.getPublic(), "service"), new PinnedKey("r1", r1.getPublic(), "reserve"), new PinnedKey("r2", r2.getPublic(), "reserve")));
    MainActivity act;

    @Before
    public void setUp() {
        keystore.AndroidKeyStoreProvider.install();
        act = Robolectric.buildActivity(MainActivity.class).get();
    }

    static KeyPair ec() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            g.initialize(new ECGenParameterSpec("secp256r1"));
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /* prefix.<payload>.kid~<r||s>... as a server signs tokens (SPK1) and notices (SPN1). */
    static String signed(String prefix, String json, Object... kidAndKey) throws Exception {
        String head = prefix + "." + NetworkUtils.encodeBase64Url(json.getBytes(US_ASCII));
        StringBuilder sb = new StringBuilder(head);
        for (int i = 0; i < kidAndKey.length; i += 2) {
            Signature sig = Signature.getInstance("SHA256withECDSA");
            sig.initSign(((KeyPair) kidAndKey[i + 1]).getPrivate());
            sig.update(head.getBytes(US_ASCII));
            byte[] der = sig.sign();
            h2.g_2 at = new h2.g_2();
            at.e = 2;
            sb.append('.').append(kidAndKey[i]).append('~').append(NetworkUtils.encodeBase64Url(a2.f_2.c0(EcMath.readDerInt(der, at), EcMath.readDerInt(der, at))));
        }
        return sb.toString();
    }

    static String token(String dev, String kind, long ent, long iat, long exp, String nonce, Object... kidAndKey) throws Exception {
        return signed("SPK1", "{\"v\":1,\"lid\":\"L-ab12\",\"dev\":\"" + dev + "\",\"plat\":\"android\",\"kind\":\"" + kind + "\",\"st\":\"ok\",\"ent\":" + ent
                + ",\"iat\":" + iat + ",\"exp\":" + exp + ",\"pg\":" + DAY + ",\"eg\":0,\"n\":\"" + nonce + "\"}", kidAndKey);
    }

    String notice(String id, long exp, String rest, Object... kidAndKey) throws Exception {
        return signed("SPN1", "{\"v\":1,\"id\":\"" + id + "\",\"iat\":" + (exp - 2 * DAY) + ",\"exp\":" + exp + "," + rest + "}", kidAndKey);
    }

    LicenseManager manager(LicenceStore store) {
        return new LicenseManager(new PluginManifest("salt-12345", 7, new ArrayList<>(Arrays.asList("https://localhost:47443")), "", keys, "", "", ""),
                store, new LicenseHttpClient(new Redactor(3)), new KeyValue("model", "1.0"), new TimeSource(4), new Redactor(4),
                new VideoSizeSource(act, 9), new Redactor(5), new TimeSource(5));
    }

    LicenceStore store(File dir) {
        return new LicenceStore(new results.CallResult(new File(dir, "a.dat")), new results.CallResult(new File(dir, "b.dat")),
                new VideoSizeSource(act, 5), new Redactor(2), new VideoSizeSource(act, 8));
    }

    static long logged(String text) {
        return ShadowLog.getLogsForTag("PTShell").stream().filter(l -> l.msg.equals(text)).count();
    }

    static Object trust(String json) throws Exception {
        Method parse = ActionRunnable.class.getDeclaredMethod("parseTrust", String.class);
        parse.setAccessible(true);
        r1.i_2 result = (r1.i_2) parse.invoke(null, json);
        return result.e != null ? result.e : result.f;
    }

    @Test
    public void trustListValidation() throws Exception {
        PluginManifest shipped = (PluginManifest) trust(new String(Files.readAllBytes(new File("src/main/assets/licence/trust.json").toPath()), US_ASCII));
        assertTrue(shipped.tags.isEmpty());
        String base = "{\"deviceSalt\":\"salt-12345\",\"deviceSaltIsPlaceholder\":true,\"provisionalTrialDays\":7,\"servers\":[\"https://localhost:47443\"],\"keys\":[KEYS]}";
        String spki = Base64.getEncoder().encodeToString(k1.getPublic().getEncoded());
        String key = "{\"kid\":\"k1\",\"alg\":\"ES256\",\"role\":\"reserve\",\"spki\":\"" + spki + "\"}";
        PluginManifest withKey = (PluginManifest) trust(base.replace("KEYS", key));
        assertEquals("k1", ((PinnedKey) withKey.tags.get(0)).host);
        assertEquals("reserve", ((PinnedKey) withKey.tags.get(0)).pin);
        assertEquals(7, withKey.version);
        assertEquals("TRUST_TEST_KEY", trust(base.replace("KEYS", key.replace("\"k1\"", "\"Test-1\""))));
        for (String bad : new String[]{"{", base.replace(",\"keys\":[KEYS]", ""), base.replace("salt-12345", "salt"),
                base.replace(":7,", ":31,"), base.replace(":7,", ":7.5,"), base.replace("47443\"", "47443/\""), base.replace("https://", "http://"),
                base.replace("\"https://localhost:47443\"", "\"https://localhost:47443\",\"https://localhost:47443\""),
                base.replace("KEYS", key + "," + key.replace("\"k1\"", "\"k2\"")), base.replace("KEYS", key.replace("reserve", "admin")),
                base.replace("KEYS", key.replace(spki.substring(40, 48), "AAAAAAAA"))}) {
            assertEquals(bad, "TRUST_FORMAT", trust(bad.replace("KEYS", "")));
        }
    }

    @Test
    public void requestSigningInBothModes() throws Exception {
        byte[] secret = new byte[32];
        secret[0] = 7;
        SessionPayload s = new SessionPayload(NetworkUtils.toHex(secret), "", "", new DeviceRecord("", new ClockState(), 1L, "", 0L, 248), 1, "", 0L);
        String body = "{\"deviceId\":\"x\"}";
        String digest = NetworkUtils.toHex(MessageDigest.getInstance("SHA-256").digest(body.getBytes(US_ASCII)));

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        byte[] authKey = mac.doFinal("acme.auth.v1".getBytes(US_ASCII));
        mac.init(new SecretKeySpec(authKey, "HmacSHA256"));
        String expected = NetworkUtils.encodeBase64Url(mac.doFinal(("SPK-HMAC-1\nPOST\n/v1/sync\n" + digest).getBytes(US_ASCII)));
        assertEquals(expected, LicenseManager.sign2(s, "/v1/sync", body, false));

        byte[] raw = Base64Url.decode(LicenseManager.sign2(s, "/v1/device", body, true));
        assertEquals(64, raw.length);
        byte[] pub = EcMath.derivePublicKey(secret);
        PublicKey key = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(new BigInteger(1, a2.f_2.b0(pub, 1, 33)),
                new BigInteger(1, a2.f_2.b0(pub, 33, 65))), EcMath.spec));
        byte[] seq = a2.f_2.c0(TokenVerifier.toDerInteger(a2.f_2.b0(raw, 0, 32)), TokenVerifier.toDerInteger(a2.f_2.b0(raw, 32, 64)));
        byte[] der = a2.f_2.c0(new byte[]{48, (byte) seq.length}, seq);
        for (String text : new String[]{"SPK-P256-1\nPOST\n/v1/device\n", "SPK-HMAC-1\nPOST\n/v1/device\n", "SPK-P256-1\nPOST\n/v1/sync\n"}) {
            Signature verify = Signature.getInstance("SHA256withECDSA");
            verify.initVerify(key);
            verify.update((text + digest).getBytes(US_ASCII));
            assertEquals(text, text.startsWith("SPK-P256-1\nPOST\n/v1/device"), verify.verify(der));
        }
    }

    @Test
    public void tokenRefusal() throws Exception {
        String dev = "0123456789abcdef0123456789abcdef";
        String good = token(dev, "life", 0L, now, now + DAY, "n1", "k1", k1);
        assertEquals("ok", TokenVerifier.parseToken(good, dev, keys).code);
        assertEquals("TOKEN_FORMAT", TokenVerifier.parseToken("SPK2" + good.substring(4), dev, keys).code);
        assertEquals("TOKEN_FORMAT", TokenVerifier.parseToken(good.substring(0, good.indexOf('.', 5)), dev, keys).code);
        assertEquals("TOKEN_UNKNOWN_KEY", TokenVerifier.parseToken(token(dev, "life", 0L, now, now + DAY, "n1", "k9", k1), dev, keys).code);
        assertEquals("TOKEN_SIGNATURE", TokenVerifier.parseToken(token(dev, "life", 0L, now, now + DAY, "n1", "k1", stranger), dev, keys).code);
        assertEquals("TOKEN_KEY_ROLE", TokenVerifier.parseToken(token(dev, "life", 0L, now, now + DAY, "n1", "s1", s1), dev, keys).code);
        assertEquals("TOKEN_DEVICE", TokenVerifier.parseToken(good, "fedcba9876543210fedcba9876543210", keys).code);
        assertEquals("TOKEN_PAYLOAD", TokenVerifier.parseToken(token(dev, "life", 5L, now, now + DAY, "n1", "k1", k1), dev, keys).code);

        DeviceRecord rec = new DeviceRecord("", new ClockState(), now - DAY, "", 0L, 248);
        assertEquals("TOKEN_STALE", TokenOps.verifyToken(rec, good, "n2", keys, dev, now, 5000L).code);
        DeviceRecord accepted = (DeviceRecord) TokenOps.verifyToken(rec, good, "n1", keys, dev, now, 5000L).value;
        assertEquals(good, accepted.token);

        Decision decision = new Decision();
        decision.payload = TokenVerifier.parseToken(good, dev, keys).value;
        assertEquals("active", ((LicenceStatus) TokenOps.buildEntitlement(accepted, decision, 7, now, 6000L).plan).state);
        decision.payload = TokenVerifier.parseToken(token(dev, "year", now - 2 * DAY, now - 9 * DAY, now - 3 * DAY, "n1", "k1", k1), dev, keys).value;
        LicenceStatus expired = (LicenceStatus) TokenOps.buildEntitlement(rec, decision, 7, now, 6000L).plan;
        assertEquals("expired", expired.state);
        assertFalse(expired.canPlay);
    }

    @Test
    public void noticeRefusal() throws Exception {
        LicenseManager lm = manager(store(Files.createTempDirectory("lic").toFile()));
        SessionPayload s = lm.loadState();
        String tok = token(lm.deviceId(s, true), "life", 0L, now, now + DAY, "n1", "k1", k1);
        String msg = "\"t\":\"msg\",\"clean\":\"Hi\",\"full\":\"Hello\"";
        String hosts = "\"t\":\"servers\",\"hosts\":[\"https://backup.example\"]";
        String body = "{\"token\":\"" + tok + "\",\"notices\":[\"" + notice("m1", now + DAY, msg, "s1", s1) + "\",\"" + notice("h1", now + DAY, hosts, "r1", r1)
                + "\",\"" + notice("h2", now + DAY, hosts, "r1", r1, "r2", r2) + "\",\"" + notice("m2", now + DAY, msg.replace("Hi", "Bye"), "k9", s1) + "\"]}";
        assertEquals("ok", lm.applyToken(s, new HttpResponse(200, body, 0L), "n1", "https://localhost:47443"));
        assertEquals("Hi", s.cleanMsg);
        assertEquals(Arrays.asList("https://backup.example"), s.hosts);
        assertEquals(2, logged("LIC_NOTICE_REFUSED"));

        body = "{\"token\":\"" + tok + "\",\"notices\":[\"" + notice("m3", now - 1000L, msg.replace("Hi", "Old"), "s1", s1) + "\",\""
                + notice("m4", now + DAY, msg.replace("Hi", "Forged"), "s1", stranger) + "\",\"SPN1.e30.s1~AAAA\"]}";
        assertEquals("ok", lm.applyToken(s, new HttpResponse(200, body, 0L), "n1", "https://localhost:47443"));
        assertEquals("Hi", s.cleanMsg);
        assertEquals(5, logged("LIC_NOTICE_REFUSED"));
        assertEquals("TOKEN_STALE", lm.applyToken(s, new HttpResponse(200, body, 0L), "n2", "https://localhost:47443"));
    }

    @Test
    public void storeSlotChoiceAndRecovery() throws Exception {
        File dir = Files.createTempDirectory("lic").toFile();
        File a = new File(dir, "a.dat"), b = new File(dir, "b.dat");
        SessionPayload first = manager(store(dir)).loadState();
        String sealed = new String(Files.readAllBytes(a.toPath()), US_ASCII);
        assertTrue(sealed.startsWith("L1:s:"));
        assertTrue(new String(Files.readAllBytes(b.toPath()), US_ASCII).startsWith("L1:p:{"));
        assertEquals(0, logged("LIC_STORE_RESET"));

        Files.write(b.toPath(), "junk".getBytes(US_ASCII));
        assertEquals(first.secret, manager(store(dir)).loadState().secret);
        assertTrue(new String(Files.readAllBytes(b.toPath()), US_ASCII).startsWith("L1:p:{"));

        Files.write(a.toPath(), "L1:s:00:00".getBytes(US_ASCII));
        assertEquals(first.secret, manager(store(dir)).loadState().secret);
        assertEquals(1, logged("LIC_STORE_HEALED"));
        assertTrue(new String(Files.readAllBytes(a.toPath()), US_ASCII).startsWith("L1:s:"));

        keystore.AndroidKeyStoreProvider.KEYS.clear();
        act.pendingState = null;
        assertEquals(first.secret, manager(store(dir)).loadState().secret);
        assertEquals(1, logged("LIC_KEYSTORE_LOST"));
        assertEquals(2, logged("LIC_STORE_HEALED"));

        Files.write(a.toPath(), "junk".getBytes(US_ASCII));
        Files.write(b.toPath(), "L1:p:{".getBytes(US_ASCII));
        assertNotEquals(first.secret, manager(store(dir)).loadState().secret);
        assertEquals(1, logged("LIC_STORE_RESET"));
    }
}
