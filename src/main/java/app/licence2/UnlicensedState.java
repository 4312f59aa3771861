/*
 * Holds a single shared NetworkUtils subtype instance in INSTANCE.
 */
package app.licence2;

public final class UnlicensedState extends NetworkUtils {
    public static final UnlicensedState INSTANCE = new UnlicensedState();
}
