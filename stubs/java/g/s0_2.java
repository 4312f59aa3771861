// Stand-in for the player engine (Media3 Timeline.Window): l = default position, d = duration (us), h = seekable.
package g;

public final class s0_2 {
    public Object a;
    public long l, d;
    public boolean h;
}
