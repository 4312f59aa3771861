/*
 * Runs the client side of a device licence: it loads and saves a session state through a two-slot
 * store, signs JSON requests with keys derived from the session secret, and posts them to an
 * ordered list of licence servers. sync() is the main path. It may first move the licence to a
 * changed device id, then tries /v1/device or /v1/sync up to four times, and hands each 200 answer
 * to applyToken. applyToken verifies the returned token and takes in signed notices, alerts and
 * box flags. buildStatus turns the device record and a memoised token decision into a
 * LicenceStatus, and handleResponse opens encrypted box messages. loadState must supply the
 * session before any other step, and the instance fields cache that session, the request counter
 * and the results of the last network round.
 */
package app.licence2;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cache.CachedDecision;
import entitlement.Entitlement;
import errors.ErrorCodes;
import licensing.Decision;
import licensing.SyncResult;
import notice.NoticeResult;
import result.CallResult;
import state.VerifiedLicense;

public final class LicenseManager {
    /**
     * Message ids in handleResponse are checked with idPattern.b; an id that fails is skipped
     * without an ack and is not counted as failed.
     */
    public static final h2.h_2 idPattern = new h2.h_2("^[0-9A-Za-z_-]{1,24}$");
    public static final h2.h_2 versionPattern = new h2.h_2("^[0-9A-Za-z.-]{1,16}$");
    /**
     * sync() stores a failure code in errorCode only when codePattern.b accepts it; any other code
     * is saved as "ERROR", so free server text is not kept in the state.
     */
    public static final h2.h_2 codePattern = new h2.h_2("^[A-Z0-9_]{1,32}$");
    /**
     * Only these alert codes are copied from a token answer's alert object into the session;
     * "NONE" clears the stored alert, and any other code is ignored.
     */
    public static final List alertCodes = ArraysKt.asList(new String[]{"MOVE_PENDING", "MOVED", "CANCELLED", "REFUND_ASKED", "EMAIL_LINKED"});
    /**
     * deviceId() lowercases the telemetry value and looks it up here; a listed or empty value
     * makes the session switch to its own deviceIdText. The entries are compared as plain text
     * only.
     */
    public static final List bannedIds = a2.f_2.Z(new String[]{"", "unknown", "null", "android_id", "9774d56d682e549c", "0000000000000000", "ffffffffffffffff", "0123456789abcdef", "1234567890abcdef", "deadbeefdeadbeef", "000000000000000", "0"});

    /**
     * The collaborators are fixed at construction. The mutable fields below hold one instance's
     * cache of the session and the outcome of its last network round.
     */
    public final PluginManifest config;
    public final LicenceStore store;
    public final LicenseHttpClient http;
    public final KeyValue device;
    public final TimeSource clock;
    public final Redactor random;
    public final VideoSizeSource telemetry;
    public final Redactor events;
    public final TimeSource uptime;
    /**
     * Set by loadState and persistState. Once it is non-null, loadState returns it without
     * touching the store, so every caller shares and mutates the same SessionPayload.
     */
    public SessionPayload cachedState;
    /**
     * marshal(true) text of the state last written or loaded; persistState compares against it to
     * skip writes when nothing changed.
     */
    public String cachedStateKey;
    /**
     * Clock value of the last write, or after a load the device clock's lastDeviceMs; persistState
     * uses it for its ten-minute rewrite window.
     */
    public long cachedStateTime;
    /**
     * Highest counter handed out by nextCounter on this instance, so counters keep rising even if
     * a session's own counter lags behind.
     */
    public volatile long lastCounter;
    /**
     * Snapshot built by persistState from a re-parse of the stored text, pairing that state with
     * its device id and token decision; it is volatile so readers on other threads see a whole
     * reference.
     */
    public volatile VerifiedLicense cachedVerified;
    /**
     * One-slot memo for evaluateToken, keyed by primary token, backup token and scope.
     */
    public volatile CachedDecision cachedDecision;
    /**
     * Set by postToServers when no server answered and at least one request failed with a CLOCK
     * error; failureReason and buildStatus read it.
     */
    public volatile boolean clockBroken;
    /**
     * Scratch flag for a single postToServers run; it is reset at the start of each run.
     */
    public boolean clockPending;
    /**
     * Raised by applyToken when an answer carries box = 1 while boxOn is set; handleResponse
     * clears it on any 200 box answer. It is never persisted.
     */
    public volatile boolean boxPending;

    public LicenseManager(PluginManifest config, LicenceStore store, LicenseHttpClient http, KeyValue device, TimeSource clock, Redactor random, VideoSizeSource telemetry, Redactor events, TimeSource uptime) {
        this.config = config;
        this.store = store;
        this.http = http;
        this.device = device;
        this.clock = clock;
        this.random = random;
        this.telemetry = telemetry;
        this.events = events;
        this.uptime = uptime;
    }

    /**
     * True when errorFlag is set or there is no primary token. Callers pass the result to sign2 as
     * useEc, so such sessions sign with the EC key rather than the HMAC key.
     */
    public static boolean isUnregistered(SessionPayload sessionPayload) {
        return sessionPayload.errorFlag || sessionPayload.device.token.length() == 0;
    }

    /**
     * Failure form of ResponseMessage: ok is false, with the code and the retry value, and no box
     * data.
     */
    public static ResponseMessage errorResult(long retryAfter, String code) {
        return new ResponseMessage(false, code, retryAfter, false, null, 0, 504);
    }

    /**
     * Prefers error.code from the JSON body when it is a string. Otherwise the code comes from
     * ErrorCodes.fromStatus with the "HTTP_" prefix, which also covers a body that is not JSON or
     * a numeric code.
     */
    public static String errorCode(HttpResponse httpResponse) {
        Object code;
        JSONObject json = parseJson(httpResponse.body);
        JSONObject error = json != null ? json.optJSONObject("error") : null;
        Object value = error != null ? error.opt("code") : null;
        String bodyCode = value instanceof String ? (String) value : null;
        if (bodyCode == null) {
            code = ErrorCodes.fromStatus(httpResponse.status, "HTTP_");
        } else {
            code = bodyCode;
        }
        return (String) code;
    }

