// Stand-in for an R8-merged Media3 Runnable lambda (d0.e_2, same shape as app.licence.ActionRunnable); kind 9 = ExoPlayerImpl.handlePlaybackInfo, whose body is ActionRunnable's case 9
package d0;

import app.licence.ActionRunnable;

public final class e_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final int c;

    public e_2(Object a, Object b, int kind) {
        this.a = a;
        this.b = b;
        this.c = kind;
    }

    public void run() { new ActionRunnable(a, b, c).run(); }
}
