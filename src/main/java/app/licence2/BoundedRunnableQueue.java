/*
 * Keeps a blocking deque of Runnables at no more than 48 entries by evicting from the tail on each
 * offer, so consumers taking from the head get the newest task first.
 */
package app.licence2;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;

public final class BoundedRunnableQueue extends LinkedBlockingDeque {
    public final int capacity = 48;

    @Override
    public final boolean contains(Object obj) {
        // Any argument that is not null and not a Runnable is answered false without a search.
        if ((obj == null) || (obj instanceof Runnable)) {
            return super.contains(obj);
        }
        return false;
    }

    // Newest tasks go to the front; once full, the oldest ones are dropped and cancelled.
    @Override
    public final boolean offer(Object obj) {
        Runnable element = (Runnable) obj;
        Intrinsics.checkNotNullParameter(element, "e");
        // This loops instead of checking once, and it stops if pollLast finds the deque already
        // emptied.
        while (super.size() >= this.capacity) {
            Runnable poll = (Runnable) pollLast();
            if (poll == null) {
                break;
            }
            if (!(poll instanceof Future)) {
                poll = null;
            }
            // Only evicted tasks that are Futures are cancelled, without interrupting them; plain
            // Runnables are simply dropped.
            if (poll != null) {
                ((Future) poll).cancel(false);
            }
        }
        return offerFirst(element);
    }

    @Override
    public final boolean remove(Object obj) {
        if ((obj == null) || (obj instanceof Runnable)) {
            return super.remove(obj);
        }
        return false;
    }
}
