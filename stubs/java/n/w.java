// Stand-in for the player engine (Media3 ListenerSet.Event lambdas of ExoPlayerImpl): delivers one Player.Listener callback chosen by the payload.
package n;

public final class w implements j.l_2 {
    public final Object payload;

    public w(Object payload) {
        this.payload = payload;
    }

    @Override
    public void a(Object listener) {
        g.m0_2 l = (g.m0_2) listener;
        if (payload instanceof g.e1_2) l.a((g.e1_2) payload);
        else if (payload instanceof g.j0) l.b((g.j0) payload);
        else if (payload instanceof g.a1_2) l.A((g.a1_2) payload);
        else if (payload instanceof Integer) l.x((Integer) payload);
        else if (payload instanceof i.c_2) l.s((i.c_2) payload);
        else l.j();
    }
}
