// Stand-in for the player engine (Media3 PlaybackInfo): timeline, period, state, error, tracks, position and playWhenReady.
package n;

import android.os.SystemClock;

public final class f1_2 implements Cloneable {
    public static final x.a0_2 P = new x.a0_2(new Object());
    public static final a0.x N = new a0.x(new g.a1_2(t1.u0_2.i), "");
    public g.t0_2 a = new g.t0_2();
    public x.a0_2 b = P;
    public int e = 1;
    public Object h;
    public a0.x i = N;
    public boolean l;
    // d: discontinuity start, s: position (both us); t: when s was taken (elapsedRealtime ms)
    public long d, s, t;

    // A copy whose position is taken now.
    public f1_2 c() {
        try {
            f1_2 r = (f1_2) clone();
            r.s = k();
            r.t = SystemClock.elapsedRealtime();
            return r;
        } catch (CloneNotSupportedException x) {
            throw new IllegalStateException(x);
        }
    }

    // The position follows the clock while READY and playWhenReady.
    public long k() {
        return e == 3 && l ? s + (SystemClock.elapsedRealtime() - t) * 1000 : s;
    }

    public f1_2 f(Object error) {
        f1_2 r = c();
        r.h = error;
        return r;
    }

    public f1_2 g(int state) {
        f1_2 r = c();
        r.e = state;
        return r;
    }
}
