package app.licence2;

import java.net.URI;
import java.util.Locale;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

public abstract class WebUrls {

    /**
     * True only for appassets HTTPS URLs whose raw path starts with "/assets/". The raw
     * path keeps percent escapes undecoded; an unparseable URL is tested as an empty path.
     */
    public static boolean isAssetUrl(String url) {
        // Only asset URLs under HTTPS appassets are treated as local assets.
        if (url == null || !isAppAssetsHttps(url)) { return false; }
        String path;

        try {
            // Read the still-encoded URL path.
            path = new URI(url).getRawPath();
            if (path == null) { path = ""; }
        } catch (Exception ignoredError) {
            // If the URL cannot be parsed, use an empty path.
            path = "";
        }

        return StringsKt.startsWith(path, "/assets/", false);
    }

    /**
     * Rejects user info, other hosts, a missing host and any explicit port except 443.
     */
    public static boolean isAppAssetsHttps(String url) {
        // Accept only this exact local asset address.
        if (url == null) { return false; }
        URI uri;

        try {
            uri = new URI(url);
        } catch (Exception ignoredError) {
            // Reject malformed URLs.
            return false;
        }

        // Read the scheme in lowercase so "HTTPS" and "https" match.
        String scheme = uri.getScheme() == null ? null : uri.getScheme().toLowerCase(Locale.ROOT);
        if (!"https".equals(scheme) || uri.getUserInfo() != null) { return false; }

        // Read the host in lowercase so it matches the fixed local address.
        String host = uri.getHost() == null ? null : uri.getHost().toLowerCase(Locale.ROOT);
        return
            "appassets.androidplatform.net".equals(host) &&
                (uri.getPort() == -1 || uri.getPort() == 443);
    }

    /**
     * Checks only the scheme prefix and the first character after it; the rest of the host is not
     * validated.
     */
    public static boolean isHttpUrlWithHost(String value) {
        if (value == null) return false;
        String text = StringsKt.trim(value).toString();
        String rest;

        // Read the text after the secure URL prefix, if present.
        if (StringsKt.regionMatches(text, 0, "https://", 0, 8, true)) {
            rest = text.substring(8);
        } else if (StringsKt.regionMatches(text, 0, "http://", 0, 7, true)) {
            // Read the text after the plain URL prefix, if present.
            rest = text.substring(7);
        } else { return false; }

        if (rest.length() == 0) return false;
        char firstCharacter = rest.charAt(0);

        // A URL host cannot start with a URL separator or whitespace right after the scheme.
        boolean invalidFirstCharacter =
                firstCharacter == '/' ||
                firstCharacter == '?' ||
                firstCharacter == '#' ||
                firstCharacter == '\\' ||
                CharsKt.isWhitespace(firstCharacter);
        return !invalidFirstCharacter;
    }

    /**
     * expected must not be null. An empty expected or a null provided always gives false.
     */
    public static boolean constantTimeEquals(String expected, String provided) {
        if (expected.length() == 0 || provided == null) {
            return false;
        }
        if (provided.length() != expected.length()) {
            return false;
        }
        // Compare without using an early return.
        // This keeps the time close when the two values differ.
        int difference = 0;
        for (int index = 0; index < expected.length(); index++) {
            // XOR is zero only for equal chars; OR keeps any nonzero bit, so one difference
            // anywhere makes the result false.
            difference |= expected.charAt(index) ^ provided.charAt(index);
        }
        return difference == 0;
    }

    public static String checkLicenseSigner(String reference, String candidate) {
        // Read the candidate signer as a trimmed lowercase value, if present.
        String left = candidate == null ? null : StringsKt.trim(candidate).toString();
        left = left == null ? null : left.toLowerCase(Locale.ROOT);

        // Read the reference signer as a trimmed lowercase value, if present.
        String right = reference == null ? null : StringsKt.trim(reference).toString();
        right = right == null ? null : right.toLowerCase(Locale.ROOT);

        // A safe check needs both signer values.
        if (left != null && left.length() != 0 && right != null && right.length() != 0) {
            return right.equals(left) ? "LIC_SIGNER_OK" : "LIC_SIGNER_DIFFERENT";
        }
        return "LIC_SIGNER_NOT_CHECKED";
    }
}
