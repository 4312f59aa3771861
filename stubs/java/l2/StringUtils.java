// Stand-in for kotlin.text.StringsKt under a second name (l2.StringUtils): indexOf(char) = l2.e_2.k0, indexOf(char, start) = lastIndexOf = l2.e_2.p0, indexOf(String), indexOfAny
package l2;

import kotlin.text.StringsKt;

public final class StringUtils {
    public static int indexOf(CharSequence s, char c, int mask) { return e_2.k0(s, c, mask); }

    public static int indexOf(CharSequence s, char c, int start, int mask) { return e_2.p0(s, c, start, mask); }

    public static int indexOf(CharSequence s, String other, int start, int mask) { return StringsKt.indexOf(s, other, start, false); }

    public static int indexOfAny(CharSequence s, char[] chars, int start, int mask) { return e_2.n0(s, chars, start, mask); }
}
