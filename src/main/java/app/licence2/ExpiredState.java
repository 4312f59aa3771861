/*
 * Holds a single shared NetworkUtils subtype instance in INSTANCE.
 */
package app.licence2;

public final class ExpiredState extends NetworkUtils {
    public static final ExpiredState INSTANCE = new ExpiredState();
}
