// Stand-in for the player engine (Media3 SystemHandlerWrapper): a = the Handler.
package j;

import android.os.Handler;

public final class g0_2 {
    public final Handler a;

    public g0_2(Handler handler) {
        a = handler;
    }

    public f0_2 a(int what, Object payload) {
        f0_2 m = b();
        m.a = a.obtainMessage(what, payload);
        return m;
    }

    public static f0_2 b() {
        return new f0_2();
    }

    public boolean c(Runnable runnable) {
        return a.post(runnable);
    }
}
