// Stand-in for the player engine (Media3 PlayerMessage): type 7 sets the video frame metadata listener.
package n;

public final class i1_2 {
    public final e0_2 player;
    public boolean f;
    public int c;
    public Object d;

    public i1_2(e0_2 player) {
        this.player = player;
    }

    public void b() {
        f = true;
        if (c == 7) player.frameMetadataListener = (app.licence.z_2) d;
    }
}
