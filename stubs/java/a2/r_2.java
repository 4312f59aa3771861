// Stand-in for kotlin.collections.MapsKt (R8 name a2.r_2): b0 = mapOf(vararg pairs)
package a2;

import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.collections.MapsKt;

public final class r_2 {
    public static Map b0(z1.a_2... pairs) {
        LinkedHashMap map = new LinkedHashMap(MapsKt.mapCapacity(pairs.length));
        for (z1.a_2 p : pairs) map.put(p.e, p.f);
        return map;
    }
}
