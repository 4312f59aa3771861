// Stand-in for the player engine (Guava UnmodifiableListIterator).
package t1;

import java.util.ListIterator;

/**
 * Unlike Guava's abstract class, this stub sends every read to a wrapped iterator.
 */
public final class c0_2 implements ListIterator {
    final ListIterator it;

    c0_2(ListIterator it) {
        this.it = it;
    }

    public boolean hasNext() { return it.hasNext(); }

    public Object next() { return it.next(); }

    public boolean hasPrevious() { return it.hasPrevious(); }

    public Object previous() { return it.previous(); }

    public int nextIndex() { return it.nextIndex(); }

    public int previousIndex() { return it.previousIndex(); }

    public void remove() { throw new UnsupportedOperationException(); }

    public void set(Object o) { throw new UnsupportedOperationException(); }

    public void add(Object o) { throw new UnsupportedOperationException(); }
}
