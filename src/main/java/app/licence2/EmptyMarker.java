/*
 * Holds one shared, stateless EmptyMarker instance for callers to reuse.
 */
package app.licence2;

public final class EmptyMarker extends NetworkUtils {
    public static final EmptyMarker instance = new EmptyMarker();
}
