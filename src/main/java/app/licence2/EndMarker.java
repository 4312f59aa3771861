/*
 * Holds one shared, stateless EndMarker instance for callers to reuse.
 */
package app.licence2;

public final class EndMarker extends NetworkUtils {
    public static final EndMarker instance = new EndMarker();
}
