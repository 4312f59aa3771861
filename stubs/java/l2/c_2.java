// Stand-in for kotlin.text MatcherMatchResult.groupValues (R8 name l2.c_2): group i's text, "" when it did not take part
package l2;

import java.util.AbstractList;
import java.util.regex.MatchResult;

public class c_2 extends AbstractList {
    public final MatchResult result;

    public c_2(MatchResult result) { this.result = result; }

    public Object get(int i) { String g = result.group(i); return g == null ? "" : g; }

    public int size() { return result.groupCount() + 1; }
}
