// Stand-in for the player engine (Media3 DefaultAnalyticsCollector): i = seeking, f = listeners, e = event times, d = period tracker; L sends an event.
package o;

import android.os.SystemClock;
import android.util.SparseArray;

import app.player.PlaybackInfo;

public final class g_2 {
    public boolean i;
    public final j.o_2 f = new j.o_2();
    public final SparseArray e = new SparseArray();
    public final app.player.PeriodResolver d = new app.player.PeriodResolver(new g.r0_2());
    final n.e0_2 player;

    public g_2(n.e0_2 player) {
        this.player = player;
    }

    public PlaybackInfo G() {
        return K();
    }

    public PlaybackInfo I(x.a0_2 periodId) {
        return K();
    }

    public PlaybackInfo K() {
        long ms = player.j();
        int index = player.h();
        return new PlaybackInfo(SystemClock.elapsedRealtime(), player.e0.a, index, player.e0.b, ms, player.e0.a, index, player.e0.b, ms, 0);
    }

    public void L(PlaybackInfo time, int event, j.l_2 call) {
        e.put(event, time);
        f.e(event, call);
    }
}
