// Stand-in for the player engine (Media3 MediaItem.LiveConfiguration); unused by the stand-in.
package g;

public final class x_2 {
    public x_2(w builder) {
    }
}
