// Stand-in for kotlin.collections.EmptyMap (R8 name a2.p_2; e = emptyMap())
package a2;

import java.util.Map;
import kotlin.collections.MapsKt;

public final class p_2 {
    public static final Map e = MapsKt.emptyMap();
}
