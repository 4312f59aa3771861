// Stand-in for kotlin.text.Regex and kotlin.jvm.internal.Ref.ObjectRef, merged by R8 under h2.h_2 (f = element)
package h2;

import java.util.regex.Matcher;
import kotlin.text.Regex;

public final class h_2 {
    public Object f;
    public final Regex regex;

    public h_2() { this.regex = null; }

    public h_2(String pattern) { this.regex = new Regex(pattern); }

    public boolean b(CharSequence input) { return regex.matches(input); }

    public boolean matches(CharSequence input) { return regex.matches(input); }

    // replace(input, constant): the replacement literal was folded away by R8; "***" is the mask used here
    public String c(CharSequence input) { return regex.replace(input, "***"); }

    // replace(input, transform): the transform gets each match as an l2.MatchHolder
    public String d(CharSequence input, g2.l_2 transform) {
        Matcher m = regex.toPattern().matcher(input);
        if (!m.find()) return input.toString();
        StringBuilder sb = new StringBuilder();
        int last = 0;
        do {
            sb.append(input, last, m.start());
            sb.append((CharSequence) transform.a_3(new l2.MatchHolder(m.toMatchResult())));
            last = m.end();
        } while (m.find());
        sb.append(input, last, input.length());
        return sb.toString();
    }

    public String toString() { return regex == null ? String.valueOf(f) : regex.toString(); }
}
