// Stand-in for the player engine (Media3 TrackSelectorResult): d = tracks, key = the selection it holds.
package a0;

public final class x {
    public final g.a1_2 d;
    public final String key;

    public x(g.a1_2 tracks, String key) {
        d = tracks;
        this.key = key;
    }
}
