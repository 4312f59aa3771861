// Stand-in for kotlin.collections.EmptyList (R8 name a2.o_2; e = the instance, emptyList())
package a2;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.RandomAccess;

public final class o_2 extends AbstractList implements RandomAccess, Serializable {
    public static final o_2 e = new o_2();

    public Object get(int index) { throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + '.'); }
    public int size() { return 0; }
    public String toString() { return "[]"; }
}
