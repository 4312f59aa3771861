// Stand-in for kotlin.jvm.internal.Intrinsics (R8 name h2.d_2): a = areEqual, b = checkNotNull, d = checkNotNullExpressionValue, e = checkNotNullParameter
package h2;

import kotlin.jvm.internal.Intrinsics;

public final class d_2 {
    public static boolean a(Object a, Object b) { return Intrinsics.areEqual(a, b); }

    public static void b(Object value) { Intrinsics.checkNotNull(value); }

    public static void d(Object value, String expression) { Intrinsics.checkNotNullExpressionValue(value, expression); }

    public static void e(Object value, String name) { Intrinsics.checkNotNullParameter(value, name); }
}
