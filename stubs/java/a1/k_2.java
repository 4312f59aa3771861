// Stand-in for Media3 classes R8 merged under a1.k_2: HttpDataSource.RequestProperties (f_3 = map, g_3 = snapshot), a two-slot result (f_3, g_3), AnalyticsListener.Events, WakeLockManager (g_3 = WakeLock), and a file slot (AtomicFile-like)
package a1;

import android.util.SparseArray;
import java.io.File;
import java.util.HashMap;

public final class k_2 extends results.CallResult { // the file slot's read()/write() are the licence store's (results.CallResult)
    public Object f_3;
    public Object g_3;

    public k_2() { this.f_3 = new HashMap(); }

    public k_2(Object first, Object second) {
        this.f_3 = first;
        this.g_3 = second;
    }

    // AnalyticsListener.Events(FlagSet flags, SparseArray<EventTime> eventTimes)
    public k_2(Object flags, SparseArray eventTimes) {
        this.f_3 = flags;
        this.g_3 = eventTimes;
    }

    public k_2(File file) { super(file); }

    // R8-merged static whose library body is not visible; the callers discard its result
    public static void E(Object a, Object b) {
    }
}
