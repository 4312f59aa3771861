// Stand-in for the player engine (Media3 AudioAttributes).
package g;

public final class e_2 {
    public final int a;

    public e_2(int contentType) {
        a = contentType;
    }
}
