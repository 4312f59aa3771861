package app.licence2;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

/* The common root of the app's small sealed value families (page commands, results, notices), and the host of the
   app's shared static helpers. */
public abstract class NetworkUtils {
    protected NetworkUtils() {
    }

    // ---- licence (hex, base64, codes, servers, config, clock) ----

    /* App version sent to the licence servers. */
    public static final String PLATFORM = "1.0";

    /* Even-length hex text (either case) as bytes; null on anything else. */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return sb.toString();
    }

    /* Unpadded URL-safe Base64 (the inverse of Base64Url.decode). */
    public static String encodeBase64Url(byte[] bytes) {
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /* Standard padded Base64; null when malformed. */
    public static byte[] decodeBase64(String text) {
        try {
            return java.util.Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /* Hex SHA-256 of bytes (a trusted key's identity). */
    public static String fingerprint(byte[] bytes) {
        try {
            return toHex(java.security.MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /* A server code (pairing, transfer, link, purchase) in canonical form: 8 to 20 characters of
       23456789ABCDEFGHJKLMNPQRSTUVWXYZ after upper-casing and dropping '-' and spaces, so the grouped form is accepted too. */
    public static String validateCode(String code) {
        if (code == null) {
            return null;
        }
        String c = code.toUpperCase(java.util.Locale.ROOT).replace("-", "").replace(" ", "");
        return c.matches("[2-9A-HJ-NP-Z]{8,20}") ? c : null;
    }

    /* The canonical code in groups of four joined by '-'. */
    public static String groupCode(String code) {
        String c = validateCode(code);
        if (c == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < c.length(); i += 4) {
            sb.append(i == 0 ? "" : "-").append(c, i, Math.min(c.length(), i + 4));
        }
        return sb.toString();
    }

    /* A licence server base URL: "https://host" or "https://host:port", nothing after it (paths are appended). */
    public static boolean isValidServer(String url) {
        try {
            java.net.URI uri = new java.net.URI(url);
            return url.length() <= 200 && uri.getHost() != null && uri.getRawUserInfo() == null
                    && url.equals("https://" + uri.getRawAuthority());
        } catch (Exception e) {
            return false;
        }
    }

    /* Retry-After in seconds (delta-seconds form, at most a day); 0 when absent or in another form. */
    public static long parseDelay(String header) {
        if (header == null || !header.trim().matches("[0-9]{1,9}")) {
            return 0L;
        }
        return Math.min(86400L, Long.parseLong(header.trim()));
    }

    /* TLS failure class: "tls_notyet" / "tls_expired" for a certificate outside its validity (device clock wrong),
       otherwise "tls". */
    public static String classifyTlsError(Throwable error) {
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (t instanceof java.security.cert.CertificateNotYetValidException) {
                return "tls_notyet";
            }
            if (t instanceof java.security.cert.CertificateExpiredException) {
                return "tls_expired";
            }
        }
        return "tls";
    }

    /* Trusted time from a clock state and the device's wall clock and uptime. Within one boot the trusted time follows
       the uptime, so a wall-clock change over 60 s moves offsetMs (and is kept as jumpMs) instead; trusted time never
       falls below highMs. primed: the wall clock reads over a minute behind highMs; rolledBack: over a day behind. */
    public static Sampler advanceClock(ClockState s, long now, long uptime) {
        long offset = s.offsetMs;
        long jump = 0L;
        if (s.lastDeviceMs > 0L && s.elapsedMs > 0L && uptime >= s.elapsedMs) {
            long o = now - (s.lastDeviceMs + uptime - s.elapsedMs) + s.offsetMs;
            if (Math.abs(o - offset) > 60000L) {
                jump = Math.abs(o - offset);
                offset = o;
            }
        }
        long t = now - offset;
        long high = Math.max(s.highMs, t);
        return new Sampler(new ClockState(offset, high, now, jump, uptime), high, s.highMs - t > 60000L, s.highMs - t > 86400000L);
    }

    /* Reads the text written by SessionPayload.toJson; null unless it has format 1, a hex secret and a record. A stored
       uptime beyond the current one (a restart since) is dropped. */
    public static SessionPayload parseSession(long now, long uptime, String json) {
        try {
            org.json.JSONObject o = new org.json.JSONObject(json);
            org.json.JSONObject rec = o.getJSONObject("rec");
            org.json.JSONObject c = rec.getJSONObject("clock");
            String secret = o.getString("secret");
            if (o.getInt("f") != 1 || rec.getInt("v") != 1 || secret.length() == 0 || hexToBytes(secret) == null) {
                return null;
            }
            long elapsed = c.optLong("elapsedMs");
            ClockState clock = new ClockState(c.getLong("offsetMs"), c.getLong("highMs"), c.getLong("lastDeviceMs"), c.optLong("jumpMs"), elapsed > uptime ? 0L : elapsed);
            DeviceRecord d = new DeviceRecord(rec.getString("token"), clock, rec.getLong("firstRunMs"), rec.optString("eos", ""), rec.optLong("acceptedMs"),
                    rec.optLong("faultMs"), rec.optLong("backIatMs"), rec.optLong("backDeviceMs"));
            SessionPayload p = new SessionPayload(secret, o.optString("weak", ""), o.optString("reinforced", ""), d, o.optInt("consent"), o.optString("code", ""), o.optLong("waitS"));
            p.counter = o.optLong("ctr");
            p.errorFlag = o.optInt("ec") == 1;
            p.licenceId = o.optString("lid", "");
            p.token = o.optString("tk", "");
            p.tenant = o.optString("tn", "");
            p.tokenMs = o.optLong("tkMs");
            org.json.JSONObject servers = o.optJSONObject("servers");
            if (servers != null) {
                p.issuedMs = servers.optLong("iat");
                p.expiresMs = servers.optLong("exp");
                p.hosts = strings(servers.optJSONArray("hosts"));
                p.takenCount = servers.optLong("taken");
                p.okMs = servers.optLong("okMs");
            }
            p.okList = strings(o.optJSONArray("ok"));
            p.eosMs = o.optLong("eosMs");
            p.legacySession = o.optInt("ls") == 1;
            org.json.JSONObject msg = o.optJSONObject("msg");
            if (msg != null) {
                p.msgIssuedMs = msg.optLong("iat");
                p.msgExpiresMs = msg.optLong("exp");
                p.cleanMsg = msg.optString("clean", "");
                p.fullMsg = msg.optString("full", "");
                p.msgCode = msg.optString("code", "");
                p.minVersion = msg.optString("minV", "");
            }
            org.json.JSONObject alert = o.optJSONObject("alert");
            if (alert != null) {
                p.alertCode = alert.optString("code", "");
                p.alertAtMs = alert.optLong("atMs");
            }
            p.clientVersion = o.optString("cv", "");
            p.checkedMs = o.optLong("cMs");
            p.lastOkMs = o.optLong("okMs");
            org.json.JSONObject er = o.optJSONObject("er");
            if (er != null) {
                p.errorCode = er.optString("c", "");
                p.errorAtMs = er.optLong("at");
            }
            org.json.JSONObject bx = o.optJSONObject("bx");
            if (bx != null) {
                p.boxErrors = bx.optInt("e");
                p.boxOn = bx.optInt("on") == 1;
            }
            return p;
        } catch (Exception e) {
            return null;
        }
    }

    static java.util.ArrayList strings(org.json.JSONArray array) throws org.json.JSONException {
        java.util.ArrayList list = new java.util.ArrayList();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    // ---- web shell (user agent, host classes, redirects, origins, retry headers, TLS errors) ----

    /* The User-Agent of the app's own fetches when the page gives none. */
    public static String defaultUserAgent() {
        return "Mozilla/5.0 (Linux; Android " + android.os.Build.VERSION.RELEASE + "; " + android.os.Build.MODEL
                + ") AppleWebKit/537.36 (KHTML, like Gecko) PlayerTV/" + PLATFORM;
    }

    /* Host name to its addresses (none when it does not resolve). */
    public static final Function1 defaultMapper = host -> {
        try {
            return java.net.InetAddress.getAllByName((String) host);
        } catch (java.net.UnknownHostException e) {
            return new java.net.InetAddress[0];
        }
    };

    /* Loopback, link-local, private (10/8, 172.16/12, 192.168/16, fc00::/7), 100.64/10 or the wildcard address. */
    public static boolean isLocalAddress(java.net.InetAddress a) {
        byte[] b = a.getAddress();
        return a.isAnyLocalAddress() || a.isLoopbackAddress() || a.isLinkLocalAddress() || a.isSiteLocalAddress()
                || (b.length == 16 && (b[0] & 0xfe) == 0xfc) || (b.length == 4 && (b[0] & 255) == 100 && (b[1] & 192) == 64);
    }

    /* Where an http(s) URL's host is: LOCAL if it resolves to a local address, PUBLIC otherwise (also when it does not
       resolve); null for no URL. */
    public static Scope classifyHost(String url, Object mapper) {
        Pair origin = url == null ? null : ProxyHeaders.parseOrigin(url);
        if (origin == null) {
            return null;
        }
        String host = (String) origin.getSecond();
        host = host.substring(0, host.lastIndexOf(':'));
        for (java.net.InetAddress a : (java.net.InetAddress[]) ((Function1) mapper).invoke(host)) {
            if (isLocalAddress(a)) {
                return Scope.LOCAL;
            }
        }
        return Scope.PUBLIC;
    }

    /* GET url, following up to 5 redirects (http/https only) with the headers headerFn gives for each hop. Address
       policy: the scope of the asking page, or if null that of the first hop; when it is PUBLIC, no hop may lead to
       a local address (LicenceException "blocked_local"). The last hop's connection is left open. */
    public static http.HttpResponse openWithRedirects(String url, int connectMs, int readMs, proxy.CallResult policy,
                                                      Function1 headerFn) throws java.io.IOException {
        Scope scope = policy == null ? null : policy.scope;
        String current = url;
        for (int hop = 0; ; hop++) {
            java.net.URL u = new java.net.URL(current);
            if (!u.getProtocol().equals("http") && !u.getProtocol().equals("https") || u.getHost().isEmpty()) {
                throw new java.net.MalformedURLException(current);
            }
            Scope here = classifyHost(current, defaultMapper);
            if (scope == null) {
                scope = here;
            } else if (scope == Scope.PUBLIC && here == Scope.LOCAL) {
                throw new LicenceException("blocked_local");
            }
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) u.openConnection();
            c.setInstanceFollowRedirects(false);
            c.setConnectTimeout(connectMs);
            c.setReadTimeout(readMs);
            for (Object o : ((java.util.Map) headerFn.invoke(current)).entrySet()) {
                java.util.Map.Entry e = (java.util.Map.Entry) o;
                c.setRequestProperty((String) e.getKey(), (String) e.getValue());
            }
            int code = c.getResponseCode();
            String location = c.getHeaderField("Location");
            if (location == null || (code != 301 && code != 302 && code != 303 && code != 307 && code != 308)) {
                return new http.HttpResponse(c, code, current);
            }
            c.disconnect();
            if (hop == 5) {
                throw new java.io.IOException("too many redirects");
            }
            current = new java.net.URL(u, location).toString();
        }
    }

    /* "scheme://host:port" of an http(s) URL (default port filled in, host lower-cased), or null. */
    public static String normalizeOrigin(String url) {
        Pair origin = url == null ? null : ProxyHeaders.parseOrigin(url);
        return origin == null ? null : origin.getFirst() + "://" + origin.getSecond();
    }

    /* Response headers of a /net answer: no caching, the upstream Retry-After, and X-Origin-Changed: 1 when
       redirects ended on another origin. */
    public static java.util.LinkedHashMap buildRetryHeaders(String retryAfter, boolean originChanged) {
        java.util.LinkedHashMap headers = new java.util.LinkedHashMap();
        headers.put("cache-control", "no-store");
        if (retryAfter != null && ProxyHeaders.isValidHeaderValue(retryAfter)) {
            headers.put("Retry-After", retryAfter.trim());
        }
        if (originChanged) {
            headers.put("X-Origin-Changed", "1");
        }
        return headers;
    }

    // ---- pairing and secret store (request head, host check, interfaces, vault key) ----

    /* Request line and headers of a pairing request: a = Content-Length (0 if absent), b = method, c = path,
       d = Host; null if malformed. */
    public static m1.h0_2 parseRequestHead(String head) {
        String[] lines = head.split("\r\n", -1);
        String[] line = lines[0].split(" ", -1);
        if (line.length != 3 || line[0].isEmpty() || !line[1].startsWith("/") || !line[2].startsWith("HTTP/1.")) {
            return null;
        }
        m1.h0_2 request = new m1.h0_2();
        request.b = line[0];
        request.c = line[1];
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon <= 0) {
                return null;
            }
            String name = lines[i].substring(0, colon).trim().toLowerCase(java.util.Locale.ROOT);
            String value = lines[i].substring(colon + 1).trim();
            if (name.equals("host")) {
                request.d = value;
            } else if (name.equals("content-length")) {
                try {
                    request.a = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return null;
                }
                if (request.a < 0) {
                    return null;
                }
            }
        }
        return request;
    }

    /* The Host header must name the socket's own address and port (DNS-rebinding guard). */
    public static boolean matchesHost(int port, String host, String localAddress) {
        return host != null && host.equals(localAddress + ":" + port);
    }

    public static java.util.List listNetworkInterfaces() throws java.net.SocketException {
        return java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces());
    }

    /* The up, non-loopback interface with a private (or 100.64/10) IPv4 address, preferring wired, then Wi-Fi,
       then others, then 100.64/10; networks lists every candidate as {via, net "a.b.c.x"}. Null when none. */
    public static LocalNetwork pickBestInterface(java.util.List interfaces) throws Exception {
        java.net.InetAddress best = null;
        String bestVia = null;
        int bestRank = -1;
        org.json.JSONArray networks = new org.json.JSONArray();
        for (Object item : interfaces) {
            java.net.NetworkInterface nif = (java.net.NetworkInterface) item;
            if (!nif.isUp() || nif.isLoopback()) {
                continue;
            }
            String name = nif.getName();
            String via = name.startsWith("eth") || name.startsWith("en") ? "ethernet" : name.startsWith("wlan") || name.startsWith("wl") ? "wifi" : "other";
            for (java.net.InetAddress address : java.util.Collections.list(nif.getInetAddresses())) {
                byte[] raw = address.getAddress();
                boolean cgnat = raw.length == 4 && (raw[0] & 255) == 100 && (raw[1] & 192) == 64;
                if (!(address instanceof java.net.Inet4Address) || !(address.isSiteLocalAddress() || cgnat)) {
                    continue;
                }
                networks.put(new org.json.JSONObject().put("via", via).put("net", (raw[0] & 255) + "." + (raw[1] & 255) + "." + (raw[2] & 255) + ".x"));
                int rank = (cgnat ? 0 : 4) + (via.equals("ethernet") ? 2 : via.equals("wifi") ? 1 : 0);
                if (rank > bestRank) {
                    best = address;
                    bestVia = via;
                    bestRank = rank;
                }
            }
        }
        return best == null ? null : new LocalNetwork(best, bestVia, networks);
    }

    /* The vault key: AES-256-GCM key "vault" in the AndroidKeyStore, made on first use; null if the keystore is
       unavailable. Shared by SecureStore and LicenceStore. */
    public static app.storage.NoticeResult obtainVaultKey() {
        try {
            java.security.KeyStore store = java.security.KeyStore.getInstance("AndroidKeyStore");
            store.load(null);
            if (!store.containsAlias("vault")) {
                javax.crypto.KeyGenerator generator = javax.crypto.KeyGenerator.getInstance("AES", "AndroidKeyStore");
                generator.init(new android.security.keystore.KeyGenParameterSpec.Builder("vault", 3)
                        .setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build());
                generator.generateKey();
            }
            java.security.Key key = store.getKey("vault", null);
            return key instanceof javax.crypto.SecretKey ? new app.storage.NoticeResult(key) : null;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- player (refresh rates) ----

    /* The standard video frame rate within 1.5 % of a measured one (the nearest, if two are), or null. */
    public static Number nearestRefreshRate(float fps) {
        float[] rates = {23.976f, 24f, 25f, 29.97f, 30f, 47.952f, 48f, 50f, 59.94f, 60f, 100f, 119.88f, 120f};
        Float best = null;
        for (float rate : rates) {
            if (Math.abs(fps - rate) <= rate * 0.015f && (best == null || Math.abs(fps - rate) < Math.abs(fps - best))) {
                best = rate;
            }
        }
        return best;
    }
}
