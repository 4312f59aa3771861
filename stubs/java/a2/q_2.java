// Stand-in for kotlin.collections.EmptySet (R8 name a2.q_2; e = emptySet())
package a2;

import java.util.Set;
import kotlin.collections.SetsKt;

public final class q_2 {
    public static final Set e = SetsKt.emptySet();
}
