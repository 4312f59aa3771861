// Stand-in for the player engine (R8-merged exception class; Kotlin NoWhenBranchMatchedException).
package n;

public final class l0_2 extends RuntimeException {
    public l0_2(int kind) {
    }
}
