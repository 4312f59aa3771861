// Stand-in for kotlin.text MatcherMatchResult.groupValues under a second name (l2.MatchGroupsHolder = l2.c_2)
package l2;

import java.util.regex.MatchResult;

public final class MatchGroupsHolder extends c_2 {
    public MatchGroupsHolder(MatchResult result) { super(result); }
}
