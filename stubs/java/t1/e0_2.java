// Stand-in for the player engine (Guava ImmutableList, as shaded into Media3).
package t1;

public abstract class e0_2 extends java.util.AbstractList {
}
