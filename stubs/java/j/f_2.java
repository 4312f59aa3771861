// Stand-in for the player engine (a Media3 audio-manager callback).
package j;

public final class f_2 {
    public void c() {
    }
}
