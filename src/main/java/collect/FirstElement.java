package collect;

import common.LanguageGroup;
import java.util.LinkedHashMap;
import java.util.Map;

/* Kotlin's mapOf(vararg pairs) for the LicenceDialogs tables: an insertion-ordered map, a later key wins. */
public final class FirstElement {
    public static Map toMap(LanguageGroup... pairs) {
        Map map = new LinkedHashMap(pairs.length * 2);
        for (LanguageGroup pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
