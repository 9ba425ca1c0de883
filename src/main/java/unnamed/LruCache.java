package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruCache<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = 1L;

    /**
     * The constructor argument is ignored, so the limit is always 100.
     */
    private int maxEntries = 100;

    public LruCache(int maxEntries) {
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Once a put makes the size exceed the limit, LinkedHashMap drops the eldest entry.
        return size() > maxEntries;
    }
}
