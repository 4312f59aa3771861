// Stand-in for kotlin.collections.CollectionsKt (R8 name a2.g_2): I/J = plus, L = toList
package a2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class g_2 {
    public static ArrayList I(Collection a, Iterable b) { return (ArrayList) CollectionsKt.plus(a, b); }

    public static ArrayList J(Collection a, Object element) { return (ArrayList) CollectionsKt.plus(a, element); }

    public static List L(Iterable items) { return CollectionsKt.toList(items); }
}
