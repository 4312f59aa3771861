// Stand-in for the player engine (Guava RegularImmutableList): i = the empty list.
package t1;

public final class u0_2 extends e0_2 {
    public static final u0_2 i = new u0_2(new Object[0]);
    final Object[] items;

    public u0_2(Object[] items) {
        this.items = items;
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }

    @Override
    public c0_2 listIterator(int index) {
        return new c0_2(super.listIterator(index));
    }
}
