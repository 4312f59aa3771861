// Stand-in for the player engine (Media3 ExoPlayerImpl): keeps the player state on the main looper; n.k0_2 loads, n.y_2 ticks frames.
package n;

import android.util.Pair;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class e0_2 implements o_2 {
    public static final long U = -9223372036854775807L;
    public final Object b = new g.s0_2();
    public final g.r0_2 p = new g.r0_2();
    public final ArrayList q = new ArrayList();
    public final o.g_2 s = new o.g_2(this);
    public final Object j_3 = new a0.w();
    public final j.g0_2 k = new j.g0_2(new android.os.Handler(android.os.Looper.getMainLooper()));
    public final k0_2 m = new k0_2(this);
    public final k0_2 l = m;
    public final j.o_2 n_3 = new j.o_2();
    public final y_2 w_2 = new y_2(this);
    public final y_2 y = w_2;
    public final Object x_3 = w_2;
    public int H, I, f0 = -1;
    public boolean J, T, c0;
    public long g0;
    public x.d1_2 M = new x.d1_2(new int[0], new Random());
    public SurfaceHolder S;
    public c_2 W;
    public g.e_2 X;
    public f1_2 e0 = new f1_2();
    public Object F, G, videoOutput;
    public app.licence.z_2 frameMetadataListener;

    public e0_2(m_2 builder) {
    }

    public void G() {
    }

    public int h() {
        int i = m(e0);
        return i == -1 ? 0 : i;
    }

    public boolean r() {
        return false;
    }

    public long n() {
        int i = m(e0);
        return e0.a.p() || i < 0 ? U : j.l0_2.T(e0.a.durationsUs[i]);
    }

    // The position stops at a known duration.
    public long j() {
        long position = j.l0_2.T(k(e0)), duration = n();
        return duration != U && position > duration ? duration : position;
    }

    public long d() {
        return j();
    }

    public boolean a() {
        int i = m(e0);
        return !e0.a.p() && i >= 0 && e0.a.seekableFlags[i];
    }

    public int p() {
        return e0.e;
    }

    public boolean o() {
        return e0.l;
    }

    public void w() {
        c0 = true;
        m.gen++;
        k.a.removeCallbacks(w_2);
    }

    public void D(int reason, boolean playWhenReady) {
        if (e0.l == playWhenReady) return;
        f1_2 info = e0.c();
        info.l = playWhenReady;
        op(1, null);
        E(info, 0, false, 0, U, -1);
    }

    public void A(a0.o_2 params) {
        ((a0.w) j_3).parameters = params;
        m.l.a(7, null).b();
    }

    public void C(Object error) {
        f1_2 info = s(e0.f(error), 1);
        op(6, null);
        E(info, 0, false, 0, U, -1);
    }

    public void x() {
        if (S != null) S.removeCallback(w_2);
    }

    public void B(Object surface) {
        videoOutput = surface;
    }

    public void v(int width, int height) {
    }

    /**
     * Renderer messages are dropped here, unlike Media3's ExoPlayerImpl, which sends each one to
     * every renderer of the given track type.
     */
    public void y(int trackType, int messageType, Object payload) {
    }

    public i1_2 c(Object target) {
        return new i1_2(this);
    }

    public void z(List sources, int index, long startMs, boolean reset) {
        q.clear();
        int[] order = new int[sources.size()];
        for (int i = 0; i < order.length; i++) {
            q.add(new a0_2((x.a_2) sources.get(i)));
            order[i] = i;
        }
        M = new x.d1_2(order, new Random());
        k1_2 timeline = new k1_2(q, M);
        f1_2 info = t(e0, timeline, u(timeline, reset ? -1 : index, reset ? U : startMs));
        if (info.e != 1) info.e = timeline.p() ? 4 : 2;
        op(17, info.e == 2 ? Boolean.TRUE : null);
        E(info, 0, true, 4, U, -1);
    }

    // An operation the internal player acknowledges (pendingOperationAcks).
    void op(int what, Object payload) {
        H++;
        m.l.a(what, payload).b();
    }

    public static f1_2 s(f1_2 info, int state) {
        return info.g(state);
    }

    public f1_2 t(f1_2 info, g.t0_2 timeline, Pair position) {
        f1_2 r = info.c();
        r.a = timeline;
        if (position == null) {
            r.b = f1_2.P;
            r.i = f1_2.N;
            r.s = r.d = 0;
        } else {
            if (!position.first.equals(r.b.a)) {
                r.b = new x.a0_2(position.first);
                r.i = f1_2.N;
            }
            r.s = r.d = (Long) position.second;
        }
        return r;
    }

    public Pair u(g.t0_2 timeline, int index, long positionMs) {
        if (timeline.p()) {
            f0 = index;
            g0 = positionMs == U ? 0 : positionMs;
            return null;
        }
        if (index == -1 || index >= timeline.o()) {
            index = 0;
            positionMs = j.l0_2.T(timeline.m(0, (g.s0_2) b, 0).l);
        }
        return timeline.i((g.s0_2) b, p, index, j.l0_2.I(positionMs));
    }

    /**
     * Listeners hear only of error, track and playback-state changes here, and the timeline
     * reason, start position and old index are ignored, whereas Media3 also reports timeline,
     * position-discontinuity and playWhenReady changes.
     */
    public void E(f1_2 info, int timelineReason, boolean discontinuity, int reason, long startUs, int oldIndex) {
        f1_2 old = e0;
        e0 = info;
        if (c0) return;
        if (discontinuity) s.i = false;
        if (info.h != null && info.h != old.h) n_3.c(10, new w(info.h));
        if (info.i != old.i) n_3.c(2, new w(info.i.d));
        if (info.e != old.e) n_3.c(4, new w(info.e));
        n_3.b();
        w_2.g();
    }

    public long k(f1_2 info) {
        return info.a.p() ? j.l0_2.I(g0) : info.k();
    }

    public int m(f1_2 info) {
        return info.a.p() ? f0 : info.a.b(info.b.a);
    }

    public long e(f1_2 info) {
        return j.l0_2.T(k(info));
    }

    public g.t0_2 l() {
        return e0.a;
    }

    public int i() {
        return e0.a.p() ? 0 : m(e0);
    }

    public int f() {
        return -1;
    }

    public int g() {
        return -1;
    }
}
