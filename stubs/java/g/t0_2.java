// Stand-in for the player engine (Media3 Timeline): windows of one period each (uid, duration in us, seekable).
package g;

import android.util.Pair;

public class t0_2 {
    public Object[] uids = new Object[0];
    public long[] durationsUs = new long[0];
    public boolean[] seekableFlags = new boolean[0];

    public t0_2() {
    }

    public t0_2(Object uid, long durationUs, boolean seekable) {
        uids = new Object[] {uid};
        durationsUs = new long[] {durationUs};
        seekableFlags = new boolean[] {seekable};
    }

    public boolean p() {
        return uids.length == 0;
    }

    public int o() {
        return uids.length;
    }

    public int b(Object uid) {
        for (int i = 0; i < uids.length; i++) if (uids[i].equals(uid)) return i;
        return -1;
    }

    public Object l(int i) {
        return uids[i];
    }

    /**
     * setIds is ignored, and each window holds exactly one period that starts at window position
     * 0.
     */
    public r0_2 f(int i, r0_2 period, boolean setIds) {
        period.a = uids[i];
        period.c = i;
        period.d = durationsUs[i];
        period.e = 0;
        return period;
    }

    public r0_2 g(Object uid, r0_2 period) {
        return f(b(uid), period, true);
    }

    /**
     * projectionUs is ignored; the default position is always 0, and only uid, duration and
     * seekable are set, unlike Media3's full Window.
     */
    public s0_2 m(int i, s0_2 window, long projectionUs) {
        window.a = uids[i];
        window.l = 0;
        window.d = durationsUs[i];
        window.h = seekableFlags[i];
        return window;
    }

    public Pair i(s0_2 window, r0_2 period, int i, long positionUs) {
        m(i, window, 0);
        return Pair.create(uids[i], positionUs == -9223372036854775807L ? window.l : positionUs);
    }
}
