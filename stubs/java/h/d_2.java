// Stand-in for the player engine (Guava Suppliers.ofInstance lambda): a = the instance.
package h;

public final class d_2 {
    public final Object a;

    public d_2(int kind, Object instance) {
        a = instance;
    }
}
