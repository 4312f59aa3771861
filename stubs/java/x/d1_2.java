// Stand-in for the player engine (Media3 ShuffleOrder.DefaultShuffleOrder): a = random, b = shuffled indices.
package x;

public final class d1_2 {
    public final java.util.Random a;
    public final int[] b;

    public d1_2(int[] shuffled, java.util.Random random) {
        a = random;
        b = shuffled;
    }
}
