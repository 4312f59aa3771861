/*
 * Provides one shared instance of a NetworkUtils subclass that adds no state of its own.
 */
package app.licence2;

public final class EmptyOutcome extends NetworkUtils {
    public static final EmptyOutcome INSTANCE = new EmptyOutcome();
}
