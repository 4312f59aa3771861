// Stand-in for kotlin.text.Regex (R8 name h2.h_2; b = matches)
package h2;

import kotlin.text.Regex;

public final class h_2 {
    public final Regex regex;

    public h_2(String pattern) { this.regex = new Regex(pattern); }

    public boolean b(CharSequence input) { return regex.matches(input); }

    public String toString() { return regex.toString(); }
}
