package f0;

/* A two-slot holder under one minified name. As StreamPlayer's seek gate: e = elapsedRealtime of the last
   applied seek (-1 = none), f = the pending target (Long) that waits for the 120 ms gap. As VideoSizeSource's
   logo memory cache: f = the access-ordered LinkedHashMap. */
public final class h0_2 {
    public long e;
    public Object f;
}
