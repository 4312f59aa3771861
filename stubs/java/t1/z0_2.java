// Stand-in for the player engine (Guava RegularImmutableMap): h = the empty map.
package t1;

public final class z0_2 extends java.util.HashMap {
    public static final z0_2 h = new z0_2();
}
