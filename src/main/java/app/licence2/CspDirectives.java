package app.licence2;

import java.util.Arrays;
import java.util.List;

/* The Content-Security-Policy of the app's HTML pages: everything from the app's own origin only (its /assets/ files
   and the /net, /img, /file endpoints), plus data: images for the pairing QR code; no inline script or style. */
public final class CspDirectives {
    public static final List<String> directives = Arrays.asList(
        "default-src 'none'",
        "script-src 'self'",
        "style-src 'self'",
        "img-src 'self' data:",
        "font-src 'self'",
        "connect-src 'self'",
        "media-src 'self'",
        "base-uri 'none'",
        "form-action 'none'",
        "frame-ancestors 'none'"
    );

    private CspDirectives() {
    }
}
