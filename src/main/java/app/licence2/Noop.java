/*
 * One shared NetworkUtils subtype instance with no state.
 */
package app.licence2;

public final class Noop extends NetworkUtils {
    public static final Noop INSTANCE = new Noop();
}
