// Stand-in for kotlin.collections.CollectionsKt (R8 name a2.g_2): E = drop(1), G = firstOrNull, H = joinToString$default, I/J = plus, L = toList
package a2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class g_2 {
    public static List E(Iterable list) { return CollectionsKt.drop(list, 1); }

    public static Object G(List list) { return CollectionsKt.firstOrNull(list); }

    // joinToString$default: mask bit 32 set means no transform (the callers pass null then)
    public static String H(Iterable items, String separator, g2.l_2 transform, int mask) {
        return CollectionsKt.joinToString(items, separator, "", "", -1, "...", (mask & 32) != 0 ? null : transform);
    }

    public static ArrayList I(Collection a, Iterable b) { return (ArrayList) CollectionsKt.plus(a, b); }

    public static ArrayList J(Collection a, Object element) { return (ArrayList) CollectionsKt.plus(a, element); }

    public static List L(Iterable items) { return CollectionsKt.toList(items); }
}
