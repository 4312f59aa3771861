/*
 * Provides two distinct stateless instances, start and end, told apart by identity.
 */
package app.licence2;

public final class ProgressMarker extends NetworkUtils {

    public static final ProgressMarker start = new ProgressMarker();
    public static final ProgressMarker end = new ProgressMarker();
}
