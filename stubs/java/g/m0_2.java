// Stand-in for the player engine (Media3 Player.Listener): s onCues, x onPlaybackStateChanged, A onTracksChanged, a onVideoSizeChanged, b onPlayerError, j onRenderedFirstFrame.
package g;

public interface m0_2 {
    default void s(i.c_2 cues) {
    }

    default void x(int playbackState) {
    }

    default void A(a1_2 tracks) {
    }

    default void a(e1_2 videoSize) {
    }

    default void b(j0 error) {
    }

    default void j() {
    }
}
