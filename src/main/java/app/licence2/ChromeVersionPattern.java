package app.licence2;

import h2.h_2;

public abstract class ChromeVersionPattern {
    /**
     * The pattern captures the digits after "Chrome/": "Chrome/120.0" yields "120".
     */
    public static final h_2 CHROME_VERSION = new h_2("Chrome/(\\d+)");
}
