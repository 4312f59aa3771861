/*
 * Static helpers that strip identifying data from URLs and log text. An origin is reduced to its
 * scheme plus a short SHA-256 prefix of host and port, query parameters and path segments are
 * masked, and redact passes free text through a fixed sequence of regex replacements. Several of
 * those replacements take their text from Redactor instances, and MAC matches from a
 * ResponseTransform. The patterns and sets are shared static constants, and the methods keep no
 * state between calls.
 */
package app.licence2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/** Origin hashing and log redaction for URLs and free-form text. */
public abstract class UrlRedactor {
    public static final Set sensitiveKeys = SetsKt.setOf(new String[]{"username", "user", "password", "pass", "pwd", "token", "auth", "key", "apikey", "api_key", "signature", "sig", "cookie", "authorization", "secret", "access_token", "auth_token", "wmsauthsign", "mac", "play_token", "sn", "device_id", "device_id2", "serial"});

    /**
     * Matches six or more hex pairs joined by one repeated separator (colon, hyphen or %3A,
     * enforced by backreference \1) and not followed by another hex digit; aa:bb:cc:dd:ee:ff
     * matches, but mixed separators do not.
     */
    public static final Regex macPattern = new Regex("(?i)[0-9a-f]{2}(:|-|%3A)[0-9a-f]{2}(?:\\1[0-9a-f]{2}){4,}(?![0-9a-f])");

    /**
     * A path segment equal to one of these, ignoring case, makes redactPath mask the two segments
     * after it.
     */
    public static final Set liveCategories = SetsKt.setOf(new String[]{"live", "movie", "series", "timeshift"});

    public static final Regex urlPattern = new Regex("https?://[^\\s\"'<>)\\]}]+");
    public static final Regex resolveHostPattern = new Regex("(?i)(resolve host\\s*)\"[^\"]*\"");
    /**
     * Matches a dotted host name followed by a slash and then an IPv4 address or an IPv6-like hex
     * and colon run.
     */
    public static final Regex hostPortPattern = new Regex("\\b[A-Za-z0-9-]+(?:\\.[A-Za-z0-9-]+)+/(?:\\d{1,3}(?:\\.\\d{1,3}){3}|[0-9a-fA-F]*:[0-9a-fA-F:.]*)");
    public static final Regex hostnamePattern = new Regex("(?i)(hostname\\s+)\\S+(\\s+not verified)");
    public static final Regex certPattern = new Regex("(?i)(certificate for\\s*<?)[^>\\s]+(>?)");
    public static final Regex altNamesPattern = new Regex("(?i)(alternative names:\\s*)\\[[^\\]]*]");
    public static final Regex ipPattern = new Regex("\\b\\d{1,3}(?:\\.\\d{1,3}){3}(?::\\d{1,5})?");
    public static final Regex ipv6Pattern = new Regex("\\[[0-9a-fA-F:.]{2,45}](?::\\d{1,5})?");
    public static final Regex hostPortNumPattern = new Regex("\\b[A-Za-z0-9-]+(?:\\.[A-Za-z0-9-]+)+:\\d{2,5}\\b");
    /**
     * Matches one of the listed JSON keys with its string value (escaped quotes allowed) or an
     * array value; the array match ends at the first closing bracket.
     */
    public static final Regex jsonSecretPattern = new Regex("(?i)\"(blob|pub|content|note|ticket|key|msgs|items|bid|c)\"\\s*:\\s*(\"[^\"\\\\]*(?:\\\\.[^\"\\\\]*)*\"|\\[[^\\]]*])");
    /**
     * Any run of 40 or more letters, digits, underscores or hyphens is treated as a token.
     */
    public static final Regex longTokenPattern = new Regex("[A-Za-z0-9_-]{40,}");
    /**
     * Matches a cookie, authorization or any x- header name and everything after its : or = up to
     * the end of the line.
     */
    public static final Regex cookieHeaderPattern = new Regex("(?i)\\b(set-cookie|cookie|proxy-authorization|authorization|x-[a-z0-9-]+)\\s*[:=]\\s*[^\\r\\n]*");

