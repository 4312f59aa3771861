// Stand-in for kotlin.collections.ArraysKt (R8 name a2.f_2): Z = asList/listOf(vararg), b0 = copyOfRange, c0 = plus
package a2;

import java.util.List;
import kotlin.collections.ArraysKt;

public final class f_2 {
    public static List Z(Object... elements) { return ArraysKt.asList(elements); }

    public static byte[] b0(byte[] a, int from, int to) { return ArraysKt.copyOfRange(a, from, to); }

    public static byte[] c0(byte[] a, byte[] b) { return ArraysKt.plus(a, b); }
}
