// Stand-in for the player engine (Media3 TrackSelectionOverride).
package g;

public final class v0_2 {
    public final u0_2 a;
    public final int b;

    public v0_2(u0_2 group, int trackIndex) {
        a = group;
        b = trackIndex;
    }
}
