// Stand-in for kotlin.text.StringsKt.toIntOrNull (R8 name l2.l_2.Z)
package l2;

import kotlin.text.StringsKt;

public final class l_2 {
    public static Integer Z(String s) { return StringsKt.toIntOrNull(s); }
}
