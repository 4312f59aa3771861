// Stand-in for kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10) (R8 name a2.i_2.D)
package a2;

import java.util.Collection;

public final class i_2 {
    public static int D(Iterable items) { return items instanceof Collection ? ((Collection) items).size() : 10; }
}
