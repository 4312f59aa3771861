// Stand-in for the player engine (Media3 Log): s = w.
package j;

public final class a_2 {
    public static void s(String tag, String message) {
        android.util.Log.w(tag, message);
    }
}
