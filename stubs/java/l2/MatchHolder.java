// Stand-in for kotlin.text.MatcherMatchResult under a second name (l2.MatchHolder = l2.d_2; matcher = a, getGroups() = groupValues)
package l2;

import java.util.regex.MatchResult;

public final class MatchHolder extends d_2 {
    public final MatchResult matcher;

    public MatchHolder(MatchResult result) {
        super(result);
        this.matcher = result;
    }

    public c_2 getGroups() { return a(); }
}
