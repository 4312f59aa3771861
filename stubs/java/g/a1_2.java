// Stand-in for the player engine (Media3 Tracks): a = groups (g.z0_2).
package g;

public final class a1_2 {
    public final t1.u0_2 a;

    public a1_2(t1.u0_2 groups) {
        a = groups;
    }

    // containsType
    public boolean a(int type) {
        for (Object group : a) if (((z0_2) group).b.c == type) return true;
        return false;
    }
}
