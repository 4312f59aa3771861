package app.licence2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import a2.h_2;
import a2.p_2;
import l2.e_2;
import l2.l_2;
import l2.m_2;
import z1.a_2;

public abstract class ProxyHeaders {
    public static final Set forbiddenHeaders = h_2.y(new String[]{"host", "content-length", "content-type", "transfer-encoding", "connection", "keep-alive", "upgrade", "expect", "te", "trailer", "via", "forwarded", "proxy-authorization", "proxy-connection", "dnt", "date", "cookie2", "set-cookie", "range", "if-range", "accept-encoding"});

    public static final Map filterHeadersFor(ServerGroup profile, String url) {
        boolean z;
        a_2 origin = parseOrigin(url);
        if (origin == null) {
            return p_2.e;
        }
        Map linkedHashMap = new LinkedHashMap();
        ArrayList arrayList = profile.entries;
        int size = arrayList.size();
        int i = 0;
        while (i < size) {
            Object obj = arrayList.get(i);
            i++;
            a_2 HandleState = (a_2) obj;
            String str = (String) HandleState.e;
            String str2 = (String) HandleState.f;
            // Sensitive headers only go to the profile's own host and never from https down to http.
            if (isSensitiveHeader(str)) {
                String str3 = profile.value;
                if (str3 != null && Objects.equals(origin.f, str3)) {
                    z = true;
                } else {
                    z = false;
                }
                if (!z || (Objects.equals(profile.label, "https") && Objects.equals(origin.e, "http"))) {
                    continue;
                }
            }
            linkedHashMap.put(str, str2);
        }
        return linkedHashMap;
    }

    public static final a_2 parseOrigin(String url) {
        String obj = e_2.y0(url).toString();

        String scheme;
        if (m_2.c0(obj, 0, "https://", 0, 8, true)) {
            scheme = "https";
        } else {
            if (!m_2.c0(obj, 0, "http://", 0, 7, true)) {
                return null;
            }
            scheme = "http";
        }
        String substring2 = obj.substring(scheme.equals("https") ? 8 : 7);

        int n0 = e_2.n0(substring2, new char[]{'/', '?', '#', '\\'}, 0, 6);
        if (n0 >= 0) {
            substring2 = substring2.substring(0, n0);
        }
        int atIndex = e_2.p0(substring2, '@', 0, 6);
        if (atIndex >= 0) {
            substring2 = substring2.substring(atIndex + 1);
        }
        if (substring2.length() == 0) {
            return null;
        }
        int port;
        if (scheme.equals("https")) {
            port = 443;
        } else {
            port = 80;
        }
        String lowerCase;
        String c4;
        String toString;
        if (m_2.f0(substring2, "[", false)) {
            int t2 = e_2.k0(substring2, ']', 6);
            if (t2 < 0) {
                return null;
            }
            c4 = substring2.substring(0, t2 + 1);
            lowerCase = c4.toLowerCase(Locale.ROOT);
            toString = substring2.substring(t2 + 1);
            if (m_2.f0(toString, ":", false)) {
                Integer b = l_2.Z(toString.substring(1));
                if (b == null) {
                    return null;
                }
                port = b;
            }
        } else {
            int colon = e_2.p0(substring2, ':', 0, 6);
            if (colon >= 0) {
                c4 = substring2.substring(0, colon);
                lowerCase = c4.toLowerCase(Locale.ROOT);
                toString = substring2.substring(colon + 1);
                Integer b2 = l_2.Z(toString);
                if (b2 == null) {
                    return null;
                }
                port = b2;
            } else {
                lowerCase = substring2.toLowerCase(Locale.ROOT);
            }
        }
        if (lowerCase.length() != 0 && 1 <= port && port < 65536) {
            return new a_2(scheme, lowerCase + ":" + port);
        }
        return null;
    }

    public static final boolean isSensitiveHeader(String name) {
        boolean z;
        String lowerCase = name.toLowerCase(Locale.ROOT);
        if (lowerCase.equals("cookie")) {
            return true;
        }

        if (!lowerCase.equals("authorization")) {
            z = false;
            String string;
            string = "x-";
            if (m_2.f0(lowerCase, string, z)) {
                string = "x-user-agent";
                if (!lowerCase.equals(string)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public static final boolean isValidName(String str) {
        if (1 <= str.length() && str.length() < 33) {
            int i3 = 0;
            while (i3 < str.length()) {
                int i4 = i3;
                i3 = i4 + 1;
                char charAt = str.charAt(i4);
                if ('a' <= charAt && charAt < '{') {
                    continue;
                }

                if ('0' <= charAt && charAt < ':') {
                    continue;
                }

                if (charAt != '-' && charAt != '_') {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static final boolean isValidHeaderValue(String str) {
        if (str.length() <= 4096) {
            int i2 = 0;
            while (i2 < str.length()) {
                char charAt = str.charAt(i2);
                if (charAt < ' ' && charAt != '\t' || charAt == '\u007f') {
                    return false;
                }
                i2 = i2 + 1;
            }

            return true;
        }
        return false;
    }
}
