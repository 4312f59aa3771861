// Stand-in for R8-merged statics under h.j_2: Media3 Assertions (f = checkArgument, s = checkState), Kotlin coerceIn (y), closeFinally (v), and a static AudioManager (a)
package h;

import android.media.AudioManager;
import java.io.Closeable;
import kotlin.io.CloseableKt;
import kotlin.ranges.RangesKt;

public final class j_2 {
    public static AudioManager a;

    public static void f(boolean expression) { if (!expression) throw new IllegalArgumentException(); }

    public static void s(boolean expression) { if (!expression) throw new IllegalStateException(); }

    public static long y(long value, long min, long max) { return RangesKt.coerceIn(value, min, max); }

    public static void v(Closeable closeable, Throwable cause) { CloseableKt.closeFinally(closeable, cause); }
}
