// Stand-in for the player engine (Media3 MediaMetadata): B = EMPTY.
package g;

public final class e0_2 {
    public static final e0_2 B = new e0_2();
}
