/*
 * Decides which header name and value pairs from a server profile may be sent with a request to a
 * given URL, and checks header names and values for syntax. filterHeadersFor reduces the URL to a
 * scheme and a lower-case host:port with parseOrigin. It then passes every profile entry except
 * sensitive ones, as picked by isSensitiveHeader, that would go to another host or from an https
 * profile to an http URL. isValidName and isValidHeaderValue are separate syntax checks on single
 * names and values.
 */
package app.licence2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

public abstract class ProxyHeaders {
    /**
     * Lower-case header names such as host, range and cookie2, kept in one set.
     */
    public static final Set forbiddenHeaders = SetsKt.setOf(new String[]{"host", "content-length", "content-type", "transfer-encoding", "connection", "keep-alive", "upgrade", "expect", "te", "trailer", "via", "forwarded", "proxy-authorization", "proxy-connection", "dnt", "date", "cookie2", "set-cookie", "range", "if-range", "accept-encoding"});

    public static final Map filterHeadersFor(ServerGroup profile, String url) {
        boolean sameHost;
        Pair origin = parseOrigin(url);
        if (origin == null) {
            // An unparseable URL gets no headers at all, not even non-sensitive ones.
            return MapsKt.emptyMap();
        }
        Map headers = new LinkedHashMap();
        ArrayList entries = profile.entries;
        int size = entries.size();
        int i = 0;
        while (i < size) {
            Object item = entries.get(i);
            i++;
            Pair entry = (Pair) item;
            String name = (String) entry.getFirst();
            String value = (String) entry.getSecond();
            // Sensitive headers only go to the profile's own host and never from https down to http.
            if (isSensitiveHeader(name)) {
                String hostPort = profile.hostPort;
                // Exact string match, so profile.hostPort must be in the same lower-case host:port
                // form that parseOrigin builds, including a default port such as 443.
                if (hostPort != null && Objects.equals(origin.getSecond(), hostPort)) {
                    sameHost = true;
                } else {
                    sameHost = false;
                }
                if (!sameHost || (Objects.equals(profile.scheme, "https") && Objects.equals(origin.getFirst(), "http"))) {
                    continue;
                }
            }
            // A later entry with the same name replaces the earlier value but keeps its first
            // position in the LinkedHashMap.
            headers.put(name, value);
        }
        return headers;
    }

    public static final Pair parseOrigin(String url) {
        String trimmed = StringsKt.trim(url).toString();

        String scheme;
        // The scheme match is case-insensitive; any other scheme, or none, gives null.
        if (StringsKt.regionMatches(trimmed, 0, "https://", 0, 8, true)) {
            scheme = "https";
        } else {
            if (!StringsKt.regionMatches(trimmed, 0, "http://", 0, 7, true)) {
                return null;
            }
            scheme = "http";
        }
        String authority = trimmed.substring(scheme.equals("https") ? 8 : 7);

        // The authority ends at the first /, ?, # or backslash, so path, query and fragment are
        // dropped.
        int end = StringsKt.indexOfAny(authority, new char[]{'/', '?', '#', '\\'}, 0, false);
        if (end >= 0) {
            authority = authority.substring(0, end);
        }
        int atIndex = StringsKt.lastIndexOf(authority, '@', StringsKt.getLastIndex(authority), false);
        if (atIndex >= 0) {
            authority = authority.substring(atIndex + 1);
        }
        if (authority.length() == 0) {
            return null;
        }
        int port;
        if (scheme.equals("https")) {
            port = 443;
        } else {
            port = 80;
        }
        String lowerHost;
        String host;
        String portText;
        if (StringsKt.startsWith(authority, "[", false)) {
            int closeBracket = StringsKt.indexOf(authority, ']', 0, false);
            if (closeBracket < 0) {
                return null;
            }
            host = authority.substring(0, closeBracket + 1);
            lowerHost = host.toLowerCase(Locale.ROOT);
            portText = authority.substring(closeBracket + 1);
            if (StringsKt.startsWith(portText, ":", false)) {
                Integer parsedPort = StringsKt.toIntOrNull(portText.substring(1));
                if (parsedPort == null) {
                    return null;
                }
                port = parsedPort;
            }
        } else {
            // The last colon splits host from port; a non-numeric or empty port, as in host.test:,
            // makes the whole URL invalid.
            int colon = StringsKt.lastIndexOf(authority, ':', StringsKt.getLastIndex(authority), false);
            if (colon >= 0) {
                host = authority.substring(0, colon);
                lowerHost = host.toLowerCase(Locale.ROOT);
                portText = authority.substring(colon + 1);
                Integer parsedPort = StringsKt.toIntOrNull(portText);
                if (parsedPort == null) {
                    return null;
                }
                port = parsedPort;
            } else {
                lowerHost = authority.toLowerCase(Locale.ROOT);
            }
        }
        if (lowerHost.length() != 0 && 1 <= port && port < 65536) {
            return new Pair(scheme, lowerHost + ":" + port);
        }
        return null;
    }

    /**
     * Case-insensitive: Cookie, Authorization and any x- name count as sensitive, except
     * x-user-agent.
     */
    public static final boolean isSensitiveHeader(String name) {
        String lowerCase = name.toLowerCase(Locale.ROOT);
        if (lowerCase.equals("cookie")) {
            return true;
        }

        if (!lowerCase.equals("authorization")) {
            if (StringsKt.startsWith(lowerCase, "x-", false)) {
                if (!lowerCase.equals("x-user-agent")) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Accepts 1 to 32 characters of lower-case a to z, digits, '-' and '_'; '{' and ':' follow 'z'
     * and '9', making these inclusive ranges. Upper case fails, so X-Token is rejected while
     * x-token passes.
     */
    public static final boolean isValidName(String name) {
        if (1 <= name.length() && name.length() < 33) {
            int index = 0;
            while (index < name.length()) {
                int current = index;
                index = current + 1;
                char ch = name.charAt(current);
                if ('a' <= ch && ch < '{') {
                    continue;
                }

                if ('0' <= ch && ch < ':') {
                    continue;
                }

                if (ch != '-' && ch != '_') {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Accepts up to 4096 characters, including the empty value, and rejects DEL and every control
     * character other than tab.
     */
    public static final boolean isValidHeaderValue(String value) {
        if (value.length() <= 4096) {
            int index = 0;
            while (index < value.length()) {
                char ch = value.charAt(index);
                if (ch < ' ' && ch != '\t' || ch == '\u007f') {
                    return false;
                }
                index = index + 1;
            }

            return true;
        }
        return false;
    }
}
