// Stand-in for the player engine (Media3 ExoPlayerImplInternal.SeekPosition).
package n;

public final class j0 {
    public final g.t0_2 a;
    public final int b;
    public final long c;

    public j0(g.t0_2 timeline, int windowIndex, long positionUs) {
        a = timeline;
        b = windowIndex;
        c = positionUs;
    }
}
