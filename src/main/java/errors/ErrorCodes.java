package errors;

public abstract class ErrorCodes {
    public static Object fromStatus(int status, String prefix) {
        return prefix + status;
    }

    /* One step of a data-class hash: (a + hash(v)) * m. */
    public static int mix(int a, int m, long v) {
        return (a + Long.hashCode(v)) * m;
    }
}
