// Stand-in for the player engine (Media3 ListenerSet.Event lambdas of ExoPlayerImpl): delivers one Player.Listener callback chosen by the payload.
package n;

public final class w implements j.l_2 {
    public final Object v;

    public w(Object payload) {
        v = payload;
    }

    @Override
    public void a(Object listener) {
        g.m0_2 l = (g.m0_2) listener;
        if (v instanceof g.e1_2) l.a((g.e1_2) v);
        else if (v instanceof g.j0) l.b((g.j0) v);
        else if (v instanceof g.a1_2) l.A((g.a1_2) v);
        else if (v instanceof Integer) l.x((Integer) v);
        else if (v instanceof i.c_2) l.s((i.c_2) v);
        else l.j();
    }
}