    /**
     * Lowercases before hashing so differently cased hosts give the same label; keeping 3 digest
     * bytes yields "h-" plus 6 hex digits.
     */
    public static String hashHostPort(String hostPort) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            String lower = hostPort.toLowerCase(Locale.ROOT);
            byte[] hash = digest.digest(lower.getBytes(Charsets.UTF_8));
            StringBuilder builder = new StringBuilder("h-");
            for (int i = 0; i < 3; i++) {
                byte x = hash[i];
                // Masking with 0xFF turns the signed byte into an int from 0 to 255, so each byte
                // prints as exactly two hex digits.
                builder.append(String.format("%02x", x & 0xFF));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-256, so this branch is not reached in
            // practice.
            throw sneakyThrow(e);
        }
    }

    /**
     * Input that parseOrigin cannot handle becomes the placeholder [address]; otherwise only the
     * scheme and hashed host survive, and path and query are dropped.
     */
    public static String redactUrl(String url) {
        Pair result = ProxyHeaders.parseOrigin(url);
        if (result == null) return "[address]";
        Object scheme = result.getFirst();
        String hostHash = hashHostPort((String) result.getSecond());
        return scheme + "://" + hostHash;
    }

    /**
     * Splits on & and rewrites each parameter through Redactor(18); an empty query is returned
     * unchanged, and a limit of -1 means the join never truncates.
     */
    public static String redactQuery(String query) {
        if (query.length() == 0) return query;
        List params = StringsKt.split(query, new String[]{"&"}, false, 0);
        return CollectionsKt.joinToString(params, "&", "", "", -1, "...", new Redactor(18));
    }

    /**
     * Splitting on / keeps empty segments, so a leading slash produces an empty first element.
     */
    public static String redactPath(String url) {
        List parts = StringsKt.split(url, new String[]{"/"}, false, 0);
        ArrayList segments = new ArrayList(parts);
        int segmentIndex = 0;
        while (segmentIndex + 3 < segments.size()) {
            String lower = ((String) segments.get(segmentIndex)).toLowerCase(Locale.ROOT);
            if (liveCategories.contains(lower)) {
                segments.set(segmentIndex + 1, "***");
                segments.set(segmentIndex + 2, "***");
                break;
            }
            segmentIndex++;
        }
        if (segments.size() == 4 && ((CharSequence) segments.get(0)).length() == 0) {
            String segment = (String) segments.get(3);
            int index = 0;
            while (index < segment.length()) {
                char character = segment.charAt(index);
                // ':' is the character right after '9', so this stops at the first non-digit.
                if ('0' > character || character >= ':') break;
                index++;
            }
            if (index != 0) {
                if (index == segment.length()) {
                    segments.set(1, "***");
                    segments.set(2, "***");
                } else if (segment.charAt(index) == '.') {
                    int extensionLength = segment.length() - index - 1;
                    // The extension must be 1 to 5 characters: "123.m3u8" (4) is masked, while
                    // "123." (0) and "123.abcdef" (6) are not.
                    if (1 <= extensionLength && extensionLength < 6) {
                        segments.set(1, "***");
                        segments.set(2, "***");
                    }
                }
            }
        }
        return CollectionsKt.joinToString(segments, "/", "", "", -1, "...", null);
    }

    public static void hashUrlHost(String url) {
        Pair result = ProxyHeaders.parseOrigin(url);
        if (result == null) return;
        hashHostPort((String) result.getSecond());
    }

    /**
     * Redacts URLs, host names, IP addresses, auth headers, JSON secrets, long
     * tokens and MAC addresses from free-form text, cut to 8000 characters.
     */
    public static String redact(String text) {
        // A null input yields an empty string, and text is cut to its first 8000 characters before
        // any pattern runs.
        if (text == null) return "";
        if (text.length() > 8000) text = text.substring(0, 8000);
        // Full URLs are replaced first, before the narrower host, IP, header and token patterns
        // see their pieces; bracketed IPv6 runs before IPv4, and host:port after both.
        text = urlPattern.replace(text, new Redactor(11));
        text = resolveHostPattern.replace(text, new Redactor(12));
        text = hostnamePattern.replace(text, new Redactor(13));
        text = certPattern.replace(text, new Redactor(14));
        text = altNamesPattern.replace(text, new Redactor(15));
        text = hostPortPattern.replace(text, "***");
        text = cookieHeaderPattern.replace(text, new Redactor(16));
        text = ipv6Pattern.replace(text, "***");
        text = ipPattern.replace(text, "***");
        text = hostPortNumPattern.replace(text, "***");
        text = jsonSecretPattern.replace(text, new Redactor(17));
        text = longTokenPattern.replace(text, "***");
        // Text shorter than 17 characters, the length of the shortest MAC form aa:bb:cc:dd:ee:ff,
        // cannot match and is returned as is.
        if (text.length() < 17) return text;
        // The ResponseTransform is built with the current text and supplies the replacement for
        // each MAC match.
        return macPattern.replace(text, new ResponseTransform(1, text));
    }

    /** Rethrows a checked exception without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
