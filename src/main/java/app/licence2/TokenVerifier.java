/*
 * Verifies a compact signed licence token and turns its JSON payload into a TokenPayload wrapped
 * in a result.CallResult. parseToken splits the token on dots, checks the SPK1 header, and decodes
 * the base64url payload and each keyId~signature part. It then calls verifySignatures over the
 * bytes of "SPK1." plus the encoded payload. Only once a signature verifies does it parse the
 * payload strictly, range-check every field with toSafeLong and isSafeToken, and apply the device
 * binding or the reserve-signature rule. Every failure returns a CallResult with no value and a
 * TOKEN_ error code.
 */
package app.licence2;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public abstract class TokenVerifier {
    public static final int[] spkiHeader = new int[]{0x30, 0x59, 0x30, 0x13, 0x06, 0x07, 0x2a, 0x86, 0x48, 0xce, 0x3d, 0x02, 0x01, 0x06, 0x08, 0x2a, 0x86, 0x48, 0xce, 0x3d, 0x03, 0x01, 0x07, 0x03, 0x42, 0x00};
    public static final BigInteger curvePrime = new BigInteger("ffffffff00000001000000000000000000000000ffffffffffffffffffffffff", 16);
    public static final BigInteger curveB = new BigInteger("5ac635d8aa3a93e7b3ebbd55769886bc651d06b0cc53b0f63bce3c3e27d2604b", 16);

    /**
     * Checks each (keyId, signature) pair against the pinned keys and collects the roles whose
     * keys produced a valid signature. A keyId with no pinned key is skipped. A key whose role is
     * not allowed sets roleRejected and is skipped. A keyId that has already verified is not
     * checked again. The result counts as verified when any role was collected, and it also
     * carries the reserve count and both flags.
     */
    public static SignatureCheck verifySignatures(byte[] data, ArrayList signatures, ArrayList keys, Set allowed) {
        h2.d_2.e(allowed, "allowed");
        HashSet roles = new HashSet();
        HashSet verifiedKeys = new HashSet();
        int size = signatures.size();
        int reserveCount = 0;
        boolean roleRejected = false;
        boolean keyMatched = false;
        for (int i = 0; i < size; i++) {
            z1.a_2 pair = (z1.a_2) signatures.get(i);
            String keyId = (String) pair.e;
            byte[] raw = (byte[]) pair.f;
            PinnedKey trustedKey = null;
            int keyCount = keys.size();
            // The first pinned key whose host equals the keyId wins; later keys with the same host
            // are never tried.
            for (int j = 0; j < keyCount; j++) {
                PinnedKey candidate = (PinnedKey) keys.get(j);
                if (candidate.host.equals(keyId)) {
                    trustedKey = candidate;
                    break;
                }
            }
            if (trustedKey == null) {
                continue;
            }

            String role = trustedKey.pin;
            if (!allowed.contains(role)) {
                roleRejected = true;
                continue;
            }
            // A keyId that has already passed is not verified again, so reserveCount counts
            // distinct keys. Two signatures from one reserve key give 1.
            if (!verifiedKeys.contains(keyId)) {
                PublicKey publicKey = trustedKey.publicKey;
                h2.d_2.e(raw, "raw");
                int length = raw.length;
                byte[] digest = null;
                // Only 64-byte signatures are accepted, read as two 32-byte halves r and s. Any
                // other length leaves digest null, and the signature then fails.
                if (length != 64) {
                    digest = null;
                } else {
                    // Raw r||s signature re-encoded as a DER SEQUENCE of two INTEGERs.
                    byte[] byteVectorDer = toDerInteger(a2.f_2.b0(raw, 0, 32));
                    byte[] byteVectorDer2 = toDerInteger(a2.f_2.b0(raw, 32, 64));
                    byte[] seq = a2.f_2.c0(byteVectorDer, byteVectorDer2);
                    // The length fits one byte because each DER integer is at most 35 bytes and
                    // seq at most 70; for example, 34 + 34 gives the header 48, 68.
                    byte[] header = new byte[]{48, (byte) seq.length};
                    digest = a2.f_2.c0(header, seq);
                }

                boolean isValid = false;
                if (digest != null) {
                    // Any provider, key or format error counts as an invalid signature and does
                    // not propagate.
                    try {
                        Signature sig = Signature.getInstance("SHA256withECDSA");
                        sig.initVerify(publicKey);
                        sig.update(data);
                        isValid = sig.verify(digest);
                    } catch (Exception unused) {
                    }
                }

                if (isValid) {
                    verifiedKeys.add(keyId);
                    roles.add(role);
                    if (role.equals("reserve")) {
                        reserveCount++;
                    }
                }
            }
            // Set once any pinned key with an allowed role was found, whether its signature
            // verified or not. parseToken uses it to report TOKEN_SIGNATURE.
            keyMatched = true;
        }
        return new SignatureCheck(!roles.isEmpty(), roles, reserveCount, roleRejected, keyMatched);
    }

    /**
     * Converts a JSON number to a non-negative Long that a double can hold exactly, below 2^53,
     * and returns null otherwise. An Integer needs only to be non-negative. Long, BigDecimal and
     * BigInteger values must lie in [0, 2^53). A Double must be whole: 3.0 gives 3 but 3.5 gives
     * null. Any other type, such as Float or Short, gives null.
     */
    public static final Long toSafeLong(Object obj) {
        if (obj instanceof Integer) {
            Number number = (Number) obj;
            if (number.intValue() >= 0) {
                return Long.valueOf(number.intValue());
            }
        } else {
            long j = 0;
            if (obj instanceof Long) {
                long longValue = ((Number) obj).longValue();
                if (0 <= longValue && longValue < 9007199254740992L) {
                    return (Long) obj;
                }
            } else {
                BigInteger bigIntegerValue = null;
                if (obj instanceof Double) {
                    Number number = (Number) obj;
                    if (number.doubleValue() >= 0.0d && number.doubleValue() <= 9.007199254740991E15d) {
                        Double d = (Double) obj;
                        double doubleValue = d.doubleValue();
                        double floor = Math.floor(number.doubleValue());
                        if (doubleValue != floor) {
                            return null;
                        }
                        if (!Double.isInfinite(number.doubleValue())) {
                            return Long.valueOf((long) number.doubleValue());
                        }
                    }
                } else if (obj instanceof BigDecimal) {
                    try {
                        // longValueExact throws on a fractional part or on overflow; the catch
                        // below turns that into null, so 3.5 is rejected and 3.0 passes.
                        j = ((BigDecimal) obj).longValueExact();
                        if (0 <= j && j < 9007199254740992L) {
                            return Long.valueOf(j);
                        }
                    } catch (ArithmeticException unused) {
                    }
                } else if (obj instanceof BigInteger) {
                    BigInteger bigInteger = (BigInteger) obj;
                    // bitLength of 53 or less means the value is below 2^53.
                    if (bigInteger.signum() >= 0 && bigInteger.bitLength() <= 53) {
                        bigIntegerValue = bigInteger;
                    }

                    if (bigIntegerValue != null) {
                        return Long.valueOf(bigIntegerValue.longValue());
                    }
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Encodes an unsigned big-endian integer as a DER INTEGER. Leading zero bytes are stripped,
     * keeping at least one byte, and a zero byte is put back in front when the top bit is set, so
     * the value stays positive. For example, {0x00, 0x80} becomes 02 02 00 80 and {0x00, 0x00}
     * becomes 02 01 00. An empty array throws ArrayIndexOutOfBoundsException at the bytes[start]
     * read.
     */
    public static final byte[] toDerInteger(byte[] bytes) {
        int length = bytes.length;
        int start = 0;
        while (start < length - 1) {
            if (bytes[start] != 0) {
                break;
            }
            start++;
        }

        int pad = (bytes[start] & 128) != 0 ? 1 : 0;
        int contentLength = (bytes.length - start) + pad;
        byte[] der = new byte[contentLength + 2];
        der[0] = 2;
        // Short-form length byte, enough here because the 32-byte halves give at most 33 content
        // bytes.
        der[1] = (byte) contentLength;
        System.arraycopy(bytes, start, der, pad + 2, bytes.length - start);
        return der;
    }

    /**
     * True when value has 1 to maxLength characters, each an ASCII letter, a digit, '-' or '_'. So
     * isSafeToken(24, "key_1") is true, while an empty string or "a.b" is false.
     */
    public static final boolean isSafeToken(int maxLength, String value) {
        if (value.length() <= 0 || value.length() > maxLength) {
            return false;
        }

        for (int i = 0; i < value.length(); i++) {
            char charAt = value.charAt(i);
            if (('0' <= charAt && charAt < ':') || (('A' <= charAt && charAt < '[') || ('a' <= charAt && charAt < '{') || charAt == '-' || charAt == '_')) {
            } else {
                return false;
            }
        }

        return true;
    }

    public static final result.CallResult parseToken(String token, String deviceId, ArrayList keys) {
        h2.d_2.e(token, "token");
        if (token.length() == 0) {
            return new result.CallResult(null, "TOKEN_FORMAT", 18);
        }
        if (token.length() > 2048) {
            return new result.CallResult(null, "TOKEN_TOO_LONG", 18);
        }

        // The token needs the SPK1 header, the payload and one to four signature parts, so it must
        // split into 3 to 6 parts.
        List parts = l2.e_2.s0(token, new char[]{'.'});
        if (parts.size() < 3 || parts.size() > 6) {
            return new result.CallResult(null, "TOKEN_FORMAT", 18);
        }
        if (!h2.d_2.a(parts.get(0), "SPK1")) {
            return new result.CallResult(null, "TOKEN_FORMAT", 18);
        }

        // An undecodable or empty payload fails here, before any signature work.
        byte[] decodeBase64Url = Base64Url.decode((String) parts.get(1));
        if (decodeBase64Url == null || decodeBase64Url.length == 0) {
            return new result.CallResult(null, "TOKEN_FORMAT", 18);
        }

        ArrayList signatures = new ArrayList();
        int size = parts.size();
        for (int i = 2; i < size; i++) {
            String part = (String) parts.get(i);
            // The '~' must be at index 1 or later, so that the keyId is non-empty; any smaller
            // result rejects the token.
            int separator = l2.e_2.k0(part, '~', 6);
            if (separator <= 0) {
                return new result.CallResult(null, "TOKEN_FORMAT", 18);
            }
            String keyId = part.substring(0, separator);
            h2.d_2.d(keyId, "substring(...)");
            String encodedSignature = part.substring(separator + 1);
            h2.d_2.d(encodedSignature, "substring(...)");
            byte[] signature = Base64Url.decode(encodedSignature);
            // A single bad part fails the whole token. The keyId must be 1 to 24 safe characters,
            // and the signature must decode to at least one byte.
            if (!isSafeToken(24, keyId) || signature == null || signature.length == 0) {
                return new result.CallResult(null, "TOKEN_FORMAT", 18);
            }
            signatures.add(new z1.a_2(keyId, signature));
        }

        // What is signed is the header plus the payload text exactly as encoded, not the decoded
        // JSON, so a re-encoding of the same payload would not verify.
        String prefix = "SPK1." + ((String) parts.get(1));

        byte[] bytes = prefix.getBytes(l2.a_2.b);
        h2.d_2.d(bytes, "getBytes(...)");
        // Only signatures from keys whose role is in ServiceSets.basicServices count.
        SignatureCheck signatureCheck = verifySignatures(bytes, signatures, keys, ServiceSets.basicServices);
        if (!signatureCheck.verified) {
            // TOKEN_SIGNATURE when an allowed key was found but nothing verified, else
            // TOKEN_KEY_ROLE when a known key had a disallowed role, else TOKEN_UNKNOWN_KEY.
            String code = "TOKEN_".concat(signatureCheck.keyMatched ? "SIGNATURE" : signatureCheck.roleRejected ? "KEY_ROLE" : "UNKNOWN_KEY");
            h2.d_2.e(code, "code");
            return new result.CallResult(null, code, 18);
        }

        // Every decoded byte must be printable ASCII, 32 to 126. Bytes are signed, so any
        // non-ASCII byte is negative and is rejected along with control characters.
        for (byte b : decodeBase64Url) {
            if (b < 32 || b > 126) {
                return new result.CallResult(null, "TOKEN_PAYLOAD", 18);
            }
        }

        String json = new String(decodeBase64Url, l2.a_2.b);
        JSONObject payload = null;
        try {
            // Exactly one JSON value is parsed. Trailing non-whitespace leaves pos short of the
            // end and discards the result, and nesting deep enough to overflow the stack counts as
            // a parse error.
            JsonParser jsonParser = new JsonParser(0, json);
            jsonParser.skipWhitespace();
            Object parsed = jsonParser.parseValue();
            jsonParser.skipWhitespace();
            if (jsonParser.pos != json.length()) {
                parsed = null;
            }

            if (parsed instanceof JSONObject) {
                payload = (JSONObject) parsed;
            }
        } catch (JsonParseException | StackOverflowError unused) {
        }
        if (payload == null) {
            return new result.CallResult(null, "TOKEN_PAYLOAD", 18);
        }
        // v must be a JSON number equal to 1; 2, 0 or 1.5 give TOKEN_VERSION, and a string such as
        // "1" gives TOKEN_PAYLOAD.
        Object opt = payload.opt("v");
        if (!(opt instanceof Number)) {
            return new result.CallResult(null, "TOKEN_PAYLOAD", 18);
        }
        Long version = toSafeLong(opt);
        if (version == null || version.longValue() < 1 || version.longValue() > 1) {
            return new result.CallResult(null, "TOKEN_VERSION", 18);
        }
        Object optLid = payload.opt("lid");
        String licenceId = optLid instanceof String ? (String) optLid : null;
        Object optDev = payload.opt("dev");
        String device = optDev instanceof String ? (String) optDev : null;
        Object optPlat = payload.opt("plat");
        String platform = optPlat instanceof String ? (String) optPlat : null;
        Object optKind = payload.opt("kind");
        String kind = optKind instanceof String ? (String) optKind : null;
        Object optSt = payload.opt("st");
        String status = optSt instanceof String ? (String) optSt : null;
        Object optN = payload.opt("n");
        String n;
        if (!(optN instanceof String)) {
            n = null;
        } else {
            n = (String) optN;
        }

        // All six string fields must be present as strings; n may still be empty here and is
        // checked at the end of the chain below.
        if (licenceId == null || device == null || platform == null || kind == null || status == null || n == null) {
            return new result.CallResult(null, "TOKEN_PAYLOAD", 18);
        }
        // The five numeric fields must be JSON numbers before conversion, so a numeric string such
        // as "5" is rejected.
        for (String field : new String[]{"ent", "iat", "exp", "pg", "eg"}) {
            if (!(payload.opt(field) instanceof Number)) {
                return new result.CallResult(null, "TOKEN_PAYLOAD", 18);
            }
        }

        Long ent = toSafeLong(payload.opt("ent"));
        Long iat = toSafeLong(payload.opt("iat"));
        Long exp = toSafeLong(payload.opt("exp"));
        Long pg = toSafeLong(payload.opt("pg"));
        Long eg = toSafeLong(payload.opt("eg"));
        if (ent == null || iat == null || exp == null || pg == null || eg == null) {
            return new result.CallResult(null, "TOKEN_PAYLOAD", 18);
        }
        // licenceId must be 1 to 40 safe characters and device exactly 32 characters. The loop
        // then requires each device character to be 0-9 or a-f.
        if (!(isSafeToken(40, licenceId) && device.length() == 32)) {
            return new result.CallResult(null, "TOKEN_PAYLOAD", 18);
        }

        int i2 = 0;
        while (true) {
            if (i2 >= device.length()) {
                // In order, any failure giving TOKEN_PAYLOAD: platform has 1 to 16 safe
                // characters; kind is trial, year or life; st is ok, revoked or eos. Then pg ≤
                // 5184000000 and eg ≤ 2592000000, and ent is 0 for life and non-zero otherwise.
                // iat is non-zero, exp ≥ iat, and exp − iat ≤ 34560000000. An eos token needs the
                // all-zero device, kind life and pg = eg = 0, while any other token must not use
                // that device. Finally, n is empty or has 1 to 44 safe characters.
                result.CallResult callResult = !isSafeToken(16, platform) ? new result.CallResult(null, "TOKEN_PAYLOAD", 18) : (kind.equals("trial") || kind.equals("year") || kind.equals("life")) ? (status.equals("ok") || status.equals("revoked") || status.equals("eos")) ? (pg.longValue() > 5184000000L || eg.longValue() > 2592000000L) ? new result.CallResult(null, "TOKEN_PAYLOAD", 18) : (kind.equals("life") ? ent.longValue() != 0 : ent.longValue() == 0) ? new result.CallResult(null, "TOKEN_PAYLOAD", 18) : (iat.longValue() == 0 || exp.longValue() < iat.longValue()) ? new result.CallResult(null, "TOKEN_PAYLOAD", 18) : (exp.longValue() - iat.longValue() > 34560000000L) ? new result.CallResult(null, "TOKEN_PAYLOAD", 18) : (!status.equals("eos") || (device.equals("00000000000000000000000000000000") && kind.equals("life") && pg.longValue() == 0 && eg.longValue() == 0)) ? (status.equals("eos") || !device.equals("00000000000000000000000000000000")) ? (n.length() <= 0 || isSafeToken(44, n)) ? new result.CallResult(new TokenPayload(version.intValue(), licenceId, device, platform, kind, status, ent.longValue(), iat.longValue(), exp.longValue(), pg.longValue(), eg.longValue(), n), "ok", 18) : new result.CallResult(null, "TOKEN_PAYLOAD", 18) : new result.CallResult(null, "TOKEN_PAYLOAD", 18) : new result.CallResult(null, "TOKEN_PAYLOAD", 18) : new result.CallResult(null, "TOKEN_PAYLOAD", 18) : new result.CallResult(null, "TOKEN_PAYLOAD", 18);

                // "eos" tokens need at least two reserve-key signatures; all others must be bound to this device.
                TokenPayload tokenPayload = (TokenPayload) callResult.value;
                if (callResult.hasValue()) {
                    h2.d_2.b(tokenPayload);
                    String payloadDevice = tokenPayload.device;
                    if (tokenPayload.status.equals("eos")) {
                        // reserveCount counts distinct verified keys with the reserve role, so one
                        // reserve key signing twice still fails here.
                        if (signatureCheck.reserveCount < 2) {
                            return new result.CallResult(null, "TOKEN_KEY_ROLE", 18);
                        }
                    } else if (payloadDevice.equals("00000000000000000000000000000000") || !payloadDevice.equals(deviceId)) {
                        return new result.CallResult(null, "TOKEN_DEVICE", 18);
                    }
                }
                return callResult;
            }

            char charAt = device.charAt(i2);
            if (!(('0' <= charAt && charAt < ':') || ('a' <= charAt && charAt < 'g'))) {
                break;
            }
            i2++;
        }

        // Reached only when a device character falls outside 0-9 and a-f, so uppercase hex such as
        // 'A' is rejected.
        return new result.CallResult(null, "TOKEN_PAYLOAD", 18);
    }
}
