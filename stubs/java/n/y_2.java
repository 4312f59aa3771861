// Stand-in for the player engine (Media3 ExoPlayerImpl.ComponentListener): surface callbacks, and the stand-in renderer's frame clock (size, first frame, per-frame metadata on the main looper while READY and playWhenReady; READY waits for the segment under the position, see k0_2).
package n;

import android.view.SurfaceHolder;

public final class y_2 implements SurfaceHolder.Callback, Runnable {
    public final e0_2 a;
    boolean ticking, sized, first;
    long frames, startUs;

    public y_2(e0_2 player) {
        a = player;
    }

    // audioBecomingNoisyManager.setEnabled
    public void a(boolean enabled) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    void reset(boolean load) {
        first = true;
        frames = 0;
        startUs = -1;
        if (load) sized = false;
    }

    void g() {
        f1_2 info = a.e0;
        if (!ticking && !a.c0 && info.e == 3 && info.l && a.m.video != null) {
            ticking = true;
            a.k.a.post(this);
        }
    }

    @Override
    public void run() {
        ticking = false;
        f1_2 info = a.e0;
        g.r_2 v = a.m.video;
        if (a.c0 || info.e != 3 || !info.l || v == null) return;
        long positionUs = a.k(info), durationUs = a.m.durationUs;
        if (durationUs != e0_2.U && positionUs >= durationUs) {
            a.m.end();
            return;
        }
        // A size only where the playlist gives RESOLUTION.
        if (!sized && v.u > 0 && v.v > 0) {
            sized = true;
            a.n_3.e(25, new w(new g.e1_2(v.u, v.v, 1f)));
        }
        if (a.W == null) a.W = new c_2();
        synchronized (a.W) {
            a.W.e++;
        }
        float fps = v.y > 0 ? v.y : 25f;
        if (startUs < 0) startUs = positionUs;
        if (a.frameMetadataListener != null) a.frameMetadataListener.a(startUs + (long) (frames++ * 1000000 / fps), System.nanoTime(), v, null);
        if (first) {
            first = false;
            a.n_3.e(26, new w(null));
        }
        ticking = true;
        a.k.a.postDelayed(this, Math.round(1000 / fps));
    }
}
