// Stand-in for kotlin.comparisons compareBy(vararg selectors) comparator lambda (R8 name b2.a_2, kind 0)
package b2;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

public final class a_2 implements Comparator {
    public final int kind;
    public final g2.l_2[] selectors;

    public a_2(int kind, g2.l_2[] selectors) {
        this.kind = kind;
        this.selectors = selectors;
    }

    public int compare(Object a, Object b) {
        for (g2.l_2 fn : selectors) {
            int diff = ComparisonsKt.compareValues((Comparable) fn.a_3(a), (Comparable) fn.a_3(b));
            if (diff != 0) return diff;
        }
        return 0;
    }
}
