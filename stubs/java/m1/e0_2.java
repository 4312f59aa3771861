// Stand-in for the player engine (Guava ImmutableMap.Builder): c = put, a = build.
package m1;

public final class e0_2 {
    final java.util.LinkedHashMap map = new java.util.LinkedHashMap();

    public e0_2(int expectedSize) {
    }

    public void c(Object key, Object value) {
        map.put(key, value);
    }

    public t1.z0_2 a(boolean throwOnDuplicate) {
        t1.z0_2 m = new t1.z0_2();
        m.putAll(map);
        return m;
    }
}
