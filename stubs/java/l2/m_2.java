// Stand-in for kotlin.text.StringsKt (JVM part, R8 name l2.m_2): f0 = startsWith
package l2;

import kotlin.text.StringsKt;

public final class m_2 {
    public static boolean f0(String s, String prefix, boolean ignoreCase) { return StringsKt.startsWith(s, prefix, ignoreCase); }
}
