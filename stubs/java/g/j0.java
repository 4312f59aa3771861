// Stand-in for the player engine (Media3 PlaybackException): e = error code.
package g;

public class j0 extends Exception {
    public final int e;

    public j0(String message, Throwable cause, int errorCode) {
        super(message, cause);
        e = errorCode;
    }
}
