/*
 * Reads one JSON value starting at pos, with parseValue choosing a branch by the first character
 * and recursing for object members and array elements. The public pos field is the single cursor:
 * next, expect and digits advance it and every branch leaves it just past what it consumed.
 * parseValue skips no whitespace before or after a value, so the caller must skip leading
 * whitespace first and check the end itself. JSONException from org.json is rethrown as
 * JsonParseException, so callers catch only one type.
 */
package app.licence2;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Strict JSON (RFC 8259) reader for signed payloads: objects become JSONObject (a repeated key is an error), arrays
 * JSONArray, whole numbers Integer, Long or BigInteger, other numbers Double (BigDecimal beyond double range).
 * The caller checks that pos reached the end of the text.
 */
public final class JsonParser {
    /**
     * After a successful parseValue this is the index just past the value; after a throw it is
     * wherever the failure was found.
     */
    public int pos;
    public final String text;

    public JsonParser(int pos, String text) {
        this.pos = pos;
        this.text = text;
    }

    public void skipWhitespace() {
        while (pos < text.length() && " \t\r\n".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
    }

    public Object parseValue() {
        // Whitespace at pos is not skipped here: for "  1" with pos 0 the space falls through to
        // parseNumber, which throws "bad value at 0".
        if (pos >= text.length()) {
            throw new JsonParseException("end of input");
        }
        char c = text.charAt(pos);
        try {
            if (c == '{') {
                pos++;
                JSONObject object = new JSONObject();
                skipWhitespace();
                if (next('}')) {
                    return object;
                }
                do {
                    skipWhitespace();
                    String key = parseString();
                    skipWhitespace();
                    expect(':');
                    skipWhitespace();
                    // The check runs before the value is parsed, so a repeated key fails even when
                    // its value would also be malformed.
                    if (object.has(key)) {
                        throw new JsonParseException("repeated key");
                    }
                    object.put(key, parseValue());
                    skipWhitespace();
                } while (next(','));
                expect('}');
                return object;
            }
            if (c == '[') {
                pos++;
                JSONArray array = new JSONArray();
                skipWhitespace();
                if (next(']')) {
                    return array;
                }
                do {
                    skipWhitespace();
                    array.put(parseValue());
                    skipWhitespace();
                } while (next(','));
                expect(']');
                return array;
            }
        } catch (org.json.JSONException e) {
            throw new JsonParseException(e.getMessage());
        }
        if (c == '"') {
            return parseString();
        }
        // Literals match by prefix, so "trueX" gives true with pos at X, and the caller's
        // end-of-text check rejects the rest.
        if (text.startsWith("true", pos)) {
            pos += 4;
            return Boolean.TRUE;
        }
        if (text.startsWith("false", pos)) {
            pos += 5;
            return Boolean.FALSE;
        }
        if (text.startsWith("null", pos)) {
            pos += 4;
            return JSONObject.NULL;
        }
        return parseNumber();
    }

    private boolean next(char c) {
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!next(c)) {
            throw new JsonParseException("expected " + c + " at " + pos);
        }
    }

    private String parseString() {
        expect('"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (pos >= text.length()) {
                throw new JsonParseException("open string");
            }
            char c = text.charAt(pos++);
            if (c == '"') {
                return sb.toString();
            }
            // Only raw characters below 0x20 are rejected; DEL and non-ASCII characters pass
            // unchanged.
            if (c < 0x20) {
                throw new JsonParseException("control character");
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            if (pos >= text.length()) {
                throw new JsonParseException("open escape");
            }
            char e = text.charAt(pos++);
            int i = "\"\\/bfnrt".indexOf(e);
            if (i >= 0) {
                sb.append("\"\\/\b\f\n\r\t".charAt(i));
            } else if (e == 'u' && pos + 4 <= text.length() && text.substring(pos, pos + 4).matches("[0-9a-fA-F]{4}")) {
                sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                pos += 4;
            } else {
                throw new JsonParseException("bad escape");
            }
        }
    }

    private Object parseNumber() {
        int start = pos;
        // A leading 0 is taken alone: for "012" this returns 0 and leaves "12" unread.
        next('-');
        if (!next('0')) {
            if (!digits()) {
                throw new JsonParseException("bad value at " + start);
            }
        }
        boolean whole = true;
        if (next('.')) {
            whole = false;
            if (!digits()) {
                throw new JsonParseException("bad fraction");
            }
        }
        if (next('e') || next('E')) {
            whole = false;
            // The exponent sign is optional and may be + or -, but not both.
            if (!next('+')) {
                next('-');
            }
            if (!digits()) {
                throw new JsonParseException("bad exponent");
            }
        }
        String s = text.substring(start, pos);
        if (whole) {
            BigInteger value = new BigInteger(s);
            // 2147483647 has bitLength 31 and gives Integer, while 2147483648 has 32 and gives
            // Long; the bitLength of -2147483648 is 31, so it stays Integer.
            if (value.bitLength() < 32) {
                return value.intValue();
            }
            return value.bitLength() < 64 ? (Object) value.longValue() : value;
        }
        double d = Double.parseDouble(s);
        // "1e400" overflows double to infinity, so the exact text is kept as BigDecimal.
        return Double.isInfinite(d) ? (Object) new BigDecimal(s) : (Object) d;
    }

    /**
     * Returns true only when at least one digit was consumed.
     */
    private boolean digits() {
        int start = pos;
        while (pos < text.length() && text.charAt(pos) >= '0' && text.charAt(pos) <= '9') {
            pos++;
        }
        return pos > start;
    }
}
