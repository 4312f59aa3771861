// Stand-in for the player engine (Media3 MediaItem.RequestMetadata): a = EMPTY.
package g;

public final class z_2 {
    public static final z_2 a = new z_2();
}
