// Stand-in for the player engine (Media3 Tracks.Group): a = length, b = track group, e = selected flags.
package g;

public final class z0_2 {
    public final int a;
    public final u0_2 b;
    public final boolean[] e;

    public z0_2(u0_2 group, boolean[] selected) {
        a = group.d.length;
        b = group;
        e = selected;
    }

    // isTrackSupported: the stand-in takes every track.
    public boolean a(int index) {
        return true;
    }
}
