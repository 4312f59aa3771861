/*
 * Holds one shared regex whose first group captures the digits directly after "Chrome/".
 */
package app.licence2;

import kotlin.text.Regex;


public abstract class ChromeVersionPattern {
    public static final Regex CHROME_VERSION = new Regex("Chrome/(\\d+)");
}
