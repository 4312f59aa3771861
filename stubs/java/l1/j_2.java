// Stand-in for an R8-merged (int) lambda/config object under l1.j_2
package l1;

public final class j_2 {
    public final int kind;

    public j_2(int kind) { this.kind = kind; }
}
