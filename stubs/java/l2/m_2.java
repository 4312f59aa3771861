// Stand-in for kotlin.text.StringsKt (JVM part, R8 name l2.m_2): a0 = endsWith, b0 = equals(ignoreCase = true), c0 = regionMatches, f0 = startsWith
package l2;

import kotlin.text.StringsKt;

public final class m_2 {
    public static boolean a0(String s, String suffix, boolean ignoreCase) { return StringsKt.endsWith(s, suffix, ignoreCase); }

    public static boolean b0(String a, String b) { return StringsKt.equals(a, b, true); }

    public static boolean c0(String s, int offset, String other, int otherOffset, int length, boolean ignoreCase) {
        return StringsKt.regionMatches(s, offset, other, otherOffset, length, ignoreCase);
    }

    public static boolean f0(String s, String prefix, boolean ignoreCase) { return StringsKt.startsWith(s, prefix, ignoreCase); }
}
