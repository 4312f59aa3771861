// Stand-in for kotlin.text.MatcherMatchResult (R8 name l2.d_2): a = the match, a() = groupValues
package l2;

import java.util.regex.MatchResult;

public class d_2 {
    public final MatchResult a;

    public d_2(MatchResult a) { this.a = a; }

    public c_2 a() { return new MatchGroupsHolder(a); }
}
