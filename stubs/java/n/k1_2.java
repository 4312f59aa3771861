// Stand-in for the player engine (Media3 PlaylistTimeline): the holders' timelines in a row.
package n;

import java.util.Collection;

public final class k1_2 extends g.t0_2 {
    public final Object[] h;

    public k1_2(Collection holders, x.d1_2 shuffleOrder) {
        int n = holders.size(), i = 0;
        h = new Object[n];
        uids = new Object[n];
        durationsUs = new long[n];
        seekableFlags = new boolean[n];
        for (Object holder : holders) {
            g.t0_2 t = ((a0_2) holder).b;
            h[i] = t;
            uids[i] = t.uids[0];
            durationsUs[i] = t.durationsUs[0];
            seekableFlags[i++] = t.seekableFlags[0];
        }
    }
}
