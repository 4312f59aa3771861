// Stand-in for the player engine (Media3 MediaSourceList.MediaSourceHolder): the source, its timeline (a placeholder until loaded) and period uid.
package n;

public final class a0_2 {
    public final x.a_2 source;
    public final Object uid = new Object();
    public g.t0_2 b;

    public a0_2(x.a_2 source) {
        this.source = source;
        b = new g.t0_2(uid, e0_2.U, false);
    }
}
