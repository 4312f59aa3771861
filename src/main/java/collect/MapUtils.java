package collect;

import java.util.LinkedHashSet;
import java.util.Set;

/* Kotlin's toSet for a key set: an insertion-ordered copy. */
public final class MapUtils {
    public static Set copyKeys(Set keys) {
        return new LinkedHashSet(keys);
    }
}
