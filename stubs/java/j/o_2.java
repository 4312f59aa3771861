// Stand-in for the player engine (Media3 ListenerSet): a add, c queue, b flush (a nested flush only queues), e queue and flush.
package j;

import java.util.ArrayDeque;
import java.util.concurrent.CopyOnWriteArrayList;

public final class o_2 {
    final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    final ArrayDeque<l_2> queue = new ArrayDeque<>();
    boolean flushing;

    public void a(Object listener) {
        listeners.add(listener);
    }

    public void c(int event, l_2 call) {
        queue.add(call);
    }

    public void b() {
        if (flushing) return;
        flushing = true;
        try {
            for (l_2 call; (call = queue.poll()) != null; ) for (Object l : listeners) call.a(l);
        } finally {
            flushing = false;
        }
    }

    public void e(int event, l_2 call) {
        c(event, call);
        b();
    }
}
