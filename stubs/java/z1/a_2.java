// Stand-in for kotlin.Pair (R8 name z1.a_2; e = first, f = second)
package z1;

import java.io.Serializable;
import java.util.Objects;

public final class a_2 implements Serializable {
    public final Object e;
    public final Object f;

    public a_2(Object first, Object second) {
        this.e = first;
        this.f = second;
    }

    public boolean equals(Object o) {
        return o instanceof a_2 && Objects.equals(e, ((a_2) o).e) && Objects.equals(f, ((a_2) o).f);
    }

    public int hashCode() { return Objects.hashCode(e) * 31 + Objects.hashCode(f); }

    public String toString() { return "(" + e + ", " + f + ')'; }
}
