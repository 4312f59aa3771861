// Stand-in for R8-merged Kotlin statics (R8 name a2.h_2): r = listOf(vararg), u = InputStream.readBytes, y = setOf(vararg)
package a2;

import java.io.InputStream;
import java.util.List;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.io.ByteStreamsKt;

public final class h_2 {
    @SafeVarargs
    public static <T> List<T> r(T... elements) { return CollectionsKt.listOf(elements); }

    public static byte[] u(InputStream in) { return ByteStreamsKt.readBytes(in); }

    @SafeVarargs
    public static <T> Set<T> y(T... elements) { return SetsKt.setOf(elements); }
}
