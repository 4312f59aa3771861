/*
 * Two fixed, distinct NetworkUtils subtype instances that are compared by identity.
 */
package app.licence2;

public final class Idle extends NetworkUtils {
    public static final Idle DEFAULT = new Idle();
    public static final Idle FALLBACK = new Idle();
}
