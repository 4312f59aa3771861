// Stand-in for kotlin.text.StringsKt (R8 name l2.e_2): k0 = indexOf(char), s0/t0 = split, w0 = substringBefore, x0 = take
package l2;

import java.util.List;
import kotlin.text.StringsKt;

public final class e_2 {
    public static int k0(CharSequence s, char c, int mask) { return StringsKt.indexOf(s, c, 0, false); }

    public static List s0(CharSequence s, char[] delimiters) { return StringsKt.split(s, delimiters, false, 0); }

    public static List t0(CharSequence s, String[] delimiters, int mask) { return StringsKt.split(s, delimiters, false, 0); }

    public static String w0(String s, char delimiter) { return StringsKt.substringBefore(s, delimiter, s); }

    public static String x0(int n, String s) { return StringsKt.take(s, n); }
}
