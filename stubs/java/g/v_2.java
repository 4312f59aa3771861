// Stand-in for the player engine (Media3 MediaItem.ClippingProperties); unused by the stand-in.
package g;

public final class v_2 {
    public v_2(f0.s_2 builder) {
    }
}
