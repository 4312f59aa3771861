/*
 * A size-capped LinkedHashMap that keeps a small set of recent entries, in one of two modes fixed
 * at construction. Mode 0 uses access order with at most 16 entries. In mode 0, lookups with
 * non-String keys or non-ServerGroup values answer as absent. Mode 1 takes the caller's capacity,
 * load factor and ordering, keeps at most 4 entries and does no type checks. Eviction happens
 * through removeEldestEntry after each insertion.
 */
package app.licence2;

import java.util.LinkedHashMap;
import java.util.Map;

import r1.i_2;

public final class RecentCache extends LinkedHashMap {
    /**
     * Either 0 or 1; it picks the type guards and the size cap in every override.
     */
    public final int mode;

    public RecentCache(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        this.mode = 1;
    }

    public RecentCache(i_2 registry) {
        // Access order moves an entry to the end on get, so eviction drops the least recently used
        // one.
        super(16, 0.75f, true);
        this.mode = 0;
    }

    @Override
    public boolean containsKey(Object key) {
        switch (mode) {
            case 0 -> {
                // Wrong key types return the absent answer without consulting the map.
                if (key instanceof String) {
                    return super.containsKey(key);
                }
                return false;
            }
            default -> {
                return super.containsKey(key);
            }
        }
    }

    @Override
    public boolean containsValue(Object value) {
        switch (mode) {
            case 0 -> {
                if (value instanceof ServerGroup) {
                    return super.containsValue(value);
                }
                return false;
            }
            default -> {
                return super.containsValue(value);
            }
        }
    }

    @Override
    public Object get(Object key) {
        switch (mode) {
            case 0 -> {
                if (key instanceof String) {
                    return super.get(key);
                }
                return null;
            }
            default -> {
                return super.get(key);
            }
        }
    }

    @Override
    public Object getOrDefault(Object key, Object defaultValue) {
        switch (mode) {
            case 0 -> {
                if (key instanceof String) {
                    return (ServerGroup) super.getOrDefault((String) key, (ServerGroup) defaultValue);
                }
                // A wrong key type returns defaultValue unchanged.
                return defaultValue;
            }
            default -> {
                return super.getOrDefault(key, defaultValue);
            }
        }
    }

    @Override
    public Object remove(Object key) {
        switch (mode) {
            case 0 -> {
                if (key instanceof String) {
                    return super.remove(key);
                }
                return null;
            }
            default -> {
                return super.remove(key);
            }
        }
    }

    @Override
    public boolean remove(Object key, Object value) {
        switch (mode) {
            case 0 -> {
                if (key instanceof String && value instanceof ServerGroup) {
                    return super.remove(key, value);
                }
                return false;
            }
            default -> {
                return super.remove(key, value);
            }
        }
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry eldest) {
        switch (mode) {
            case 0 -> {
                return super.size() > 16;
            }
            default -> {
                return size() > 4;
            }
        }
    }
}
