/*
 * Provides one shared Codec instance with no index, alongside the indexed Sub.
 */
package app.licence2;

public final class NoSub extends Codec {
    public static final NoSub INSTANCE = new NoSub();
}
