package app.util;

/* Outlined hash step of the value classes: (h + s.hashCode()) * m. */
public final class Hashing {
    public static int combine(int h, String s, int m) {
        return (h + s.hashCode()) * m;
    }
}
