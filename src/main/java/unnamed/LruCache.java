package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruCache<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = 1L;

    private int maxEntries;

    public LruCache(int maxEntries) {
        // Access order: a get moves the entry to the end, so the least recently used is evicted.
        super(16, 0.75f, true);
        this.maxEntries = maxEntries;
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Once a put makes the size exceed the limit, LinkedHashMap drops the eldest entry.
        return size() > maxEntries;
    }
}
