// Stand-in for the player engine (Media3 DefaultLoadControl); the stand-in buffers nothing.
package n;

public final class g_2 {
    public g_2(b0.e_2 allocator, int minBufferMs, int minBufferLocalMs, int maxBufferMs, int maxBufferLocalMs,
               int playMs, int playLocalMs, int rebufferMs, int rebufferLocalMs, int targetBytes,
               boolean prioritizeTime, java.util.HashMap playerTargetBytes) {
    }

    public static void a(int value, int min, String name, String minName) {
        if (value < min) throw new IllegalArgumentException(name + " cannot be less than " + minName);
    }
}
