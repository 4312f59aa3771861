// Stand-in for the player engine (Media3 PlaylistTimeline): the holders' timelines in a row.
package n;

import java.util.Collection;

public final class k1_2 extends g.t0_2 {
    public final Object[] h;

    public k1_2(Collection holders, x.d1_2 shuffleOrder) {
        int n = holders.size(), i = 0;
        h = new Object[n];
        u = new Object[n];
        du = new long[n];
        sk = new boolean[n];
        for (Object holder : holders) {
            g.t0_2 t = ((a0_2) holder).b;
            h[i] = t;
            u[i] = t.u[0];
            du[i] = t.du[0];
            sk[i++] = t.sk[0];
        }
    }
}
