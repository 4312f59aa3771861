// Stand-in for R8-merged holders under l1.j_2: a three-slot holder like kotlin.Triple (e, f, g_3) and an (int) lambda/config object
package l1;

public final class j_2 {
    public Object e;
    public Object f;
    public Object g_3;
    public final int kind;

    public j_2() { this.kind = 0; }

    public j_2(int kind) { this.kind = kind; }
}
