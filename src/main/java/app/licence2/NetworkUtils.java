package app.licence2;

/* The common root of the app's small sealed value families (page commands, results, notices), and the host of the
   app's shared static helpers. */
public abstract class NetworkUtils {
    protected NetworkUtils() {
    }

    // ---- licence (hex, base64, codes, servers, config, clock) ----

    // ---- web shell (user agent, host classes, redirects, origins, retry headers, TLS errors) ----

    // ---- pairing and secret store (request head, host check, interfaces, vault key) ----

    // ---- player (refresh rates) ----
}