    /**
     * Lenient number reader for JSON values. Integer and Long pass through, and a finite Double is
     * cut toward zero (2.9 gives 2, -2.9 gives -2). null, strings, NaN, infinities and other
     * Number types such as BigDecimal all give 0.
     */
    public static long toLong(Object value) {
        if (value instanceof Integer) {
            return ((Number) value).intValue();
        }
        if (value instanceof Long) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double) {
            Number number = (Number) value;
            if (!Double.isNaN(number.doubleValue()) && !Double.isInfinite(number.doubleValue())) {
                return (long) number.doubleValue();
            }
        }
        return 0L;
    }

    /**
     * Returns null instead of throwing for any text JSONObject rejects, including null and a
     * top-level array, so callers treat null as an unreadable body.
     */
    public static JSONObject parseJson(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Non-forced save: persistState may skip the write when the marshalled state is unchanged and
     * was written recently.
     */
    public static void saveState(LicenseManager licenseManager, SessionPayload sessionPayload) {
        licenseManager.persistState(sessionPayload, false);
    }

    /**
     * Builds the auth header value for a POST to path. Both branches sign the same canonical text:
     * a scheme line, "POST", the path and the lowercase hex SHA-256 of the body, joined by
     * newlines. They differ in key and algorithm. With useEc, an ECDSA key whose scalar comes from
     * an HMAC of the secret signs the text, and the payload is r and s. Without it, a 32-byte HMAC
     * is computed. Either payload is returned base64url-encoded.
     */
    public static String sign2(SessionPayload sessionPayload, String path, String bodyText, boolean useEc) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        // The secret is stored as hex. Both branches key an HMAC with these bytes, so the same
        // secret gives the same signing key on every call.
        byte[] secret = Notice.hexToBytes(sessionPayload.secret);
        byte[] bodyBytes = bodyText.getBytes(l2.a_2.a);
        byte[] authPayload;

        if (useEc) {
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            byte[] infoBytes = "acme.key.p256.v1".getBytes(l2.a_2.b);
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(secret, "HmacSHA256"));
            // Key derivation has no randomness: HMAC-SHA256 of a fixed label under the secret
            // gives a 32-byte seed, and EcMath.toScalar turns it into the private scalar, so
            // every call rebuilds the same key.
            byte[] seed = hmac.doFinal(infoBytes);
            BigInteger scalar = EcMath.toScalar(seed);
            ECParameterSpec ecSpec = EcMath.spec;
            PrivateKey privateKey = keyFactory.generatePrivate(new ECPrivateKeySpec(scalar, ecSpec));
            Signature signer = Signature.getInstance("SHA256withECDSA");
            signer.initSign(privateKey);

            // Hex-encodes the 32-byte body digest into 64 lowercase characters; for example byte
            // 0x0A becomes "0a". The & 0xff keeps a negative byte such as 0xF0 from printing as a
            // sign-extended "fffffff0".
            byte[] bodyDigest = MessageDigest.getInstance("SHA-256").digest(bodyBytes);
            StringBuilder sb = new StringBuilder(bodyDigest.length * 2);
            for (byte b : bodyDigest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            String digestHex = sb.toString();
            // The canonical text for path /v1/sync is "SPK-P256-1\nPOST\n/v1/sync\n" followed by
            // the 64 hex digits. Any change to the separators, the order or the hex case changes
            // what gets signed.
            byte[] message = ("SPK-P256-1\n" + "POST\n" + path + "\n" + digestHex).getBytes(l2.a_2.b);
            signer.update(message);

            byte[] signature = signer.sign();
            // Skip the DER sequence header so the reader starts at the r integer
            h2.g_2 reader = new h2.g_2();
            // A DER signature starts with a SEQUENCE tag and a length byte. A short-form length
            // leaves the first INTEGER at offset 2. A long-form length has the high bit set and
            // adds the count in its low seven bits, so 0x81 gives offset 3.
            reader.e = 2;
            byte b = signature[1];
            if ((b & 0x80) != 0) {
                reader.e = 2 + (b & 0x7F);
            }
            // EcMath.readDerInt is called twice on the same reader, first for r and then for s;
            // Java evaluates arguments left to right, so the order is fixed.
            authPayload = a2.f_2.c0(EcMath.readDerInt(signature, reader), EcMath.readDerInt(signature, reader));
        } else {
            Charset labelCharset = l2.a_2.b;
            byte[] authLabel = "acme.auth.v1".getBytes(labelCharset);
            Mac labelMac = Mac.getInstance("HmacSHA256");
            labelMac.init(new SecretKeySpec(secret, "HmacSHA256"));
            // HMAC branch: a second key is derived from the secret with its own label, so the raw
            // secret never keys the request MAC directly.
            byte[] authKey = labelMac.doFinal(authLabel);

            byte[] hashDigest = MessageDigest.getInstance("SHA-256").digest(bodyBytes);
            StringBuilder sb2 = new StringBuilder(hashDigest.length * 2);
            for (byte b : hashDigest) {
                sb2.append(String.format("%02x", b & 0xff));
            }
            String bodyHashHex = sb2.toString();

            // Same canonical layout as the EC branch but with the HMAC scheme line, so a signature
            // made in one mode cannot match the other.
            byte[] message = ("SPK-HMAC-1\n" + "POST\n" + path + "\n" + bodyHashHex).getBytes(labelCharset);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(authKey, "HmacSHA256"));
            // The HMAC of the canonical text is the whole auth payload in this mode.
            authPayload = mac.doFinal(message);
        }
        return Notice.encodeBase64Url(authPayload);
    }

    /**
     * Consumes a 200 answer from /v1/device, /v1/sync or /v1/id/change; str is the nonce sent with
     * the request and str2 the host that answered. LicenceChecks.verifyToken checks the token
     * against the current device record, the nonce, the configured tags, the suffixed device id
     * and the clock. On success the device record is replaced and the same body supplies code,
     * waitS, notices, alert and box. Returns "ok", "BAD_ANSWER" when there is no string token, or
     * the verifier's code.
     */
    public final String applyToken(SessionPayload sessionPayload, HttpResponse httpResponse, String str, String str2) throws IOException {
        JSONObject parseJson = parseJson(httpResponse.body);
        Object opt = parseJson != null ? parseJson.opt("token") : null;
        String str4 = opt instanceof String ? (String) opt : null;
        if (str4 == null) {
            return "BAD_ANSWER";
        }
        // deviceId(..., true) includes the "+licenceId" suffix, so a token issued for the base id
        // alone does not verify once a licenceId exists.
        CallResult callResult = TokenOps.verifyToken(sessionPayload.device, str4, str, this.config.tags, deviceId(sessionPayload, true), ((Number) this.clock.a()).longValue(), uptimeMillis());
        DeviceRecord deviceRecord = (DeviceRecord) callResult.value;
        if (deviceRecord != null) {
            sessionPayload.device = deviceRecord;
            // isPaidPlan runs after sessionPayload.device was replaced, so it judges the new
            // token; a paid plan reached this way clears legacySession.
            if (sessionPayload.legacySession && isPaidPlan(sessionPayload)) {
                sessionPayload.legacySession = false;
            }
            // Marks str2 as a host that answered. Later, serverUrls lets that host serve the
            // sensitive paths too.
            rememberServer(sessionPayload, str2);
            // sync compares boundDeviceId with the current id on its next run to detect a device
            // id change.
            sessionPayload.reinforcedToken = deviceId(sessionPayload, true);
            Object opt2 = parseJson.opt("code");
            String str5 = opt2 instanceof String ? (String) opt2 : null;
            // The grouped code is stored only when Notice.validateCode accepts it; an invalid code
            // leaves the previous sessionPayload.code in place.
            if (str5 != null && (str5 = Notice.validateCode(str5)) != null) {
                sessionPayload.code = Notice.groupCode(str5);
            }
            // waitSeconds comes from h.j_2.y with the bounds 0 and 3600. A missing or non-numeric
            // waitS reaches it as 0 through toLong.
            sessionPayload.waitSeconds = h.j_2.y(toLong(parseJson.opt("waitS")), 0L, 3600L);
            JSONArray optJSONArray = parseJson.optJSONArray("notices");
            Redactor redactor = this.events;
            TimeSource timeSource = this.clock;
            if (optJSONArray != null) {
                // Notice times are judged against the device record's highMs when it is positive,
                // and against the clock.a() value otherwise. This is the same rule as trustedTime.
                long j = sessionPayload.device.clock.highMs;
                if (j <= 0) {
                    j = ((Number) timeSource.a()).longValue();
                }
                // At most four notices are examined per answer; further entries are ignored, and
                // non-string entries are skipped without a refusal event.
                int min = Math.min(optJSONArray.length(), 4);
                for (int i = 0; i < min; i++) {
                    Object opt3 = optJSONArray.opt(i);
                    String str6 = opt3 instanceof String ? (String) opt3 : null;
                    if (str6 != null) {
                        ArrayList tags = this.config.tags;
                        NoticeResult noticeResult;
                        // A notice is "SPN1.<payload>.<keyId>~<signature>..." and must be signed by trusted keys
                        parse: {
                            // Size cap before any decoding: an empty notice, or one longer than
                            // 1536 characters, is refused outright.
                            if (str6.length() == 0 || str6.length() > 1536) {
                                noticeResult = new NoticeResult(null);
                                break parse;
                            }
                            List parts = l2.e_2.s0(str6, new char[]{'.'});
                            // There must be 3 to 5 parts with SPN1 first: the tag, the payload and
                            // one to three signature parts, such as "SPN1.<p>.k1~<s1>.k2~<s2>"
                            // with 4.
                            if (parts.size() < 3 || parts.size() > 5 || !Objects.equals(parts.get(0), "SPN1")) {
                                noticeResult = new NoticeResult(null);
                                break parse;
                            }
                            byte[] payloadBytes = Base64Url.decode((String) parts.get(1));
                            if (payloadBytes == null || payloadBytes.length == 0) {
                                noticeResult = new NoticeResult(null);
                                break parse;
                            }
                            ArrayList signatures = new ArrayList<>();
                            int size = parts.size();
                            for (int p = 2; p < size; p++) {
                                String part = (String) parts.get(p);
                                // A separator of 0 or below refuses the notice. Otherwise the key
                                // id is the text before the separator and the signature is the
                                // text after it.
                                int separator = l2.e_2.k0(part, '~', 6);
                                if (separator <= 0) {
                                    noticeResult = new NoticeResult(null);
                                    break parse;
                                }
                                String keyId = part.substring(0, separator);
                                byte[] signature = Base64Url.decode(part.substring(separator + 1));
                                // Key ids are checked by TokenParser.isValidId with 24. An empty
                                // or undecodable signature refuses the whole notice, not just that
                                // signer.
                                if (!TokenVerifier.isSafeToken(24, keyId) || signature == null || signature.length == 0) {
                                    noticeResult = new NoticeResult(null);
                                    break parse;
                                }
                                signatures.add(new z1.a_2(keyId, signature));
                            }
                            // The signatures cover "SPN1." plus the payload still in its encoded
                            // form, not the decoded bytes, so the payload must be kept exactly as
                            // received.
                            byte[] signedBytes = ("SPN1." + parts.get(1)).getBytes(l2.a_2.b);
                            // The role names service and reserve are passed to verifySignatures.
                            // The returned check supplies valid, roles and signerCount, which the
                            // acceptance rule below uses.
                            SignatureCheck check = TokenVerifier.verifySignatures(signedBytes, signatures, tags, a2.h_2.y(new String[]{"service", "reserve"}));
                            if (!check.verified) {
                                noticeResult = new NoticeResult(null);
                                break parse;
                            }
                            // Every payload byte must be printable ASCII. Bytes above 127 are
                            // negative as Java bytes and fail the c < 32 test, so multi-byte text
                            // is refused before parsing.
                            for (byte c : payloadBytes) {
                                if (c < 32 || c > 126) {
                                    noticeResult = new NoticeResult(null);
                                    break parse;
                                }
                            }
                            String noticeText = new String(payloadBytes, l2.a_2.b);
                            Object parsed;
                            try {
                                // StrictJsonParser must consume the whole text. Trailing content
                                // after one value sets parsed to null, and a syntax error or
                                // nesting deep enough to overflow the stack is caught here.
                                JsonParser parser = new JsonParser(0, noticeText);
                                parser.skipWhitespace();
                                parsed = parser.parseValue();
                                parser.skipWhitespace();
                                if (parser.pos != noticeText.length()) {
                                    parsed = null;
                                }
                            } catch (JsonParseException | StackOverflowError e1) {
                                parsed = null;
                            }
                            JSONObject noticeJson = parsed instanceof JSONObject ? (JSONObject) parsed : null;
                            if (noticeJson == null) {
                                noticeResult = new NoticeResult(null);
                                break parse;
                            }
                            Object versionObj = noticeJson.opt("v");
                            Long version = versionObj instanceof Number ? TokenVerifier.toSafeLong(versionObj) : null;
                            // Only version 1 is accepted; any other version, or a v that is not a
                            // Number, refuses the notice.
                            if (version == null || version < 1L || version > 1L) {
                                noticeResult = new NoticeResult(null);
                                break parse;
                            }
                            Object idObj = noticeJson.opt("id");
                            String noticeId = idObj instanceof String ? (String) idObj : null;
                            Long issued = TokenVerifier.toSafeLong(noticeJson.opt("iat"));
                            Long expires = TokenVerifier.toSafeLong(noticeJson.opt("exp"));
                            if (noticeId == null || issued == null || expires == null) {
                                noticeResult = new NoticeResult(null);
                                break parse;
                            }
                            // Notice ids must be 1 to 40 characters long, using only ASCII
                            // letters, digits, '-' and '_'.
                            if (noticeId.length() == 0 || noticeId.length() > 40) {
                                noticeResult = new NoticeResult(null);
                                break parse;
                            }
                            for (int k = 0; k < noticeId.length(); k++) {
                                char charAt = noticeId.charAt(k);
                                boolean allowed = (charAt >= '0' && charAt <= '9') || (charAt >= 'A' && charAt <= 'Z')
                                        || (charAt >= 'a' && charAt <= 'z') || charAt == '-' || charAt == '_';
                                if (!allowed) {
                                    noticeResult = new NoticeResult(null);
                                    break parse;
                                }
                            }
                            // A notice must have a positive lifetime. Together with the per-type
                            // caps below, this bounds expires - issued.
                            if (expires <= issued) {
                                noticeResult = new NoticeResult(null);
                                break parse;
                            }
                            Object type = noticeJson.opt("t");
                            SignedNotice notice;
                            if (Objects.equals(type, "msg")) {
                                Object cleanObj = noticeJson.opt("clean");
                                String clean = cleanObj instanceof String ? (String) cleanObj : null;
                                Object fullObj = noticeJson.opt("full");
                                String full = fullObj instanceof String ? (String) fullObj : null;
                                if (clean == null || full == null) {
                                    noticeResult = new NoticeResult(null);
                                    break parse;
                                }
                                // Message notices may span at most 2592000000 ms (30 days); server
                                // lists below allow 34560000000 ms (400 days).
                                if (expires - issued > 2592000000L) {
                                    noticeResult = new NoticeResult(null);
                                    break parse;
                                }
                                if (!CodeValidator.isValidText(clean) || !CodeValidator.isValidText(full)) {
                                    noticeResult = new NoticeResult(null);
                                    break parse;
                                }
                                String msgCode;
                                // code is optional. When it is absent, msgCode is empty and is not
                                // validated, but a present code that is not a string or fails
                                // isValidCode refuses the notice.
                                if (noticeJson.has("code")) {
                                    Object codeObj = noticeJson.opt("code");
                                    msgCode = codeObj instanceof String ? (String) codeObj : null;
                                    if (msgCode == null) {
                                        noticeResult = new NoticeResult(null);
                                        break parse;
                                    }
                                } else {
                                    msgCode = "";
                                }
                                if (noticeJson.has("code") && !CodeValidator.isValidCode(msgCode)) {
                                    noticeResult = new NoticeResult(null);
                                    break parse;
                                }
                                String minVersion;
                                if (noticeJson.has("minV")) {
                                    Object minObj = noticeJson.opt("minV");
                                    minVersion = minObj instanceof String ? (String) minObj : null;
                                    if (minVersion == null) {
                                        noticeResult = new NoticeResult(null);
                                        break parse;
                                    }
                                } else {
                                    minVersion = "";
                                }
                                // minV is allowed only on UPDATE messages; a minV with another
                                // code, or one that fails isValidVersion, refuses the notice.
                                if (noticeJson.has("minV") && (!CodeValidator.isValidVersion(minVersion) || !msgCode.equals("UPDATE"))) {
                                    noticeResult = new NoticeResult(null);
                                    break parse;
                                }
                                notice = new AlertNotice(noticeId, issued, expires, clean, full, msgCode, minVersion);
                            } else if (Objects.equals(type, "servers")) {
                                JSONArray hostsArray = noticeJson.optJSONArray("hosts");
                                if (hostsArray == null) {
                                    noticeResult = new NoticeResult(null);
                                    break parse;
                                }
                                if (expires - issued > 34560000000L) {
                                    noticeResult = new NoticeResult(null);
                                    break parse;
                                }
                                // A server list holds 1 to 4 distinct hosts, each accepted by
                                // Notice.isValidHttpsUrl; one duplicate or bad host refuses the
                                // whole notice.
                                if (hostsArray.length() < 1 || hostsArray.length() > 4) {
                                    noticeResult = new NoticeResult(null);
                                    break parse;
                                }
                                ArrayList hosts = new ArrayList<>();
                                int length = hostsArray.length();
                                for (int k = 0; k < length; k++) {
                                    Object hostObj = hostsArray.opt(k);
                                    String host = hostObj instanceof String ? (String) hostObj : null;
                                    if (host == null || !Notice.isValidServer(host) || hosts.contains(host)) {
                                        noticeResult = new NoticeResult(null);
                                        break parse;
                                    }
                                    hosts.add(host);
                                }
                                notice = new ServerNotice(noticeId, issued, expires, hosts);
                            } else {
                                noticeResult = new NoticeResult(null);
                                break parse;
                            }
                            // Messages need a service key; server lists need at least two signers
                            boolean accepted = notice instanceof AlertNotice ? check.roles.contains("service") : check.reserveCount >= 2;
                            // j must be before expiresAt, and the notice may be issued at most
                            // 86400000 ms (a day) after j. For example, with j = 1000, an issuedAt
                            // of 86401500 is refused because it exceeds 86401000.
                            if (!accepted || j >= notice.expiresAt() || notice.issuedAt() > j + 86400000L) {
                                noticeResult = new NoticeResult(null);
                            } else {
                                noticeResult = new NoticeResult(notice);
                            }
                        }
                        // Each refused notice emits one LIC_NOTICE_REFUSED event and leaves the
                        // session untouched.
                        SignedNotice notice2 = (SignedNotice) noticeResult.notice;
                        if (notice2 == null) {
                            redactor.apply("LIC_NOTICE_REFUSED");
                        } else if (notice2 instanceof ServerNotice) {
                            // A server list replaces the stored one only if none is stored or its
                            // issuedMs is newer, so an older list never overwrites a newer one.
                            // takenCount gets the clock value and okMs is zeroed, which restarts
                            // the seven-day window in serverUrls.
                            if (sessionPayload.hosts.isEmpty() || ((ServerNotice) notice2).issuedMs > sessionPayload.issuedMs) {
                                ServerNotice serverNotice = (ServerNotice) notice2;
                                sessionPayload.hosts = serverNotice.hosts;
                                sessionPayload.issuedMs = serverNotice.issuedMs;
                                sessionPayload.expiresMs = serverNotice.expiresMs;
                                sessionPayload.takenCount = ((Number) timeSource.a()).longValue();
                                sessionPayload.okMs = 0L;
                            }
                        } else {
                            AlertNotice alertNotice = (AlertNotice) notice2;
                            // Messages follow the same newest-wins rule, keyed on msgIssuedMs; an
                            // empty cleanMsg counts as no stored message.
                            if (sessionPayload.cleanMsg.length() == 0 || alertNotice.issuedMs > sessionPayload.msgIssuedMs) {
                                sessionPayload.msgIssuedMs = alertNotice.issuedMs;
                                sessionPayload.msgExpiresMs = alertNotice.expiresMs;
                                sessionPayload.cleanMsg = alertNotice.cleanMsg;
                                sessionPayload.fullMsg = alertNotice.fullMsg;
                                sessionPayload.msgCode = alertNotice.code;
                                sessionPayload.minVersion = alertNotice.minVersion;
                            }
                        }
                    }
                }
            }
            // The alert object is optional, and a non-string alert code changes nothing.
            Object opt4 = parseJson.opt("alert");
            JSONObject jsonObjectLike = opt4 instanceof JSONObject ? (JSONObject) opt4 : null;
            if (jsonObjectLike != null) {
                Object opt5 = jsonObjectLike.opt("code");
                String str7 = opt5 instanceof String ? (String) opt5 : null;
                if (str7 != null) {
                    if (str7.equals("NONE")) {
                        sessionPayload.alertCode = "";
                        sessionPayload.alertAtMs = 0L;
                    } else if (alertCodes.contains(str7)) {
                        Object opt6 = jsonObjectLike.opt("atMs");
                        long atMs;
                        if (opt6 instanceof Integer) {
                            atMs = ((Number) opt6).intValue();
                        } else if (opt6 instanceof Long) {
                            atMs = ((Number) opt6).longValue();
                        } else if ((opt6 instanceof Double) && !Double.isNaN(((Number) opt6).doubleValue()) && !Double.isInfinite(((Number) opt6).doubleValue()) && ((Number) opt6).doubleValue() == Math.floor(((Number) opt6).doubleValue()) && ((Number) opt6).doubleValue() <= 9.007199254740991E15d) {
                            atMs = (long) ((Number) opt6).doubleValue();
                        } else {
                            atMs = 0;
                        }
                        // The alert is stored only when atMs is positive and at most 259200000 ms
                        // (three days) after trustedTime. Past times of any age pass this test,
                        // and buildStatus later hides alerts older than 14 days.
                        if (atMs > 0 && atMs - trustedTime(sessionPayload) <= 259200000L) {
                            sessionPayload.alertCode = str7;
                            sessionPayload.alertAtMs = atMs;
                        }
                    }
                }
            }
            // box = 1 sets boxPending only when the session already has boxOn set.
            if (sessionPayload.boxOn && toLong(parseJson.opt("box")) == 1L) {
                this.boxPending = true;
            }
            return "ok";
        }
        // TOKEN_CLOCK path: verification failed for a clock reason. The token is parsed again for
        // this device id, and if it is not an eos token and LicenceChecks.isRecentlyVerified is
        // false for its issue time, the device record is rebuilt through DeviceRecord.copyWith
        // with tokenPayload.issuedMs and the clock value. The call still returns TOKEN_CLOCK, and
        // any other failure code leaves the record as it was.
        if (((String) callResult.code).equals("TOKEN_CLOCK")) {
            DeviceRecord deviceRecord2 = sessionPayload.device;
            ArrayList list3 = this.config.tags;
            String deviceId = deviceId(sessionPayload, true);
            long jLongValue = ((Number) this.clock.a()).longValue();
            CallResult callResultParseToken = TokenVerifier.parseToken(str4, deviceId, list3);
            TokenPayload tokenPayload = (TokenPayload) callResultParseToken.value;
            if (callResultParseToken.hasValue()) {
                if (!tokenPayload.status.equals("eos") && !TokenOps.isRecentlyVerified(deviceRecord2, tokenPayload.issuedAt, jLongValue)) {
                    deviceRecord2 = DeviceRecord.copyWith(deviceRecord2, null, null, 0L, tokenPayload.issuedAt, jLongValue, 63);
                }
            }
            sessionPayload.device = deviceRecord2;
        }
        return (String) callResult.code;
    }

    /**
     * Adds the stored token as tk, and a pending token text as both tj and nx; the pending text is
     * returned. storeToken installs that text as the token once the server accepts the request.
     */
    public final String attachTokens(SessionPayload sessionPayload, JSONObject jSONObject) throws JSONException {
        if (sessionPayload.token.length() > 0) {
            jSONObject.put("tk", sessionPayload.token);
        }
        String str = sessionPayload.tenant;
        // A new pending text is drawn from random.a_3(9) only when none is pending and one of
        // these holds: no token exists, the token is at least 86400000 ms (a day) old, or the
        // clock reads earlier than tokenMs.
        if (str.length() == 0 && (sessionPayload.token.length() == 0 || ((Number) this.clock.a()).longValue() - sessionPayload.tokenMs >= 86400000L || ((Number) this.clock.a()).longValue() < sessionPayload.tokenMs)) {
            int i = 9;
            str = Notice.encodeBase64Url((byte[]) this.random.apply(i));
            sessionPayload.tenant = str;
        }
        if (str.length() > 0) {
            jSONObject.put("tj", str).put("nx", str);
        }
        return str;
    }

    /**
     * Uses the device record's highMs when it is positive, otherwise the clock.a() value; all
     * alert, error and eos bookkeeping is timed with it.
     */
    public final long trustedTime(SessionPayload sessionPayload) {
        long j = sessionPayload.device.clock.highMs;
        return j > 0 ? j : ((Number) this.clock.a()).longValue();
    }

    /**
     * Decides the token standing of a device record for a scope, which is a device id. The primary
     * token is parsed for that scope: a valid non-eos payload becomes decision.payload, an eos
     * token gives reason TOKEN_PAYLOAD, and a parse failure gives its own code. An empty primary
     * gives neither payload nor reason. The backup token is parsed under a fixed,
     * device-independent scope and sets endOfService only when it is an eos token.
     */
    public final Decision evaluateToken(DeviceRecord deviceRecord, String str) {
        CachedDecision cachedDecision = this.cachedDecision;
        // Only one decision is memoised; a call with another scope or token pair recomputes it and
        // replaces the memo.
        if (cachedDecision != null && Objects.equals((String) cachedDecision.primary, deviceRecord.token) && Objects.equals((String) cachedDecision.backup, deviceRecord.eos) && ((String) cachedDecision.scope).equals(str)) {
            return (Decision) cachedDecision.decision;
        }
        ArrayList list2 = this.config.tags;
        String str2 = deviceRecord.eos;
        String primary = deviceRecord.token;
        TokenPayload tokenPayload = null;
        String reason;
        if (primary.length() > 0) {
            CallResult callResultParseToken = TokenVerifier.parseToken(primary, str, list2);
            TokenPayload parsed = (TokenPayload) callResultParseToken.value;
            if (callResultParseToken.hasValue() && !parsed.status.equals("eos")) {
                reason = null;
                tokenPayload = parsed;
            } else {
                reason = callResultParseToken.hasValue() ? "TOKEN_PAYLOAD" : (String) callResultParseToken.code;
            }
        } else {
            reason = null;
        }
        boolean endOfService = false;
        if (str2.length() > 0) {
            // The backup token's parse failures are ignored: only a successfully parsed eos token
            // has any effect.
            CallResult backupResult = TokenVerifier.parseToken(str2, "00000000000000000000000000000000", list2);
            if (backupResult.hasValue()) {
                TokenPayload backupPayload = (TokenPayload) backupResult.value;
                if (backupPayload.status.equals("eos")) {
                    endOfService = true;
                }
            }
        }
        Decision decision = new Decision();
        decision.payload = tokenPayload;
        decision.reason = reason;
        decision.endOfService = endOfService;
        this.cachedDecision = new CachedDecision(deviceRecord.token, deviceRecord.eos, str, decision);
        return decision;
    }

    /**
     * Assembles the LicenceStatus. str overrides the scope (null means the suffixed deviceId), and
     * decision may be passed in to skip evaluateToken. The device record returned by
     * LicenceChecks.buildEntitlement is written back into the session in memory only; it is not
     * saved here. Any throwable, checked ones included, is rethrown unchanged through sneakyThrow.
     */
    public final LicenseStatus buildStatus(SessionPayload sessionPayload, String str, Decision decision) {
        try {
            String scope = str == null ? deviceId(sessionPayload, true) : str;
            DeviceRecord deviceRecordEvaluateToken = sessionPayload.device;
            Entitlement entitlement = TokenOps.buildEntitlement(deviceRecordEvaluateToken, decision == null ? evaluateToken(deviceRecordEvaluateToken, scope) : decision, this.config.version, ((Number) this.clock.a()).longValue(), uptimeMillis());
            sessionPayload.device = (DeviceRecord) entitlement.value;
            // A message is active while cleanMsg is non-empty and the clock value is before
            // msgExpiresMs.
            boolean messageActive = sessionPayload.cleanMsg.length() > 0 && ((Number) this.clock.a()).longValue() < sessionPayload.msgExpiresMs;
            // An update message is hidden once the app version reaches the required one
            boolean alreadyUpdated = false;
            if (sessionPayload.msgCode.equals("UPDATE")) {
                alreadyUpdated = true;
                String appVersion = this.device.value;
                String minVersion = sessionPayload.minVersion;
                if (minVersion.length() > 0) {
                    Long zero = 0L;
                    ArrayList current = CodeValidator.parseVersion(appVersion);
                    if (current != null) {
                        ArrayList required = CodeValidator.parseVersion(minVersion);
                        if (required != null) {
                            // Versions are compared part by part, with missing parts taken as 0,
                            // so 1.2 equals 1.2.0. The first differing part decides: app 1.10
                            // against 1.9 compares 10 with 9 and stays updated, while 1.2 against
                            // 1.2.1 clears alreadyUpdated. An empty minVersion, or one that
                            // parseVersion rejects, leaves the UPDATE message hidden.
                            int iMax = Math.max(current.size(), required.size());
                            for (int i = 0; i < iMax; i++) {
                                long jLongValue = ((Number) (i < current.size() ? current.get(i) : zero)).longValue();
                                long jLongValue2 = ((Number) (i < required.size() ? required.get(i) : zero)).longValue();
                                if (jLongValue != jLongValue2) {
                                    if (jLongValue < jLongValue2) {
                                        alreadyUpdated = false;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // The full message text is shown only while the message is active and not superseded
            // by the app version.
            String str4 = messageActive && !alreadyUpdated ? sessionPayload.fullMsg : "";
            String str5 = messageActive && !alreadyUpdated && CodeValidator.codes.contains(sessionPayload.msgCode) ? sessionPayload.msgCode : "";
            String str6 = sessionPayload.code;
            // An alert shows for up to 1209600000 ms (14 days) after alertAtMs by trustedTime; a
            // future alertAtMs also passes because the difference is negative.
            boolean z4 = sessionPayload.alertCode.length() > 0 && trustedTime(sessionPayload) - sessionPayload.alertAtMs <= 1209600000L;
            LicenceStatus plan = (LicenceStatus) entitlement.plan;
            boolean zAreEqual = plan.kind.equals("life") || plan.kind.equals("year");
            String str3;
            TokenPayload tokenPayload;
            // Short licence label for paid plans with an ok token. An "L-" prefix is dropped, only
            // ASCII letters and digits are kept (so "L-ab12-cd34" becomes "ab12cd34"), and the
            // result goes through l2.e_2.x0 with 8 and is upper-cased. "L-" is put back only when
            // text remains.
            if (zAreEqual && (tokenPayload = (TokenPayload) entitlement.payload) != null && tokenPayload.status.equals("ok")) {
                String str7 = tokenPayload.licenceId;
                if (str7.startsWith("L-")) {
                    str7 = str7.substring(2);
                }
                StringBuilder builder = new StringBuilder();
                int length = str7.length();
                for (int i = 0; i < length; i++) {
                    char charAt = str7.charAt(i);
                    if ((charAt >= '0' && charAt <= '9') || (charAt >= 'A' && charAt <= 'Z') || (charAt >= 'a' && charAt <= 'z')) {
                        builder.append(charAt);
                    }
                }
                String strTruncate = l2.e_2.x0(8, builder.toString()).toUpperCase(Locale.ROOT);
                str3 = strTruncate.length() == 0 ? "" : "L-".concat(strTruncate);
            } else {
                str3 = "";
            }
            // Whole days since the last good contact, using lastOkMs or checkedMs when lastOkMs is
            // unset. Integer division floors, so 47 hours counts as 1 day, and a trustedTime
            // earlier than j gives 0.
            long j = sessionPayload.lastOkMs;
            if (j <= 0) {
                j = sessionPayload.checkedMs;
            }
            long jMax;
            if (j > 0) {
                jMax = Math.max(0L, (trustedTime(sessionPayload) - j) / 86400000L);
            } else {
                jMax = 0;
            }
            String str2;
            // Banner kind, only when errorCount is at least 1 and the plan can play. It is "trial"
            // for a trial plan with a non-null daysLeft of 1 or less. It is "server" when the plan
            // needs the server, no renewal warning is up and at least one day has passed since
            // contact. Otherwise it is empty.
            if (sessionPayload.consent >= 1 && plan.canPlay) {
                str2 = "trial";
                Long daysLeft;
                if (!plan.state.equals("trial") || !plan.kind.equals("trial") || (daysLeft = plan.daysLeft) == null || daysLeft > 1L) {
                    if (!plan.needsServer || plan.warnRenew || jMax < 1L) {
                        str2 = "";
                    } else {
                        str2 = "server";
                    }
                }
            } else {
                str2 = "";
            }
            String errorCode = sessionPayload.errorCode;
            // errorAtMs is reported only alongside a non-empty errorCode.
            long errorAt = errorCode.length() == 0 ? 0L : sessionPayload.errorAtMs;
            // The first flag is true when errorCount is below 1. The changed flag also reports a
            // clock failure from the last network round, and legacy is shown only for plans that
            // are not paid.
            return new LicenseStatus(sessionPayload.consent < 1, plan, str6, entitlement.changed || this.clockBroken, entitlement.fresh, str4, sessionPayload.waitSeconds, str5, z4 ? sessionPayload.alertCode : "", z4 ? sessionPayload.alertAtMs : 0L, str3, sessionPayload.legacySession && !zAreEqual, str2, jMax, sessionPayload.clientVersion, sessionPayload.checkedMs, sessionPayload.lastOkMs, errorCode, errorAt, trustedTime(sessionPayload));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Orders candidate base URLs for a path. Hosts from a signed server notice are used only while
     * that notice has not expired and is still fresh, and hosts already in config.entries are
     * dropped from them. For ordinary paths the notice hosts and the built-in entries are passed
     * to a2.g_2.I in that order.
     */
    public final ArrayList serverUrls(SessionPayload sessionPayload, String str) {
        ArrayList list = this.config.entries;
        Collection collection = CollectionsKt.emptyList();
        if (!sessionPayload.hosts.isEmpty()) {
            long now = ((Number) this.clock.a()).longValue();
            // Fresh means the later of takenCount and okMs is within 604800000 ms (seven days). A
            // clock value earlier than both gives a negative difference, which also passes.
            if (now < sessionPayload.expiresMs && now - Math.max(sessionPayload.takenCount, sessionPayload.okMs) <= 604800000L) {
                ArrayList arrayList = new ArrayList();
                collection = arrayList;
                for (Object obj : sessionPayload.hosts) {
                    if (!list.contains((String) obj)) {
                        arrayList.add(obj);
                    }
                }
            }
        }
        // Sensitive endpoints use the built-in servers first and only hosts that already answered
        if (!str.equals("/v1/device") && !str.equals("/v1/transfer/start") && !str.equals("/v1/transfer/claim") && !str.equals("/v1/purchase/session") && !str.equals("/v1/recovery/cancel") && !str.equals("/v1/link-email/start") && !str.equals("/v1/forget") && !str.startsWith("/v1/box/")) {
            return a2.g_2.I(collection, list);
        }
        ArrayList arrayList2 = new ArrayList();
        for (Object obj2 : collection) {
            // Notice hosts recorded by rememberServer are the only ones kept for the sensitive
            // paths, so a newly received list cannot serve registration, transfers or box traffic
            // until one of its hosts has answered another request.
            if (sessionPayload.okList.contains((String) obj2)) {
                arrayList2.add(obj2);
            }
        }
        return a2.g_2.I(list, arrayList2);
    }

    /**
     * Negative uptime readings become 0, so callers never see a negative uptime.
     */
    public final long uptimeMillis() {
        return Math.max(0L, ((Number) this.uptime.a()).longValue());
    }

    /**
     * Turns a box poll answer into a ResponseMessage. Non-200 statuses map to errorResult with the
     * server's code and retry value, and an unreadable body gives BAD_ANSWER. The on flag is
     * copied into boxOn, and up to three msgs are decrypted while it is set. Without withKey only
     * the messages and the failure count are returned. With withKey the public key, its
     * fingerprint and the grouped code are added.
     */
    public final ResponseMessage handleResponse(SessionPayload sessionPayload, CallResult callResult, boolean withKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, JSONException {
        List emptyList = CollectionsKt.emptyList();
        Integer zero = 0;
        HttpResponse httpResponse = (HttpResponse) callResult.value;
        if (httpResponse.status != 200) {
            return errorResult(httpResponse.retryAfter, errorCode(httpResponse));
        }
        JSONObject json = parseJson(httpResponse.body);
        if (json == null) {
            return errorResult(0L, "BAD_ANSWER");
        }
        // Only a literal JSON true counts as on; a missing flag or any other value switches boxOn
        // off.
        boolean on = Objects.equals(json.opt("on"), Boolean.TRUE);
        if (sessionPayload.boxOn != on) {
            sessionPayload.boxOn = on;
            saveState(this, sessionPayload);
        }
        // Any 200 box answer clears boxPending, even one without messages.
        this.boxPending = false;
        Pair messages;
        if (on) {
            JSONArray msgs = json.optJSONArray("msgs");
            if (msgs == null) {
                messages = new Pair(emptyList, zero);
            } else {
                byte[] secret = Notice.hexToBytes(sessionPayload.secret);
                if (secret == null) {
                    messages = new Pair(emptyList, zero);
                } else {
                    // Decryption needs a valid pairing code, because the code is bound into both
                    // the key derivation and the AAD. Without one, every message is dropped with
                    // count 0 and no acks.
                    String validatedCode = Notice.validateCode(sessionPayload.code);
                    if (validatedCode != null) {
                        // The box key pair depends on the secret and boxErrors, so a different
                        // boxErrors selects another pair; deriveKey must give the 65-byte public
                        // key checked below.
                        BigInteger scalar = EcMath.deriveScalar(secret, sessionPayload.boxErrors);
                        byte[] publicKey = EcMath.deriveKey(secret, sessionPayload.boxErrors);
                        ArrayList boxMessages = new ArrayList();
                        int limit = Math.min(msgs.length(), 3);
                        int failed = 0;
                        for (int i = 0; i < limit; i++) {
                            JSONObject entry = msgs.optJSONObject(i);
                            if (entry == null) {
                                continue;
                            }
                            Object idValue = entry.opt("id");
                            String plain = null;
                            KeyValue opened = null;
                            String id = idValue instanceof String ? (String) idValue : null;
                            if (id == null) {
                                continue;
                            }
                            Object blobValue = entry.opt("blob");
                            String blob = blobValue instanceof String ? (String) blobValue : null;
                            // Entries that are not objects, or lack a string id, lack a string
                            // blob or have an id that fails idPattern.b, are skipped without an
                            // ack or a failure count.
                            if (blob == null || !idPattern.b(id)) {
                                continue;
                            }
                            byte[] bytes;
                            // The size is fixed: 4206 base64url characters must decode to 3154
                            // bytes. That is 1 version byte, a 65-byte sender point, 3072 bytes of
                            // ciphertext and a 16-byte GCM tag, and 3154 * 4 / 3 rounds up to
                            // 4206. Any other size leaves bytes null, which counts as a failure
                            // and is acked.
                            if (blob.length() != 4206 || (bytes = Base64Url.decode(blob)) == null || bytes.length != 3154) {
                                bytes = null;
                            }
                            open: {
                                if (bytes != null) {
                                    if (bytes.length != 3154) {
                                        opened = TokenFields.emptyResult();
                                    } else if (bytes[0] != 1) {
                                        opened = TokenFields.emptyResult();
                                    } else if (publicKey.length != 65) {
                                        opened = TokenFields.emptyResult();
                                    } else {
                                        byte[] senderPoint = ArraysKt.copyOfRange(bytes, 1, 66);
                                        byte[] sharedSecret;
                                        // The sender point must be in uncompressed form: 65 bytes
                                        // starting with 4, followed by 32-byte X and Y values that
                                        // are each read as unsigned.
                                        if (senderPoint.length == 65 && senderPoint[0] == 4) {
                                            BigInteger pointX = new BigInteger(1, ArraysKt.copyOfRange(senderPoint, 1, 33));
                                            BigInteger pointY = new BigInteger(1, ArraysKt.copyOfRange(senderPoint, 33, 65));
                                            BigInteger prime = TokenVerifier.curvePrime;
                                            // The sender's point must lie on the curve and the own scalar must be in range
                                            if (pointX.compareTo(prime) < 0 && pointY.compareTo(prime) < 0
                                                    && (Objects.equals(pointY.multiply(pointY).mod(prime),
                                                    pointX.multiply(pointX).mod(prime).multiply(pointX)
                                                    .subtract(pointX.multiply(BigInteger.valueOf(3L)))
                                                    .add(TokenVerifier.curveB).mod(prime)) && scalar.signum() > 0
                                                    && scalar.compareTo(EcMath.order) < 0)) {
                                                // The shared secret is the X coordinate of the own
                                                // scalar times the sender point, as 32 bytes; a null
                                                // product means there is no usable secret.
                                                BigInteger[] product = EcMath.scalarMultiply(scalar, new BigInteger[]{pointX, pointY});
                                                if (product != null) {
                                                    sharedSecret = EcMath.toBytes32(product[0]);
                                                } else {
                                                    sharedSecret = null;
                                                }
                                            } else {
                                                sharedSecret = null;
                                            }
                                        } else {
                                            sharedSecret = null;
                                        }
                                        if (sharedSecret == null) {
                                            opened = TokenFields.emptyResult();
                                        } else {
                                            Charset labelCharset = Charsets.US_ASCII;
                                            // The salt is SHA-256 of the label. info chains the
                                            // label, the sender point, the own public key and the
                                            // pairing code, so a message opened under another code
                                            // or key fails the GCM check.
                                            byte[] salt = MessageDigest.getInstance("SHA-256").digest("acme.box.v1".getBytes(labelCharset));
                                            byte[] infoPrefix = ArraysKt.plus(ArraysKt.plus("acme.box.v1|".getBytes(labelCharset), senderPoint), publicKey);
                                            byte[] info = ArraysKt.plus(infoPrefix, validatedCode.getBytes(labelCharset));
                                            // HKDF-SHA256: extract with the label hash, expand to key and nonce
                                            Mac extract = Mac.getInstance("HmacSHA256");
                                            extract.init(new SecretKeySpec(salt, "HmacSHA256"));
                                            byte[] prk = extract.doFinal(sharedSecret);
                                            byte[] okm = new byte[44];
                                            int filled = 0;
                                            byte[] block = new byte[0];
                                            int counter = 1;
                                            while (filled < 44) {
                                                // The loop runs two expand rounds, 32 bytes and then
                                                // 12, for 44 in total. Each round feeds back the
                                                // previous block, then the info and a one-byte
                                                // counter starting at 1.
                                                byte[] input = ArraysKt.plus(ArraysKt.plus(block, info), new byte[]{(byte) counter});
                                                Mac expand = Mac.getInstance("HmacSHA256");
                                                expand.init(new SecretKeySpec(prk, "HmacSHA256"));
                                                block = expand.doFinal(input);
                                                int count = Math.min(32, 44 - filled);
                                                System.arraycopy(block, 0, okm, filled, count);
                                                filled += count;
                                                counter++;
                                            }
                                            // The 44 bytes split into a 32-byte AES-256 key and a
                                            // 12-byte GCM nonce.
                                            byte[] aesKey = ArraysKt.copyOfRange(okm, 0, 32);
                                            byte[] nonce = ArraysKt.copyOfRange(okm, 32, 44);
                                            byte[] padded;
                                            try {
                                                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                                                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, nonce));
                                                // The AAD repeats the label and the code. The
                                                // ciphertext starts after the 66-byte header, and a
                                                // tag mismatch throws into the catch, which refuses
                                                // the message.
                                                cipher.updateAAD(("acme.box.v1|" + validatedCode).getBytes(Charsets.US_ASCII));
                                                padded = cipher.doFinal(bytes, 66, bytes.length - 66);
                                            } catch (Exception e1) {
                                                opened = TokenFields.emptyResult();
                                                break open;
                                            }
                                            // Plaintext is a 2-byte length, the UTF-8 text and zero padding
                                            if (padded.length == 3072) {
                                                // The text length is big-endian, and 3070 is the
                                                // most that fits after the 2 length bytes. Every
                                                // byte after the text must be zero: textLength 5
                                                // requires bytes 7 through 3071 to be 0, otherwise
                                                // plain stays null.
                                                int textLength = (padded[0] & 0xff) << 8 | padded[1] & 0xff;
                                                if (textLength <= 3070) {
                                                    int index = textLength + 2;
                                                    int total = padded.length;
                                                    while (true) {
                                                        if (index >= total) {
                                                            try {
                                                                // The decoder reports malformed or unmappable bytes
                                                                // instead of replacing them, so bad text throws and
                                                                // leaves plain null.
                                                                CharsetDecoder decoder = Charsets.UTF_8.newDecoder();
                                                                CodingErrorAction action = CodingErrorAction.REPORT;
                                                                plain = decoder.onMalformedInput(action)
                                                                        .onUnmappableCharacter(action)
                                                                        .decode(ByteBuffer.wrap(padded, 2, textLength))
                                                                        .toString();
                                                                break;
                                                            } catch (Exception e1) {
                                                                break;
                                                            }
                                                        }
                                                        if (padded[index] != 0) {
                                                            break;
                                                        }
                                                        index++;
                                                    }
                                                }
                                            }
                                            if (plain == null) {
                                                opened = TokenFields.emptyResult();
                                            } else {
                                                // A four-digit check code comes from the first four
                                                // bytes of SHA-256 of the whole blob, read as an
                                                // unsigned 32-bit number modulo 10000. For example,
                                                // 0x0001E240 = 123456 gives "3456", and 7 gives
                                                // "0007".
                                                byte[] blobDigest = MessageDigest.getInstance("SHA-256").digest(bytes);
                                                long checkNumber = (blobDigest[0] & 0xffL) << 24 | (blobDigest[1] & 0xffL) << 16
                                                        | (blobDigest[2] & 0xffL) << 8 | 0xffL & blobDigest[3];
                                                opened = new KeyValue(plain, String.format(Locale.ROOT, "%04d", checkNumber % 10000L));
                                            }
                                        }
                                    }
                                }
                            }
                            // Only a KeyValue with a non-null key counts as opened. The BoxMessage
                            // takes the id, opened.value and opened.key.
                            if (opened != null) {
                                String text = opened.key;
                                if (text != null) {
                                    boxMessages.add(new BoxMessage(id, opened.value, text));
                                    continue;
                                }
                            }
                            // Each failure is counted and acked to /v1/box/ack through postJson,
                            // which makes a network call inside this loop for every bad message.
                            failed++;
                            postJson(sessionPayload, "/v1/box/ack", new ResponseTransform(0, id));
                        }
                        messages = new Pair(boxMessages, failed);
                    } else {
                        messages = new Pair(emptyList, zero);
                    }
                }
            }
        } else {
            messages = new Pair(emptyList, zero);
        }
        List messageList = (List) messages.getFirst();
        int failedCount = ((Number) messages.getSecond()).intValue();
        if (!withKey) {
            return new ResponseMessage(true, "ok", 0L, on, messageList, failedCount, 304);
        }
        // The long form recomputes the public key for the current boxErrors and returns it
        // base64url-encoded.
        byte[] keySecret = Notice.hexToBytes(sessionPayload.secret);
        byte[] publicKey = EcMath.deriveKey(keySecret, sessionPayload.boxErrors);
        String encodedKey = Notice.encodeBase64Url(publicKey);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(publicKey);
        // Fingerprint: the first 40 bits of the key hash in base32, split in two groups of four
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            int bitOffset = i * 5;
            int twoBytes = ((digest[bitOffset >> 3] & 255) << 8) | (digest[(bitOffset >> 3) + 1] & 255);
            int shift = bitOffset & 7;
            sb.append("23456789ABCDEFGHJKLMNPQRSTUVWXYZ".charAt((twoBytes >> (11 - shift)) & 31));
            if (i == 3) {
                sb.append('-');
            }
        }
        String fingerprint = sb.toString();
        String validCode = Notice.validateCode(sessionPayload.code);
        String groupedCode;
        if (validCode == null || (groupedCode = Notice.groupCode(validCode)) == null) {
            groupedCode = "";
        }
        return new ResponseMessage(true, "ok", 0L, on, encodedKey, fingerprint, messageList, failedCount, groupedCode);
    }

    /**
     * Returns null when the caller may go ahead. errorCount below 1 gives NO_CONSENT, and with
     * needsCode a code that Notice.validateCode rejects gives NO_CODE.
     */
    public final ResponseMessage checkConsent(SessionPayload sessionPayload, boolean needsCode) throws IOException {
        if (sessionPayload.consent < 1) {
            return errorResult(0L, "NO_CONSENT");
        }
        if (needsCode && Notice.validateCode(sessionPayload.code) == null) {
            return errorResult(0L, "NO_CODE");
        }
        return null;
    }

    /**
     * Sends a small signed request. The body always carries deviceId and a fresh ctr, and
     * bodyWriter.a_3 receives the object before it is serialised, so anything it puts is covered
     * by the signature. No answer validator is used, and the advanced counter is not saved here.
     */
    public final CallResult postJson(SessionPayload sessionPayload, String path, Function1 bodyWriter) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, JSONException {
        JSONObject body = new JSONObject().put("deviceId", deviceId(sessionPayload, true)).put("ctr", nextCounter(sessionPayload));
        bodyWriter.invoke(body);
        String bodyText = body.toString();
        return postToServers(sessionPayload, path, bodyText, sign2(sessionPayload, path, bodyText, isUnregistered(sessionPayload)), null);
    }

    /**
     * Promotes the text sent with a successful request to the current token and clears the pending
     * text, so attachTokens draws a new one only after the day limit. An empty text is ignored.
     */
    public final void storeToken(SessionPayload sessionPayload, String str) {
        if (str.length() == 0) {
            return;
        }
        sessionPayload.token = str;
        sessionPayload.tenant = "";
        sessionPayload.tokenMs = ((Number) this.clock.a()).longValue();
    }

    /**
     * Main licence round. It returns NO_CONSENT when errorCount is below 1 and NO_SERVER when no
     * URL is known, saving the state in both cases. Otherwise an id change may run first, then the
     * retry loop. Every outcome except END_OF_SERVICE and NO_CONSENT records lastOkMs or errorCode
     * and rebuilds the status. Failures may then trigger an /v1/eos probe, and any throwable is
     * rethrown unchanged.
     */
    public final SyncResult sync() {
        try {
            SessionPayload sessionPayloadLoadState = loadState();
            if (sessionPayloadLoadState.consent < 1) {
                return buildResult(sessionPayloadLoadState, false, "NO_CONSENT", 0L, true);
            }
            if (serverUrls(sessionPayloadLoadState, "/v1/sync").isEmpty()) {
                return buildResult(sessionPayloadLoadState, false, "NO_SERVER", 0L, true);
            }
            KeyValue deviceInfo = this.device;
            String appVersion = deviceInfo.value;
            // register starts true when there is no primary token, which means registering through
            // /v1/device instead of syncing.
            boolean register = sessionPayloadLoadState.device.token.length() == 0;
            TimeSource timeSource = this.clock;
            PluginManifest manifest = this.config;
            Redactor redactor = this.events;
            SyncResult syncResultBuildResult2;
            attempt: {
                // The device id changed since the last sync: move the licence to the new id first
                if (!register && sessionPayloadLoadState.reinforcedToken.length() > 0 && !sessionPayloadLoadState.reinforcedToken.equals(deviceId(sessionPayloadLoadState, true))) {
                    String oldId = sessionPayloadLoadState.reinforcedToken;
                    String newId = deviceId(sessionPayloadLoadState, true);
                    String strNewNonce = newNonce();
                    // The id change names the old and new ids, and its nonce must come back in the
                    // token that applyToken verifies. TokenValidator2 is handed to postToServers,
                    // which calls it on 200 answers from hosts outside config.entries.
                    JSONObject jSONObjectPut = new JSONObject().put("deviceId", oldId).put("newId", newId).put("nonce", strNewNonce)
                            .put("appVersion", appVersion).put("maxV", 1L).put("ctr", nextCounter(sessionPayloadLoadState));
                    String strAttachTokens = attachTokens(sessionPayloadLoadState, jSONObjectPut);
                    String jSONObject = jSONObjectPut.toString();
                    // The state is saved before sending, so the advanced ctr and any new pending
                    // token text survive even if the request never returns.
                    saveState(this, sessionPayloadLoadState);
                    String auth = sign2(sessionPayloadLoadState, "/v1/id/change", jSONObject, isUnregistered(sessionPayloadLoadState));
                    TokenValidator validator = new TokenValidator(this, sessionPayloadLoadState, strNewNonce, newId, 1);
                    CallResult callResultPostToServers = postToServers(sessionPayloadLoadState, "/v1/id/change", jSONObject, auth, validator);
                    if (callResultPostToServers == null) {
                        syncResultBuildResult2 = buildResult(sessionPayloadLoadState, false, failureReason(), 0L, false);
                    } else {
                        HttpResponse httpResponse = (HttpResponse) callResultPostToServers.value;
                        int status = httpResponse.status;
                        if (status == 200) {
                            String strApplyToken = applyToken(sessionPayloadLoadState, httpResponse, strNewNonce, (String) callResultPostToServers.code);
                            if (!strApplyToken.equals("ok")) {
                                redactor.apply("LIC_PERMIT_REFUSED");
                                syncResultBuildResult2 = buildResult(sessionPayloadLoadState, false, strApplyToken, 0L, false);
                            } else {
                                storeToken(sessionPayloadLoadState, strAttachTokens);
                                syncResultBuildResult2 = buildResult(sessionPayloadLoadState, true, "ok", 0L, false);
                            }
                        } else if (status != 429 && status < 500) {
                            syncResultBuildResult2 = null;
                        } else {
                            syncResultBuildResult2 = buildResult(sessionPayloadLoadState, false, errorCode(httpResponse), httpResponse.retryAfter, false);
                        }
                    }
                    if (syncResultBuildResult2 != null) {
                        break attempt;
                    }
                    sessionPayloadLoadState.reinforcedToken = "";
                    register = true;
                }
                // At most four attempts are made, and each one-shot flag allows one recovery per
                // cause, so the loop always ends.
                int attempts = 0;
                boolean forceEc = false;
                boolean idReset = false;
                boolean authRetried = false;
                boolean bannedReset = false;
                while (true) {
                    if (attempts >= 4) {
                        syncResultBuildResult2 = buildResult(sessionPayloadLoadState, false, "BUSY", 0L, false);
                        break;
                    }
                    String strDeviceId = deviceId(sessionPayloadLoadState, true);
                    byte[] secret = Notice.hexToBytes(sessionPayloadLoadState.secret);
                    String strNewNonce = newNonce();
                    // Registration and sync use different paths, and sign2 signs the chosen path,
                    // so the path and register must agree.
                    String path = register ? "/v1/device" : "/v1/sync";
                    JSONObject jSONObjectPut = new JSONObject().put("deviceId", strDeviceId);
                    if (register) {
                        DeviceRecord deviceRecord = sessionPayloadLoadState.device;
                        Entitlement entitlement = TokenOps.buildEntitlement(deviceRecord, evaluateToken(deviceRecord, strDeviceId), manifest.version, ((Number) timeSource.a()).longValue(), uptimeMillis());
                        long j = ((DeviceRecord) entitlement.value).clock.highMs;
                        jSONObjectPut.put("pub", Notice.encodeBase64Url(EcMath.derivePublicKey(secret))).put("platform", "android").put("model", deviceInfo.key).put("appVersion", appVersion).put("nonce", strNewNonce);
                        // Registration reports the first-run age from the entitlement-updated
                        // highMs, kept within 0 to 31622400000 ms (366 days).
                        jSONObjectPut.put("firstRunAgoMs", Math.min(31622400000L, Math.max(0L, j - sessionPayloadLoadState.device.firstRunMs)));
                        jSONObjectPut.put("maxV", 1L).put("ctr", nextCounter(sessionPayloadLoadState)).put("variant", "site");
                        // With a licenceId, the request also sends the id without the licence
                        // suffix as baseId.
                        if (sessionPayloadLoadState.licenceId.length() > 0) {
                            jSONObjectPut.put("reinforced", true).put("baseId", deviceId(sessionPayloadLoadState, false));
                        }
                    } else {
                        jSONObjectPut.put("nonce", strNewNonce).put("appVersion", appVersion).put("maxV", 1L).put("ctr", nextCounter(sessionPayloadLoadState)).put("variant", "site");
                        // pub is added to /v1/sync only while errorFlag is false.
                        if (!sessionPayloadLoadState.errorFlag) {
                            jSONObjectPut.put("pub", Notice.encodeBase64Url(EcMath.derivePublicKey(secret)));
                        }
                    }
                    String strAttachTokens = attachTokens(sessionPayloadLoadState, jSONObjectPut);
                    String jSONObject = jSONObjectPut.toString();
                    saveState(this, sessionPayloadLoadState);
                    // EC signing is used for registration, once errorFlag is set, or after an AUTH
                    // failure forced it; otherwise HMAC is used.
                    String auth = sign2(sessionPayloadLoadState, path, jSONObject, register || sessionPayloadLoadState.errorFlag || forceEc);
                    TokenValidator validator = new TokenValidator(this, sessionPayloadLoadState, strNewNonce, strDeviceId, 0);
                    CallResult callResultPostToServers = postToServers(sessionPayloadLoadState, path, jSONObject, auth, validator);
                    if (callResultPostToServers == null) {
                        syncResultBuildResult2 = buildResult(sessionPayloadLoadState, false, failureReason(), 0L, false);
                        break;
                    }
                    HttpResponse httpResponse = (HttpResponse) callResultPostToServers.value;
                    if (httpResponse.status == 200) {
                        String strApplyToken = applyToken(sessionPayloadLoadState, httpResponse, strNewNonce, (String) callResultPostToServers.code);
                        if (!strApplyToken.equals("ok")) {
                            redactor.apply("LIC_PERMIT_REFUSED");
                            syncResultBuildResult2 = buildResult(sessionPayloadLoadState, false, strApplyToken, 0L, false);
                            break;
                        }
                        // errorFlag is set after any accepted answer, so later syncs sign with EC
                        // and no longer send pub.
                        sessionPayloadLoadState.errorFlag = true;
                        storeToken(sessionPayloadLoadState, strAttachTokens);
                        syncResultBuildResult2 = buildResult(sessionPayloadLoadState, true, "ok", 0L, false);
                        break;
                    }
                    String strErrorCode = errorCode(httpResponse);
                    retry: {
                        // AUTH recovery on the sync path: the first retry signs with EC if it was
                        // not already used, and the next falls back once to full registration.
                        if (Objects.equals(strErrorCode, "AUTH") && !register) {
                            if (!sessionPayloadLoadState.errorFlag && !forceEc) {
                                forceEc = true;
                                break retry;
                            }
                            if (!authRetried) {
                                register = true;
                                authRetried = true;
                                break retry;
                            }
                        }
                        Redactor randomSource = this.random;
                        // ID_SHARED is handled once, when no licenceId exists. A paid plan first
                        // marks the session legacy, then a licenceId is drawn from random.a_3(8)
                        // and saved; it changes deviceId(..., true) through the "+" suffix.
                        if (Objects.equals(strErrorCode, "ID_SHARED") && !idReset && sessionPayloadLoadState.licenceId.length() == 0) {
                            if (isPaidPlan(sessionPayloadLoadState)) {
                                sessionPayloadLoadState.legacySession = true;
                            }
                            sessionPayloadLoadState.licenceId = Notice.toHex((byte[]) randomSource.apply(8));
                            saveState(this, sessionPayloadLoadState);
                            register = true;
                            idReset = true;
                        } else {
                            // DEVICE_ID_BANNED is handled once, when no deviceIdText exists; a new
                            // one is saved, which switches deviceId to the "random:" form. Any
                            // other code, or a repeat, ends the loop with that code and the
                            // server's retry time.
                            if (!Objects.equals(strErrorCode, "DEVICE_ID_BANNED") || bannedReset || sessionPayloadLoadState.weakToken.length() != 0) {
                                syncResultBuildResult2 = buildResult(sessionPayloadLoadState, false, strErrorCode, httpResponse.retryAfter, false);
                                break;
                            }
                            sessionPayloadLoadState.weakToken = Notice.toHex((byte[]) randomSource.apply(16));
                            saveState(this, sessionPayloadLoadState);
                            register = true;
                            bannedReset = true;
                        }
                    }
                    attempts++;
                }
            }
            String resultCode = (String) syncResultBuildResult2.code;
            // END_OF_SERVICE and NO_CONSENT skip this bookkeeping, so they leave lastOkMs and
            // errorCode as they were.
            if (!Objects.equals(resultCode, "END_OF_SERVICE") && !Objects.equals(resultCode, "NO_CONSENT")) {
                if (syncResultBuildResult2.ok) {
                    sessionPayloadLoadState.lastOkMs = Math.max(1L, trustedTime(sessionPayloadLoadState));
                } else {
                    // Timestamps are at least 1, so 0 can keep meaning unset. The status is
                    // rebuilt after saving so that it reflects them.
                    sessionPayloadLoadState.errorCode = !codePattern.b(resultCode) ? "ERROR" : resultCode;
                    sessionPayloadLoadState.errorAtMs = Math.max(1L, trustedTime(sessionPayloadLoadState));
                }
                saveState(this, sessionPayloadLoadState);
                syncResultBuildResult2 = new SyncResult(syncResultBuildResult2.ok, (String) syncResultBuildResult2.code, syncResultBuildResult2.retryAfterMs, syncResultBuildResult2.waitSeconds, buildStatus(sessionPayloadLoadState, null, null));
            }
            String finalCode = (String) syncResultBuildResult2.code;
            if (!syncResultBuildResult2.ok && !Objects.equals(finalCode, "END_OF_SERVICE")) {
                // Outside network failures, the end-of-service check runs at most every 20 hours
                if (!Objects.equals(finalCode, "NETWORK") && !Objects.equals(finalCode, "CLOCK")) {
                    // Failures other than network and clock probe only when the plan needs the
                    // server.
                    if (!buildStatus(sessionPayloadLoadState, null, null).state.needsServer) {
                        return syncResultBuildResult2;
                    }
                    long jLongValue3 = ((Number) timeSource.a()).longValue();
                    long j2 = sessionPayloadLoadState.eosMs;
                    // A probe counts as recent only when eosMs lies between 1 and now; an eosMs in
                    // the future does not block a new probe.
                    if (1L <= j2 && j2 <= jLongValue3 && jLongValue3 - j2 < 72000000L) {
                        return syncResultBuildResult2;
                    }
                    sessionPayloadLoadState.eosMs = jLongValue3;
                }
                ArrayList urls = serverUrls(sessionPayloadLoadState, "/v1/sync");
                int size = urls.size();
                boolean endOfService = false;
                for (int index = 0; index < size; index++) {
                    String host = (String) urls.get(index);
                    if (!Notice.isValidServer(host)) {
                        continue;
                    }
                    String strConcat = host.concat("/v1/eos");
                    // The probe is an unsigned GET to each valid host's /v1/eos, and a missing or
                    // non-200 answer moves on to the next host.
                    HttpResponse httpResponse2 = this.http.request(strConcat, "GET", a2.p_2.e, null);
                    if (httpResponse2 == null || httpResponse2.status != 200) {
                        continue;
                    }
                    JSONObject parseJson = parseJson(httpResponse2.body);
                    Object objOpt = parseJson != null ? parseJson.opt("token") : null;
                    String str3 = objOpt instanceof String ? (String) objOpt : null;
                    if (str3 == null) {
                        continue;
                    }
                    DeviceRecord deviceRecord3 = sessionPayloadLoadState.device;
                    // The probe token is parsed under the device-independent scope and only an eos
                    // type is accepted. The device record is then rebuilt through
                    // DeviceRecord.copyWith with the token text, and the first such host ends the
                    // probe.
                    CallResult callResultParseToken = TokenVerifier.parseToken(str3, "00000000000000000000000000000000", manifest.tags);
                    CallResult updated;
                    if (!callResultParseToken.hasValue()) {
                        updated = new CallResult(null, (String) callResultParseToken.code, 16);
                    } else {
                        TokenPayload tokenPayload = (TokenPayload) callResultParseToken.value;
                        updated = !tokenPayload.status.equals("eos") ? new CallResult(null, "TOKEN_PAYLOAD", 16)
                                : new CallResult(DeviceRecord.copyWith(deviceRecord3, null, str3, 0L, 0L, 0L, 247), "ok", 16);
                    }
                    DeviceRecord deviceRecord4 = (DeviceRecord) updated.value;
                    if (deviceRecord4 == null) {
                        continue;
                    }
                    sessionPayloadLoadState.device = deviceRecord4;
                    redactor.apply("LIC_END_OF_SERVICE");
                    endOfService = true;
                    break;
                }
                // The state is saved whether or not a probe succeeded, which keeps the new eosMs.
                saveState(this, sessionPayloadLoadState);
                if (endOfService) {
                    return buildResult(sessionPayloadLoadState, false, "END_OF_SERVICE", 0L, true);
                }
                return syncResultBuildResult2;
            }
            return syncResultBuildResult2;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Paid means a plan kind of life or year from a freshly built entitlement; it shares the
     * cachedDecision memo with buildStatus.
     */
    public final boolean isPaidPlan(SessionPayload sessionPayload) {
        DeviceRecord deviceRecord = sessionPayload.device;
        String scope = deviceId(sessionPayload, true);
        String kind = ((LicenceStatus) TokenOps.buildEntitlement(deviceRecord, evaluateToken(deviceRecord, scope), this.config.version, ((Number) this.clock.a()).longValue(), uptimeMillis()).plan).kind;
        return kind.equals("life") || kind.equals("year");
    }

    /**
     * Derives the id sent to servers. The telemetry value is used unless it is empty, is on
     * bannedIds ignoring case, or a deviceIdText already exists; from then on, "random:" plus
     * deviceIdText is used. With z and a licenceId, "+licenceId" is appended. The text goes
     * through HexCodec.encode with config.idSalt, so the same inputs always give the same id.
     */
    public final String deviceId(SessionPayload sessionPayload, boolean z) {
        String randomText = (String) this.telemetry.a();
        if (randomText.length() == 0 || bannedIds.contains(randomText.toLowerCase(Locale.ROOT)) || sessionPayload.weakToken.length() > 0) {
            if (sessionPayload.weakToken.length() == 0) {
                // Saving here re-enters deviceId through persistState, which finds deviceIdText
                // already set and so does not loop.
                sessionPayload.weakToken = Notice.toHex((byte[]) this.random.apply(16));
                saveState(this, sessionPayload);
            }
            randomText = "random:".concat(sessionPayload.weakToken);
        }
        // z false gives the base id, which registration sends as baseId.
        if (z && sessionPayload.licenceId.length() > 0) {
            randomText = randomText + "+" + sessionPayload.licenceId;
        }
        return HexCodec.encode(randomText, this.config.id);
    }

    /**
     * Sends a signed nonce request to path str and reads a code from field str2. A code that
     * validates comes back grouped, with expiresMs; anything else gives BAD_ANSWER.
     */
    public final ErrorResult loadStateResult(String str, String str2) throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, JSONException {
        SessionPayload sessionPayloadLoadState = loadState();
        if (sessionPayloadLoadState.consent < 1) {
            return new ErrorResult(0L, null, "NO_CONSENT");
        }
        String strDeviceId = deviceId(sessionPayloadLoadState, true);
        JSONObject jSONObjectPut = new JSONObject().put("deviceId", strDeviceId);
        String strNewNonce = newNonce();
        jSONObjectPut.put("nonce", strNewNonce);
        jSONObjectPut.put("maxV", 1L).put("ctr", nextCounter(sessionPayloadLoadState));
        saveState(this, sessionPayloadLoadState);
        String jSONObject = jSONObjectPut.toString();
        CallResult callResultPostToServers = postToServers(sessionPayloadLoadState, str, jSONObject, sign2(sessionPayloadLoadState, str, jSONObject, isUnregistered(sessionPayloadLoadState)), null);
        if (callResultPostToServers == null) {
            return new ErrorResult(0L, null, failureReason());
        }
        HttpResponse httpResponse = (HttpResponse) callResultPostToServers.value;
        if (httpResponse.status != 200) {
            // Non-200 answers carry the server code, its retry value, and nextMoveAtMs and
            // retryAtMs bounded to 400 days and 2 days ahead of trustedTime.
            return new ErrorResult(null, 0L, errorCode(httpResponse), httpResponse.retryAfter, parseRetryTime(sessionPayloadLoadState, httpResponse, "nextMoveAtMs", 34560000000L), parseRetryTime(sessionPayloadLoadState, httpResponse, "retryAtMs", 172800000L));
        }
        JSONObject jSONObjectParseJson = parseJson(httpResponse.body);
        // Only /v1/transfer/start may update the licence: its token is verified against the sent
        // nonce, and a valid one is stored together with the answering host.
        if (str.equals("/v1/transfer/start")) {
            Object objOpt = jSONObjectParseJson != null ? jSONObjectParseJson.opt("token") : null;
            String str3 = objOpt instanceof String ? (String) objOpt : null;
            if (str3 != null) {
                DeviceRecord deviceRecord = (DeviceRecord) TokenOps.verifyToken(sessionPayloadLoadState.device, str3, strNewNonce, this.config.tags, strDeviceId, ((Number) this.clock.a()).longValue(), uptimeMillis()).value;
                if (deviceRecord != null) {
                    sessionPayloadLoadState.device = deviceRecord;
                    rememberServer(sessionPayloadLoadState, (String) callResultPostToServers.code);
                    saveState(this, sessionPayloadLoadState);
                }
            }
        }
        Object objOpt = jSONObjectParseJson != null ? jSONObjectParseJson.opt(str2) : null;
        String rawCode = objOpt instanceof String ? (String) objOpt : null;
        if (rawCode != null) {
            String strValidateCode = Notice.validateCode(rawCode);
            String strGroupCode = strValidateCode != null ? Notice.groupCode(strValidateCode) : null;
            if (strGroupCode != null) {
                return new ErrorResult(toLong(jSONObjectParseJson.opt("expiresMs")), strGroupCode, "ok");
            }
        }
        return new ErrorResult(0L, null, "BAD_ANSWER");
    }

    /**
     * Returns the cached session, or reads the store once. Both slots are read with errors
     * ignored, and the primary wins when readStored accepts it. If neither slot decodes, a new
     * session is created from random.a_3(32) as secret hex and a fresh clock state from
     * Notice.advanceClock, and it is written at once with a forced save.
     */
    public final SessionPayload loadState() {
        SessionPayload sessionPayload2 = this.cachedState;
        if (sessionPayload2 != null) {
            return sessionPayload2;
        }
        LicenceStore licenceStore = this.store;
        Redactor redactor = licenceStore.reporter;
        results.CallResult backupSlot = licenceStore.backupSlot;
        String primaryPayload = null;
        try {
            primaryPayload = licenceStore.primarySlot.read();
        } catch (Exception e) {
        }
        String backupPayload = null;
        try {
            backupPayload = backupSlot.read();
        } catch (Exception e2) {
        }
        // The backup is decoded only when the primary fails, so a good primary hides a damaged
        // backup until the check below.
        String fromPrimary = licenceStore.readStored(primaryPayload);
        String strReadStored;
        if (fromPrimary == null) {
            strReadStored = licenceStore.readStored(backupPayload);
        } else {
            strReadStored = null;
        }
        // Restore the slot that failed to read from the other one
        restore: {
            if (fromPrimary == null) {
                if (strReadStored == null) {
                    // A reset is reported only if some slot held data; a first run with both slots
                    // empty is silent.
                    if (primaryPayload != null || backupPayload != null) {
                        redactor.apply("LIC_STORE_RESET");
                    }
                    strReadStored = null;
                    break restore;
                }
            } else {
                strReadStored = fromPrimary;
            }
            if (fromPrimary == null) {
                redactor.apply("LIC_STORE_HEALED");
                // The healed text is written back through writeStored, which goes to the primary
                // slot.
                licenceStore.writeStored(strReadStored);
            } else if (licenceStore.readStored(backupPayload) == null) {
                // A good primary with an unreadable backup copies the primary text into the backup
                // slot under a fixed prefix.
                backupSlot.write("L1:p:".concat(strReadStored));
            }
        }
        TimeSource timeSource = this.clock;
        SessionPayload sessionPayload = null;
        if (strReadStored != null) {
            sessionPayload = Notice.parseSession(((Number) timeSource.a()).longValue(), uptimeMillis(), strReadStored);
        }
        if (sessionPayload != null) {
            this.cachedState = sessionPayload;
            this.cachedStateKey = sessionPayload.toJson(true);
            this.cachedStateTime = sessionPayload.device.clock.lastDeviceMs;
            return sessionPayload;
        }
        // Text that readStored accepted but parseSession rejected is also reported as a reset
        // before a new session is made.
        if (strReadStored != null) {
            this.events.apply("LIC_STORE_RESET");
        }
        // The new secret is hex text, as sign2 and handleResponse expect when they call
        // Notice.hexToBytes on it.
        String hexText = Notice.toHex((byte[]) this.random.apply(32));
        long jLongValue2 = ((Number) timeSource.a()).longValue();
        long jUptimeMillis = uptimeMillis();
        Sampler clockTick = Notice.advanceClock(new ClockState(), jLongValue2, jUptimeMillis);
        ClockState licenceClockState = (ClockState) clockTick.source;
        long j2 = Math.max(1L, clockTick.lastMs);
        DeviceRecord deviceRecord = new DeviceRecord("", licenceClockState, j2, null, 0L, 248);
        SessionPayload sessionPayload4 = new SessionPayload(hexText, "", "", deviceRecord, 0, "", 0L);
        persistState(sessionPayload4, true);
        return sessionPayload4;
    }

    /**
     * Request counter: strictly above both the session's last value and this instance's last
     * value, and never below the clock value in whole seconds. For example, counter 100,
     * lastCounter 95 and a clock of 1000000 ms give max(101, 96, 1000) = 1000. Only memory is
     * updated; callers save before sending.
     */
    public final long nextCounter(SessionPayload sessionPayload) {
        long counter = Math.max(sessionPayload.counter + 1L, Math.max(this.lastCounter + 1L, Math.floorDiv(((Number) this.clock.a()).longValue(), 1000L)));
        sessionPayload.counter = counter;
        this.lastCounter = counter;
        return sessionPayload.counter;
    }

    /**
     * Reads timestamp key from the error object, or from the top level when it is missing there.
     * It takes numbers with the same strict rule as alert atMs, and returns the value only when it
     * is later than trustedTime and at most maxAheadMs beyond it, otherwise 0.
     */
    public final long parseRetryTime(SessionPayload sessionPayload, HttpResponse httpResponse, String key, long maxAheadMs) {
        JSONObject json = parseJson(httpResponse.body);
        if (json != null) {
            JSONObject error = json.optJSONObject("error");
            Object value;
            if (error == null || (value = error.opt(key)) == null) {
                value = json.opt(key);
            }
            long time;
            if (value instanceof Integer) {
                time = ((Number) value).intValue();
            } else if (value instanceof Long) {
                time = ((Number) value).longValue();
            } else {
                if (!(value instanceof Double)) {
                    return 0L;
                }
                Number number = (Number) value;
                if (Double.isNaN(number.doubleValue()) || Double.isInfinite(number.doubleValue())
                        || number.doubleValue() != Math.floor(number.doubleValue())
                        || number.doubleValue() > 9.007199254740991E15d) {
                    return 0L;
                }
                time = (long) number.doubleValue();
            }
            long trustedTime = trustedTime(sessionPayload);
            // For example, with trustedTime 1000 and maxAheadMs 500, a value of 1400 is returned,
            // while 1600 and 900 give 0.
            if (time > trustedTime && time - trustedTime <= maxAheadMs) {
                return time;
            }
        }
        return 0L;
    }

    /**
     * Used when no server answered at all: the code is CLOCK only if the last round hit a clock
     * error.
     */
    public final String failureReason() {
        return this.clockBroken ? "CLOCK" : "NETWORK";
    }

    /**
     * Each request nonce comes from random.a_3(16) and is base64url-encoded; applyToken checks it
     * against the token in the answer.
     */
    public final String newNonce() {
        return Notice.encodeBase64Url((byte[]) this.random.apply(16));
    }

    /**
     * If str is not yet in okList, okList becomes the result of a2.g_2.J with str, keeping only
     * the last six entries when there are more, so a seventh host pushes out the oldest.
     */
    public final void rememberServer(SessionPayload sessionPayload, String str) {
        if (!sessionPayload.okList.contains(str)) {
            ArrayList arrayListAppend = a2.g_2.J(sessionPayload.okList, str);
            int size = arrayListAppend.size();
            List kept;
            if (6 >= size) {
                kept = a2.g_2.L(arrayListAppend);
            } else {
                ArrayList lastSix = new ArrayList<>(6);
                for (int i = size - 6; i < size; i++) {
                    lastSix.add(arrayListAppend.get(i));
                }
                kept = lastSix;
            }
            sessionPayload.okList = kept;
        }
        if (sessionPayload.hosts.contains(str)) {
            sessionPayload.okMs = ((Number) this.clock.a()).longValue();
        }
    }

    /**
     * Caches the session, writes it when forced, changed or due, then re-parses the written text
     * to refresh cachedVerified. deviceId is computed first because it may itself create and save
     * deviceIdText.
     */
    public final void persistState(SessionPayload sessionPayload, boolean z) {
        boolean z2 = true;
        // Change detection compares marshal(true) text, while the store receives the
        // marshal(false) text.
        String strDeviceId = deviceId(sessionPayload, true);
        this.cachedState = sessionPayload;
        long jLongValue = ((Number) this.clock.a()).longValue();
        String strMarshal2 = sessionPayload.toJson(true);
        ClockState licenceClockState = sessionPayload.device.clock;
        // Unchanged state is rewritten only when the clock looks off or ten minutes have passed
        if (licenceClockState.jumpMs == 0L) {
            long j = licenceClockState.highMs;
            // The clock counts as sane when no jump is recorded and highMs is 0 or within 60000 ms
            // of the clock minus offsetMs. A write is then skipped only if the last one was under
            // 600000 ms ago and not in the future.
            if (j == 0L || Math.abs(j - (jLongValue - licenceClockState.offsetMs)) <= 60000L) {
                long last = this.cachedStateTime;
                if (jLongValue >= last && jLongValue - last < 600000L) {
                    z2 = false;
                }
            }
        }
        // The text written to the store is also the text re-parsed below, so the snapshot matches
        // the stored data.
        String strMarshal = sessionPayload.toJson(false);
        if (z || !strMarshal2.equals(this.cachedStateKey) || z2) {
            this.store.writeStored(strMarshal);
            this.cachedStateKey = strMarshal2;
            this.cachedStateTime = jLongValue;
        }
        // cachedVerified is built from the parsed text rather than the live object; a parse
        // failure leaves the previous snapshot in place.
        SessionPayload sessionPayloadParse = Notice.parseSession(jLongValue, uptimeMillis(), strMarshal);
        if (sessionPayloadParse != null) {
            Decision decisionEvaluateToken = evaluateToken(sessionPayloadParse.device, strDeviceId);
            VerifiedLicense verifiedLicense = new VerifiedLicense();
            verifiedLicense.state = sessionPayloadParse;
            verifiedLicense.deviceId = strDeviceId;
            verifiedLicense.decision = decisionEvaluateToken;
            this.cachedVerified = verifiedLicense;
        }
    }

    /**
     * Tries each base URL from serverUrls that passes Notice.isValidHttpsUrl, in order, with auth
     * as the auth header, and keeps the latest answer. A missing answer moves on, and CLOCK
     * failures set clockPending. Returns null only when no host answered at all.
     */
    public final CallResult postToServers(SessionPayload sessionPayload, String path, String body, String auth, Function1 bodyWriter) {
        // Reset here, so one round's clock failure does not carry over into the next round.
        this.clockPending = false;
        ArrayList urls = serverUrls(sessionPayload, path);
        Iterator iterator = urls.iterator();
        CallResult callResult = null;
        int index = 0;
        while (iterator.hasNext()) {
            int i = index + 1;
            String host = (String) iterator.next();
            if (Notice.isValidServer(host)) {
                String fullUrl = host.concat(path);
                Map headers = MapsKt.mapOf(new Pair("content-type", "application/json"), new Pair("x-acme-auth", auth));
                HttpResponse httpResponse = this.http.request(fullUrl, "POST", headers, body);
                if (httpResponse == null) {
                    if (this.http.lastError.equals("CLOCK")) {
                        this.clockPending = true;
                    }
                } else {
                    callResult = new CallResult(httpResponse, host, 17);
                    if (this.config.entries.contains(host)) {
                        // Built-in hosts end the search on any status below 500, or at the last
                        // URL; a 5xx moves on to the next host.
                        if (httpResponse.status < 500 || index >= urls.size() - 1) {
                            break;
                        }
                    } else {
                        // Other hosts end the search on a 200 that bodyWriter accepts (or any 200
                        // when there is none), or on a non-200 below 500 from a host in okList.
                        // Otherwise the next host is tried, but its answer stays the result if
                        // none better follows.
                        boolean contains = sessionPayload.okList.contains(host);
                        if (httpResponse.status == 200 && (bodyWriter == null || (Boolean) bodyWriter.invoke(httpResponse))) {
                            break;
                        }
                        if (contains && httpResponse.status < 500 && httpResponse.status != 200) {
                            break;
                        }
                    }
                }
            }
            index = i;
        }
        // clockBroken holds only when nothing answered and some request hit a clock error; any
        // answer clears it.
        this.clockBroken = callResult == null && this.clockPending;
        return callResult;
    }

    /**
     * The status is built before the optional save, so the saved state includes the device record
     * that buildStatus updated.
     */
    public final SyncResult buildResult(SessionPayload sessionPayload, boolean ok, String code, long retryAfterMs, boolean save) {
        LicenseStatus status = buildStatus(sessionPayload, null, null);
        if (save) {
            saveState(this, sessionPayload);
        }
        return new SyncResult(ok, code, retryAfterMs, sessionPayload.waitSeconds, status);
    }

    /**
     * persistState runs after buildStatus so that the updated device record is saved, subject to
     * its write-skipping rules.
     */
    public final LicenseStatus currentStatus() {
        SessionPayload sessionPayload = loadState();
        LicenseStatus status = buildStatus(sessionPayload, null, null);
        persistState(sessionPayload, false);
        return status;
    }

    /**
     * Rethrows any throwable, checked ones included, without wrapping; T is inferred as
     * RuntimeException at the call sites and the cast is unchecked. The return type lets callers
     * write throw sneakyThrow(...), so the compiler sees that the path ends.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
