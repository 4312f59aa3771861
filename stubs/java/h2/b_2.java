// Stand-in for kotlin.jvm.internal.ClassReference (R8 name h2.b_2): equal when it names the same class
package h2;

public class b_2 {
    public boolean equals(Object o) { return o != null && o.getClass() == getClass(); }

    public int hashCode() { return getClass().getName().hashCode(); }
}
